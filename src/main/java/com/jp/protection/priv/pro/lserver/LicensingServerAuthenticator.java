/*
 * Loads management users from a properties file whose values hold a password and an integer role
 * after the last comma, keeps them in memory with passwords in a salted PBKDF2 form, and checks
 * JMX logins against them. updateUsers rewrites the file and then swaps the list, while getUsers
 * hands out a copy. authenticate, getUsers and updateUsers share the instance lock, so a login
 * never sees the list half replaced.
 */
package com.jp.protection.priv.pro.lserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.management.remote.JMXAuthenticator;
import javax.security.auth.Subject;

/**
 * The management users, kept in the users file as name=password,role with the password as a salted hash
 * (a plain password is read too); checks a JMX login.
 */
public class LicensingServerAuthenticator implements JMXAuthenticator {

	/**
	 * Prefix of a stored hash; the full form is this prefix, the Base64 salt, a dollar sign, then
	 * the Base64 digest.
	 */
	protected static final String HASH = "PBKDF2$";

	protected File file;
	protected List users = new ArrayList();

	public LicensingServerAuthenticator(String path) throws IOException {
		file = new File(path);
		Properties properties = new Properties();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			}
		}
		// A value is split at its last comma so a password may itself contain commas: pw,1 gives
		// password pw and role 1. A value with no comma or a non-numeric role makes the
		// constructor throw.
		for (Iterator it = properties.stringPropertyNames().iterator(); it.hasNext();) {
			String name = (String) it.next();
			String value = properties.getProperty(name);
			int comma = value.lastIndexOf(',');
			users.add(createUser(name, value.substring(0, comma), Integer.parseInt(value.substring(comma + 1).trim())));
		}
	}

	public synchronized Collection getUsers() {
		return new ArrayList(users);
	}

	public ab createUser(String name, String password, int role) {
		// A value already carrying the prefix is kept as it is; anything else is taken as plain
		// text and hashed with a new salt.
		return new ab(name, password.startsWith(HASH) ? password : hash(password, null), role);
	}

	protected static String hash(String password, byte[] salt) {
		// A null salt means a new hash with 16 random bytes; matches passes the stored salt
		// instead, so the same password reproduces the stored string.
		if (salt == null)
			new SecureRandom().nextBytes(salt = new byte[16]);
		try {
			// 65536 iterations and a 256-bit key; changing either makes every stored hash stop
			// matching.
			byte[] digest = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
					.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 65536, 256)).getEncoded();
			return HASH + Base64.getEncoder().encodeToString(salt) + "$" + Base64.getEncoder().encodeToString(digest);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	protected static boolean matches(String stored, String password) {
		// The salt is the text between the prefix and the next dollar sign; the candidate is
		// rehashed with it and the whole strings are compared with MessageDigest.isEqual. A null
		// password gives false.
		byte[] salt = Base64.getDecoder().decode(stored.substring(HASH.length(), stored.indexOf('$', HASH.length())));
		return password != null && MessageDigest.isEqual(stored.getBytes(), hash(password, salt).getBytes());
	}

	public synchronized void updateUsers(List theUsers) {
		Properties properties = new Properties();
		for (Iterator it = theUsers.iterator(); it.hasNext();) {
			ab user = (ab) it.next();
			properties.setProperty(user.getName(), user.getPassword() + "," + user.getRole());
		}
		// The file is written before the list is replaced, so when writing fails the in-memory
		// users stay as they were.
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		users = new ArrayList(theUsers);
	}

	public synchronized Subject authenticate(Object credentials) {
		// Credentials must be a two-element String array of name then password. The first user
		// with that name and a matching password gets a read-only Subject holding one z principal
		// with its role; anything else ends in SecurityException.
		if (credentials instanceof String[] && ((String[]) credentials).length == 2) {
			String[] pair = (String[]) credentials;
			for (Iterator it = users.iterator(); it.hasNext();) {
				ab user = (ab) it.next();
				if (user.getName().equals(pair[0]) && matches(user.getPassword(), pair[1]))
					return new Subject(true, Collections.singleton(new z(user.getName(), user.getRole())), Collections.EMPTY_SET, Collections.EMPTY_SET);
			}
		}
		throw new SecurityException("wrong user name or password");
	}
}
