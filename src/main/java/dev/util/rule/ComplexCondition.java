/*
 * A tree of conditions joined by and or or. An item is either a property path with a LIKE pattern
 * or a nested condition. A path item reads the path's value through Registry and matches it
 * case-insensitively. matches returns at the first item whose outcome differs from the join,
 * otherwise the join itself. So an empty and-condition matches and an empty or-condition does not.
 */
package dev.util.rule;

import dev.Registry;
import dev.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Items joined by and / or: a property path of the context with a LIKE pattern, or a nested condition.
 */
public class ComplexCondition implements Serializable {
	public static final long serialVersionUID = 1L;

	protected boolean and;
	protected List items = new ArrayList();

	public ComplexCondition(boolean aAnd) {
		and = aAnd;
	}

	public boolean isAnd() {
		return and;
	}

	public List getItems() {
		return items;
	}

	public void addItem(String aPath, String aPattern) {
		items.add(new String[] { aPath, aPattern });
	}

	public void addCondition(ComplexCondition aCondition) {
		items.add(aCondition);
	}

	public boolean matches(Object aContext) {
		for (Iterator it = items.iterator(); it.hasNext();) {
			Object item = it.next();
			boolean matches;
			if (item instanceof ComplexCondition) {
				matches = ((ComplexCondition) item).matches(aContext);
			} else {
				String[] pair = (String[]) item;
				Object value = Registry.getInstance().create(aContext.getClass(), null).get(aContext, pair[0]);
				// A null value never matches, whatever the pattern.
				matches = value != null && StringUtils.likeIgnoreCase(value.toString(), pair[1]);
			}
			// E.g. under and, items true, false, true return false at the second item; under or,
			// false, true return true at the second.
			if (matches != and)
				return matches;
		}
		return and;
	}
}
