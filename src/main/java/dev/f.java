/*
 * Key pairing a property name with a parameter. equals and hashCode compare both null-safely, so
 * it works as a hash map key.
 */
package dev;

import java.util.Objects;

/**
 * The (property, param) key of {@link Registry} mappings.
 */
class f {

	protected String property;
	protected Object param;

	f(String aProperty, Object aParam) {
		property = aProperty;
		param = aParam;
	}

	public boolean equals(Object aObject) {
		return aObject instanceof f && Objects.equals(property, ((f) aObject).property) && Objects.equals(param, ((f) aObject).param);
	}

	public int hashCode() {
		return Objects.hash(property, param);
	}
}
