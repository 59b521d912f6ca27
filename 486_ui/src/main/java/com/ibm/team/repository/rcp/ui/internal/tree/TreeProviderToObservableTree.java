/*
 * Builds each element's child set by asking an ITreeProvider for it and wrapping the result as an
 * observable set.
 */
package com.ibm.team.repository.rcp.ui.internal.tree;

import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;

import org.eclipse.core.databinding.observable.set.IObservableSet;

/**
 * Wraps an {@link ITreeProvider} as an {@link IObservableTree}
 * 
 */
public class TreeProviderToObservableTree implements IObservableTree {

    private ITreeProvider wrappedTreeProvider;

    public TreeProviderToObservableTree(ITreeProvider toWrap) {
        wrappedTreeProvider = toWrap;
    }

    /**
     * Returns null when the provider has no child set for the element. Otherwise each call creates
     * a new wrapper that the caller must dispose.
     */
    public IObservableSet createChildSet(Object element) {
        ISetWithListeners wrappedSet = wrappedTreeProvider.getChildren(element);
        if (wrappedSet == null)
            return null;
        return new SetWithListenersToObservableSet(wrappedSet);
    }

}
