/*
 * Insertion-ordered map that evicts its eldest entry once it holds more entries than the current
 * capacity. The capacity starts at the maximum, can be raised with increaseSize, and trimSize
 * lowers it back and drops the eldest entries.
 */
package com.ibm.team.apt.internal.client.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.Assert;

public class LRUElementCache<K,V> extends LinkedHashMap<K,V> {
	
	private static final long serialVersionUID = 1L;
	
	private final int fMaxSize;
	/**
	 * Capacity checked by removeEldestEntry; it starts equal to fMaxSize and only increaseSize
	 * raises it.
	 */
	private int fCurrentSize;
	
	/**
	 * Creates a new cache with the given maximum and initial size.
	 */
	public LRUElementCache(int maxSize, int initialSize) {
		super(initialSize);
		Assert.isLegal(maxSize > 0, "Size must be positive"); //$NON-NLS-1$
		fMaxSize = maxSize;
		fCurrentSize = maxSize;
	}
	
	public int getSize() {
		return fCurrentSize;
	}
	
	public int increaseSize(int size) {
		Assert.isLegal(size > 0, "Size must be positive"); //$NON-NLS-1$
		int temp = fCurrentSize;
		fCurrentSize+=size;
		return temp;
	}
	
	public V internalPut(K key, V value) {
		return super.put(key, value);
	}
	
	/**
	 * Removing first moves the key to the newest position, because a plain re-put keeps its old
	 * place in insertion order; internalPut keeps the old place.
	 */
	public V put(K key, V value) {
		V object = remove(key);
		super.put(key, value);
		return object;
		
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		if (size() > fCurrentSize) {
			return true;
		}
		return false;
	}

	public void trimSize() {
		// Example: max 100 raised by 20 gives diff 20, so the 20 eldest keys are removed and the
		// capacity returns to 100.
		int diff = fCurrentSize - fMaxSize;
		if (diff > 0) {
			fCurrentSize = fMaxSize;
			Collection<K> keys = new ArrayList<K>(diff);
			for (Map.Entry<K,V> entry: entrySet()) {	// relies on LinkedHashMap implementation returning entries in eldest first order
				if (keys.size() >= diff){
					break;
				}
				keys.add(entry.getKey());
			}
			for (K key: keys) {
				remove(key);
			}
		}
		
	}
}
