package com.ibm.team.internal.filesystem.ui.configuration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * HistogramData. Keys are compared using their hashcode
 * 
 *
 */
public final class HistogramData {
	private HashMap data = new HashMap();
	private int totalSamples = 0;
	
	/**
	 * Takes ownership of the given map without copying it; only copy() calls this, and it always
	 * passes a fresh map.
	 */
	private HistogramData(HashMap data, int totalSamples) {
		this.data = data;
		this.totalSamples = totalSamples;
	}
	public HistogramData(){
		
	}
	
	public HistogramData copy(){
		HashMap map = new HashMap();
		map.putAll(data);
		return new HistogramData(map, totalSamples);
	}
	
	public void put(Object key, int value){
		// Adjusts the total by the change in this key's count, so the total stays the sum of all
		// counts. Example: a key at 3 set to 5 raises the total by 2.
		totalSamples -= get(key);
		totalSamples += value;
		// Only an exact zero removes the key; negative counts are stored. keySet and totalKeys
		// therefore cover only nonzero counts.
		if (value == 0) {
			data.remove(key);
		} else {
			data.put(key, new Integer(value));
		}
	}

	public int get(Object key){
		Integer result = (Integer)data.get(key);
		// A key that is absent reads as a count of 0.
		if (result == null)
			return 0;
		return result.intValue();
	}
	
	public void add(Object key, int value) {
		put(key, get(key) + value);
	}
	
	public void add(HistogramData other) {
		Iterator iter = other.keySet().iterator();
		while(iter.hasNext()){
			Object next = iter.next();
			add(next, other.get(next));
		}
	}

	public void subtract(HistogramData other) {
		Iterator iter = other.keySet().iterator();
		while(iter.hasNext()){
			Object next = iter.next();
			subtract(next, other.get(next));
		}
	}

	/**
	 * @param key
	 * @param value
	 */
	public void subtract(Object key, int value) {
		put(key, get(key) - value);
	}

	/**
	 * @param item
	 */
	public void increment(Object item) {
		totalSamples++;
		put(item, get(item) + 1);
	}

	/**
	 * @param key
	 */
	public void decrement(Object key) {
		totalSamples--;
		put(key, get(key) - 1);
	}
	
	public Set keySet(){
		return data.keySet();
	}
	/**
	 * 
	 * @return the total number of samples. This will equal the sum of sample sizes when add and subtract are used.
	 */
	public int getTotalSamples(){
		return totalSamples;
	}
	
	/**
	 * @return the number of discrete keys
	 */
	public int totalKeys() {
		return data.size();
	}
}
