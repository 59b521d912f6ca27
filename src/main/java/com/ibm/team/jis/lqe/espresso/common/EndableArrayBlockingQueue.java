/*
 * Array-backed bounded blocking queue with a one-way end flag that producers set and consumers
 * read. The flag does not affect put, offer or take, so elements can still be added after markEnd.
 */
package com.ibm.team.jis.lqe.espresso.common;

import java.util.Collection;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class EndableArrayBlockingQueue<E> extends ArrayBlockingQueue<E> {
	
	private static final long serialVersionUID = 1L;

	AtomicBoolean isEnded = new AtomicBoolean(false);
	
	public EndableArrayBlockingQueue(int capacity) {
		super(capacity);
	}

	public EndableArrayBlockingQueue(int capacity, boolean fair) {
		super(capacity, fair);
	}

	public EndableArrayBlockingQueue(int capacity, boolean fair,
			Collection<? extends E> c) {
		super(capacity, fair, c);
	}

	public boolean isEnded() {
		return isEnded.get();
	}

	public void markEnd() {
		// The flag only moves from false to true, so repeated calls change nothing.
		isEnded.compareAndSet(false, true);
	}
	
}
