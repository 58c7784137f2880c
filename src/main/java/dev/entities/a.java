/*
 * Something whose identity can be read and replaced as an object.
 */
package dev.entities;

public interface a {

	public Object getIdentity();

	public void setIdentity(Object identity);
}
