/*
 * Bean property accessor built on java.beans introspection. b fills a name-to-descriptor map and
 * must run before get, set, has or keys see any property. get splits its key with
 * Registry.splitKey and passes the remainder on into a map value or a nested bean. set converts
 * string values to the property's type first. Reflection failures surface as
 * IllegalArgumentException.
 */
package dev;

import dev.util.StringConverter;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bean property accessor made by {@link Registry#create}.
 */
class e implements Accessor {

	protected Registry registry;
	protected Class beanClass;
	protected Map properties = new LinkedHashMap();

	/**
	 * The helper and parameter arguments are accepted but not stored.
	 */
	e(Registry aRegistry, Class aClass, Object aHelper, Object aParms) {
		registry = aRegistry;
		beanClass = aClass;
	}

	void b() {
		try {
			// Stopping at Object keeps getClass out of the map.
			PropertyDescriptor[] descriptors = Introspector.getBeanInfo(beanClass, Object.class).getPropertyDescriptors();
			for (int i = 0; i < descriptors.length; i++)
				properties.put(descriptors[i].getName(), descriptors[i]);
		} catch (IntrospectionException aExcpt) {
			throw new IllegalArgumentException(aExcpt.getMessage());
		}
	}

	public Object get(Object aObject, String aProperty) {
		String[] parts = Registry.splitKey(aProperty);
		PropertyDescriptor descriptor = (PropertyDescriptor) properties.get(parts[0]);
		if (descriptor == null || descriptor.getReadMethod() == null)
			return null;
		Object value = invoke(descriptor.getReadMethod(), aObject, Registry.NO_ARGS);
		// With no remainder, or a null value, the lookup ends here.
		if (parts[1] == null || value == null)
			return value;
		if (value instanceof Map)
			return Registry.getValue(value, parts[1]);
		// Otherwise a new accessor for the value's runtime class resolves the remainder.
		return registry.create(value.getClass(), null).get(value, parts[1]);
	}

	public void set(Object aObject, String aProperty, Object aValue) {
		// Unlike get, the name is used whole, without splitting; unknown or read-only properties
		// are skipped silently.
		PropertyDescriptor descriptor = (PropertyDescriptor) properties.get(aProperty);
		if (descriptor == null || descriptor.getWriteMethod() == null)
			return;
		Class type = descriptor.getPropertyType();
		if (aValue instanceof String && type != String.class)
			aValue = StringConverter.convert(String.class, MethodType.methodType(type).wrap().returnType(), aValue);
		invoke(descriptor.getWriteMethod(), aObject, new Object[] { aValue });
	}

	protected Object invoke(Method aMethod, Object aObject, Object[] aArgs) {
		try {
			return aMethod.invoke(aObject, aArgs);
		} catch (Exception aExcpt) {
			// InvocationTargetException and access errors alike are rethrown unchecked, with the
			// original as cause.
			throw new IllegalArgumentException(aMethod.getName() + ": " + aExcpt, aExcpt);
		}
	}

	public Collection keys() {
		// A copy in introspection order, so callers cannot change the map.
		return new ArrayList(properties.keySet());
	}

	public boolean has(String aProperty) {
		return properties.containsKey(aProperty);
	}
}
