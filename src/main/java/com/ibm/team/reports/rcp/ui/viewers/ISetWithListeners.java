package com.ibm.team.reports.rcp.ui.viewers;

import com.ibm.team.reports.rcp.ui.internal.viewers.ISetListener;

import java.util.Collection;

import org.eclipse.core.databinding.observable.set.IObservableSet;

/**
 * Contains an extensible number of elements. Includes optional functionality for
 * listening to changes to the elements as they occur. 
 */
public interface ISetWithListeners<E> extends IObservableSet {
    /**
     * Deprecated - use {@link WritableSet}
     * 
     * Register a listener to listen for changes to this set.
     *
     * @param listener the listener to be added
     */
    @Deprecated
    public abstract void addListener(final ISetListener<E> listener);

    /**
     * Deprecated - use {@link WritableSet}
     * 
     * Unregister a listener to listen for changes to this set.
     *
     * @param listener the listener to be removed
     */
    @Deprecated
    public abstract void removeListener(final ISetListener<E> listener);

    /**
     * Deprecated - use {@link WritableSet#toList()}
     * 
     * Convert a Set to a Collection. The returned collection should be treated as if it were read only
     *
     * @return a Collection Containing the same elements as this set
     */
    @Deprecated
    public abstract Collection<E> toCollection();
}
