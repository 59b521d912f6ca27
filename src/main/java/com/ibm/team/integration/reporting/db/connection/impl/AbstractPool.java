package com.ibm.team.integration.reporting.db.connection.impl;

import com.ibm.team.integration.reporting.db.exception.DbAccessException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * A pool of at most a given number of entries. An entry is taken with getEntry, which hands out an
 * idle one, makes a new one while the pool is not full, or else waits up to the pool's maximum
 * wait for one to come back; it is given back with releaseEntry, or dropped from the pool with
 * discardEntry.
 *
 * @param <T> the kind of entry
 */
public abstract class AbstractPool<T> {

	private final int maxEntries;
	private final int maxWaitMilliseconds;

	/** Entries that are in the pool and not handed out, the most recently released first. */
	private final Deque<T> idleEntries = new ArrayDeque<T>();
	/** Entries handed out and not yet released or discarded. */
	private int allocatedCount = 0;
	/** Entries in being, idle or handed out, including those being made. */
	private int currentPoolSize = 0;

	/**
	 * @param maxEntries the most entries the pool holds at once
	 * @param maxWaitMilliseconds how long getEntry waits for an entry when the pool is full
	 * @param poolName the pool's name (the subclass's; the pool keeps none)
	 */
	protected AbstractPool(int maxEntries, int maxWaitMilliseconds, String poolName) {
		this.maxEntries = maxEntries;
		this.maxWaitMilliseconds = maxWaitMilliseconds;
	}

	/**
	 * Makes a new entry for the pool.
	 */
	protected abstract T createEntry() throws DbAccessException;

	/**
	 * Closes an entry that leaves the pool.
	 */
	protected abstract void flushEntry(T entry);

	/**
	 * An idle entry, or a new one while the pool holds fewer than its maximum; when it is full,
	 * waits up to the maximum wait for an entry to be released or discarded. Null when none came
	 * in that time.
	 */
	protected T getEntry() throws DbAccessException {
		final long deadline = System.currentTimeMillis() + maxWaitMilliseconds;
		synchronized (this) {
			while (true) {
				if (!idleEntries.isEmpty()) {
					allocatedCount++;
					return idleEntries.pop();
				}
				if (currentPoolSize < maxEntries) {
					currentPoolSize++;
					break;
				}
				long remaining = deadline - System.currentTimeMillis();
				if (remaining <= 0) {
					return null;
				}
				try {
					wait(remaining);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return null;
				}
			}
		}
		// A new entry is made outside the lock; its place in the pool is already taken.
		T entry = null;
		try {
			entry = createEntry();
			return entry;
		} finally {
			synchronized (this) {
				if (entry != null) {
					allocatedCount++;
				} else {
					currentPoolSize--;
					notifyAll();
				}
			}
		}
	}

	/**
	 * Gives a handed-out entry back to the pool.
	 */
	protected void releaseEntry(T entry) {
		synchronized (this) {
			allocatedCount--;
			idleEntries.push(entry);
			notifyAll();
		}
	}

	/**
	 * Takes a handed-out entry out of the pool, making room for a new one; closing it is left to
	 * the caller.
	 */
	protected void discardEntry(T entry) {
		synchronized (this) {
			allocatedCount--;
			currentPoolSize--;
			notifyAll();
		}
	}

	/**
	 * Takes every idle entry out of the pool and closes it.
	 */
	protected void flushAll() {
		List<T> flushed;
		synchronized (this) {
			flushed = new ArrayList<T>(idleEntries);
			idleEntries.clear();
			currentPoolSize -= flushed.size();
			notifyAll();
		}
		for (T entry : flushed) {
			flushEntry(entry);
		}
	}

	/**
	 * The entries in being, idle or handed out.
	 */
	public synchronized int getCurrentPoolSize() {
		return currentPoolSize;
	}

	/**
	 * The entries handed out.
	 */
	public synchronized int getAllocatedCount() {
		return allocatedCount;
	}

	public int getMaxWaitMilliseconds() {
		return maxWaitMilliseconds;
	}

}
