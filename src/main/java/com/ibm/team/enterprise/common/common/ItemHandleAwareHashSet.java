/*
 * Set that wraps each IItemHandle in an Entry compared by item ID alone, so handles for the same
 * item count as one element whatever their state or object identity; any other object is stored
 * unwrapped. add, contains and remove wrap a handle before reaching the internal HashSet, the bulk
 * methods loop over those three, and the iterator unwraps entries back into handles.
 */
package com.ibm.team.enterprise.common.common;

import com.ibm.team.repository.common.IItemHandle;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Simple set implementation which does not rely on defaults when storing and looking up Item Handles
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class ItemHandleAwareHashSet implements Set {
	
	private HashSet fInternalSet;
	
	private static class Entry {
		public IItemHandle handle;
		
		public Entry() {}
		
		public Entry(IItemHandle handle) {
			this.handle = handle;
		}

		/**
		 * Hashing the item ID means entries equal under sameItemId always land in the same bucket,
		 * keeping hashCode consistent with equals.
		 */
		@Override
		public int hashCode() {
			return this.handle.getItemId().hashCode();
		}
		@Override
		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof Entry)) {
				return false;
			}
			return this.handle.sameItemId(((Entry)obj).handle);
		}
	}
	
	private static class ItemIterator implements Iterator {

		private final Iterator fIterator;

		public ItemIterator(Iterator iterator) {
			fIterator = iterator;
		}
		
		public void remove() {
			fIterator.remove();
		}

		public boolean hasNext() {
			return fIterator.hasNext();
		}

		/**
		 * Returns the handle held by an Entry; elements stored unwrapped come back unchanged.
		 */
		public Object next() {
			Object next = fIterator.next();
			if (next instanceof Entry) {
				Entry entry = (Entry) next;
				return entry.handle;
			}
			return next;
		}
		
	};
	
	public ItemHandleAwareHashSet() {
		fInternalSet = new HashSet();
	}
	
	public ItemHandleAwareHashSet(Collection collection) {
		fInternalSet = (collection == null ? new HashSet() : new HashSet(collection.size()));
		if (collection != null) {
			addAll(collection);
		}
	}

	// Sizes above 10 use the default capacity: 5 gives HashSet(5), 50 gives new HashSet(). A
	// negative size reaches HashSet and throws IllegalArgumentException.
	public ItemHandleAwareHashSet(int initialSize) {
		fInternalSet = (initialSize > 10 ? new HashSet() : new HashSet(initialSize));
	}

	// The load factor is used only when the size is above 10 and the factor is positive: (20,
	// 0.5f) gives HashSet(20, 0.5f), (8, 0.5f) gives HashSet(8), (20, 0f) the default set.
	public ItemHandleAwareHashSet(int initialSize, float loadFactor) {
		if (loadFactor <= 0.0F || initialSize <= 10) {
			fInternalSet = (initialSize > 10 ? new HashSet() : new HashSet(initialSize));
		} else {
			fInternalSet = new HashSet(initialSize, loadFactor);
		}
	}

	public int size() {
		return fInternalSet.size();
	}

	public void clear() {
		fInternalSet.clear();
	}

	public boolean isEmpty() {
		return fInternalSet.isEmpty();
	}

	// A second handle with an item ID already present returns false and the stored handle stays,
	// because HashSet does not replace an equal element.
	public boolean add(Object o) {
		if (o instanceof IItemHandle) {
			return fInternalSet.add(new Entry((IItemHandle) o));
		} else {
			return fInternalSet.add(o);
		}
	}

	public boolean contains(Object o) {
		if (o instanceof IItemHandle) {
			return fInternalSet.contains(new Entry((IItemHandle) o));			
		} else {
			return fInternalSet.contains(o);
		}
	}

	public boolean remove(Object o) {
		if (o instanceof IItemHandle) {
			return fInternalSet.remove(new Entry((IItemHandle) o));
		} else {
			return fInternalSet.remove(o);
		}
	}

	public boolean addAll(Collection c) {
		// add is evaluated before the ||, so every element is added even after changed becomes
		// true.
		boolean changed = false;
		Iterator e = c.iterator();
		while (e.hasNext())
			changed = add(e.next()) || changed;
		return changed;
	}

	public boolean containsAll(Collection c) {
		Iterator e = c.iterator();
		while (e.hasNext())
			if (!contains(e.next()))
				return false;
		return true;
	}

	public boolean removeAll(Collection c) {
		boolean changed = false;
		Iterator e = c.iterator();
		while (e.hasNext())
			changed = remove(e.next()) || changed;
		return changed;
	}

	// Tests the unwrapped handles with c.contains, so what is kept follows c's own equality rather
	// than item ID matching.
	public boolean retainAll(Collection c) {
		boolean changed = false;
		Iterator e = iterator();
		while (e.hasNext())
			if (!c.contains(e.next())) {
				e.remove();
				changed = true;
			}
		return changed;
	}

	public Iterator iterator() {
		return new ItemIterator(fInternalSet.iterator());
	}

	public Object[] toArray() {
		return toArray(new Object[fInternalSet.size()]);
	}

	// Fills a when it is big enough, otherwise a new array of a's component type sized to the set;
	// slots of a past the set's size keep their earlier contents.
	public Object[] toArray(Object a[]) {
		int size = fInternalSet.size();
		if (a.length < size) {
			a = (Object[])Array.newInstance(
				a.getClass().getComponentType(), size);
		}
		int i = 0;
		Iterator e = iterator();
		do {
			if (!e.hasNext()) 
				break;
			a[i] = e.next();
			i++;			
		} while (true);
		return a;
	}
}
