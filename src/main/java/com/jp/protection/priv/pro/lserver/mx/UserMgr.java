/*
 * Manages users on behalf of the caller found in the current access-control context. The caller is
 * resolved by reading the Subject tied to that context and taking its first principal of type z.
 * Both getUsers and updateUsers first pass that caller through checkUserPermissions, then read or
 * replace the user list held by the authenticator from fLicensingServer. The error texts come from
 * a messages array that the static initializer builds once.
 */
package com.jp.protection.priv.pro.lserver.mx;

import com.jp.protection.priv.pro.lserver.ab;
import com.jp.protection.priv.pro.lserver.v;
import com.jp.protection.priv.pro.lserver.z;

import dev.kit.appshell.mconsole.User;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.Subject;

public class UserMgr implements UserMgrMBean {

	// protected --------------------------------------------------

	protected v fLicensingServer;


	// constructor --------------------------------------------------

	public UserMgr(v aLicensingServer) {
		fLicensingServer = aLicensingServer; 	
	}

	// public --------------------------------------------------
	
	public User getCurrentUser() {
		return getCurrentUserStatic();
	}
	
	/**
	 * Static so that it can be called without a UserMgr instance.
	 */
	public static User getCurrentUserStatic() throws SecurityException {
		User user = null;
		// The context is captured before doPrivileged, so the Subject lookup reads the caller's
		// context and not the privileged one.
		final AccessControlContext accessCtrlCtx = AccessController.getContext();
		// Return the Subject associated with the specified AccessControlContext
		Subject subject = (Subject) java.security.AccessController.doPrivileged(
				// Perform work as a privileged action
				new PrivilegedAction() {
					public Object run() {
						return Subject.getSubject(accessCtrlCtx);
					}
				}
				);
		// The loop stops at the first principal of type z, so when there are several only the
		// first in iteration order is used.
		for (final Iterator iter = subject.getPrincipals().iterator(); user == null && iter.hasNext();) {
			final Principal principal = (Principal) iter.next();
			if (principal instanceof z) {
				final z user2 = (z) principal;
				user = new User(user2.getName(), user2.getRole());
			}
		}
		
		// Having no matching principal is reported with the first message.
		if (user == null) {
			throw new SecurityException(messages[0]);
		} else {
			return user;
		}
	}
	
	protected void checkUserPermissions() {
		final User user = getCurrentUser();
		// A User whose b() is anything other than 1 is refused with the second message.
		// getCurrentUser may already have thrown before this point.
		if (user.b() != 1) {
			throw new SecurityException(messages[1]);
		}
	}
	
	public Collection getUsers() {
		checkUserPermissions();
		final Collection result = new ArrayList();
		final Collection users = fLicensingServer.getLicensingServerAuthenticator().getUsers();
		for (final Iterator iter = users.iterator(); iter.hasNext();) {
			// Each entry from the authenticator must be of type ab, and it is copied into a new
			// User with name, password and role.
			final ab user2 = (ab) iter.next();
			result.add(new User(user2.getName(), user2.getPassword(), user2.getRole()));
		}
		return result;
	}
	
	public void updateUsers(Collection aCollection) {
		checkUserPermissions();
		// Every User is converted before updateUsers is called, so a ClassCastException during
		// conversion happens before the authenticator receives the list.
		final List users = new ArrayList();
		for (final Iterator iter = aCollection.iterator(); iter.hasNext();) {
			final User user = (User) iter.next();
			// The User's a() and b() become the second and third createUser arguments.
			final ab user2 = fLicensingServer.getLicensingServerAuthenticator().createUser(
					user.getName(), 
					user.a(), 
					user.b());
			users.add(user2);
		}
		fLicensingServer.getLicensingServerAuthenticator().updateUsers(users);
	}
	   /**
	    * Filled once by the static block below. Index 0 is used when no caller principal is found,
	    * and index 1 when the permission check fails.
	    */
	   private static final String[] messages;
       static {
              
              String[] result = new String[2];
              
              // each character is xor-ed with a five-value rotating key
              char[] chs = "W/Li\006M(\011f\007P#\015|\026]`\031{\026K".toCharArray();
              
              // The array is transformed in place, and the switch picks the key for position i
              // from i mod 5.
              int i = 0;
              do {
                     int key;
                     switch (i % 5) {
                     case 0:
                            key = 57;
                            break;
                     case 1:
                            key = 64;
                            break;
                     case 2:
                            key = 108;
                            break;
                     case 3:
                            key = 8;
                            break;
                     default:
                            key = 115;
                            break;
                     }
                     chs[i] = (char)(chs[i] ^ key);
                     i++;
              } while (i < chs.length);
              
              // intern() returns the pooled canonical instance of the resulting text.
              result[ 0 ] = new String(chs).intern();
              
              // The second literal goes through the same transform with the same five keys.
              chs = "I%\036e\032J3\005g\035\031$\011f\032\\$".toCharArray();
                            
              i = 0;
              do {
                     int key;
                     switch (i % 5) {
                     case 0:
                            key = 57;
                            break;
                     case 1:
                            key = 64;
                            break;
                     case 2:
                            key = 108;
                            break;
                     case 3:
                            key = 8;
                            break;
                     default:
                            key = 115;
                            break;
                     }
                     chs[i] = (char)(chs[i] ^ key);
                     i++;
              } while (i < chs.length);
              
              result[ 1 ] = new String(chs).intern();
              
              messages = result;
              
       }
}
