/*
 * Serializable grant record holding an identity and two lists of user and user-group identities.
 * The getters return the lists themselves, so callers change a grant by editing them. Only the int
 * constructor sets the identity, as a boxed index, and setIdentity always throws. The static flag
 * is read by the other management classes, whose loops stop after one element while it is true.
 */
package com.jp.protection.priv.pro.lserver.mx;

import dev.entities.a;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LicenseGrant implements Serializable, a {
	public static final long serialVersionUID = 1L;

	protected Object fIdentity;
	
	protected List fUserIdentities;
	
	protected List fUserGroupIdentities;
	
	
	
	public LicenseGrant(int index) {
		fUserIdentities = new ArrayList();
		fUserGroupIdentities = new ArrayList();
	
		fIdentity = new Integer(index);
	}	
	
	/**
	 * Leaves fIdentity null.
	 */
	protected LicenseGrant() {
		fUserIdentities = new ArrayList();
		fUserGroupIdentities = new ArrayList();
	}		
	
	/**
	 * @return List of user group identities
	 */
	public List getUserGroupIdentities() {
		return fUserGroupIdentities;
	}

	/**
	 * @return List of user identities
	 */
	public List getUserIdentities() {
		return fUserIdentities;
	}

	public Object getIdentity() {
		return fIdentity;
	}

	/**
	 * Rejects every call with an IllegalArgumentException carrying message, so the identity cannot
	 * change after construction.
	 */
	public void setIdentity(Object identity) {
		throw new IllegalArgumentException(message);
	}
	
	/**
	 * Shared switch: while true, list and revoke loops in the session and launcher managers handle
	 * only their first element.
	 */
	public static boolean flag = false;
	
	private final static String message;

	static {
		// XOR-decodes the message with a five-value rolling key
		char[] c = "".toCharArray();
		for (int i = 0, ee = c.length; i < ee; ++i) {
			int m;
			switch (i % 5) {
				case 0:
					m = 41;
					break;
				case 1:
					m = 127;
					break;
				case 2:
					m = 85;
					break;
				case 3:
					m = 65;
					break;
				default:
					m = 14;
					break;
			}
			c[i] ^= m;
		}
		message = new String(c).intern();
	}

}
