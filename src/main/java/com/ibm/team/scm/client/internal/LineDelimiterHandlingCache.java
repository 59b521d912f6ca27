/*
 * Per-component store of line delimiter handling; every method synchronizes on the instance, so
 * one lock guards the map.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.LineDelimiterHandlingEnum;

import java.util.Map;
import java.util.TreeMap;

/**
 * A cache that calculates and stores the effective line delimiter handling for content read from a component in an snapshot.
 * 
 *
 */
public class LineDelimiterHandlingCache {
	/**
	 * Keys compare by item id, so distinct handle objects for one component share one entry.
	 */
	private Map<IComponentHandle, LineDelimiterHandlingEnum> currentLineDelimiter= new TreeMap<IComponentHandle, LineDelimiterHandlingEnum>(ItemUtil.itemIdComparator);

	public synchronized LineDelimiterHandlingEnum getLineDelimiterHandling(IComponentHandle component) {
		return currentLineDelimiter.get(component);
	}
	
	public synchronized void add(IComponentHandle component, LineDelimiterHandlingEnum lineDelimiter) {
		// Null component or value is ignored, so a null from getLineDelimiterHandling means
		// nothing was stored.
		if(component != null && lineDelimiter != null) {
			currentLineDelimiter.put(component, lineDelimiter);
		}
	}

	public synchronized void clear() {
		currentLineDelimiter.clear();
	}

	public synchronized boolean contains(IComponentHandle component) {
		return currentLineDelimiter.containsKey(component);
	}
}
