package com.ibm.team.apt.internal.common.util;

/**
 * Decides which elements to take.
 */
public interface IFilter<E> {

	/**
	 * @return whether the element is to be taken
	 */
	boolean accept(E element);
}
