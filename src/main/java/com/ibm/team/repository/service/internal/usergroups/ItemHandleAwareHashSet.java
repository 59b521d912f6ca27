/*
 * Wraps a plain HashSet so that item handles are stored inside Entry wrappers, which compare by
 * item id, while other objects are stored as they are. Add, contains and remove wrap handle
 * arguments before they reach the inner set. The iterator unwraps entries again, so callers only
 * see handles, and the bulk and array methods are built on these single-element operations and
 * that iterator.
 */
package com.ibm.team.repository.service.internal.usergroups;

import com.ibm.team.repository.common.IItemHandle;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 
 * A collection that acts like a {@link java.util.HashSet}, except it also
 * treats {@link com.ibm.team.repository.common.IItemHandle IItemHandles}
 * as though they were the {@link com.ibm.team.repository.common.IItemHandle#getItemId() id}
 * of the item.  Elements can be added as objects or as {@link com.ibm.team.repository.common.IItemHandle IItemHandles}
 *
 */
public class ItemHandleAwareHashSet implements Set {

	/**
	 * Holds a handle and gives it id-based equality, so two handle objects for the same item count
	 * as one element.
	 */
	private static class Entry {
		
		public IItemHandle handle;
		
		public Entry(IItemHandle handle) {
			this.handle = handle;
		}
		
	     public int hashCode() {
	            // The hash comes from the item id, matching equals, which uses sameItemId; both
	            // must agree for the inner HashSet to find entries.
	            return handle.getItemId().hashCode();
	        }
	     
	     public boolean equals(Object obj) {
	            if (obj == this)
	                return true;
	            if (!(obj instanceof ItemHandleAwareHashSet.Entry))
	                return false;
	            else
	                return handle.sameItemId(((Entry)obj).handle);
	        }     
		
	}
	
	private static class ItemIterator implements Iterator {

		private Iterator fIterator;
		
		public ItemIterator(Iterator iterator) {
			fIterator = iterator;
		}
		
		public void remove() {
			fIterator.remove();
		}
		
		public boolean hasNext() {
			return fIterator.hasNext();
		}
		
		public Object next() {
			Object next = fIterator.next();
			if( next instanceof ItemHandleAwareHashSet.Entry) {
				ItemHandleAwareHashSet.Entry entry = (ItemHandleAwareHashSet.Entry)next;
				// Returns the handle that was stored first for that id, not any later handle with
				// the same id.
				return (IItemHandle)entry.handle;
			}
			return next;
		}
		
	}
	
	private HashSet fInternalSet;
	
	public ItemHandleAwareHashSet() {
		super();
		fInternalSet = new HashSet();
	}

	/**
	 * Constructs a new <code>ItemHandleAwareHashSet</code> with the same
	 * elements as the specified collection.  Any 
	 * {@link com.ibm.team.repository.common.IItemHandle IItemHandles} within the
	 * collection will be treated as the {@link com.ibm.team.repository.common.IItemHandle#getItemId() id}
	 * of the item.
	 * 
	 * @param collection collection with the elements to insert.
	 */
	public ItemHandleAwareHashSet(Collection collection) {
		super();
		fInternalSet = new HashSet();
		this.addAll(collection);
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

	public boolean add(Object o) {
		if(o instanceof IItemHandle) {
			// A second handle with an id already present makes this return false, and the first
			// handle is kept.
			return fInternalSet.add(new Entry((IItemHandle)o));
		}
		else {
			return fInternalSet.add(o);
		}
	}

	public boolean contains(Object o) {
		if(o instanceof IItemHandle) {
			return fInternalSet.contains(new Entry((IItemHandle)o));
		}
		else {
			return fInternalSet.contains(o);
		}
	}

	public boolean remove(Object o) {
		if(o instanceof IItemHandle) {
			return fInternalSet.remove(new Entry((IItemHandle)o));
		}
		else {
			return fInternalSet.remove(o);
		}
	}

	public boolean addAll(Collection c) {
		
        boolean modified = false;
        Iterator e = c.iterator();
        while (e.hasNext()) {
            if (add(e.next()))
                modified = true;
        }
        return modified;
	}

	public boolean containsAll(Collection c) {
	    Iterator e = c.iterator();
        while (e.hasNext()) {
            if (!contains(e.next()))
                return false;
        }
        return true;
	}

	public boolean removeAll(Collection c) {
        boolean modified = false;
        Iterator e = c.iterator();
        while (e.hasNext()) {
            if (remove(e.next()))
                modified = true;        
        }
        return modified;		
	}

	/**
	 * Each element is checked with c's own contains, so c's equality rules decide what stays, not
	 * the item-id rule.
	 */
	public boolean retainAll(Collection c) {
        boolean modified = false;
        Iterator e = iterator();
        while (e.hasNext()) {
            if (!c.contains(e.next())) {
                // Removal goes through ItemIterator to the inner set's iterator, which removes the
                // current entry.
                e.remove();
                modified = true;
            }
        }
        return modified;
	}

	public Iterator iterator() {		
	    return new ItemIterator(fInternalSet.iterator());
	}

	public Object[] toArray() {
	    return (Object[])toArray(new Object[fInternalSet.size()]);
	}

	public Object[] toArray(Object a[]) {
	    int size = fInternalSet.size();
	    // A new array of the same element type is made only when the given one is too short; in a
	    // longer array, slots past size keep their old values.
	    if (a.length < size)
	        a = (Object[])Array.newInstance(
	                            a.getClass().getComponentType(), size);
	
	    int i=0;
	    for (Iterator it = iterator(); it.hasNext(); i++)
	        a[i] = it.next();

	    return a;
	}

}
