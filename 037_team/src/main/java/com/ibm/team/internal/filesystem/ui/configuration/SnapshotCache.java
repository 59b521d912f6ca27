package com.ibm.team.internal.filesystem.ui.configuration;

import java.util.LinkedList;
import java.util.Random;

/**
 * SnapshotCache. This object is designed to be a singleton.  use getInstance to get a handle to the cache.
 * 
 *
 */
public class SnapshotCache {
	/**
	 * The field must be volatile for the double-checked locking in getInstance, so another thread
	 * never sees a partly built cache.
	 */
	private static volatile SnapshotCache instance;
	
	
	private ICacheValue[] values;
	private Random rand;
	/**
	 * List of empty item locations in cache-- these items are where we will fill an entry if there is room
	 */
	private LinkedList emptyIndices = new LinkedList();
	
	private int cacheMisses = 0;
	private int cacheHits = 0;
	
	public static SnapshotCache getInstance(){
		if (instance == null){
			synchronized(SnapshotCache.class){
				if (instance == null){
					instance = new SnapshotCache(10);
				}
			}
		}
		return instance;
	}
	/**
	 * @param cacheSize the number of entries the cache can hold
	 */
	private SnapshotCache(int cacheSize) {
		values = new ICacheValue[cacheSize];
		for(int i = 0; i < cacheSize; ++i){
			// Every slot starts free. Each free index is listed once and only while its slot is
			// null.
			emptyIndices.add(new Integer(i));
		}
		rand = new Random();
	}
	
	/**
	 * @return the number of cache misses
	 */
	public int getCacheMisses() {
		return cacheMisses;
	}
	/**
	 * @return the number of cache hits
	 */
	public int getCacheHits() {
		return cacheHits;
	}
	
	/*
	 * Record the fact that a object has been selected (and created) in the UI. 
	 */
	public synchronized void touch(ICacheValue value){
		// A hit depends on the value's own isCaching flag, not on a search of the slots.
		if (value.isCaching()){
			++ cacheHits;
			return;
		}
		++ cacheMisses;
		/*
		 *  check whether there are entries in the list of free indices
		 */
		if (emptyIndices.isEmpty()){
			// remove a randomly selected element
			int toRemove = rand.nextInt(values.length);
			ICacheValue removed = values[toRemove];
			/*
			 * Call flush and return immediately.  It is up to the cached object to do book-keeping and double check to ensure
			 * that the object isn't re-created incorrectly in the short window between now and when the cache entry actually gets deleted.
			 */
			removed.flush();
			values[toRemove] = value;
			// startCaching is called after the value is placed, so its next touch counts as a hit.
			value.startCaching();
		} else {
			// remove the first free element
			Integer whereToAdd = (Integer)emptyIndices.removeFirst();
			values[whereToAdd.intValue()] = value;
			value.startCaching();
		}
		
	}
	
	/**
	 * Removes this cache entry from the value, flushes the value, and inserts it into the unused location list.  Has no effect if the value is 
	 * not currently in the cache.
	 * @param value the entry to remove from the cache
	 */
	public synchronized void remove(ICacheValue value){
		int idx = indexOf(value);
	
		// indexOf compares by identity and returns values.length when the value is not cached.
		if (idx >= values.length){
		    return;
		}
		flushIdx(idx);
	}
	
	/**
	 * Flushes the cache element at index <code>idx</code> and places that's cache's index back into the list of empty indices
	 * @param idx the index of the location to flush
	 */
	private void flushIdx(int idx){
		// An empty slot returns early, so its index is never listed twice as free.
		if (values[idx] == null)
			return;
		values[idx].flush();
		values[idx] = null;
		emptyIndices.add(new Integer(idx));
	}
	
	/**
	 * @param value
	 * @return the index of the value, or the cache size if it is not cached
	 */
	private int indexOf(ICacheValue value) {
	    
		int i = 0;

		for(;i < values.length; ++i){
			if (values[i] == value){
				return i;
			}
		}
		
		return i;
	}
	
	public synchronized void flush(){
		for(int i = 0; i < values.length; ++i)
			flushIdx(i);
	}
}
