package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.common.collection.SetDiff;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * An implementation of ISetWithListeners whose children can be directly manipulated.
 * All set operations are reflected into the listener-based API.
 * 
 * This class implements a set: it will not contain any duplicated elements
 *
 */
public class WritableSetWithListeners<E> extends AbstractSetWithListeners<E> {
    private HashSet<E> elements = new HashSet<E>();
    
    /**
     * This may be an inefficient way of removing all elements from the set
     */
    public void clear() {
        // Copy before clearing so the listeners receive the removed elements.
        Set removed = new HashSet(elements);
        elements.clear();
        fireCollectionRemoved(removed);
    }
    
    /**
     * Fires only when the element was not already present. A duplicate returns false and fires
     * nothing.
     */
    public boolean add(Object toAdd) {
        if(elements.add((E) toAdd)) {
            fireAdded((E) toAdd);
            return true;
        }
        return false;
    }
    
    public boolean remove(Object toRemove) {
        if (elements.remove(toRemove)) {
            fireRemoved((E) toRemove);
            return true;
        }
        return false;
    }

    /**
     * Clears the current contents of the set and replaces it with newContents
     * 
     * @param newContents a collection containing the new contents of the set
     */
    public void setContents(Collection<E> newContents) {
        // The diff is computed against the old contents, so it must come before the set is
        // replaced.
        SetDiff diff = SetDiff.computeDiff(elements, newContents);
        
        elements.clear();
        elements.addAll(newContents);      

        fireDiff(diff);
    }

    public boolean addAll(Collection toAdd) {
        Collection<E> added = new ArrayList<E>();
        
        for (Iterator iterator = toAdd.iterator(); iterator.hasNext();) {
            E item = (E) iterator.next();
            if (elements.add(item)) {
                added.add(item);
            }
        }
        
        // Fires even when nothing was added, in which case the collection is empty.
        fireCollectionAdded(added);
        
        if (added.size() > 0) {
            return true;
        }
        return false;
    }

    public boolean removeAll(Collection toRemove) {
        Collection<E> removed = new ArrayList<E>();
        
        for(Iterator iterator = toRemove.iterator(); iterator.hasNext();) {
            E item = (E) iterator.next();
            if (elements.remove(item)) {
                removed.add(item);
            }
        }

        // Fires even when nothing was removed, in which case the collection is empty.
        fireCollectionRemoved(removed);

        if (removed.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the backing set itself, not a copy.
     */
    protected Collection<E> computeElements() {
        return elements;
    }
}
