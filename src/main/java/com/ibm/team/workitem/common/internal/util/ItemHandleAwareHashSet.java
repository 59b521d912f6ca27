package com.ibm.team.workitem.common.internal.util;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A hash set in which item handles (and items) count as the same element when they name the same
 * item, whatever their state or their class. Other elements are compared with equals.
 *
 * @param <E> the kind of element
 */
public class ItemHandleAwareHashSet<E> extends AbstractSet<E> {

	private final Map<Object, E> fElements = new HashMap<Object, E>();

	public ItemHandleAwareHashSet() {
	}

	public ItemHandleAwareHashSet(Collection<? extends E> elements) {
		addAll(elements);
	}

	/**
	 * @return the key that an element is kept under: the item type and item id for an item
	 *         handle, else the element itself
	 */
	static Object keyOf(Object element) {
		if (element instanceof IItemHandle) {
			IItemHandle handle = (IItemHandle) element;
			return new ItemKey(handle);
		}
		return element;
	}

	@Override
	public boolean add(E element) {
		Object key = keyOf(element);
		if (fElements.containsKey(key))
			return false;
		fElements.put(key, element);
		return true;
	}

	@Override
	public boolean contains(Object element) {
		return fElements.containsKey(keyOf(element));
	}

	@Override
	public boolean remove(Object element) {
		Object key = keyOf(element);
		if (!fElements.containsKey(key))
			return false;
		fElements.remove(key);
		return true;
	}

	@Override
	public void clear() {
		fElements.clear();
	}

	/**
	 * @return a new list of the elements of this set
	 */
	public List<E> toList() {
		return new ArrayList<E>(fElements.values());
	}

	@Override
	public Iterator<E> iterator() {
		return fElements.values().iterator();
	}

	@Override
	public int size() {
		return fElements.size();
	}

	/**
	 * The key of an item handle: its item type and item id.
	 */
	static final class ItemKey {
		private final Object fItemType;
		private final Object fItemId;

		ItemKey(IItemHandle handle) {
			fItemType = handle.getItemType();
			fItemId = handle.getItemId();
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof ItemKey))
				return false;
			ItemKey other = (ItemKey) obj;
			return equal(fItemType, other.fItemType) && equal(fItemId, other.fItemId);
		}

		private static boolean equal(Object a, Object b) {
			return a == null ? b == null : a.equals(b);
		}

		@Override
		public int hashCode() {
			return (fItemType == null ? 0 : fItemType.hashCode()) * 31 + (fItemId == null ? 0 : fItemId.hashCode());
		}
	}
}
