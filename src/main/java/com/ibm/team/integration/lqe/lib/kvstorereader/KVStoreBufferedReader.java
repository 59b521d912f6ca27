package com.ibm.team.integration.lqe.lib.kvstorereader;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstorereader.nls.Messages;
import com.ibm.team.integration.lqe.lib.utils.FixedIntervalService;
import com.ibm.team.integration.lqe.lib.utils.task.TaskController;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * Implementation of {@link IKVStoreReader}. See {@link IKVStoreReader} for more
 * information
 *
 */
public class KVStoreBufferedReader<S extends IKeyValueStoreId> extends FixedIntervalService implements IKVStoreReader<S> {

	private static final Log logger = LogFactory.getLog(KVStoreBufferedReader.class.getName());

	private final IKeyValueStore<S> store;

	/**
	 * Copy-on-write, so notify can iterate while listeners are registered or unregistered.
	 */
	private Set<KeyPatternListenerPair> listeners = new CopyOnWriteArraySet<KeyPatternListenerPair>();

	/**
	 * Concurrent map, so get and find read without taking the lock.
	 */
	private final Map<String, KeyValuePair> cache = new ConcurrentHashMap<String, KeyValuePair>();

	private Timestamp latestTimestamp = null;
	
	Timestamp fetchTimestamp = null;

