package com.ibm.team.integration.lqe.lib.utils;

/**
 * The fixed-size list of the library, that drops its oldest element when an element is added to
 * it full: {@link com.ibm.team.jis.lqe.util.CircularFifoList}.
 */
public class CircularFifoList<E> extends com.ibm.team.jis.lqe.util.CircularFifoList<E> {

	public CircularFifoList(int maxSize) {
		super(maxSize);
	}
}
