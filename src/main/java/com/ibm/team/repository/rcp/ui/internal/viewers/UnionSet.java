/*
 * Keeps a set that is the union of several child sets, counting for each element how many children
 * contain it. A child's additions raise counts and its removals lower them, and only an element's
 * first appearance or last removal reaches this set's listeners as a diff. The union counts stale
 * children and is stale while that count is above zero. Children are hooked only while the set is
 * allocated: hooking feeds in the child's current contents as additions and unhooking feeds them
 * back as removals. refresh and canRefresh go to whichever children adapt to IRefreshable.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.common.collection.SetDiff;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class UnionSet<T> extends AbstractSetWithListeners<T> implements IRefreshable {
    private ArrayList<ISetWithListeners> childSets = new ArrayList<ISetWithListeners>();
    /**
     * Element to Integer count of children holding it; its key set is this union's contents.
     */
    private HashMap refCounts = new HashMap();
        
    private ISetListener childListener = new ISetListener() {
        public void changed(SetDiff diff) {
            processDiff(diff);
        }
    };

    private IStaleListener childStaleListener = new IStaleListener() {
        public void setStale(Object staleObject, boolean isStale) {
            processStale(isStale);
        }
    };
    
    /**
     * Number of hooked children currently stale.
     */
    private int staleCount = 0; 
    
    public UnionSet() {
    }
    
    /**
     * Returns true as soon as one child adapts to IRefreshable and can refresh; with no children
     * it returns false.
     */
    public boolean canRefresh() {
        for (Iterator iter = childSets.iterator(); iter.hasNext();) {
            ISetWithListeners next = (ISetWithListeners) iter.next();
            IRefreshable r = (IRefreshable) Adapters.getAdapter(next, IRefreshable.class);
            if (r != null && r.canRefresh()) {
                return true;
            }
        }
        return false;
    }

    public void refresh() {
        for (Iterator iter = childSets.iterator(); iter.hasNext();) {
            ISetWithListeners next = (ISetWithListeners) iter.next();
            
            IRefreshable r = (IRefreshable) Adapters.getAdapter(next, IRefreshable.class);
            if (r != null) {
                r.refresh();
            }
        }        
    }
    
    /**
     * Children are hooked and their contents counted before the superclass allocation runs.
     */
    protected void allocate() {
        for (Iterator iter = childSets.iterator(); iter.hasNext();) {
            ISetWithListeners next = (ISetWithListeners) iter.next();
            initChild(next);
        }
        super.allocate();
    }
    
    /**
     * Example: two children turn stale, count 2; one clears, count 1 and still stale; the other
     * clears, count 0 and not stale.
     */
    protected void processStale(boolean isStale) {
        if (isStale) {
            staleCount++;
        } else {
            staleCount--;
        }
        setStale(staleCount > 0);
    }

    protected void deallocate() {
        for (Iterator iter = childSets.iterator(); iter.hasNext();) {
            ISetWithListeners next = (ISetWithListeners) iter.next();
            deinitChild(next);
        }        
    }

    /**
     * Children are matched by identity, so adding the same one twice does nothing; while
     * unallocated it is only recorded and gets hooked in allocate.
     */
    public void add(ISetWithListeners l) {
        boolean add = true;
        for (Iterator<ISetWithListeners> i = childSets.iterator(); i.hasNext();) {
            if (i.next() == l) {
                add = false;
                break;
            }
        }
        if (add) {
            childSets.add(l);
            if (isAllocated()) {
                initChild(l);
            }
        }
    }

    /**
     * Its contents leave the union only if the set is allocated, since only then were they
     * counted.
     */
    public void remove(ISetWithListeners l) {
        boolean removed = false;
        for (Iterator<ISetWithListeners> i = childSets.iterator(); i.hasNext();) {
            if (i.next() == l) {
                i.remove();
                removed = true;
                break;
            }
        }
        if (removed) {
            if (isAllocated()) {
                deinitChild(l);
            }
        }
    }

    /**
     * Example: x is in children A and B. A adds x, count 1, x is reported added; B adds x, count
     * 2, no event; A removes x, count 1; B removes x, count reaches 1 or less, x is reported
     * removed and its key dropped.
     */
    private void processDiff(SetDiff<T> diff) {
        HashSet adds = new HashSet();
        Collection added = diff.getAdditions();
        for (Iterator iterator = added.iterator(); iterator.hasNext();) {
            Object next = (Object) iterator.next();
            Integer refCount = (Integer) refCounts.get(next);
            if (refCount == null) {
                adds.add(next);
                refCount = new Integer(1);
                refCounts.put(next, refCount);
            } else {
                refCount = new Integer(refCount + 1);
                refCounts.put(next, refCount);
            }
        }
        
        HashSet removes = new HashSet();
        Collection removed = diff.getRemovals();
        for (Iterator iterator = removed.iterator(); iterator.hasNext();) {
            Object next = (Object) iterator.next();
            Integer refCount = (Integer) refCounts.get(next);
            if (refCount != null) {
                int refs = refCount;
                if (refs <= 1) {
                    removes.add(next);
                    refCounts.remove(next);                    
                } else {
                    refCount = new Integer(refCount - 1);
                    refCounts.put(next, refCount);
                }
            } else {
                // Shouldn't happen unless something's messed up
            }
        }

        // One diff is fired per call, even when both sets are empty.
        fireDiff(SetDiff.create(removes, adds));
    }

    
    /**
     * Listeners are attached before the contents are read; a stale child raises staleCount once
     * here.
     */
    private void initChild(ISetWithListeners child) {
        child.addListener(childListener);
        child.addStaleListener(childStaleListener);
        
        if (child.isStale()) {
            processStale(true);
        }
        
        processDiff(SetDiff.createAddition(child.toCollection()));        
    }
    
    private void deinitChild(ISetWithListeners child) {
        child.toArray(); // Make sure it's cached
        child.removeListener(childListener);
        child.removeStaleListener(childStaleListener);

        // Undoes the increment made when a stale child was hooked, so staleCount stays balanced.
        if (child.isStale()) {
            processStale(false);
        }
        
        processDiff(SetDiff.createRemoval(child.toCollection()));
    }

    /**
     * Returns the live key set of refCounts, so it follows later count changes.
     */
    protected Collection computeElements() {
        return (Collection) refCounts.keySet();
    }

}
