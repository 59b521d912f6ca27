package com.ibm.team.repository.rcp.ui.internal.tree;

/**
 * Gives the parent of an element of a tree.
 */
public interface IParentProvider {
	public Object getParent(Object child);
}
