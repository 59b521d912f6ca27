/*
 * Linked blocking queue with the same one-way end flag; its no-argument and collection
 * constructors give capacity Integer.MAX_VALUE. Marking the end changes no queue behaviour, so
 * consumers must check isEnded themselves while polling.
 */
package com.ibm.team.integration.lqe.lib.indexer.common;

import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class EndableLinkedBlockingQueue<E> extends LinkedBlockingQueue<E> {

	private static final long serialVersionUID = 1L;

	AtomicBoolean isEnded = new AtomicBoolean(false);
	
	public EndableLinkedBlockingQueue() {
		super();
	}

	public EndableLinkedBlockingQueue(int capacity) {
		super(capacity);
	}

	public EndableLinkedBlockingQueue(Collection<? extends E> c) {
		super(c);
	}

	public boolean isEnded() {
		return isEnded.get();
	}
	
	public void markEnd() {
		isEnded.compareAndSet(false, true);
	}

}
