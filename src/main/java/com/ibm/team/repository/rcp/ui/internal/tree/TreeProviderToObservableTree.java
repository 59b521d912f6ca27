/*
 * Builds observable child sets for tree elements by asking the wrapped ITreeProvider for each
 * element's children and wrapping the result. Each call creates a new wrapper, and nothing is
 * cached between calls.
 */
package com.ibm.team.repository.rcp.ui.internal.tree;

import com.ibm.team.repository.rcp.ui.internal.viewers.AbstractSetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;

import org.eclipse.core.databinding.observable.set.IObservableSet;

/**
 * This class adapts an ITreeProvider to the IObservableTree interface.
 */
public class TreeProviderToObservableTree implements IObservableTree {
	private ITreeProvider wrappedTreeProvider;

	public TreeProviderToObservableTree(ITreeProvider toWrap) {
		wrappedTreeProvider = toWrap;
	}
	
	/**
	 * Returns null both when the provider gives no children set and when the set is some other
	 * ISetWithListeners type, so callers cannot tell these two cases apart.
	 */
	public IObservableSet createChildSet(Object element) {
		ISetWithListeners wrappedSet = wrappedTreeProvider.getChildren(element);
		if (wrappedSet == null) {
			return null;
		}
		if (wrappedSet instanceof AbstractSetWithListeners) {
			// only AbstractSetWithListeners children can be wrapped as observable sets
			return new SetWithListenersToObservableSet((AbstractSetWithListeners) wrappedSet);
		}
		return null;
	}
}
