/*
 * Serializable console user with a name, password and role. The two-argument constructor leaves
 * the password null. a returns the password and b the role.
 */
package dev.kit.appshell.mconsole;

import java.io.Serializable;

/**
 * A management console user; role 1 administrator, 2 operator, other values read-only.
 */
public class User implements Serializable {
	public static final long serialVersionUID = 1L;

	protected String name;
	protected String password;
	protected int role;

	public User(String aName, int aRole) {
		this(aName, null, aRole);
	}

	public User(String aName, String aPassword, int aRole) {
		name = aName;
		password = aPassword;
		role = aRole;
	}

	public String getName() {
		return name;
	}

	public String a() {
		return password;
	}

	public int b() {
		return role;
	}
}
