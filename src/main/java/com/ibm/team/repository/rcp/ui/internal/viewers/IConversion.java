package com.ibm.team.repository.rcp.ui.internal.viewers;

/**
 * Converts an element of one kind into the element of another that stands for it.
 */
public interface IConversion<S, T> {
	public T createAdapter(S source);
}
