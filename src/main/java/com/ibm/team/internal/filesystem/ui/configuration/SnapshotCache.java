/*
 * Keeps up to ten ICacheValue objects in a fixed array reached through a lazily created singleton,
 * and tells each value when it enters the cache (startCaching) and leaves it (flush). touch counts
 * a hit for a value that is already caching. Otherwise it places the value in a free slot taken
 * from a queue of empty indices or, when none are left, in a random slot whose occupant is flushed
 * first. remove and flush empty slots and put their indices back in the queue.
 */
package com.ibm.team.internal.filesystem.ui.configuration;

import java.security.SecureRandom;
import java.util.LinkedList;

public class SnapshotCache {

	/**
	 * Volatile so that the double-checked locking in getInstance gives other threads a fully
	 * constructed cache.
	 */
	private static volatile SnapshotCache instance = null;
	
	public static SnapshotCache getInstance() {
		if (instance == null) {
			synchronized (SnapshotCache.class) {
				if (instance == null) {
					instance = new SnapshotCache(10);
				}
			}
		}
		return instance;
	}
	
	private ICacheValue[] values;
	private LinkedList emptyIndices;
	private SecureRandom rand;
	
	private SnapshotCache(int cacheSize) {
		emptyIndices = new LinkedList();
		values = new ICacheValue[cacheSize];
		for (int i = 0; i < cacheSize; i++) {
			emptyIndices.add(new Integer(i));
		}
		rand = new SecureRandom();
	}
	
	private int cacheMisses = 0;
	private int cacheHits = 0;
	
	public int getCacheMisses() {
		return cacheMisses;
	}
	
	public int getCacheHits() {
		return cacheHits;
	}
	
	/**
	 * Record an access to the cached element, and perform care and feeding of cache.
	 * Will acquire a lock so that multiple calls can be made safely at the same time.
	 * @param value
	 */
	public synchronized void touch(ICacheValue value) {
		if (value.isCaching()) {
			cacheHits++;
			return;
		} else {
			cacheMisses++;
		}
		
		if (emptyIndices.isEmpty()) {
			// Every slot is full here, because an index leaves emptyIndices only when its slot is
			// filled and returns only when flushIdx nulls it. The evicted slot's index stays out
			// of the queue.
			int toRemove = rand.nextInt(values.length);
			ICacheValue removed = values[toRemove];
			removed.flush();
			values[toRemove] = value;
			value.startCaching();
			return;
		}
		
		Integer whereToAdd = (Integer)emptyIndices.removeFirst();
		values[whereToAdd.intValue()] = value;
		
		value.startCaching();
		
	}
	
	public synchronized void remove(ICacheValue value) {
		int idx = indexOf(value);
		
		// indexOf returns values.length when the value is absent, so removing a value that is not
		// cached does nothing.
		if (idx >= values.length) {
			return;
		}
		
		flushIdx(idx);
		
	}

	/**
	 * Skipping null slots keeps an index from entering emptyIndices twice, for example when flush
	 * runs over already empty slots.
	 */
	private void flushIdx(int idx) {
		if (values[idx] == null) {
			return;
		}
		values[idx].flush();
		values[idx] = null;
		emptyIndices.add(new Integer(idx));
	}

	private int indexOf(ICacheValue value) {
		int i;
		for (i = 0; i < values.length; i++) {
			if (values[i] == value) {
				break;
			}
		}
		return i;
	}
	
	public synchronized void flush() {
		for (int i = 0; i < values.length; i++) {
			flushIdx(i);
		}
	}
}
