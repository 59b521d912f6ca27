package com.ibm.es.nuvo.search.summarizer.util;

import java.util.ArrayList;

/**
 * A pool of reusable objects, so that the summarizer does not build a new one for each document.
 * The pool starts with initialSize objects made by initItem(). requestItem() hands out a pooled
 * object, or a new one when the pool is empty; releaseItem() takes an object back for reuse while
 * the pool holds fewer than maxPoolSize, and lets it go otherwise. A released object is handed out
 * again as it is: the caller resets what it needs.
 */
public abstract class ObjectPool<T> {

	private final int maxPoolSize;

	private final ArrayList<T> pool;

	protected ObjectPool(int initialSize, int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
		this.pool = new ArrayList<T>(Math.max(initialSize, 0));
		for (int i = 0; i < initialSize && i < maxPoolSize; i++) {
			pool.add(initItem());
		}
	}

	/**
	 * Makes a new object for the pool.
	 */
	protected abstract T initItem();

	public synchronized T requestItem() {
		if (pool.isEmpty()) {
			return initItem();
		}
		return pool.remove(pool.size() - 1);
	}

	public synchronized void releaseItem(T item) {
		if (item != null && pool.size() < maxPoolSize) {
			pool.add(item);
		}
	}
}
