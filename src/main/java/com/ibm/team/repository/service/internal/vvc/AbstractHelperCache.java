/*
 * Implements a read-through cache over one concurrent map per instance: get looks a key up and, on
 * a miss, calls the subclass's computeValueForKey with the service handle, interns the result and
 * stores it. When memory optimization is on, the map holds SoftReferences, so the garbage
 * collector may drop values, and a cleared reference is recomputed. put, putIfAbsent,
 * addAndReplace and remove write directly and pick the plain or soft-reference path the same way.
 * Policy and writer-thread count are static and read once from system properties. Under the
 * inactive policy, reads return null or an empty map and writes do nothing.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.counters.ICounterService;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public abstract class AbstractHelperCache<K, V, S> extends AbstractCacheCounters {

	protected final static Logger LOGGER = Logger.getLogger(AbstractHelperCache.class);
	
	protected final static String UPDATE_POLICY_PROPERTY = "com.ibm.team.repository.service.internal.vvc.cache.updatePolicy";
	protected final static String NO_OF_THREADS_WRITING_TO_CACHE = "com.ibm.team.repository.service.internal.vvc.noOfThreadsWritingToCache";
	protected final static String ENABLE_STRING_INTERN_PROPERTY = "com.ibm.team.repository.service.internal.vvc.enableInternStrings";
	
	protected final static boolean isStringInternEnabled;
	
	static {
		// Defaults to true when the property is absent. Any value other than "true", ignoring
		// case, turns interning off.
		isStringInternEnabled = Boolean.valueOf(System.getProperty(ENABLE_STRING_INTERN_PROPERTY, "true"));
	}
	
	private static Integer noOfThreadsWritingToCache;
	
	protected final static String updatePolicy;
	
	/**
	 * Raw map whose values are either V or SoftReference<V>, depending on isMemoryOptEnabled.
	 * Every read and write path must branch on that flag the same way, or a cast will fail.
	 */
	private final Map cache;
	
	/**
	 * The service handle for computing values on a cache miss
	 */
	private final S serviceHandle;

	/**
	 * Indicates if the memory optimization is enabled
	 */
	private final boolean isMemoryOptEnabled;

	/**
	 * Update policy
	 */
	private static CacheUpdatePolicy policy;
	
	/**
	 * Constant names must match the property text exactly, because getCacheUpdatePolicy compares
	 * the text against name().
	 */
	public enum CacheUpdatePolicy {
		inactive,
		pre_populate,
		on_demand
	};
	
	
	/**
	 * Selects the write that updateCache and updateCacheUsingSoftRef perform.
	 */
	private enum CacheOperations {
		put,
		putIfAbsent,
		remove
	}
	
	static {
		// Static blocks run in source order, so updatePolicy must be assigned before
		// getCacheUpdatePolicy reads it. A non-numeric thread count makes valueOf throw during
		// class initialization.
		noOfThreadsWritingToCache = Integer.valueOf(System.getProperty(NO_OF_THREADS_WRITING_TO_CACHE, "16"));
		updatePolicy = System.getProperty(UPDATE_POLICY_PROPERTY);
		policy = getCacheUpdatePolicy();
		
		// Sets a minimum concurrency level of 16: "4" becomes 16, while "32" stays 32.
		if(noOfThreadsWritingToCache < 16) {
			noOfThreadsWritingToCache = 16;
		}

		if(LOGGER.isInfoEnabled()) {
			LOGGER.info("AbstractHelperCache/" +  UPDATE_POLICY_PROPERTY + " = " + updatePolicy);
			LOGGER.info("AbstractHelperCache/" +  ENABLE_STRING_INTERN_PROPERTY + " = " + isStringInternEnabled);
			LOGGER.info("AbstractHelperCache/" +  NO_OF_THREADS_WRITING_TO_CACHE + " = " + noOfThreadsWritingToCache);
			LOGGER.info("AbstractCacheCounters/" +  ENABLE_COUNTERS_PROPERTY + " = " + areCountersEnabled);
		}
	}
	
	/**
	 * Constructor
	 * @param service The handle to service to compute values in case of cache miss
	 */
	public AbstractHelperCache(ICounterService counterService, S service, boolean useLRU, int lruMaxLimit, boolean enableMemoryOpt, String summaryGroupName) {
		super(counterService, summaryGroupName);

		this.isMemoryOptEnabled = enableMemoryOpt;

		this.serviceHandle = service;

		// With useLRU the map is a ConcurrentLinkedHashMap bounded by lruMaxLimit, which evicts
		// entries once that capacity is exceeded. Otherwise it is an unbounded ConcurrentHashMap.
		// enableMemoryOpt does not change the map type, only whether values are wrapped in
		// SoftReferences.
		if (useLRU && enableMemoryOpt) {
			cache = new ConcurrentLinkedHashMap.Builder()
									.maximumWeightedCapacity(lruMaxLimit)
									.concurrencyLevel(noOfThreadsWritingToCache).build();
		} else if (useLRU && !enableMemoryOpt) {
			cache = new ConcurrentLinkedHashMap.Builder()
									.maximumWeightedCapacity(lruMaxLimit)
									.concurrencyLevel(noOfThreadsWritingToCache).build();
		} else if (!useLRU && enableMemoryOpt) {
			cache = new ConcurrentHashMap(1, 0.75f, noOfThreadsWritingToCache);
		}
		else {
			cache = new ConcurrentHashMap(1, 0.75f, noOfThreadsWritingToCache);
		}
	}

	/**
	 * Compute the value for this key
	 * @param key
	 * @return
	 * @throws TeamRepositoryException
	 */
	protected V computeValue(K key, S service) throws TeamRepositoryException {
		long start = System.currentTimeMillis();		

		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug("Computing value for cache " + this.getCacheName());
		}
		V result = null;
		
		// Timing sits in a finally block, so the compute counter is updated even when
		// computeValueForKey throws. The exception still propagates to the caller.
		try {
			result = computeValueForKey(key, service);
		} finally {
			long end = System.currentTimeMillis();
			long diff = end - start;
			handleCacheComputed(key, diff);
		}
		
		return result;

	}

	/**
	 * Computes the values for the keys
	 * 
	 * @param keys
	 * @return
	 * @throws TeamRepositoryException
	 */
	protected Map<K, V> computeValues(Collection<K> keys, S service) throws TeamRepositoryException {
		// Rejecting empty input also keeps the per-key average below from dividing by zero.
		if (keys == null || keys.isEmpty()) {
			throw new TeamRepositoryException("keys is null or empty");
		}
				
		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug("Computing " +keys.size() + " values for cache " + this.getCacheName());
		}
		long start = System.currentTimeMillis();

		try {
			return computeValuesForKeys(keys, service);
		} finally {
			long end = System.currentTimeMillis();
			long diff = end - start;
			// The batch time is spread evenly across keys by integer division: 250 ms over 3 keys
			// records 83 ms for each.
			long averageTime =  diff / keys.size();

			for(K key: keys) {
				this.handleCacheComputed(key, averageTime);
			}
		}
	}

	protected abstract V computeValueForKey(K key, S service) throws TeamRepositoryException;
	

	/**
	 * The default batch just calls computeValueForKey once per key, so one failure aborts the
	 * whole batch. Entries may hold null values, and both callers skip them rather than caching
	 * them.
	 */
	protected Map<K, V> computeValuesForKeys(Collection<K> keys, S service) throws TeamRepositoryException {
		Map<K, V> map = new HashMap<K, V>(keys.size());
		
		for(K key: keys) {
			map.put(key, computeValueForKey(key, service));
		}
		return map;
	}
	
	
	/**
	 * Intern the keys
	 * 
	 * @param key
	 */
	protected K internKey(K key) {

		// Only String keys are interned, and only when interning is enabled, so equal strings
		// across entries share one instance.
		if (key instanceof String) {
			return (K) intern((String) key);
		}
		else {
			return key;
		}
	}
	
	/**
	 * Intern the value
	 * 
	 * @param value
	 */
	@SuppressWarnings("unchecked")
	protected V internValue(V value) {

		if (value instanceof String) {
			return (V) intern((String) value);
		}
		else {	
			return value;
		}
	}
	
	

	/**
	 * Gets the value for the key by first looking up the soft refs
	 * cache. If the value is not available then it attempts to compute the
	 * value for the key.
	 * 
	 * @param key
	 * @return
	 * @throws TeamRepositoryException
	 */
	private V getFromSoftRef(K key) throws TeamRepositoryException {
		V result = null;
		SoftReference<V> ref = null;

		// A present reference whose value was collected is counted as garbage-collected rather
		// than as a miss, but both cases fall through to recomputation.
		ref = (SoftReference<V>) cache.get(key);
		if (ref != null) {
			result = ref.get();
			if (result == null) {
				handleCacheGarbageCollected(key, null);
			} else {
				handleCacheHit(key, result);
			}
		} else {
			handleCacheMiss(key, null);
		}

		if (result == null) {
			// The computed value is stored under a fresh SoftReference, replacing any cleared one.
			// A null result is returned without caching, so it is computed again on the next call.
			V newVar = computeValue(key, serviceHandle);
			if(newVar != null) {
				newVar = this.internValue(newVar);
				key = this.internKey(key);
				cache.put(key, new SoftReference<V>(newVar));
				handleCacheAdded(key, newVar);
				result = newVar;
				newVar = null;
			}
		}

		return result;
	}
	
	/**
	 * Gets the values for the keys by first looking up the soft refs
	 * cache. Values that are not available are computed.
	 * 
	 * @param keys
	 * @return
	 * @throws TeamRepositoryException
	 */
	private Map<K, V> getFromSoftRefs(Collection<K> keys) throws TeamRepositoryException {
		Map<K, V> map = new HashMap<K, V>();
		List<K> missingKeys = new ArrayList<K>();

		// Keys are split into hits, added to the result at once, and missing keys (absent or
		// collected), which are then computed together in one batch.
		for (K key : keys) {
			V result = null;
			SoftReference<V> ref = null;
			ref = (SoftReference<V>) cache.get(key);
			if (ref != null) {
				result = ref.get();
				if (result == null) {
					missingKeys.add(key);
					handleCacheGarbageCollected(key, null);
				} else {
					map.put(key, result);
					handleCacheHit(key, result);
				}
			} else {
				missingKeys.add(key);
				handleCacheMiss(key, null);
			}
		}

		if (!missingKeys.isEmpty()) {
			Map<K, V> computedValues = computeValues(missingKeys, serviceHandle);
			
			for (Map.Entry<K, V> computedValuesEntry : computedValues.entrySet()) {
				V newVar = computedValuesEntry.getValue();
				if (newVar != null) {
					newVar = this.internValue(newVar);
					K key = this.internKey(computedValuesEntry.getKey());
					
					cache.put(key, new SoftReference(newVar));
					map.put(key, newVar);
					handleCacheAdded(key, newVar);
					newVar = null;
				}
			}
			return map;
		}
		return map;
	}

	/**
	 * Gets the value for the key, computing it on a cache miss
	 * 
	 * @param key
	 * @return
	 * @throws TeamRepositoryException
	 */
	public V get(K key) throws TeamRepositoryException {
		// A null key or an inactive policy returns null without computing, which callers cannot
		// tell apart from a value that computed to null.
		if (key == null || !isCacheActive()) {
			if(LOGGER.isDebugEnabled()) {
				LOGGER.debug(this.getCacheName()+ " inactive get: " + String.valueOf(key));
			}
			return null;
		}

		// Soft-reference mode must use getFromSoftRef because map values there are SoftReferences,
		// not V.
		if (isMemoryOptEnabled) {
			return getFromSoftRef(key);
		}

		V result = (V) cache.get(key);

		// The miss is counted before computing. A computed null is not cached, so the same key is
		// computed again on the next call.
		if (result == null) {
			handleCacheMiss(key, null);
			result = computeValue(key, serviceHandle);
			if(result != null) {
				key = this.internKey(key);
				result = this.internValue(result);
				cache.put(key, result);
				handleCacheAdded(key, result);
			}
		}
		else {
			handleCacheHit(key, result);
		}

		return result;
	}

	
	/**
	 * Computes the values for the keys
	 * 
	 * @param keys
	 * @return
	 * @throws TeamRepositoryException
	 */
	public Map<K, V> get(Collection<K> keys) throws TeamRepositoryException {
		// A null collection throws even when the cache is inactive, because this check comes
		// first.
		if (keys == null) {
			throw new TeamRepositoryException("keys is null");
		}
		
		if (!isCacheActive()) {
			if(LOGGER.isDebugEnabled()) {
				LOGGER.debug(this.getCacheName()+ " inactive get: " + keys.toString());
			}
			return Collections.emptyMap();
		}
		
		if (isMemoryOptEnabled) {
			return getFromSoftRefs(keys);
		}		
		

		Map<K, V> map = new HashMap<K, V>(keys.size());
		List<K> missingKeys = new ArrayList<K>(1);

		for(K key: keys) {
			V result = (V) cache.get(key);
			
			if(result == null) {
				missingKeys.add(key);
			}
			else {
				map.put(key, result);
				handleCacheHit(key, result);
			}
		}
		
		if(!missingKeys.isEmpty()) {
			
			// All missing keys go to computeValues in one call. If it throws, the hits gathered so
			// far are discarded and nothing from the batch is cached.
			Map<K, V> computedValues = computeValues(missingKeys, serviceHandle);
			
			for(Map.Entry<K, V> computedValueEntry: computedValues.entrySet()) {
				
				K key = computedValueEntry.getKey();
				// Here misses are counted per entry of the computed map, after the batch runs,
				// rather than during the lookup loop as in the soft-reference path.
				handleCacheMiss(key, null);
				
				V result = computedValueEntry.getValue();
				if(result != null) {
					key = this.internKey(key);
					result = this.internValue(result);
					cache.put(key, result);
					map.put(key, result);
					handleCacheAdded(key, result);
				}
			}			
		}
		
		return map;
	}
	
	
	
	/**
	 * For put and putIfAbsent the value is wrapped in a new SoftReference. A displaced reference
	 * is cleared and the write counts as a replacement; writing to an empty slot counts as an
	 * addition.
	 */
	private void updateCacheUsingSoftRef(CacheOperations operation, K key, V value) {
		
		SoftReference<V> softRef = null;
		boolean didOperationSucceed = true;
		
		switch(operation) {
		
		case put:
			softRef = (SoftReference<V>)cache.put(key, new SoftReference<V>(value));
			break;
			
		case putIfAbsent:
			// When the key is present, nothing is written and no counter changes, even if the
			// stored reference has already been cleared.
			if(!cache.containsKey(key)) {
				softRef = (SoftReference<V>)cache.put(key, new SoftReference<V>(value));
			}
			else {
				didOperationSucceed = false;
			}
		
			break;
		case remove:
			softRef = (SoftReference<V>)cache.remove(key);
			break;
		}
			
		if(didOperationSucceed) {
				
			if(softRef != null) {
				handleCacheReplaced(key, value);
				softRef.get();
				softRef.clear();				
			}
			else {
				handleCacheAdded(key, value);
			}
		}
		
	}
	
	/**
	 * Plain-value counterpart of updateCacheUsingSoftRef: a non-null previous value counts the
	 * write as a replacement, otherwise as an addition.
	 */
	private void updateCache(CacheOperations operation, K key, V value) {
		
		Object previous = null;
		boolean didOperationSucceed = true;
		
		switch(operation) {
		
		case put:
			previous = cache.put(key, value);
			break;
			
		case putIfAbsent:
			// An existing key leaves the stored value unchanged and skips the counters.
			if(!cache.containsKey(key)) {
				previous = cache.put(key, value);
			}
			else {
				didOperationSucceed = false;
			}
		
			break;
		case remove:
			previous = cache.remove(key);
			break;
		}
			
		if(didOperationSucceed) {
		
			if(previous != null) {
				handleCacheReplaced(key, value);			
			}
			else {
				handleCacheAdded(key, value);
			}
		}
	}
	
	/**
	 * Adds the map of entries into the cache
	 * @param updates
	 */
	public void addAndReplace(Map<K,V>updates) {
		
		if(!isCacheActive() || updates == null) {
			return;
		}

		for(Map.Entry<K, V> updateEntry: updates.entrySet()) {

			K key = updateEntry.getKey();
			V value = updateEntry.getValue();
			
			// Entries with a null key or value are skipped one by one. The rest are interned and
			// written with put semantics, overwriting any existing value.
			if(key == null || value == null) {
				continue;
			}
			
			key = internKey(key);
			value = internValue(value);

			if (isMemoryOptEnabled) {
				updateCacheUsingSoftRef(CacheOperations.put, key, value);
			}
			else {
				updateCache(CacheOperations.put, key, value);
			}
		}
	}
	

	/**
	 * Puts the specified value for the key into the cache
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the value to be added to the cache
	 */
	public void put(K key, V value) {
		
		// ConcurrentHashMap cannot hold nulls, and get treats null as a miss, so null keys and
		// values are dropped here instead of stored.
		if(!isCacheActive() || key == null || value == null) {
			return;
		}
		
		key = internKey(key);
		value = internValue(value);

		if (isMemoryOptEnabled) {
			updateCacheUsingSoftRef(CacheOperations.put, key, value);
		}
		else {
			updateCache(CacheOperations.put, key, value);
		}
		
	}
	
	/**
	 * Puts the specified value for the key into the cache if the key is not
	 * already present
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the value to be added to the cache
	 */
	public void putIfAbsent(K key, V value) {
		
		if(!isCacheActive() || key == null || value == null) {
			return;
		}
		
		key = internKey(key);
		value = internValue(value);

		if (isMemoryOptEnabled) {
			updateCacheUsingSoftRef(CacheOperations.putIfAbsent, key, value);
		}
		else {
			updateCache(CacheOperations.putIfAbsent, key, value);
		}
		
	}
	

	/**
	 * Removes the mapping from the cache
	 * 
	 * @param key
	 *            the key to remove
	 */
	public void remove(K key) {
		if(key == null || !isCacheActive()) {
			return;
		}
		
		if (isMemoryOptEnabled) {
			updateCacheUsingSoftRef(CacheOperations.remove, key, null);
		}
		else {
			updateCache(CacheOperations.remove, key, null);
		}
	}
	


	/**
	 * Determine the cache update policy based on system property settings
	 */
	private static CacheUpdatePolicy getCacheUpdatePolicy() {
		
		// A missing property or any unrecognized text falls back to on_demand. Matching is exact
		// and case-sensitive, so "Inactive" also yields on_demand.
		if(updatePolicy == null || updatePolicy.equals(CacheUpdatePolicy.on_demand.name())) {
			return CacheUpdatePolicy.on_demand;
		}
		else if(updatePolicy.equals(CacheUpdatePolicy.inactive.name())) {
			return CacheUpdatePolicy.inactive;
		}
		else if(updatePolicy.equals(CacheUpdatePolicy.pre_populate.name())) {
			return CacheUpdatePolicy.pre_populate;
		}
		else {
			return CacheUpdatePolicy.on_demand;
		}
	}
	
	
	/**
	 * The hooks receive the key and value so subclasses can override them for per-entry
	 * bookkeeping. The defaults ignore both and only forward to the shared counters.
	 */
	protected void handleCacheComputed(K key, long duration) {
		cacheComputed(duration);
	}
	
	protected void handleCacheAdded(K key, V value) {
		cacheAdded();
	}
	
	protected void handleCacheGarbageCollected(K key, V value) {
		cacheGarbageCollected();
	}
	
	protected void handleCacheRemoved(K key, V value) {
		cacheRemoved();
	}
	
	protected void handleCacheReplaced(K key, V value) {
		cacheReplaced();	
	}
	
	protected void handleCacheMiss(K key, V value) {
		cacheMiss();
	}
	
	protected void handleCacheHit(K key, V value) {
		cacheHit();
	}
	

	
	/**
	 * Is the cache active? This is based on the update policy
	 * @return
	 */
	public boolean isCacheActive() {
		// Reads the static policy, so the answer is the same for every cache instance in the JVM.
		if(policy == CacheUpdatePolicy.inactive) {
			return false;
		}
		else {
			return true;
		}
	}
	
	/**
	 * Within this class pre_populate behaves like on_demand in every operation. Only this flag
	 * tells them apart.
	 */
	protected static boolean isCachePrePopulate() {
		if(policy == CacheUpdatePolicy.pre_populate) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Intern String
	 * @param input
	 * @return
	 */
	protected static String intern(String input) {
		// When interning is enabled, returns the canonical instance from the JVM string pool, so
		// equal strings held by many entries share one object. Null passes through unchanged.
		if (input != null && isStringInternEnabled) {
			return input.intern();
		}
		return input;
	}
	
	/**
	 * Return string intern
	 */
	protected static boolean isStringInternEnabled() {
		return isStringInternEnabled;
	}
}
