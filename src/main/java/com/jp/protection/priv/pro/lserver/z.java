package com.jp.protection.priv.pro.lserver;

import java.io.Serializable;
import java.security.Principal;

/**
 * The principal of a management user logged in over JMX.
 */
public class z implements Principal, Serializable {
	public static final long serialVersionUID = 1L;

	protected String name;
	protected int role;

	public z(String theName, int theRole) {
		name = theName;
		role = theRole;
	}

	public String getName() {
		return name;
	}

	public int getRole() {
		return role;
	}
}
