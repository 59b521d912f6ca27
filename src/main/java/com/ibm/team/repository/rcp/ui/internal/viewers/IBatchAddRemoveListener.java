package com.ibm.team.repository.rcp.ui.internal.viewers;

/**
 * Told of the elements added to a set and removed from it, several at a time.
 */
public interface IBatchAddRemoveListener<E> {
	public void added(Object[] elements);

	public void removed(Object[] elements);
}
