package com.ibm.team.integration.core.common.cache;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class AbstractCache<K, V> {
	private final ConcurrentMap<K, V> cache = new ConcurrentHashMap<K, V>();

	// ///////////////////////////////////////////
	// Child can call these
	// ///////////////////////////////////////////

	protected V removeEntry(K key) {
		return this.cache.remove(key);
	}

	protected boolean removeIfPresent(K key, V value) {
		return this.cache.remove(key, value);
	}

	protected boolean replaceIfPresent(K key, V oldValue, V newValue) {
		return this.cache.replace(key, oldValue, newValue);
	}

	// //////////////////////////////////////////////////////
	// Child determines what is meant by expired / replace
	// //////////////////////////////////////////////////////

	protected abstract boolean shouldRemoveFromCache(V entry);

	protected abstract boolean shouldReplaceEntry(V oldEntry, V newEntry);

	protected boolean cacheEntry(K key, V value) {
		V found = this.cache.putIfAbsent(key, value);
		if (found != null) {
			// Anything but a noop means things changed - bail out
			if (!found.equals(value) || shouldReplaceEntry(found, value)) {
				// Only try replacing once, then just give up (if we lose the
				// race then giving up is fine)
				return this.cache.replace(key, found, value);
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	protected V getEntry(K key) {
		V entry;
		while (true) {
			entry = this.cache.get(key);
			if (entry == null || !shouldRemoveFromCache(entry)) {
				return entry;
			}

			// Entry expired - try removing it.
			// If the removal fails, the loop repeats and gets what another
			// thread has cached
			// If it succeeds then hand back null
			if (this.cache.remove(key, entry)) {
				return null;
			}
		}
	}

	protected interface IKeyMatcher<K> {
		public boolean doesKeyMatch(K key);
	}

	protected void invalidateMatchingKeys(IKeyMatcher matcher) {
		if (matcher == null) {
			throw new IllegalArgumentException("The matcher must not be null"); 
		}
		Set<Map.Entry<K, V>> entrys = this.cache.entrySet();
		Iterator<Map.Entry<K, V>> iter = entrys.iterator();
		while(iter.hasNext()){
			Map.Entry<K, V> entry = iter.next();
			K key = entry.getKey();
			if(matcher.doesKeyMatch(key)){
				iter.remove();
			}
		}
	}
}
