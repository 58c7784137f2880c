/*
 * Keeps a key-to-element map in step with the wrapped list. The constructor indexes the elements
 * already there. Each add or remove through this list changes the list, then the map, then bumps
 * modCount and last notifies the optional closure. Reads by position go to the list and reads by
 * key go to the map.
 */
package dev.util.collections;

import java.util.AbstractList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A list over a given list, with its elements indexed by the key a strategy gives them.
 */
public class HashedBoundList extends AbstractList {

	/**
	 * Must give the same key for an element on add and on remove, or remove drops the wrong entry
	 * from the index.
	 */
	public interface KeyStrategy {
		Object getKey(Object element);
	}

	public interface Closure {
		void added(Object element);

		void removed(Object element);
	}

	protected List list;
	protected KeyStrategy strategy;
	protected Closure closure;
	protected Map index = new HashMap();

	public HashedBoundList(List aList, KeyStrategy aStrategy) {
		this(aList, aStrategy, null);
	}

	/**
	 * The closure may be null, and it is told only about later adds and removes, not about the
	 * elements already in aList.
	 */
	public HashedBoundList(List aList, KeyStrategy aStrategy, Closure aClosure) {
		list = aList;
		strategy = aStrategy;
		closure = aClosure;
		for (Iterator it = aList.iterator(); it.hasNext();) {
			Object element = it.next();
			// When two elements share a key, the one later in the list holds the index slot.
			index.put(aStrategy.getKey(element), element);
		}
	}

	public Object get(int i) {
		return list.get(i);
	}

	/**
	 * Returns null for an unknown key; with duplicate keys it returns the element put last.
	 */
	public Object get(Object aKey) {
		return index.get(aKey);
	}

	public int size() {
		return list.size();
	}

	/**
	 * AbstractList routes add(Object) here with the index set to the end, so both forms keep the
	 * index current; set is not overridden and still throws UnsupportedOperationException.
	 */
	public void add(int i, Object element) {
		list.add(i, element);
		index.put(strategy.getKey(element), element);
		// modCount lets AbstractList's iterators fail fast when the list changes under them.
		modCount++;
		if (closure != null)
			closure.added(element);
	}

	public Object remove(int i) {
		Object element = list.remove(i);
		// Removes the whole key, so if another element shares it, get by that key then returns
		// null.
		index.remove(strategy.getKey(element));
		modCount++;
		if (closure != null)
			closure.removed(element);
		return element;
	}
}
