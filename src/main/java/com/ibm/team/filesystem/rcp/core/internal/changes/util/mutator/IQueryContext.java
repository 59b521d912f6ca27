package com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator;

import com.ibm.team.filesystem.rcp.core.internal.changes.update.IUpdateManager;

import java.util.List;

/**
 * A IQueryContext is passed to a IQuery.  It gives the implementer of the IQuery the ability to
 * request that an object be marked dirty or have a new state.
 */
public interface IQueryContext {

    /**
     * Marks dirty all elements in this list.  This will cause these elements
     * to be marked for update operation for the next refresh
     * If elements are empty nothing happens.
     * @param mutates elements that are dirty for later cleaning
     */
    public void setDirty(List mutates);

    /**
     * Indicate the these mutates has be removed.
     * @param mutates
     */
    public void setRemoved(List mutates);

    /**
     * Indicates that a model mutates has been added.
     * @param mutates
     */
    public void setAdded(List mutates);

    /**
     * @return IItemCache
     */
    public IItemCache getCache();

    /**
     * Indicates that an element is reporting its new state.  Any listeners will
     * be notified with a list holding only this element.
     * @param elt  the element that is reporting its new state
     */
    public void newState(IMutate elt);

    /**
     * @return IUpdateManager
     */
    public IUpdateManager getUpdateManager();

}
