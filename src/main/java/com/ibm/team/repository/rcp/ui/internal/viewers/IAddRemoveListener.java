package com.ibm.team.repository.rcp.ui.internal.viewers;

/**
 * Told of each element added to a set and each removed from it.
 */
public interface IAddRemoveListener<T> {
	public void added(T element);

	public void removed(T element);
}
