/*
 * Keeps a process-wide registry that maps a class and a property, plus an optional parameter, to
 * another class, and hands out Accessors. register and unregister maintain a two-level map: the
 * outer key is the class, and the inner key is an f built from property and parameter. An inner
 * map that becomes empty is dropped. create constructs an e with this registry and calls its b()
 * before returning it. The static helpers split dotted or dashed keys, parse bracketed indexes and
 * read elements from arrays, Lists or Maps.
 */
package dev;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Registry {

	/**
	 * Created eagerly, and getInstance always returns this same object.
	 */
	protected static Registry instance = new Registry();

	protected HashMap mappings = new HashMap();
	
	public static Registry getInstance() {
		return instance;
	}
	
	public Accessor create(Class aClass, Object aHelper) {
		return create(aClass, aHelper, null);
	}

	public Accessor create(Class aClass, Object aHelper, Object aParms) {
		e accessor = new e(this, aClass, aHelper, aParms);
			
		accessor.b();
		
		return accessor;
	}
	
	public void register(Class aSuper, String aProperty, Class aSub) {
		register(aSuper, aProperty, null, aSub);
	}

	public void register(Class aSuper, String aProperty, Object aParam, Class aSub) {
		HashMap map;
		
		map = (HashMap) mappings.get(aSuper);
		// The inner map is created the first time anything is registered for a class.
		if (map == null) {
			map = new HashMap();
			mappings.put(aSuper, map);
		}
		
		map.put(new f(aProperty, aParam), aSub);
		
	}

	public void unregister(Class aSuper, String aProperty) {
		unregister(aSuper, aProperty, null);
	}

	public void unregister(Class aSuper, String aProperty, String aParam) {
		HashMap map;
		
		map = (HashMap) mappings.get(aSuper);
		if (map != null) {
			map.remove(new f(aProperty, aParam));
			// Dropping the empty inner map stops mappings from holding classes that have no
			// registrations left.
			if (map.isEmpty()) {
				mappings.remove(aSuper);
			}
		}
		
	}
	
	public static String [] splitKey(String aKey) {
		
		String [] parts = new String [2];
	
		int i;
		
		parts[0] = aKey;
		parts[1] = null;
		
		// The first '.' wins, and '-' is only searched for when there is no dot. For example,
		// "a.b-c" gives "a" and "b-c", "a-b" gives "a" and "b", and "ab" gives "ab" and null.
		i = aKey.indexOf('.');
		if (i == -1) {
			i = aKey.indexOf('-');
		}
		
		if (i != -1) {
			parts[0] = aKey.substring(0, i);
			parts[1] = aKey.substring(i + 1, aKey.length());
		}
		
		return parts;
		
	}
	
	public static String stripIndex(String aKey) {
		
		int l;

		l = aKey.indexOf("[");
		// Only keys that also end with ']' are stripped. For example, "items[3]" becomes "items",
		// while "items[3" is returned unchanged.
		if (l != -1 && aKey.endsWith("]")) {
			aKey = aKey.substring(0, l);
		}
			
		return aKey;
	}
	
	public static int parseIndex(String aKey) {
		
		int l;
		int index;
		
		index = -1;

		l = aKey.indexOf("[");
		// Any parse failure, such as "items[x]" or "items[]", leaves -1, so -1 means there is no
		// usable index.
		try {
			if (l != -1 && aKey.endsWith("]")) {
				index = Integer.parseInt(indexText(aKey));
			}
		} catch (Exception aExcpt) {
			
		}
			
		return index;
	}

	public static String indexText(String aKey) {
		
		int l;
		String text = null;

		l = aKey.indexOf("[");
		if (l != -1 && aKey.endsWith("]")) {
			// Takes the text between the first '[' and the last character, so "map[key]" gives
			// "key". A key that is not bracketed gives null.
			text = aKey.substring(l + 1, aKey.length() - 1);
		}
			
		return text;
	}
	
	public static Object getValue(Object aArray, String aIndex) {
		
		Object value = null;
		
		// Anything that is not a Map yields null.
		if (aArray instanceof Map) {
			value = ((Map)aArray).get(aIndex);
		}
		
		return value;
		
	}
	
	protected static final Object[] NO_ARGS = new Object[0];


	public static Object getValue(Object aArray, int aIndex) {
		 
		Object value = null;
		
		// Primitive arrays cannot be cast to Object[], so each element type is boxed into its
		// wrapper. An out-of-range index throws, and an input that is neither an array nor a List
		// yields null.
		if (aArray.getClass().isArray()) {
			final Class typeClass = aArray.getClass().getComponentType();
			if (typeClass.isPrimitive()) {
				if (typeClass == byte.class) {
					value = new Byte(((byte[])aArray)[aIndex]);
				} else if (typeClass == char.class) {
					value = new Character(((char[])aArray)[aIndex]);
				} else if (typeClass == int.class) {
					value = new Integer(((int[])aArray)[aIndex]);
				} else if (typeClass == long.class) {
					value = new Long(((long[])aArray)[aIndex]);
				} else if (typeClass == float.class) {
					value = new Float(((float[])aArray)[aIndex]);
				} else if (typeClass == double.class) {
					value = new Double(((double[])aArray)[aIndex]);
				} else if (typeClass == boolean.class) {
					value = new Boolean(((boolean[])aArray)[aIndex]);
				} else if (typeClass == short.class) {
					value = new Short(((short[])aArray)[aIndex]);
				}
			} else {
				value = ((Object[])aArray)[aIndex];
			}
		} else if (aArray instanceof List) {
			value = ((List)aArray).get(aIndex);
		}
		
		return value;
	}

}
