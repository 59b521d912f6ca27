package com.ibm.team.repository.rcp.ui.internal.viewers;

import java.util.Collection;

import org.eclipse.core.databinding.observable.Realm;

/**
 * A set that reports its changes to listeners, can be marked stale, and belongs to a realm.
 */
public interface ISetWithListeners<E> {

    /**
     * This method gives a snapshot of the elements in this set.
     */
    public Object[] toArray();

    /**
     * This method gives a snapshot of the elements in this set.
     */
    public Collection<E> toCollection();

    public void addListener(IBatchAddRemoveListener<E> listener);

    public void addListener(ISetListener<E> listener);

    public void removeListener(ISetListener<E> listener);

    public void removeListener(IBatchAddRemoveListener<E> listener);

    public boolean isStale();

    public void addStaleListener(IStaleListener l);

    public void removeStaleListener(IStaleListener l);
    
    public Realm getRealm();

}
