/*
 * Keeps an in-memory copy of every key-value pair in a store and reconciles it on a fixed
 * interval. The constructor starts a service whose runnable calls refreshCache. Each refresh pulls
 * pairs changed since the last fetch timestamp, then the full key-to-version map. It drops cached
 * keys the store no longer has, adds or replaces pairs whose version differs, and fetches any key
 * the timestamp query missed. After releasing the lock it notifies each listener whose %-pattern
 * matches a changed key; get and find read only the cache.
 */
package com.ibm.team.integration.lqe.lib.kvstore.reader;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.nls.Messages;
import com.ibm.team.integration.lqe.lib.utils.service.FixedIntervalService;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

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
 * Reader for a key value store that maintains an in memory cache of all keys and their current values.
 * <p/>
 * It support events to notify callers of new, changed or removed key/value pairs based on key patterns.
 *
 * @param <S>
 *            the type of the key-value store id
 */
public class KVStoreBufferedReader<S extends IKeyValueStoreId> extends FixedIntervalService implements
		IKVStoreReader<S> {

	private static final Log logger = LogFactory.getLog(KVStoreBufferedReader.class.getName());

	private final IKeyValueStore<S> store;

	/**
	 * Copy-on-write set, so notify iterates a snapshot. Equality is by pattern and listener, so
	 * registering the same pair twice keeps one entry.
	 */
	private Set<KeyPatternListenerPair> listeners = new CopyOnWriteArraySet<KeyPatternListenerPair>();

	/**
	 * A concurrent map lets refreshCache remove keys while iterating keySet, and lets get and find
	 * read without taking the reader's lock.
	 */
	private final Map<String, KeyValuePair> cache = new ConcurrentHashMap<String, KeyValuePair>();

	/**
	 * Newest timestamp seen among changed pairs. It is written inside the synchronized block of
	 * refreshCache and read by the synchronized getLatestTimestamp.
	 */
	private Timestamp latestTimestamp = null;

	/**
	 * High-water mark passed to store.find so each fetch asks only for pairs newer than the last
	 * ones seen. It is null until the first fetch returns a pair.
	 */
	Timestamp fetchTimestamp = null;

	/**
	 * Assigned by createNewRunnable. refreshCache calls checkpoint on it, so it must be set before
	 * any refresh runs.
	 */
	private ITaskController taskController;

	/**
	 * Creates a new reader for the given store that will update the reader's cache every X milliseconds as specified by
	 * the cache refresh interval.
	 * 
	 * @param store
	 *            the underlying key-value store used by this reader
	 * @param cacheRefreshIntervalMillis
	 *            how often to update the reader's cache from the underlying key-value store
	 */
	public KVStoreBufferedReader(IKeyValueStore<S> store, int cacheRefreshIntervalMillis) {
		// The name is computed before the null check because super must come first. A null store
		// yields the class's simple name, so the IllegalArgumentException below is thrown rather
		// than a NullPointerException. A store id named "config" gives "config-reader".
		super(store == null ? KVStoreBufferedReader.class.getSimpleName() : store.getStoreId().getName() + "-reader",
				cacheRefreshIntervalMillis, TimeUnit.MILLISECONDS);

		if (store == null) {
			throw new IllegalArgumentException("store must not be null");
		}
		if (cacheRefreshIntervalMillis <= 0) {
			throw new IllegalArgumentException("cacheRefreshIntervalMillis must be > 0");
		}

		this.store = store;
		// Started last, so store is assigned before the first refresh can run.
		start();
	}

	@Override
	public void registerListener(String keyPattern, IKVStoreChangeListener listener) {
		if (isShutdown()) {
			throw new IllegalStateException("This config reader was previously shutdown. A new instance must be used");
		}
		if (keyPattern == null) {
			throw new IllegalArgumentException("keyPatterns must not be null and must contain at least one pattern");
		}
		if (listener == null) {
			throw new IllegalArgumentException("listener must not be null");
		}

		listeners.add(new KeyPatternListenerPair(keyPattern, listener));
	}

	@Override
	public void unregisterListener(String keyPattern, IKVStoreChangeListener listener) {
		if (isShutdown()) {
			throw new IllegalStateException("This config reader was previously shutdown. A new instance must be used");
		}
		if (keyPattern == null) {
			throw new IllegalArgumentException("keyPatterns must not be null and must contain at least one pattern");
		}
		if (listener == null) {
			throw new IllegalArgumentException("listener must not be null");
		}

		// Removal needs the same pattern string and an equal listener. A different pattern that
		// matches the same keys removes nothing.
		listeners.remove(new KeyPatternListenerPair(keyPattern, listener));
	}

	@Override
	public void refreshCache() throws KeyValueStoreException {
		logger.trace("Store:" + store.getName() + " - Refreshing cache");

		final Collection<KeyValuePair> additions = new HashSet<KeyValuePair>();
		final Collection<KeyValuePair> updates = new HashSet<KeyValuePair>();
		final Collection<KeyValuePair> removals = new HashSet<KeyValuePair>();
		try {
			// Serializes refreshes with each other and with getLatestTimestamp; listener callbacks
			// run after the lock is released.
			synchronized (this) {
				if (isShutdown()) {
					return;
				}

				// Each checkpoint lets an aborted task stop between store calls. The abort is
				// swallowed below, so cache changes already made stay in place without
				// notifications.
				taskController.checkpoint();
				Map<String, KeyValuePair> latest = fetchChangesFromStore();
				taskController.checkpoint();
				// Maps every key currently in the store to its version. This map, not the
				// timestamp query, decides which keys exist.
				Map<String, Long> keys = store.getAllKeys();
				taskController.checkpoint();

				Set<String> keySet = keys.keySet();
				// if we have keys in the cache that are not in the store anymore, remove them
				for (String key : cache.keySet()) {
					// A key cached earlier but absent from getAllKeys is removed and reported with
					// its last cached pair.
					if (!keySet.contains(key)) {
						removals.add(cache.get(key));
						cache.remove(key);
						logger.trace("Store:" + store.getName() + " Cache removal: " + key);
					}
				}

				for (String key : latest.keySet()) {
					KeyValuePair kvp = latest.get(key);
					if (cache.containsKey(key)) {
						// Versions are compared, not values: a changed pair with the same version
						// as the cached one is neither stored nor reported.
						if (cache.get(key).version != kvp.version) {
							logger.trace("Store:" + store.getName() + " Cache update: " + key);
							cache.put(key, kvp);
							updates.add(kvp);
						}
					} else {
						logger.trace("Store:" + store.getName() + " Cache addition: " + key);
						cache.put(key, kvp);
						additions.add(kvp);
					}

					if (latestTimestamp == null || latestTimestamp.before(kvp.timestamp)) {
						latestTimestamp = kvp.timestamp;
					}
				}
				taskController.checkpoint();

				// pick up any keys whose presence or version in the store differs from the cache
				for (String key : keySet) {
					if (!cache.containsKey(key)) {
						try {
							KeyValuePair kvp = store.get(key);
							cache.put(key, kvp);
							additions.add(kvp);
						} catch (KeyNotFoundException e) {
							logger.debug("The reader missed addition of key, " + key
									+ ", into the cache. Latest timestamp: " + latestTimestamp);
						}
					} else {
						// Version from getAllKeys; for example, a cached version 3 against a
						// stored 4 triggers a fresh get and an UPDATE.
						long storedVersion = keys.get(key);
						if (cache.get(key).version != storedVersion) {
							try {
							KeyValuePair kvp = store.get(key);
							cache.put(key, kvp);
							updates.add(kvp);
							} catch (KeyNotFoundException e) {
								logger.debug("The reader missed update of key, " + key + ", to version "
										+ storedVersion + " into the cache. Latest timestamp: " + latestTimestamp);
							}
						}
					}
				}

				logger.trace("Store:" + store.getName() + " - refreshed cache has " + cache.size() + " pairs");
			}

			// Notifications run outside the lock in the order additions, updates, removals. Each
			// group is a HashSet, so order within a group is unspecified.
			taskController.checkpoint();
			for (KeyValuePair addition : additions) {
				notify(addition, ChangeType.ADDITION);
			}
			for (KeyValuePair update : updates) {
				notify(update, ChangeType.UPDATE);
			}
			for (KeyValuePair removal : removals) {
				notify(removal, ChangeType.REMOVAL);
			}
		} catch (TaskAbortedException e) {
			// Suppress
		} catch (InterruptedException e) {
			// Suppress
		}
	}

	@Override
	public KeyValuePair get(String key) {
		if (isShutdown()) {
			throw new IllegalStateException("This config reader was previously shutdown. A new instance must be used");
		}

		if (key == null) {
			throw new IllegalArgumentException("key must not be null");
		}

		// Returns null for a key not in the cache; the store itself is not consulted.
		return cache.get(key);
	}

	@Override
	public List<KeyValuePair> find(String pattern) {
		if (isShutdown()) {
			throw new IllegalStateException("This config reader was previously shutdown. A new instance must be used");
		}
		if (pattern == null) {
			throw new IllegalArgumentException("pattern must not be null");
		}

		List<KeyValuePair> matches = new ArrayList<KeyValuePair>();
		// Only % is translated, to ".*". Other characters keep their regex meaning, and
		// String.matches needs the whole key to match. For example, "app%" becomes "app.*" and
		// matches "app.name" but not "myapp".
		String matchPattern = pattern.replaceAll("%", ".*");
		for (String key : cache.keySet()) {
			if (key.matches(matchPattern)) {
				matches.add(cache.get(key));
			}
		}
		return matches;
	}

	@Override
	public IKeyValueStore<S> getKeyValueStore() {
		return store;
	}

	@Override
	public synchronized Timestamp getLatestTimestamp() {
		return latestTimestamp;
	}

	private void notify(KeyValuePair kvp, ChangeType type) {
		logger.trace("Notifying type:" + type + " for key: " + kvp.key);
		for (KeyPatternListenerPair pair : listeners) {
			// Same translation as find, applied to each listener's pattern for each changed pair.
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
		return key.matches(pattern.replaceAll("%", ".*"));
	}

	private Map<String, KeyValuePair> fetchChangesFromStore() throws KeyValueStoreException {
		Map<String, KeyValuePair> data = new HashMap<String, KeyValuePair>();
		logger.trace("Store:" + store.getName() + " Fetching lasted with timestamp, " + fetchTimestamp);

		// Asks for every key ("%") with fetchTimestamp as the time bound; the first call passes
		// null.
		List<KeyValuePair> foundKVPs = store.find("%", fetchTimestamp, null);
		for (KeyValuePair kvp : foundKVPs) {
			data.put(kvp.key, kvp);
			// Advances the mark to the largest timestamp among the returned pairs.
			if (fetchTimestamp == null || fetchTimestamp.before(kvp.timestamp)) {
				fetchTimestamp = kvp.timestamp;
			}
		}
		logger.trace("Store:" + store.getName() + " Fetch changes from db found " + data.size()
				+ " changed pairs");

		return data;
	}

	@Override
	protected Runnable createNewRunnable(ITaskController taskController) {
		// Records the controller that refreshCache checkpoints against and returns a refresher
		// bound to this reader.
		this.taskController = taskController;
		return new CacheRefresher(this);
	}

	private static class CacheRefresher implements Runnable {
		private final KVStoreBufferedReader<?> reader;
		/**
		 * The last unreported failure. Only the first failure in a run of failures is logged, and
		 * the next successful refresh clears it and logs recovery once.
		 */
		private KeyValueStoreException error;

		private CacheRefresher(KVStoreBufferedReader<?> reader) {
			this.reader = reader;
		}

		@Override
		public void run() {
			try {
				reader.refreshCache();
				if (error != null) {
					error = null;
					logger.info(Messages.getServerString("KVStoreBufferedReader.recoveredFromRefreshError")); //$NON-NLS-1$
				}
			} catch (KeyValueStoreException e) {
				if (error == null) {
					// Only log the starting/stopping of the error, so we don't flood the logs with the same error over
					// and over
					error = e;
					logger.error(Messages.getServerString("KVStoreBufferedReader.refreshError"), e); //$NON-NLS-1$
				}
			}
		}
	}

	private enum ChangeType {
		ADDITION, UPDATE, REMOVAL
	}

	private static class KeyPatternListenerPair {
		public final String pattern;
		public final IKVStoreChangeListener listener;

		public KeyPatternListenerPair(String pattern, IKVStoreChangeListener listener) {
			this.pattern = pattern;
			this.listener = listener;
		}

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
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			KeyPatternListenerPair other = (KeyPatternListenerPair) obj;
			if (listener == null) {
				if (other.listener != null) {
					return false;
				}
			} else if (!listener.equals(other.listener)) {
				return false;
			}
			if (pattern == null) {
				if (other.pattern != null) {
					return false;
				}
			} else if (!pattern.equals(other.pattern)) {
				return false;
			}
			return true;
		}
	}
}
