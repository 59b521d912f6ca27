/*
 * Keeps ArrayList storage and order but sends the lookups through ItemKeys.matches, so a handle
 * finds an element of the same item id even when it is another object. indexOf and lastIndexOf
 * scan linearly; contains, remove(Object) and containsAll build on indexOf, while removeAll and
 * retainAll share a single pass over the list.
 */
package com.ibm.team.apt.internal.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * An array list whose lookups match item handles by their item id. A list keeps every element it
 * is given, so both modes ({@link CMode}) make the same list.
 */
public class ItemArrayList<T> extends ArrayList<T> implements ItemList<T> {

	private static final long serialVersionUID = 1L;

	public ItemArrayList() {
		super();
	}

	public ItemArrayList(CMode mode) {
		super();
	}

	public ItemArrayList(int initialCapacity) {
		super(initialCapacity);
	}

	public ItemArrayList(Collection<? extends T> collection) {
		super(collection);
	}

	public ItemArrayList(Collection<? extends T> collection, CMode mode) {
		super(collection);
	}

	@Override
	public boolean contains(Object o) {
		return indexOf(o) >= 0;
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		for (Object each : c) {
			if (!contains(each)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int indexOf(Object o) {
		for (int i = 0; i < size(); i++) {
			if (ItemKeys.matches(o, get(i))) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int lastIndexOf(Object o) {
		for (int i = size() - 1; i >= 0; i--) {
			if (ItemKeys.matches(o, get(i))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Removes only the first matching element; a list holding two handles of one item keeps the
	 * second.
	 */
	@Override
	public boolean remove(Object o) {
		int index = indexOf(o);
		if (index < 0) {
			return false;
		}
		remove(index);
		return true;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		return removeMatching(c, true);
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		return removeMatching(c, false);
	}

	/**
	 * Removes each element whose match against c equals matching: true removes the matched ones
	 * (removeAll), false the unmatched ones (retainAll); each element is compared with every
	 * member of c, so the cost is size times c.size().
	 */
	private boolean removeMatching(Collection<?> c, boolean matching) {
		boolean changed = false;
		for (Iterator<T> iter = iterator(); iter.hasNext();) {
			T element = iter.next();
			boolean found = false;
			for (Object each : c) {
				if (ItemKeys.matches(each, element)) {
					found = true;
					break;
				}
			}
			if (found == matching) {
				iter.remove();
				changed = true;
			}
		}
		return changed;
	}
}