	public KVStoreBufferedReader(IKeyValueStore<S> store, int cacheRefreshIntervalMillis) {
		// The name is built before the null check below can run, so it must not dereference a null
		// store.
		super(store == null ? KVStoreBufferedReader.class.getSimpleName() : store.getStoreId().getName() + "-reader",
				cacheRefreshIntervalMillis, TimeUnit.MILLISECONDS);
		if (store == null)
			throw new IllegalArgumentException("store must not be null");
		if (cacheRefreshIntervalMillis <= 0)
			throw new IllegalArgumentException("cacheRefreshIntervalMillis must not be > 0");

		this.store = store;
		// Periodic refreshing starts here, so refreshCache may run before the constructor's caller
		// gets the instance back.
		start();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader#registerListener(java.lang.String, com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreChangeListener)
	 */
	@Override
	public void registerListener(String keyPattern, IKVStoreChangeListener listener) {
		if (isShutdown())
			throw new IllegalStateException("This config reader was previously shutdown. A new instance must be used");
		if (keyPattern == null)
			throw new IllegalArgumentException("keyPatterns must not be null and must contain at least one pattern");
		if (listener == null)
			throw new IllegalArgumentException("listener must not be null");

		// The pair's equals covers both pattern and listener, so registering the same pair twice
		// keeps one entry.
		listeners.add(new KeyPatternListenerPair(keyPattern, listener));
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader#unregisterListener(java.lang.String, com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreChangeListener)
	 */
	@Override
	public void unregisterListener(String keyPattern, IKVStoreChangeListener listener) {
		if (isShutdown())
			throw new IllegalStateException("This config reader was previously shutdown. A new instance must be used");
		if (keyPattern == null)
			throw new IllegalArgumentException("keyPatterns must not be null and must contain at least one pattern");
		if (listener == null)
			throw new IllegalArgumentException("listener must not be null");

		// Removes only a pair with an equal pattern and an equal listener.
		listeners.remove(new KeyPatternListenerPair(keyPattern, listener));
	}

	/**
	 * Refresh the key value pairs managed by this buffered reader. This will
	 * trigger listeners for added, removed and changed {@link KeyValuePair}s.
	 * 
	 * @throws KeyValueStoreException
	 */
	@Override
	public void refreshCache() throws KeyValueStoreException {
		logger.trace("Store:" + store.getName() + " - Refreshing cache");

		Collection<KeyValuePair> additions = new HashSet<>();
		Collection<KeyValuePair> updates = new HashSet<>();
		Collection<KeyValuePair> removals = new HashSet<>();

		// The cache is changed under this lock, but listeners are notified only after it is
		// released, so a callback never runs while the lock is held and can call get or find
		// freely.
		synchronized (this) {
			// After shutdown a refresh returns without touching the cache or notifying anyone.
			if (isShutdown())
				return;

			// Only pairs changed since fetchTimestamp come back here, so removals cannot be seen
			// from this result; the full key list from getAllKeys is what detects them.
			Map<String, KeyValuePair> latest = fetchChangesFromStore();			
            Map<String, Long> keys = store.getAllKeys();
            Set<String> keySet = keys.keySet();
			// Removing while iterating is allowed because the cache is a ConcurrentHashMap; a
			// plain HashMap would throw ConcurrentModificationException.
			for (String key : cache.keySet())
				if (!keySet.contains(key)) {
					removals.add(cache.get(key));
					cache.remove(key);
					logger.trace("Store:" + store.getName() + " Cache removal: " + key);
				}
			for (String key : latest.keySet()) {
				KeyValuePair kvp = latest.get(key);
				if (cache.containsKey(key)) {
					if (cache.get(key).version != kvp.version) { // an update
						logger.trace("Store:" + store.getName()  + " Cache update: " + key);
						cache.put(key, kvp);
						updates.add(kvp);
					}
				} else { // an addition
					logger.trace("Store:" + store.getName()  + " Cache addition: " + key);
					cache.put(key, kvp);
					additions.add(kvp);
				}

				// The newest timestamp seen among changed pairs; it is read under the same lock by
				// getLatestTimestamp.
				if (latestTimestamp == null || latestTimestamp.before(kvp.timestamp))
					latestTimestamp = kvp.timestamp;
			}

			// fill in any gaps caused by interleaved multi-key queries
			for (String key : keySet) {
				if (!cache.containsKey(key)) {
					try {
						KeyValuePair kvp = this.store.get(key);
						cache.put(key, kvp);
						additions.add(kvp);
					} catch (KeyNotFoundException e) { // can happen if a key was
														// added and removed
														// during the multi-key
														// query. Log at debug
														// level to indicate if
														// it ever happens
						logger.debug("The reader missed addition of key, " + key
								+ ", into the cache. " + "Latest timestamp: "
								+ latestTimestamp);
					}
				} else {
					// Unboxes the stored version for comparison with the cached one.
					long storedVersion = keys.get(key);
					if (cache.get(key).version != storedVersion) {
						try {
							KeyValuePair kvp = this.store.get(key);
							cache.put(key, kvp);
							updates.add(kvp);
						} catch (KeyNotFoundException e) { // can happen if a key
															// was added,
															// removed, then
															// added again
															// during the
															// multi-key query
															// . Log at debug
															// level to indicate
															// if it ever
															// happens
							logger.debug("The reader missed update of key, "
									+ key + ", to version " + storedVersion
									+ " into the cache. " + "Latest timestamp: "
									+ latestTimestamp);
						}
					}
				}
			}
			logger.trace("Store:" + store.getName()  + " - refreshed cache has " + this.cache.size() + " pairs");
		}

		// Listeners get all additions, then updates, then removals; within each kind the order is
		// unspecified because the collections are hash sets.
		for (KeyValuePair addition : additions)
			notify(addition, ChangeType.ADDITION);
		for (KeyValuePair update : updates)
			notify(update, ChangeType.UPDATE);
		for (KeyValuePair removal : removals)
			notify(removal, ChangeType.REMOVAL);
	}

	/**
	 * Gets an instance of a key-value pair by key. If there is no pair for this
	 * key, returns null. This will not query the underlying store. Rather, it
	 * will only return pair instances contained in this reader's cache
	 * 
	 * @param key
	 *            the key for which to return the pair
	 * @return the key-value pair, or null if there is none for the given key
	 */
	public KeyValuePair get(String key) {
		if (isShutdown())
			throw new IllegalStateException("This config reader was previously shutdown. A new instance must be used");

		if (key == null)
			throw new IllegalArgumentException("key must not be null");
		// Reads only the cache; null means the key was absent at the last refresh.
		return this.cache.get(key);
	}

	/**
	 * Gets an {@link KeyValuePair}s that have keys matching the given pattern.
	 * In the pattern, % matches zero or more characters; the rest of the
	 * pattern is used as a regular expression. This will not query the
	 * underlying store. Rather, it will only return values contained in this
	 * reader's cache
	 * 
	 * @param pattern
	 *            the pattern
	 * @return a list containing the matching items, empty list if none match
	 */
	public List<KeyValuePair> find(String pattern) {
		if (isShutdown())
			throw new IllegalStateException("This config reader was previously shutdown. A new instance must be used");

		if (pattern == null)
			throw new IllegalArgumentException("pattern must not be null");
		
		List<KeyValuePair> matches = new ArrayList<>();
		// Only % is translated; every other character keeps its regex meaning and the whole key
		// must match. Example: "cfg.%" becomes "cfg..*", which matches "cfgX1" but not "acfg.1".
		String matchPattern = pattern.replaceAll("%", ".*");
		for (String key : this.cache.keySet()) {
			if (key.matches(matchPattern)) {
				matches.add(this.cache.get(key));
			}
		}
		return matches;
	}

	@Override
	public IKeyValueStore<S> getKeyValueStore() {
		return this.store;
	}

	@Override
	public synchronized Timestamp getLatestTimestamp() {
		return this.latestTimestamp;
	}

	private void notify(KeyValuePair kvp, ChangeType type) {
		logger.trace("Notifying type:" + type + " for key: " + kvp.key);
		for (KeyPatternListenerPair pair : listeners) {
			if (keyMatches(kvp.key, pair.pattern)) {
				switch (type) {
				case ADDITION:
					pair.listener.added(kvp);
					break;
				case UPDATE:
					pair.listener.updated(kvp);
					break;
				case REMOVAL:
					pair.listener.removed(kvp.key);
					break;
				}
			}
		}
	}

	private boolean keyMatches(String key, String pattern) {
		// The same translation as find, so listener patterns follow the same rules.
		return key.matches(pattern.replaceAll("%", ".*"));
	}

	private Map<String, KeyValuePair> fetchChangesFromStore() throws KeyValueStoreException {
		Map<String, KeyValuePair> data = new HashMap<>();
		logger.trace("Store:" + store.getName() + " Fetching lasted with timestamp, " + fetchTimestamp);
		for (KeyValuePair kvp : this.store.find("%", this.fetchTimestamp, null)) {
			data.put(kvp.key, kvp);
			// fetchTimestamp only moves forward, to the newest timestamp seen, and is the lower
			// bound for the next find call.
			if (fetchTimestamp == null || fetchTimestamp.before(kvp.timestamp))
				fetchTimestamp = kvp.timestamp;
		}
		logger.trace("Store:" + store.getName()  + " Fetch changes from db found " + data.size() + " changed pairs");
		return data;
	}


	private static class KeyPatternListenerPair {
		public KeyPatternListenerPair(String pattern, IKVStoreChangeListener listener) {
			this.pattern = pattern;
			this.listener = listener;
		}

		public final String pattern;
		public final IKVStoreChangeListener listener;

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((listener == null) ? 0 : listener.hashCode());
			result = prime * result + ((pattern == null) ? 0 : pattern.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			KeyPatternListenerPair other = (KeyPatternListenerPair) obj;
			if (listener == null) {
				if (other.listener != null)
					return false;
			} else if (!listener.equals(other.listener))
				return false;
			if (pattern == null) {
				if (other.pattern != null)
					return false;
			} else if (!pattern.equals(other.pattern))
				return false;
			return true;
		}

	}

	private enum ChangeType {
		ADDITION, UPDATE, REMOVAL
	}

	@Override
	protected Runnable createNewRunnable(TaskController taskController) {
		return new CacheRefresher(this);
	}

	/**
	 * Logs only the first failure of a run of failures, then logs once when a refresh succeeds
	 * again.
	 */
	private static class CacheRefresher implements Runnable {

		private final KVStoreBufferedReader<?> reader;
		private KeyValueStoreException error;

		private CacheRefresher(KVStoreBufferedReader<?> reader) {
			this.reader = reader;
		}

		@Override
		public void run() {
			try {
				reader.refreshCache();
				if (this.error != null) { // reset error if appropriate
					this.error = null;
					logger.info(Messages.getServerString("KVStoreBufferedReader.recoveredFromRefreshError")); //$NON-NLS-1$
				}
			} catch (KeyValueStoreException e) {
				if (this.error == null) {
					this.error = e;
					logger.error(Messages.getServerString("KVStoreBufferedReader.refreshError"), e); //$NON-NLS-1$
				}
			}
		}

	}

}
