/*
 * Formats an object as text by going through property names and, for each one, appending a
 * MessageFormat rendering of the name and its value read through an Accessor. The accessor is
 * created by the Registry singleton for the class passed to the constructor. The default pattern
 * is built in the static block, and applyPattern can replace it.
 */
package dev;

import java.text.FieldPosition;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Iterator;

public class ObjectFormatter {

	/**
	 * Static initialization finishes before instance fields are initialized, so pattern is already
	 * set when this runs.
	 */
	protected MessageFormat messageFormat = new MessageFormat(pattern);

	protected Accessor accessor;

	private static final String pattern;
	
	static {
		
		// each character is xor-ed with a five-value rotating key
		char[] chs = "Of\037b\024\005+h".toCharArray();
		
		// Each character is restored in place, using the key chosen by its index mod 5.
		int i = 0;
		do {
			int key;
			switch (i % 5) {
			case 0:
				key = 52;
				break;
			case 1:
				key = 86;
				break;
			case 2:
				key = 98;
				break;
			case 3:
				key = 95;
				break;
			default:
				key = 111;
				break;
			}
			chs[i] = (char)(chs[i] ^ key);
			i++;
		} while (i < chs.length);
		
		pattern = new String(chs).intern();
		
	}
	
	public void applyPattern(String aPattern) {
		messageFormat.applyPattern(aPattern);
	}

	public String toPattern() {
		return messageFormat.toPattern();
	}
	
	public ObjectFormatter(Class aClass) {
		this(aClass, null);
	}

	public ObjectFormatter(Class aClass, Object aHelper) {
		accessor = Registry.getInstance().create(aClass, aHelper);
	}

	public String format(Object aObject) {
		return format(aObject, null);
	}

	public String format(Object aObject, HashSet aKeys) {
		StringBuffer stringBuffer = new StringBuffer();
		format(aObject, stringBuffer, aKeys);
		return stringBuffer.toString();
	}

	/**
	 * A null aKeys means every name from accessor.keys(). Otherwise only the given names are used,
	 * in HashSet iteration order.
	 */
	public void format(Object aObject, StringBuffer aStringBuffer, HashSet aKeys) {
		Object args[];
		Iterator keysIter;
		String key;

		// One args array is reused for every key, and the pattern sees the name as argument 0 and
		// the value as argument 1.
		args = new Object[2];
		
		if (aKeys == null) {
			keysIter = accessor.keys().iterator();
		} else {
			keysIter = aKeys.iterator();
		}
		while (keysIter.hasNext()) {
			key = (String) keysIter.next();
			args[0] = key;
			args[1] = accessor.get(aObject, key);
			// The output for all keys is appended to the same buffer, with nothing between entries
			// except what the pattern itself produces.
			messageFormat.format(
					args,
					aStringBuffer,
					(FieldPosition) null);
		}

	}

}
