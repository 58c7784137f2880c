/*
 * Holds a user's name, password and integer role exactly as passed to the constructor, with no
 * checks.
 */
package com.jp.protection.priv.pro.lserver;

/**
 * A management user of the users file.
 */
public class ab {

	protected String name;
	protected String password;
	protected int role;

	public ab(String theName, String thePassword, int theRole) {
		name = theName;
		password = thePassword;
		role = theRole;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public int getRole() {
		return role;
	}
}
