/*
 * For one input collection, finds the adapters of a given type and whether any exist, and caches
 * both per type until the input changes. getAdapters stores the full list in cache. hasAdapter
 * first checks knownResults, then any list already in cache, and otherwise scans only until the
 * first hit. setInput clears the caches when the new input differs from the old one.
 */
package com.ibm.team.repository.rcp.ui.internal.utils;

import com.ibm.team.foundation.common.util.Adapters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class AdapterCache {

	private Collection input = Collections.EMPTY_LIST;
	private Map cache = new HashMap();
	private Map knownResults = new HashMap();
	private Map knownCounts = new HashMap();
	
	public void flush() {
		cache.clear();
		knownResults.clear();
		knownCounts.clear();
	}

	public Collection getInput() {
		return input;
	}
	
	public void setInput(Collection newInput) {
		if (cache.isEmpty()) {
			input =newInput;
		}
		// Inputs are compared with equals, so an equal but distinct collection keeps the cached
		// results.
		if (!newInput.equals(input)) {
			input = newInput;
			flush();
		}
	}

	public int adapterCount(String type) {
		return getAdapters(type).size();
	}
	
	public boolean hasAdapter(String type) {
		Boolean result = (Boolean) knownResults.get(type);
		if (result != null) {
			return result.booleanValue();
		}
		Collection cachedResult = (Collection) cache.get(type);
		if (cachedResult != null) {
			return !cachedResult.isEmpty();
		}
		boolean foundAdapter = false;
		// The loop stops at the first element that has an adapter; for an empty input the answer
		// is false.
		for (Iterator iter = input.iterator(); iter.hasNext() && !foundAdapter;) {
			Object next = iter.next();
			Object adapter = Adapters.getAdapter(next, type);
			if (adapter != null) {
				foundAdapter = true;
			}
		}
		result = new Boolean(foundAdapter);
		knownResults.put(type, result);
		return result.booleanValue();
	}
	
	public Collection getAdapters(String type) {
		Collection cachedResult = (Collection) cache.get(type);
		if (cachedResult != null) {
			return cachedResult;
		}
		Collection result = new ArrayList();
		for (Iterator iter = input.iterator(); iter.hasNext();) {
			Object next = iter.next();
			Object adapter = Adapters.getAdapter(next, type);
			if (adapter != null) {
				result.add(adapter);
			}
		}
		cache.put(type, result);
		return result;
	}

}
