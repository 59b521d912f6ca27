/*
 * Keeps a concurrent map from keys to values and computes missing values through the abstract
 * computeValueForKey with the held service object, storing only non-null results. A static update
 * policy, read once from system properties, decides whether lookups and writes touch the map at
 * all. The constructor flags choose between a size-bounded LRU map and an unbounded hash map, and
 * between holding values directly or through SoftReference so the collector can reclaim them.
 * Hits, misses, reclaimed entries, adds, replaces, removes and computation times are reported
 * through overridable handle methods to the inherited counter methods.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public abstract class AbstractHelperCache<K, V, S> extends AbstractCacheCounters {

    /**
     * Selects the branch taken by updateCacheUsingSoftRef and updateCache; being private, it is
     * used only inside this class.
     */
    private enum CacheOperations {put, putIfAbsent, remove};

    /**
     * Parsed from the updatePolicy system property by getCacheUpdatePolicy; only inactive turns
     * the cache off, and only pre_populate makes isCachePrePopulate true.
     */
    public enum CacheUpdatePolicy {
        inactive,       // The cache is not updated
        pre_populate,
        on_demand
    }

    protected static final Logger LOGGER = Logger.getLogger(AbstractHelperCache.class);
    protected static final String UPDATE_POLICY_PROPERTY = "com.ibm.team.repository.service.internal.vvc.cache.updatePolicy";
    protected static final String NO_OF_THREADS_WRITING_TO_CACHE = "com.ibm.team.repository.service.internal.vvc.noOfThreadsWritingToCache";
    protected static final String ENABLE_STRING_INTERN_PROPERTY  = "com.ibm.team.repository.service.internal.vvc.enableInternStrings";

    /**
     * Defaults to true when the property is unset; any value other than "true", in any letter
     * case, turns interning off.
     */
    protected static final boolean isStringInternEnabled;

    /**
     * Concurrency level handed to both map kinds; it defaults to 16 and the later static block
     * raises lower settings to 16. A non-numeric property value throws NumberFormatException
     * during class initialisation.
     */
    private static Integer noOfThreadsWritingToCache;

    static {
        isStringInternEnabled = Boolean.valueOf(System.getProperty(ENABLE_STRING_INTERN_PROPERTY, "true")).booleanValue();
        noOfThreadsWritingToCache = Integer.valueOf(System.getProperty(NO_OF_THREADS_WRITING_TO_CACHE, "16")).intValue();
    }

    protected static final String updatePolicy = System.getProperty(UPDATE_POLICY_PROPERTY);

    /**
     * Must stay declared after updatePolicy, because static fields initialise in textual order and
     * getCacheUpdatePolicy would otherwise see null and fall back to pre_populate. The field is
     * shared by every instance, so one property setting enables or disables all caches.
     */
    private static CacheUpdatePolicy policy = getCacheUpdatePolicy();

    static {
        // Clamps the configured level upward, so a setting of 4 becomes 16 while larger values are
        // kept.
        if (noOfThreadsWritingToCache < 16) {
            noOfThreadsWritingToCache = 16;
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(new StringBuilder().append("AbstractHelperCache/")
                    .append(UPDATE_POLICY_PROPERTY)
                    .append(" = ")
                    .append(updatePolicy)
                    .toString());

            LOGGER.info(new StringBuilder().append("AbstractHelperCache/")
                    .append(ENABLE_STRING_INTERN_PROPERTY)
                    .append(" = ")
                    .append(isStringInternEnabled)
                    .toString());

            LOGGER.info(new StringBuilder().append("AbstractHelperCache/")
                    .append(NO_OF_THREADS_WRITING_TO_CACHE)
                    .append(" = ")
                    .append(noOfThreadsWritingToCache)
                    .toString());

            LOGGER.info(new StringBuilder().append("AbstractCacheCounters/")
                    .append("com.ibm.team.repository.service.internal.vvc.enableCounters")
                    .append(" = ")
                    .append(areCountersEnabled)
                    .toString());
        }
    }

    /**
     * Raw type because it holds either V directly or SoftReference<V>, depending on
     * isMemoryOptEnabled; every read casts accordingly, so the storage mode must not change after
     * construction.
     */
    private final Map cache;

    private final S serviceHandle;

    /**
     * Fixed at construction; every read and write branches on it to choose plain or soft-reference
     * storage.
     */
    private final boolean isMemoryOptEnabled;

    public AbstractHelperCache(ICounterService counterService,
            S service,
            boolean useLRU,
            int lruMaxLimit,
            boolean enableMemoryOpt,
            String summaryGroupName) {

        super(counterService, summaryGroupName);

        isMemoryOptEnabled = enableMemoryOpt;

        serviceHandle = service;

        // The map kind depends only on useLRU: both LRU branches build the same map bounded by
        // lruMaxLimit as its weighted capacity, and enableMemoryOpt changes only how values are
        // stored in it.
        if (useLRU && enableMemoryOpt) {

            cache = new ConcurrentLinkedHashMap.Builder<K, V>()
            .maximumWeightedCapacity(lruMaxLimit)
            .concurrencyLevel(noOfThreadsWritingToCache)
            .build();
        }
        else if (useLRU && !enableMemoryOpt) {
            cache = new ConcurrentLinkedHashMap.Builder<K, V>()
            .maximumWeightedCapacity(lruMaxLimit)
            .concurrencyLevel(noOfThreadsWritingToCache)
            .build();
        }
        else if (!useLRU && enableMemoryOpt) {
            // Unbounded map with an initial capacity of 1 that grows as entries are added; only
            // remove takes entries out.
            cache = new ConcurrentHashMap(1, 0.75f, noOfThreadsWritingToCache);
        }
        else { // To infinity and beyond! Use with care!
            cache = new ConcurrentHashMap(1, 0.75f, noOfThreadsWritingToCache);
        }

    }

    /**
     * Wraps the subclass computation with timing. The finally block reports the elapsed
     * milliseconds even when computeValueForKey throws, and the exception still propagates. A null
     * result is returned as is, and callers then store nothing.
     */
    protected V computeValue(K key, S service) throws TeamRepositoryException {

        long start = System.currentTimeMillis();

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(new StringBuilder().append("Computing value for cache ")
                    .append(getCacheName())
                    .toString());
        }

        V value = null;

        try {
            value = computeValueForKey(key, service);
        }
        finally {
            handleCacheComputed(key, (System.currentTimeMillis() - start));
        }

        return value;
    }

    /**
     * Rejects a null or empty collection, so callers must check for missing keys first. The
     * finally block spreads the total time evenly with integer division, even if the computation
     * throws: 10 ms across 4 keys records 2 ms per key, and anything under 4 ms records 0.
     */
    protected Map<K, V> computeValues(Collection<K> keys, S service) throws TeamRepositoryException {
        if (keys == null || keys.isEmpty()) {
            throw new TeamRepositoryException("keys is null or empty");
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(new StringBuilder().append("Computing ")
                    .append(keys.size())
                    .append(" values for cache ")
                    .append(getCacheName())
                    .toString());
        }

        long start = System.currentTimeMillis();
        try {
            return computeValuesForKeys(keys, service);
        }
        finally {
            long averageDuration = (System.currentTimeMillis() - start) / keys.size();
            for (K key : keys) {
                handleCacheComputed(key, averageDuration);
            }
        }
    }

    protected abstract V computeValueForKey(K key, S service) throws TeamRepositoryException;

    /**
     * Default batch computation calls computeValueForKey once per key in iteration order, and the
     * first exception abandons the remaining keys. Null results stay in the map as entries and the
     * callers skip them. Subclasses can override this to fetch many keys at once.
     */
    protected Map<K, V> computeValuesForKeys(Collection<K> keys, S service) throws TeamRepositoryException {
        Map<K, V> map = new HashMap<K, V>(keys.size());
        for (K key : keys) {
            map.put(key, computeValueForKey(key, service));
        }
        return map;
    }

    /**
     * Only String keys are changed, and only when interning is enabled; any other type comes back
     * as passed.
     */
    @SuppressWarnings("unchecked") // String is K type
    protected K internKey(K key) {
        K interned = key;
        if (key instanceof String) {
            interned = (K) intern((String)key);
        }
        return interned;
    }

    @SuppressWarnings("unchecked") // String is V type
    protected V internValue(V value) {
        V interned = value;
        if (value instanceof String) {
            interned = (V) intern((String)value);
        }
        return interned;
    }

    /**
     * A reference whose value was reclaimed counts as garbage collected rather than as a miss, and
     * in both cases the value is recomputed. Only a non-null result is stored, wrapped in a new
     * SoftReference under the interned key, and it replaces any cleared reference. A null result
     * is not cached, so the next get for that key computes again.
     */
    private V getFromSoftRef(K key) throws TeamRepositoryException  {

        V value = null;

        SoftReference<V> ref = null;

        ref = (SoftReference<V>) cache.get(key);

        if (ref != null) {
            value = ref.get();
            if (value == null) {
                // The SoftReference exists in the cache but the value has been GC'd
                handleCacheGarbageCollected(key, null);
            }
            else {
                handleCacheHit(key, value);
            }
        }
        else {
            handleCacheMiss(key, null);
        }

        // See if we need to compute the value
        if (value == null) {

            V newValue = computeValue(key, serviceHandle);
            if (newValue != null) {
                newValue = internValue(newValue);
                key = internKey(key);
                cache.put(key, new SoftReference<V>(newValue));
                handleCacheAdded(key, newValue);
                value = newValue;
                newValue = null;
            }
        }

        return value;
    }

    /**
     * Same lookup, but it neither computes nor touches any counter; it returns null both for an
     * absent key and for a reclaimed value.
     */
    private V getFromSoftRefWithoutComputing(K key) {

        V value = null;

        SoftReference<V> ref = null;

        ref = (SoftReference<V>) cache.get(key);

        if (ref != null) {
            value = ref.get();
        }

        return value;
    }

    /**
     * Read-only live view of the map's keys, so it reflects later puts and removes. With soft
     * references it can include keys whose values were already reclaimed.
     */
    protected Set<K> getKeys() {
        return Collections.unmodifiableSet(cache.keySet());
    }

    /**
     * Hits go straight into the result, while absent and reclaimed keys are gathered and computed
     * together in one computeValues call. For keys a, b and c, where b is cached and c's value was
     * reclaimed, the result holds b plus whatever a and c compute to. A key that computes to null
     * is left out of both the cache and the result.
     */
    private Map<K, V> getFromSoftRefs(Collection<K> keys) throws TeamRepositoryException  {

        // Key/values - except null values
        Map<K, V>  map         = new HashMap<K, V>();

        List<K> missingKeys = new ArrayList<K>();

        for (K key : keys) {

            V value = null;

            SoftReference<V> ref = null;

            ref = (SoftReference<V>) cache.get(key);

            if (ref != null) {
                value = ref.get();
                if (value == null) {
                    missingKeys.add(key);
                    // The SoftReference exists in the cache but the value has been GC'd
                    handleCacheGarbageCollected(key, null);
                }
                else {
                    map.put(key, value);
                    handleCacheHit(key, value);
                }
            }
            else {
                missingKeys.add(key);
                handleCacheMiss(key, null);
            }
        }

        // Skipped when every key was a hit, which also keeps computeValues from throwing on an
        // empty list.
        if (!missingKeys.isEmpty()) {

            Map<K, V> computedValues       = computeValues(missingKeys, serviceHandle);

            for (Entry<K, V> computedValuesEntry : computedValues.entrySet()) {

                V newValue = computedValuesEntry.getValue();
                if (newValue != null) {
                    newValue = internValue(newValue);
                    K key = internKey(computedValuesEntry.getKey());
                    cache.put(key, new SoftReference<V>(newValue));
                    map.put(key, newValue);
                    handleCacheAdded(key, newValue);
                    newValue = null;
                }
            }

            return map;
        }

        return map;
    }

    /**
     * A null key or an inactive policy returns null. Otherwise this is a pure lookup that never
     * computes and never records hits or misses.
     */
    public V getWithoutComputing(K key) {

        if (key == null || !isCacheActive()) {

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(new StringBuilder().append(getCacheName())
                        .append(" inactive getWithoutComputing: ")
                        .append(String.valueOf(key))
                        .toString());
            }

            return null;
        }

        if (isMemoryOptEnabled) {
            return getFromSoftRefWithoutComputing(key);
        }
        else {
            V value = (V) cache.get(key);
            return value;
        }
    }

    /**
     * Returns null for a null key or an inactive policy without calling the computation. With
     * plain storage a cached null cannot exist, so a null from the map always means a miss, and
     * the computed value is stored only when non-null.
     */
    public V get(K key) throws TeamRepositoryException {

        if (key == null || !isCacheActive()) {

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(new StringBuilder().append(getCacheName())
                        .append(" inactive get: ")
                        .append(String.valueOf(key))
                        .toString());
            }
            return null;
        }

        if (isMemoryOptEnabled) {
            return getFromSoftRef(key);
        }
        else {

            V value = (V) cache.get(key);
            if (value == null) {

                handleCacheMiss(key, null);

                value = computeValue(key, serviceHandle);
                if (value != null) {
                    key = internKey(key);
                    value = internValue(value);
                    cache.put(key, value);
                    handleCacheAdded(key, value);
                }
            }
            else {
                handleCacheHit(key, value);
            }

            return value;
        }
    }

    /**
     * A null collection throws, while an inactive policy yields an immutable empty map. An empty
     * collection returns an empty map without computing anything. In the plain branch, misses are
     * counted per entry of the computed map after computation, not per missing key as in the
     * soft-reference branch, and the returned map omits keys whose value is null.
     */
    public Map<K, V> get(Collection<K> keys) throws TeamRepositoryException {

        if (keys == null ) {
            throw new TeamRepositoryException("keys is null");
        }

        if (!isCacheActive()) {

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(new StringBuilder().append(getCacheName())
                        .append(" inactive get: ")
                        .append(keys.toString())
                        .toString());
            }

            return Collections.emptyMap();
        }

        if (isMemoryOptEnabled) {
            return getFromSoftRefs(keys);
        }
        else {

            // Key/values - except null values
            Map<K, V>  map         = new HashMap<K, V>(keys.size());

            List<K> missingKeys = new ArrayList<K>(1);

            for (K key : keys) {

                V value = (V) cache.get(key);
                if (value == null) {
                    missingKeys.add(key);
                }
                else {
                    map.put(key, value);
                    handleCacheHit(key, value);
                }
            }

            if (!missingKeys.isEmpty()) {

                Map<K, V> computedValues      = computeValues(missingKeys, serviceHandle);
                Iterator<Entry<K, V>> iter   = computedValues.entrySet().iterator();
                while (iter.hasNext()) {
                    Entry<K, V> entry = iter.next();
                    K key               = entry.getKey();
                    handleCacheMiss(key, null);
                    V value             = entry.getValue();
                    if (value != null) {
                        key = internKey(key);
                        value = internValue(value);
                        cache.put(key, value);
                        map.put(key, value);
                        handleCacheAdded(key, value);
                    }
                }

                return map;
            }

            return map;
        }
    }

    /**
     * Applies one write to soft-reference storage. put counts a replace whenever an earlier
     * reference existed, even a cleared one. putIfAbsent writes only when the key has no entry at
     * all, so a cleared reference still blocks it. remove passes the given value, which is null
     * from remove(K), to the hook. Any displaced reference is cleared afterwards.
     */
    private void updateCacheUsingSoftRef(CacheOperations operation, K key, V value) {
        SoftReference softRef = null;
        switch (operation) {

        case put:
            softRef = (SoftReference<V>) cache.put(key, new SoftReference<V>(value));
            if (softRef != null) {
                handleCacheReplaced(key, value);
            }
            else {
                handleCacheAdded(key, value);
            }
            break;
        case putIfAbsent:
            if (!cache.containsKey(key)) {
                softRef = (SoftReference<V>) cache.put(key, new SoftReference<V>(value));
                handleCacheAdded(key, value);
            }
            break;
        case remove:
            softRef = (SoftReference<V>) cache.remove(key);
            if (softRef != null) {
                handleCacheRemoved(key, value);
            }
            break;
        }

        if (softRef != null) {
            softRef.get();

            softRef.clear();

        }
    }

    /**
     * Plain-storage counterpart of updateCacheUsingSoftRef with the same counting rules; the
     * previous value serves only to tell an add from a replace.
     */
    private void updateCache(CacheOperations operation, K key, V value) {
        Object previous = null;
        switch (operation) {

        case put:
            previous = cache.put(key, value);
            if (previous != null) {
                handleCacheReplaced(key, value);
            }
            else {
                handleCacheAdded(key, value);
            }
            break;
        case putIfAbsent:
            if (!cache.containsKey(key)) {
                previous = cache.put(key, value);
                handleCacheAdded(key, value);
            }
            break;
        case remove:
            previous = cache.remove(key);
            if (previous != null) {
                handleCacheRemoved(key, value);
            }
            break;
        }
    }

    /**
     * Applies each entry as a put and silently skips entries with a null key or value. Interning
     * happens before storing, so equal strings share one instance.
     */
    public void addAndReplace(Map<K, V>updates) {

        if (!isCacheActive() || updates == null) {
            return;
        }

        Iterator<Entry<K, V>> iter   = updates.entrySet().iterator();
        while (iter.hasNext()) {

            Entry<K, V> entry = iter.next();
            K key               = entry.getKey();
            V value             = entry.getValue();

            if (key == null || value == null) {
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
     * Stores or overwrites one entry; a null key, a null value or an inactive policy makes it a
     * no-op.
     */
    public void put(K key, V value) {

        if (!isCacheActive() || key == null || value == null) {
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

    protected S getService() {
        return serviceHandle;
    }

    /**
     * Like put, but it leaves an existing entry untouched and records nothing in that case.
     */
    public void putIfAbsent(K key, V value) {

        if (!isCacheActive() || key == null || value == null) {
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
     * Removes the entry if present; the removed hook is called with a null value.
     */
    public void remove(K key) {

        if (key == null || !isCacheActive()) {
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
     * Matches the property text exactly and case-sensitively against the enum names. Unset or
     * unrecognised text, such as "ON_DEMAND", yields pre_populate.
     */
    private static CacheUpdatePolicy getCacheUpdatePolicy() {

        // The default
        CacheUpdatePolicy defaultUpdatePolicy = CacheUpdatePolicy.pre_populate;

        if (updatePolicy == null) {
            return defaultUpdatePolicy;
        }

        if (updatePolicy.equals(CacheUpdatePolicy.on_demand.name())) {
            return CacheUpdatePolicy.on_demand;
        }
        else if (updatePolicy.equals(CacheUpdatePolicy.inactive.name())) {
            return CacheUpdatePolicy.inactive;
        }
        else if (updatePolicy.equals(CacheUpdatePolicy.pre_populate.name())) {
            return CacheUpdatePolicy.pre_populate;
        }

        return defaultUpdatePolicy;
    }

    /**
     * The handle methods are hooks that subclasses may override; the base versions ignore key and
     * value and just forward to the inherited counter methods.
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
     * True for pre_populate and on_demand; every other public read and write checks this first.
     */
    public boolean isCacheActive() {
        if(policy != CacheUpdatePolicy.inactive) {
            return true;
        }

        return false;
    }

    /**
     * Static, so it reflects the shared policy rather than any one instance; nothing in this class
     * acts on it.
     */
    protected static boolean isCachePrePopulate() {
        if(policy == CacheUpdatePolicy.pre_populate) {
            return true;
        }

        return false;
    }

    /**
     * Returns null as is, and returns the same string unchanged when interning is disabled;
     * otherwise it returns the canonical pooled instance from String.intern.
     */
    protected static String intern(String input) {
        if(input == null ||
                !isStringInternEnabled) {
            return input;
        }

        return input.intern();
    }

    protected static boolean isStringInternEnabled() {
        return isStringInternEnabled;
    }

}
