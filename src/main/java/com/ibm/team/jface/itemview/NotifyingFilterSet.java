/*
 * Keeps a set of filters and tells listeners which filters each change enabled or disabled. The
 * single and bulk add and remove methods fire only when the set actually changed, and they pass
 * just the elements that went in or out. clear always fires, and retainAll is refused. The
 * listener set is copied under a lock and the listeners are called outside it.
 */
package com.ibm.team.jface.itemview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A filter set which fires change events if the set changes
 */
public class NotifyingFilterSet extends HashSet {
    private static final long serialVersionUID = "FilterSet".hashCode(); //$NON-NLS-1$
    
    Set<IFilterSelectionChangedListener> fListeners = new HashSet<IFilterSelectionChangedListener>();

    public interface IFilterSelectionChangedListener {
        /**
         * The enabled or disabled filters have changed
         * @param enabledFilter filters enabled
         * @param disabledFilter filters disabled
         */
        public void filterSelectionChanged(Collection enabledFilter, Collection disabledFilter);
    }
    
    public void addFilterSelectionChangedListener(IFilterSelectionChangedListener listener) {
        synchronized (fListeners) {
            fListeners.add(listener);
        }
    }
    
    public void removeFilterSelectionChangeListener(IFilterSelectionChangedListener listener) {
        synchronized (fListeners) {
            fListeners.remove(listener);
        }
    }

    /**
     * Copying under the lock lets a listener add or remove listeners during its callback without
     * disturbing this loop. The callbacks run on whichever thread changed the set.
     */
    private void fireFilterSelectionChanged(Collection enabled, Collection disabled) {
        IFilterSelectionChangedListener[] copy;
        synchronized (fListeners) {
            IFilterSelectionChangedListener[] array = fListeners.toArray(new IFilterSelectionChangedListener[fListeners.size()]);
            copy = array;
        }
        for (int i = 0; i < copy.length; i++) {
            IFilterSelectionChangedListener listener = copy[i];
            listener.filterSelectionChanged(enabled, disabled);
        }
    }
    
    @Override
    public boolean add(Object o) {
        boolean ret = super.add(o);
        if (ret) {
            fireFilterSelectionChanged(Arrays.asList(o), new ArrayList());
        }
        return ret;
    }
    
    /**
     * Reports only newly inserted elements, in a single event. On {a}, addAll of [a, b, b] fires
     * once with [b] and returns true; when nothing is new there is no event and the result is
     * false.
     */
    @Override
    public boolean addAll( Collection c) {
        List added = new ArrayList();
        for (Iterator iter = c.iterator(); iter.hasNext();) {
            Object o = iter.next();
            if (super.add(o)) 
                added.add(o);
        }
        if (added.size() > 0)
            fireFilterSelectionChanged(added, new ArrayList());
        if (added.size() > 0)
            return true;
        return false;
    }
    
    @Override
    public void clear() {
        // Fires even when the set was already empty, in that case with an empty disabled list.
        Object[] cleared = super.toArray();
        super.clear();
        fireFilterSelectionChanged(new ArrayList(), Arrays.asList(cleared));
    }

    /**
     * Removal through this iterator goes straight to the backing map and fires no event.
     */
    @Override
    public Iterator iterator() {
        return super.iterator();
    }
    
    @Override
    public boolean remove(Object o) {
        boolean ret = super.remove(o);
        if (ret) {
            fireFilterSelectionChanged(new ArrayList(), Arrays.asList(o));
        }
        return ret;
    }

    @Override
    public boolean removeAll( Collection c) {
        List removed = new ArrayList();
        for (Iterator iter = c.iterator(); iter.hasNext();) {
            Object o = iter.next();
            if (super.remove(o)) 
                removed.add(o);
        }
        if (removed.size() > 0)
            fireFilterSelectionChanged(new ArrayList(), removed);
        if (removed.size() > 0)
            return true;
        return false;
    }
    
    /**
     * Always throws, so callers must narrow the set with remove or removeAll to get notifications.
     */
    @Override
    public boolean retainAll( Collection c) {
        throw new UnsupportedOperationException();
    }
}
