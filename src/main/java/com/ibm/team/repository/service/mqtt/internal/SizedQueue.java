package com.ibm.team.repository.service.mqtt.internal;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A simple data structure that allows us to implement a bounded queue with 
 * drop head semantics. This keeps a history of the most recent activity up
 * to MAX maintained messages.
 */
public class SizedQueue<E> extends LinkedList<E> {
	private static final long serialVersionUID = 3450834398965733874L;
	private int max = 1;
	
	public SizedQueue(int maxSize) {
		max = maxSize;
	}
	
	public boolean addAll(Collection<? extends E> c) {
		boolean result = true;
		Iterator<? extends E> i = c.iterator();
		while(i.hasNext()) {
			if(!add(i.next())) {
				result = false;
			}
		}
		return result;
	}
	
	public boolean add(E e) {
		// The element is appended first, then the oldest entries are dropped from the head. With
		// max 0 or less, nothing is kept.
		boolean b = super.add(e);
		validateSize();
		return b;
	}
	
	/**
	 * Always rejects and stores nothing; only add and addAll enqueue.
	 */
	public boolean offer(E e) {
		return false;
	}
	
	public void setMax(int max) {
		// Lowering max trims the oldest entries immediately.
		this.max = max;
		validateSize();
	}
	
	private void validateSize() {
		while(size() > max) {
			super.removeFirst();
		}
	}
}
