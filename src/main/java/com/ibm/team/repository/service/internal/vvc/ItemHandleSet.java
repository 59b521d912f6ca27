/*
 * Keeps item handles unique by item id. Each handle is stored in a HashMap keyed by getItemId, and
 * the set methods delegate to that map, so two different handle objects with the same id count as
 * one element.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ItemHandleSet<T extends IItemHandle> extends AbstractSet<T> implements Set<T> {
	private final HashMap<UUID, T> map;

	public ItemHandleSet(Collection<? extends T> l) {
		map = new HashMap<UUID, T>(l.size());
		addAll(l);
	}

	public ItemHandleSet() {
		map = new HashMap<UUID, T>();
	}

	/**
	 * Removes and returns whichever element the map's value iterator yields first. On an empty
	 * set, the iterator's next throws NoSuchElementException.
	 */
	public T remove() { // take the next element of the iteration, and remove it
		T retval = iterator().next();
		map.remove(retval.getItemId());
		return retval;
	}

	@Override
	public Iterator<T> iterator() {
		return map.values().iterator();
	}

	@Override
	public int size() {
		return map.size();
	}

	@Override
	public boolean add(T o) {
		// A later handle with an existing id replaces the stored one, and add returns false.
		return map.put(o.getItemId(), o) == null;
	}

	@Override
	public void clear() {
		map.clear();
	}

	@Override
	public boolean contains(Object o) {
		try {
			return map.containsKey(((IItemHandle) o).getItemId());
		} catch (ClassCastException cce) {
			return false;
		}
	}

	@Override
	public boolean isEmpty() {
		return map.isEmpty();
	}

	@Override
	public boolean remove(Object o) {
		try {
			return map.remove(((IItemHandle) o).getItemId()) != null;
		} catch (ClassCastException cce) {
			return false;
		}
	}

}
