/*
 * Keeps each element in a map under ItemKeys.key of it, so two handles with one item id share one
 * slot, and add, contains and remove are hash lookups on that key. Iteration follows the backing
 * map, so a subclass that passes a LinkedHashMap gets insertion order.
 */
package com.ibm.team.apt.internal.common.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A hash set that holds each item once, matching item handles by their item id.
 */
public class ItemHashSet<T> extends AbstractSet<T> implements ItemSet<T>, Serializable {

	private static final long serialVersionUID = 1L;

	private final CMode fMode;

	private final Map<Object, T> fElements;

	public ItemHashSet() {
		this(CMode.CURRENT_HANDLEONLY);
	}

	public ItemHashSet(CMode mode) {
		this(new HashMap<Object, T>(), mode);
	}

	public ItemHashSet(int initialCapacity) {
		this(initialCapacity, CMode.CURRENT_HANDLEONLY);
	}

	public ItemHashSet(int initialCapacity, CMode mode) {
		this(new HashMap<Object, T>(initialCapacity), mode);
	}

	public ItemHashSet(Collection<? extends T> collection) {
		this(collection, CMode.CURRENT_HANDLEONLY);
	}

	public ItemHashSet(Collection<? extends T> collection, CMode mode) {
		// Twice the collection's size, at least 16, so adding it does not rehash: 100 elements
		// give capacity 200.
		this(new HashMap<Object, T>(Math.max(2 * collection.size(), 16)), mode);
		addAll(collection);
	}

	/**
	 * @param elements the empty map that keeps the elements by their keys
	 */
	ItemHashSet(Map<Object, T> elements, CMode mode) {
		fElements = elements;
		fMode = ItemKeys.mode(mode);
	}

	@Override
	public boolean add(T element) {
		Object key = ItemKeys.key(element);
		if (fElements.containsKey(key)) {
			// On a repeated item only CURRENT replaces the kept element with the newer one; other
			// modes keep the first. Either way false is returned, since the size is unchanged.
			if (fMode == CMode.CURRENT) {
				fElements.put(key, element);
			}
			return false;
		}
		fElements.put(key, element);
		return true;
	}

	@Override
	public boolean contains(Object o) {
		return fElements.containsKey(ItemKeys.key(o));
	}

	@Override
	public boolean remove(Object o) {
		Object key = ItemKeys.key(o);
		if (!fElements.containsKey(key)) {
			return false;
		}
		fElements.remove(key);
		return true;
	}

	@Override
	public void clear() {
		fElements.clear();
	}

	@Override
	public Iterator<T> iterator() {
		return fElements.values().iterator();
	}

	@Override
	public int size() {
		return fElements.size();
	}
}
