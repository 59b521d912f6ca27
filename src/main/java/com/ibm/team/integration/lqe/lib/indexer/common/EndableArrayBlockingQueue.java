/*
 * Bounded, array-backed blocking queue with a one-way end flag, so a producer can signal that no
 * more items will come while the queue still holds or accepts elements.
 */
package com.ibm.team.integration.lqe.lib.indexer.common;

import java.util.Collection;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class EndableArrayBlockingQueue<E> extends ArrayBlockingQueue<E> {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts false, and nothing in this class clears it.
	 */
	AtomicBoolean isEnded = new AtomicBoolean(false);
	
	public EndableArrayBlockingQueue(int capacity) {
		super(capacity);
	}

	public EndableArrayBlockingQueue(int capacity, boolean fair) {
		super(capacity, fair);
	}

	public EndableArrayBlockingQueue(int capacity, boolean fair, Collection<? extends E> c) {
		super(capacity, fair, c);
	}
	
	public boolean isEnded() {
		return isEnded.get();
	}
	
	public void markEnd() {
		isEnded.compareAndSet(false, true);
	}

}
