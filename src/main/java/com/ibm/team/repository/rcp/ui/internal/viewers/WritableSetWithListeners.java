package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.common.collection.SetDiff;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * A version of {@link ISetWithListeners} in which you can add/remove items. A
 * hash set is used to efficiently determine whether an item has already been
 * added.
 *
 * @param <E>
 */
public class WritableSetWithListeners<E> extends AbstractSetWithListeners<E> {
    private HashSet<E> elements = new HashSet<E>();
    
    /**
     * Removes all elements and broadcasts the change. 
     */
    public void clear() {
        // The copy must be taken before clearing, because the event has to carry the elements that
        // were removed. It is passed on even when the set was already empty.
        Set removed = new HashSet(elements);
        elements.clear();
        
        fireCollectionRemoved(removed);
    }
    
    public boolean add(E toAdd) {
        // The event fires only when the HashSet reports a change, so adding a duplicate is silent
        // and returns false.
        if (elements.add(toAdd)) {
            fireAdded(toAdd);
            return true;
        }
        
        return false;
    }

    public boolean remove(E toRemove) {
        // An element that was never present fires nothing and returns false.
        if (elements.remove(toRemove)) {
            fireRemoved(toRemove);
            return true;
        }
        
        return false;
    }

    /**
     * Clears all current items and broadcasts the appropriate changes. 
     * @param newContents the new contents.
     */
    public void setContents(Collection<E> newContents) {
        // The diff must be computed before the contents are replaced, since the old contents are
        // lost once cleared. Duplicates in newContents collapse into one element.
        SetDiff diff = SetDiff.computeDiff(elements, newContents);
        elements.clear();
        elements.addAll(newContents);
        
        fireDiff(diff);
    }
    
    public void addAll(Collection<E> toAdd) {
        Collection<E> added = new ArrayList<E>();
        // Only items that are actually new are collected, so the single event lists each new item
        // once. A repeat within toAdd is skipped after its first occurrence.
        for (E item : toAdd) {
            if (elements.add(item)) {
                added.add(item);
            }
        }
        
        fireCollectionAdded(added);
    }
    
    public void removeAll(Collection<E> toRemove) {
        Collection<E> removed = new ArrayList<E>();
        for (E item : toRemove) {
            if (elements.remove(item)) {
                removed.add(item);
            }
        }
        
        fireCollectionRemoved(removed);
    }

    @Override
    protected Collection<E> computeElements() {
        // Returns the live backing set, not a copy.
        return elements;
    }
}
