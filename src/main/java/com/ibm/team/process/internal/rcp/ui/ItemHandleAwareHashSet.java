package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.foundation.rcp.ui.util.ItemHandleComparer;
import com.ibm.team.repository.common.IItemHandle;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class implements the set interface, backed by a hash table (actually a
 * HashMap instance). It does not offer any guarantees concerning the order of
 * the elements. It mimicks <code>java.util.HashSet</code>, but uses
 * item handles as the keys internally.
 */
public class ItemHandleAwareHashSet implements Set {

	// Comparer 
	private static ItemHandleComparer fgComparer= new ItemHandleComparer();
	
	/**
	 * Wraps a handle so that hashing and equality go through ItemHandleComparer rather than the
	 * handle's own methods. Handles the comparer treats as equal collapse into one element.
	 */
	private static class Entry {
		public IItemHandle handle;
		
		public Entry() {
		}
		
		public Entry(IItemHandle handle) {
			this.handle= handle;
		}
		
		public int hashCode() {
			return fgComparer.hashCode(handle);
		}
		
		public boolean equals(Object obj) {
			if (obj == this)
				return true;
			
			if (!(obj instanceof Entry))
				return false;
			
			Entry entry= (Entry) obj;
			IItemHandle obj2 = entry.handle;
			
			return fgComparer.equals(handle, obj2);
		}
	}

	/**
	 * Unwraps entries so callers see the original handles. Elements that are not handles are
	 * returned as stored.
	 */
	private static class ItemIterator implements Iterator {
		private Iterator fIterator;
		
		public ItemIterator(Iterator iterator) {
			fIterator= iterator;
		}
		
		public void remove() {
			fIterator.remove();
		}
		
		public boolean hasNext() {
			return fIterator.hasNext();
		}
		
		public Object next() {
			Object next= fIterator.next();
			if (next instanceof Entry) {
				Entry entry= (Entry) next;
				return entry.handle;
			}
			return next;
		}
	}
	
	/** The internal set. */
	private HashSet fInternalSet;
	
	/**
	 * Constructs a new, empty set.
	 */
	public ItemHandleAwareHashSet() {
		fInternalSet= new HashSet();
	}
	
	/**
	 * Goes through addAll so that handles in the collection are wrapped.
	 */
	public ItemHandleAwareHashSet(Collection collection) {
		this();
		addAll(collection);
	}

	/**
	 * {@inheritDoc}
	 */
	public int size() {
		return fInternalSet.size();
	}

	/**
	 * {@inheritDoc}
	 */
	public void clear() {
		fInternalSet.clear();
	}

	/**
	 * Returns <code>true</code> if this set contains no elements.
	 *
	 * @return <code>true</code> if this set contains no elements
	 */
	public boolean isEmpty() {
		return fInternalSet.isEmpty();
	}

	/**
	 * Adds the specified element to this set if it is not already present.
	 *
	 * @param o element to be added to this set
	 * @return <code>true</code> if this set did not already contain the
	 *     specified element
	 */
	public boolean add(Object o) {
		// Objects that are not handles are stored directly and use their own equals and hashCode.
		// add, contains and remove must all wrap handles the same way, or lookups miss.
		if (o instanceof IItemHandle)
			return fInternalSet.add(new Entry((IItemHandle) o));
		else
			return fInternalSet.add(o);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean contains(Object o) {
		if (o instanceof IItemHandle) {
			return fInternalSet.contains(new Entry((IItemHandle) o));
		} else {
			return fInternalSet.contains(o);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean remove(Object o) {
		if (o instanceof IItemHandle) {
			return fInternalSet.remove(new Entry((IItemHandle) o));
		} else {
			return fInternalSet.remove(o);
		}
	}

	/**
	 * Adds all of the elements in the specified collection to this set.
	 *
	 * @param c collection whose elements are to be added to this set
	 * @return <code>true</code> if this set changed as a result of the call
	 */
	public boolean addAll(Collection c) {
		boolean changed= false;
		
		// add is evaluated before ||, so every element is added even once changed is true.
		for (Iterator e= c.iterator(); e.hasNext(); )
		    changed= add(e.next()) || changed;
		return changed;
	}

	/**
	 * Adds all of the elements in the specified array to this set.
	 *
	 * @param objs
	 * @return <code>true</code> if this set changed as a result of the call
	 */
	public boolean addAll(Object[] objs) {
		boolean changed= false;
		
		// A null array counts as empty. The Collection overload has no such check.
		if (objs != null) {
			for (int i= 0; i < objs.length; i++)
			    changed= add(objs[i]) || changed;
		}
		
		return changed;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean containsAll(Collection c) {
		// An empty collection yields true.
		for (Iterator e= c.iterator(); e.hasNext(); ) {
			if (! contains(e.next()))
				return false;
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean removeAll(Collection c) {
		boolean changed= false;
		
		for (Iterator e= c.iterator(); e.hasNext(); )
		    changed= remove(e.next()) || changed;
		return changed;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean retainAll(Collection c) {
		boolean changed= false;
		
		// Iterate using iterator(), since set.retainAll(coll) can compute coll.contains() faster than this.contains()
		Iterator it= iterator();  
		while (it.hasNext()) {
			// Elements reach c.contains already unwrapped, so c's own equality decides, not the
			// comparer.
			if (!c.contains(it.next())) {
				it.remove();
				changed= true;
			}
		}
		return changed;
	}

	/**
	 * {@inheritDoc}
	 */
	public Iterator iterator() {
		return new ItemIterator(fInternalSet.iterator());
	}

	/**
	 * {@inheritDoc}
	 */
	public Object[] toArray() {
		// The array is sized exactly, so the result is always a new Object[].
		return toArray(new Object[fInternalSet.size()]);
	}

	/**
	 * {@inheritDoc}
	 */
	public Object[] toArray(Object[] a) {
		int size= fInternalSet.size();
		// An array that is too small is replaced by a new one of the same component type.
		// Otherwise a is filled from index 0 and returned.
		if (a.length < size)
			a= (Object[]) Array.newInstance(a.getClass().getComponentType(), size);
		
		int i= 0;
		for (Iterator e= iterator(); e.hasNext(); i++)
			a[i]= e.next();

		return a;
	}
}
