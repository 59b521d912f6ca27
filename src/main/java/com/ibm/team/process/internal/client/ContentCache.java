package com.ibm.team.process.internal.client;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fixed-size content-to-string cache with least-recently-used eviction.
 */
public class ContentCache {

	private static final int CACHE_SIZE = 100;

	private Map fCache = null;

	/**
	 * Content ids ordered from least recently used at index 0 to most recently used at the end.
	 */
	private List fLRU = null;

	ContentCache() {
		initializeCache(CACHE_SIZE);
	}

	public synchronized String get(IContent content) {
		UUID contentId = content.getContentId();
		String value = (String) fCache.get(contentId);
		if (value == null) {
			// not in the cache
			return null;
		} else {
			fLRU.remove(contentId);
			fLRU.add(fLRU.size(), contentId);
			return value;
		}
	}

	public synchronized void put(IContent content, String value) {
		UUID contentId = content.getContentId();
		Object result = fCache.get(contentId);
		if (result != null) {
			// update content within the cached
			fCache.put(contentId, value);
			// update LRU
			fLRU.remove(contentId);
			fLRU.add(fLRU.size(), contentId);
		} else {
			// get a new entry into the cache
			if (fCache.size() == CACHE_SIZE) {
				// cache is full
				// remove the least recently used
				UUID toBeRemoved = (UUID) fLRU.remove(0);
				fCache.remove(toBeRemoved);
			}

			// insert new entry
			fLRU.add(fLRU.size(), contentId);
			fCache.put(contentId, value);
		}
	}

	private void initializeCache(int newCacheSize) {
		// For 100 entries this gives 134; at HashMap's 0.75 load factor that holds about 100
		// before growing.
		int cacheSize = ((newCacheSize * 4) / 3) + 1; // sized so the HashMap
														// does not need to
														// resize
		fCache = new HashMap(cacheSize);
		fLRU = new ArrayList(newCacheSize);
	}

}
