package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.foundation.rcp.ui.util.ItemHandleComparer;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
     * A hash set implementation that compares item handles with an {@link ItemHandleComparer}
     */
    public class ItemHandleAwareHashSet implements Set {
    	
    	/**
    	 * Wraps a handle so the internal HashSet hashes and compares it through the comparer
    	 * instead of the handle's own equals. Handles the comparer treats as equal share one
    	 * entry.
    	 */
    	private static class Entry
    	{
    		public Entry(){};

			public Entry(IItemHandle handle) {
				this.handle = handle;
			}
    		
			public IItemHandle handle;
    		
    		public int hashCode() {
    			    			
    			return fgComparer.hashCode(handle);
    		}
    		public boolean equals(Object obj) {
    			
    			if (obj == this)
    				return true;
    			if (!(obj instanceof Entry))
    				return false;
    			
    			IItemHandle handle2 = ((Entry) obj).handle;
    			return fgComparer.equals(handle, handle2);
    		}
    	}

    	/**
    	 * One comparer instance is shared by all sets and entries.
    	 */
    	private static ItemHandleComparer fgComparer = new ItemHandleComparer();
    	
    	private static class ItemIterator implements Iterator {
    		
    		private Iterator fIterator;

			public ItemIterator(Iterator iterator) {
				super();
				fIterator = iterator;
			}
			
			public void remove() {
				fIterator.remove();
			}
			
			public boolean hasNext() {
				return fIterator.hasNext();
			}
			
			/**
			 * Entries are unwrapped, so callers get back the handles they added. Other elements
			 * are returned as stored.
			 */
			public Object next() {
				Object next = fIterator.next();
				if (next instanceof Entry)
				{
					Entry entry = (Entry) next;
					return entry.handle;
				}
				else
					return next;
			}
    	}
    	
    	private HashSet fInternalSet;
    	
    	/**
		 * @see HashSet#HashSet()
		 */
		public ItemHandleAwareHashSet()
		{
			fInternalSet = new HashSet();
		}

		/**
		 * @see HashSet#HashSet(Collection)
		 */
		public ItemHandleAwareHashSet(Collection c)
		{
			fInternalSet = new HashSet();
			addAll(c);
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
			// Only handles are wrapped. Other objects, including null, are stored directly and
			// never match a wrapped handle.
			if (o instanceof IItemHandle)
				return fInternalSet.add(new Entry((IItemHandle) o));
			else
				return fInternalSet.add(o);
		}
		
		public boolean contains(Object o) {
			if (o instanceof IItemHandle)
				return fInternalSet.contains(new Entry((IItemHandle) o));
			else
				return fInternalSet.contains(o);
		}
		
		public boolean remove(Object o) {
			if (o instanceof IItemHandle)
				return fInternalSet.remove(new Entry((IItemHandle) o));
			else
				return fInternalSet.remove(o);
		}
		
		public boolean addAll(Collection c) {
			boolean changed = false;
			Iterator e = c.iterator();
			while (e.hasNext()) {
			    // add is called before the OR, so every element is added even after a change has
			    // been seen.
			    changed = add(e.next()) || changed;
			}
			return changed;
		}
		
	    public boolean containsAll(Collection c) {
	        for (Iterator e = c.iterator(); e.hasNext(); ) {
		    if (!contains(e.next())) {
                return false;
            }
        }
	        return true;
	    }
	    public boolean removeAll(Collection c) {
	        boolean changed = false;
	        for (Iterator e = c.iterator(); e.hasNext(); ) {
		    changed = remove(e.next()) || changed;
		}
	        return changed;
	    }
	    public boolean retainAll(Collection c) {
	        boolean changed = false;
	        // c.contains receives unwrapped handles, so c's own equality decides here, not the
	        // comparer. Removal goes through the internal set's iterator.
	        for (Iterator e = iterator(); e.hasNext(); ) {
		    if (!c.contains(e.next())) {
			e.remove();
			changed = true;
		    }
		}
	        return changed;
	    }
	    
	    public Iterator iterator() {
			return new ItemIterator(fInternalSet.iterator());
		}
		
		
		public Object[] toArray() {
	        return toArray(new Object[fInternalSet.size()]);
	    }
		
		public Object[] toArray(Object[] a) {
			
			int size = fInternalSet.size();
	        // A too-small array is replaced by one of the same component type, sized exactly to
	        // the set.
	        if (a.length < size)
	            a = (Object[])Array.newInstance(a.getClass().getComponentType(), size);
	     	int i = 0;
	        for (Iterator e = iterator(); e.hasNext(); ) {
	            a[i] = e.next();
	            i++;
	        }	        
	        return a;

		}	    	
    }
