package com.ibm.team.repository.rcp.ui.internal.viewers;

/**
 * Gives the children of the elements of a tree, as sets that tell of their changes.
 */
public interface ITreeProvider {
	public ISetWithListeners getChildren(Object parent);
}
