/*
 * Declares reading and writing a named property of an object, listing the known property names and
 * testing whether one exists.
 */
package dev;

import java.util.Collection;

public interface Accessor {

	public Object get(Object aObject, String aProperty);

	public void set(Object aObject, String aProperty, Object aValue);

	public Collection keys();

	public boolean has(String aProperty);
}
