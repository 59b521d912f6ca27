package com.ibm.team.reports.rcp.ui.viewers;

/**
 * Provides the children of tree elements.
 */
public interface ITreeProvider {
    /**
     * Discover the children under a given parent object. This interface cannot provide an observable reference to
     * the parent, since there is no way to determine if an object is a parent without watching for changes in the 
     * children to this parent's children. If you need to observe the parent's membership, persist it in another set 
     * and manage observation within that set.
     *
     * @param parent the parent element
     * @return a set of children
     */
    public abstract ISetWithListeners getChildren(Object parent);
}
