/*
 * Source of console users: the current user, all users, and replacement of the whole collection.
 */
package dev.kit.appshell.mconsole;

import java.util.Collection;

public interface a {

	public User getCurrentUser();

	public Collection getUsers();

	public void updateUsers(Collection users);
}
