/*
 * Set that wraps each IItemHandle in an Entry equal to another only when both item ID and state ID
 * match, so several states of one item are kept side by side while repeated handles of one state
 * collapse to one element. Other objects are stored unwrapped. add, contains and remove do the
 * wrapping before reaching the internal HashSet, the bulk methods loop over them, and the iterator
 * hands back the original handles.
 */
package com.ibm.team.enterprise.common.common;

import com.ibm.team.repository.common.IItemHandle;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
* Simple set implementation which does not rely on defaults when storing and looking up Item Handles.
* Also, it takes into account the state id and will store different versions (state ids) of the same 
* item.
*/
@SuppressWarnings({"unchecked","rawtypes"})
public class ItemHandleStateAwareHashSet implements Set {
	
	private HashSet fInternalSet;
	
	private static class Entry {
		public IItemHandle handle;
		
		public Entry() {}
		
		public Entry(IItemHandle handle) {
			this.handle = handle;
		}

		/**
		 * Hashes only the item ID, so every state of an item shares a hash code and equals alone
		 * tells the states apart; equal entries still always hash alike.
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
			// Example: handles for item A at states s1 and s2 are both kept, contains(A at s1) is
			// true, contains(A at s3) is false.
			if (this.handle.sameItemId(((Entry)obj).handle) &&
					this.handle.sameStateId(((Entry)obj).handle))
					return true;
			return false;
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
		 * Unwraps an Entry to the handle stored first for that item and state; non-handle elements
		 * come back unchanged.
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
	
	public ItemHandleStateAwareHashSet() {
		fInternalSet = new HashSet();
	}
	
	public ItemHandleStateAwareHashSet(Collection collection) {
		fInternalSet = (collection == null ? new HashSet() : new HashSet(collection.size()));
		if (collection != null) {
			addAll(collection);
		}
	}

	// Sizes above 10 fall back to the default capacity, so 5 gives HashSet(5) and 50 gives new
	// HashSet(); a negative size throws IllegalArgumentException from HashSet.
	public ItemHandleStateAwareHashSet(int initialSize) {
		fInternalSet = (initialSize > 10 ? new HashSet() : new HashSet(initialSize));
	}

	// Both arguments reach HashSet only when the size is above 10 and the load factor positive;
	// (8, 0.5f) gives HashSet(8) and (20, 0f) the default set.
	public ItemHandleStateAwareHashSet(int initialSize, float loadFactor) {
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

	// Adding another state of a stored item returns true and grows the set; adding the same item
	// and state again returns false and keeps the first handle.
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

	// Calling add before the || keeps every element added once changed is already true.
	public boolean addAll(Collection c) {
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

	// Keeps a handle only when c.contains returns true for it, judged by c's equality rather than
	// by item and state ID.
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

	// Copies into a when it holds the whole set, otherwise into a new array of its component type;
	// slots past the set's size are left as they were.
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
