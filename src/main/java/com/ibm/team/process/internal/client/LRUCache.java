package com.ibm.team.process.internal.client;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IItemHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * LRU map from item UUID string to process area, capped at CACHE_SIZE entries. fLRU holds the keys
 * oldest first.
 */
class LRUCache {
	
	private static final int CACHE_SIZE = 50;

	private Map             fCache        = null;
 	private List            fLRU        = null;
 	
 	/**
 	 * Sentinel for "known to have no process area". It is distinct from null, which get returns on
 	 * a miss.
 	 */
 	static Object fgNullProcessArea = new Object();

	LRUCache() {
 		initializeCache(CACHE_SIZE);
 	}

 	public synchronized Object get(String itemUUIDValue) {

 		Object processArea = fCache.get(itemUUIDValue);

 		if (processArea == null) return null;

 		// Moving the key to the end marks it most recently used.
 		fLRU.remove(itemUUIDValue);
 		fLRU.add(fLRU.size(), itemUUIDValue);
 		return processArea;
 	}

 	public synchronized void put(String itemUUIDValue, IProcessArea area) {

 		Object value = area;
 		if (area == null) value = fgNullProcessArea;

 		// An existing key only gets its value replaced; its recency is not changed.
 		Object result = fCache.get(itemUUIDValue);
 		if (result != null) {
 			fCache.put(itemUUIDValue, value);
 			return;
 		}

 		// When full, evicts the head of fLRU, the least recently used key.
 		if (fCache.size() == CACHE_SIZE) {
 			String toBeRemoved = (String )fLRU.remove(0);
 			fCache.remove(toBeRemoved);
 		}

 		fLRU.add(fLRU.size(), itemUUIDValue);
 		fCache.put(itemUUIDValue, value);
 	}

	private void initializeCache(int cacheSize) {

 		// 50 * 4 / 3 + 1 = 67, so 50 entries stay under the default 0.75 load factor without a
 		// rehash.
 		int hashSize              = cacheSize * 4 / 3 + 1;
 		fCache       = new HashMap<String, IProcessArea>(hashSize);
 		fLRU       = new ArrayList<String>(cacheSize);
	}

	// ISSUE: Only removes the match to the exact UUID value for now, IF present.
 	// What happens if we save a "filtered" ProjectItem? What's in the cache, 
 	// a filtered item or an remote proxy?
 	public synchronized void remove(String itemUUIDValue) {
 		fLRU.remove(itemUUIDValue);
 		fCache.remove(itemUUIDValue);
 	}

 	public synchronized void remove(IItemHandle[] items) {

 		for (int i = 0; i < items.length; i++) {
 			IItemHandle itemHandle = items[i];
 			String         key                   = itemHandle.getItemId().getUuidValue();
 			// Stores the null sentinel rather than deleting the entry.
 			put(key, null);
 		}
 	}
 	
 	/**
 	 * Remove any cache entries in which the process area is null
 	 * @param items the items whose cache entries may need to be removed 
 	 * from the cache
 	 */
 	public synchronized void removeNullAssociations(IItemHandle[] items) {

 		for (int i = 0; i < items.length; i++) {
 			IItemHandle itemHandle = items[i];
 			String         key                   = itemHandle.getItemId().getUuidValue();
 			Object obj = fCache.get(key);
 			if (obj != fgNullProcessArea)
 				continue;
 			fLRU.remove(key);
 			fCache.remove(key);
 		}
 	}

 	/**
 	 * Stops after the first entry whose area has the handle's item id.
 	 */
 	protected synchronized void removeProcessAreaAssociations(IProcessAreaHandle handle) {
		for (Iterator iter = fCache.values().iterator(); iter.hasNext();) {
			Object obj = iter.next();
			if (obj == fgNullProcessArea) continue;
			IProcessArea processArea = (IProcessArea)obj;
			if (processArea.getItemHandle().sameItemId(handle)) {
				iter.remove();
				return;
			}
		}
	}
 	
}
