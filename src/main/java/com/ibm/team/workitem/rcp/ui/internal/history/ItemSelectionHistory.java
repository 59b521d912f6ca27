package com.ibm.team.workitem.rcp.ui.internal.history;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Most-recent-first list of item handles, which may be unresolved handles or resolved items. Every
 * access to the list synchronizes on fHistory.
 */
public abstract class ItemSelectionHistory {

    protected 		LinkedList<IItemHandle> fHistory;
    
    private boolean fIsResolving = false;

    /**
     * Package-private, so only subclasses in this package can be created.
     */
    ItemSelectionHistory() {
        // to prevent instantiation by other classes
        fHistory = new LinkedList<IItemHandle>();
    }

    /**
     * Will resolve the item selection history
     * @param workItem
     * @param monitor
     * @throws TeamRepositoryException
     */
    public abstract void resolveHistory(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException;
    
    /**
     * Determines if the item is considered a null item that is not stored in the history
     * @param item
     * @return
     */
    protected abstract boolean isNullItem(IItem item);
    
    protected abstract void setSize(int size);
    
    protected abstract int getSize();

    /**
     * The new item always goes to the front. Entries at the end are dropped until the list is
     * below the maximum. Example: with a maximum of 5 and 5 entries, one is dropped and the length
     * stays 5.
     */
    public void add(IItem item) {
        if (item == null || isNullItem(item)) {
            return;
        }
        synchronized (fHistory) {
            // remove duplicates
            if (historyContains(item)) {
                fHistory.remove(item);
            }
            // A loop rather than a single removal, so a lowered maximum shrinks the list. Example:
            // 10 entries and a new maximum of 3 drops 8 entries before the add, leaving 3.
            while (getCurrentSize() >= getMaxSize()) {
                fHistory.removeLast();
            }
            fHistory.addFirst(item);
        }
    }

    /*
     * returns the maximum size of the history. The real length may be shorter or can be larger
     * when the history is resolving
     */
    public int getMaxSize() {
        return getSize();
    }

    /**
     * Only resolved items are returned, at most getMaxSize of them, in list order.
     */
    public IItem[] getHistory() {
        LinkedList<IItem> result = new LinkedList<IItem>();
        synchronized (fHistory) {
            Iterator<IItemHandle> it = fHistory.iterator();
            while (it.hasNext()) {
                IItemHandle element = it.next();
                if (!(element instanceof IItem)) { // skip unresolved elements
                    continue;
                }
                if (result.size() >= getMaxSize()) {
                    break;
                }
                result.addLast((IItem) element);
            }
        }
        return result.toArray(new IItem[0]);
    }

    /**
     * Returns the history, even if it contains unresolved entries
     */
    List<IItemHandle> getRawValues() {
        LinkedList<IItemHandle> result = new LinkedList<IItemHandle>();
        synchronized (fHistory) {
            Iterator<IItemHandle> it = fHistory.iterator();
            while (it.hasNext()) {
                IItemHandle element = it.next();
                if (result.size() >= getMaxSize()) {
                    break;
                }
                result.addLast(element);
            }
        }
        return result;
    }
    
    /**
     * Checks for unresolved entries
     * @return true if entries are found
     */
    public boolean hasUnresolvedEntries() {
        synchronized (fHistory) {
            Iterator<IItemHandle> it = fHistory.iterator();
            while (it.hasNext()) {
                IItemHandle element = it.next();
                if (!(element instanceof IItem)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /* if the history is being resolved */
    public boolean isResolving() {
        return fIsResolving;
    }

    
    /* used for adding a newly resolved category */
    void addLast(IItemHandle handle) {
        if (handle == null || (handle instanceof IItem && isNullItem((IItem) handle))) { // if null item
            return;
        }
        synchronized (fHistory) {
            // remove duplicates
            if (!historyContains(handle)) {
                fHistory.addLast(handle);
            }
        }
    }

    /* returns the current length of the history */
    protected int getCurrentSize() {
        return fHistory.size();
    }

    /* sets the history as being resolved */
    protected void setResolving(boolean resolving) {
        fIsResolving = resolving;
    }

    /**
     * Matches by item id, not by object identity, so a handle and its resolved item count as the
     * same entry.
     */
    protected boolean historyContains(IItemHandle handle) {
        synchronized (fHistory) {
            Iterator<IItemHandle> it = fHistory.iterator();
            while (it.hasNext()) {
                IItemHandle h = it.next();
                if (h.sameItemId(handle)) {
                    return true;
                }
            }
        }
        return false;
    }
}
