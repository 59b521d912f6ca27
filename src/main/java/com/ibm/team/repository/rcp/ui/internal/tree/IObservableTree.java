package com.ibm.team.repository.rcp.ui.internal.tree;

import org.eclipse.core.databinding.observable.set.IObservableSet;

/**
 * A tree whose children are given as observable sets, so that a viewer can follow them as they
 * change.
 */
public interface IObservableTree {

	/**
	 * @param element
	 *            a node of the tree
	 * @return the children of the node, or null if the node is a leaf
	 */
	public IObservableSet createChildSet(Object element);
}
