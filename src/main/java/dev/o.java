/*
 * A message of key=value pairs separated by semicolons, kept in insertion order; toString writes
 * them back in the same form.
 */
package dev;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A datagram message: key=value pairs separated by ';'.
 */
public class o {

	protected Map values = new LinkedHashMap();

	public o() {
	}

	public o(String aText) {
		String[] pairs = aText.trim().split(";");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			// Pairs without '=', or with an empty key, are dropped, and later duplicates win; e.g.
			// "a=1;b;=2; c = 3" gives {a=1, c=3}.
			if (eq > 0)
				values.put(pairs[i].substring(0, eq).trim(), pairs[i].substring(eq + 1).trim());
		}
	}

	public Map a() {
		return values;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			// No separator follows the last pair.
			sb.append(entry.getKey()).append('=').append(entry.getValue()).append(it.hasNext() ? ";" : "");
		}
		return sb.toString();
	}
}
