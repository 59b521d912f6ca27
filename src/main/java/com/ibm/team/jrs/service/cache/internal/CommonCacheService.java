/*
 * Implements ICacheService by routing each call to one of two providers: a required local one and
 * an optional distributed one, both looked up by class name in a CacheProviderRegistry during
 * activate. Each keyed call checks key lengths, picks a provider from the per-cache affinity map,
 * then forwards the call. Calls that take an explicit expiration also reject null or past dates.
 * Reads record hits and misses per provider, and most calls end by pushing hit rates and sizes to
 * CounterManager counters. Until activate runs, both providers are null and calls forward nothing.
 */
package com.ibm.team.jrs.service.cache.internal;

import com.ibm.team.jrs.service.cache.CacheExpirationException;
import com.ibm.team.jrs.service.cache.CacheKeyException;
import com.ibm.team.jrs.service.cache.ICacheProviderService;
import com.ibm.team.jrs.service.cache.ICacheService;
import com.ibm.team.jrs.service.cache.ICacheServiceCounters;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.counters.CounterManager;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * Common implementation of the CacheService.
 * 
 */
public class CommonCacheService extends AbstractService implements ICacheService {

    /**
     * Class simple class for tracking hit and miss rates.
     */
    private class HitTrack {
        /**
         * The counts are doubles, so the ratio in percentage is computed in floating point.
         */
        public double access = 0.0;
        public double hits = 0.0;
        
        public void hit() {
            access += 1.0;
            hits += 1.0;
        }
        
        public void miss() {
            access += 1.0;
        }
        
        /**
         * Truncates toward zero: 2 hits out of 3 accesses gives 66.66…, returned as 66. With no
         * accesses recorded, it returns 0.
         */
        public int percentage() {
            if (access == 0.0) {
                return 0;
            } else {
                // Access and hits are both doubles, so no need to promote here.
                return (int)((hits / access) * 100);
            }
        }
    }
    
    // Backend registry, to be loaded upon activation.
    private CacheProviderRegistry registry = null;
    
    /**
     * If the configured name matches no registered provider, this stays null; calls routed here
     * then forward nothing, and reads return null.
     */
    private ICacheProviderService localOnlyCache = null;
    /**
     * Null when "cache.distributed.service" is unset or unknown; every cache, REMOTE_ONLY ones
     * included, is then served by the local provider.
     */
    private ICacheProviderService distributedCache = null;
    
    /**
     * Separate trackers keep the local and distributed hit rates apart; only get and getBytes
     * update them.
     */
    private HitTrack localCacheTracker = new HitTrack();
    private HitTrack distributedCacheTracker = new HitTrack();
    
    /**
     * Default affinity for caches with no affinity set.
     */
    private CacheAffinity defaultAffinity = CacheAffinity.LOCAL_ONLY;
    
    /**
     * Mapping of "cache key -> affinity" for given cache names
     */
    private Map<String, CacheAffinity> affinityMap = new HashMap<String, CacheAffinity>();
    
    @Override
    public void activate() {
        registry = new CacheProviderRegistry();
        registry.start();
        
        // The lookups below read the provider map that the registry fills as extensions are added.
        String localCacheServiceName = getStringConfigProperty("cache.local.service");
        if (localCacheServiceName != null) {
            localOnlyCache = registry.getProviderByImplementationClassName(localCacheServiceName);
        } else {
            // Only an unset property aborts activation; a name that matches no provider leaves
            // localOnlyCache null instead.
            throw new IllegalStateException("No specified, or legal, cache provider for the local cache.");
        }
        
        String distributedCacheServiceName = getStringConfigProperty("cache.distributed.service");
        if (distributedCacheServiceName != null) {
            distributedCache = registry.getProviderByImplementationClassName(distributedCacheServiceName);
        }
        
        // Publishes initial counters so that the sizes of both providers show before the first
        // call.
        updateCounters();
    }

    @Override
    protected void deactivate() {
        // Guards against deactivate running without a prior activate, or running twice.
        if (registry != null) {
            registry.stop();
            registry = null;
        }
    }

    /**
     * Given a cache key, find corresponding cache implementation.
     * 
     * Assumes cacheKey has undergone valid checks.
     * 
     * @param cacheKey
     * @return ICacheServiceProvider implementation to put/get cache item from.
     */
    private ICacheProviderService getCacheService(String cacheKey) {
        ICacheProviderService service = null;
        
        // Keys with no entry in affinityMap use LOCAL_ONLY, even though getCacheAffinity reports
        // UNSPECIFIED for them.
        CacheAffinity affinity = defaultAffinity;
        if (affinityMap.containsKey(cacheKey)) {
            affinity = affinityMap.get(cacheKey);
        }
        
        // Only REMOTE_ONLY with a distributed provider goes remote. LOCAL_ONLY, UNSPECIFIED and
        // REMOTE_ONLY without a distributed provider all resolve to the local provider, which may
        // itself be null.
        if (affinity == CacheAffinity.REMOTE_ONLY && distributedCache != null) {
            service = distributedCache;
        } else {
            service = localOnlyCache;
        }
        
        return service;
    }

    private void updateCounters() {
        CounterManager manager = CounterManager.INSTANCE;
        
        // Each counter is fetched from CounterManager by group, name and facet and set to its
        // current value; four are refreshed, giving hit rate and size for both local and
        // distributed.
        IRangeCounter locHit = manager.createRangeCounter(ICacheServiceCounters.COUNTER_GROUP, ICacheServiceCounters.COUNTER_NAME_LOCAL, ICacheServiceCounters.COUNTER_FACET_RATE);
        manager.updateCounter(locHit, localCacheTracker.percentage());
        
        IRangeCounter distHit = manager.createRangeCounter(ICacheServiceCounters.COUNTER_GROUP, ICacheServiceCounters.COUNTER_NAME_DISTRIB, ICacheServiceCounters.COUNTER_FACET_RATE);
        manager.updateCounter(distHit, distributedCacheTracker.percentage());
        
        IRangeCounter locSize = manager.createRangeCounter(ICacheServiceCounters.COUNTER_GROUP, ICacheServiceCounters.COUNTER_NAME_LOCAL, ICacheServiceCounters.COUNTER_FACET_SIZE);
        // An absent provider reports size 0 instead of being skipped, so the size counter is
        // always updated.
        if (localOnlyCache != null) {
            manager.updateCounter(locSize, localOnlyCache.size());
        } else {
            manager.updateCounter(locSize, 0.0);
        }

        IRangeCounter distSize = manager.createRangeCounter(ICacheServiceCounters.COUNTER_GROUP, ICacheServiceCounters.COUNTER_NAME_DISTRIB, ICacheServiceCounters.COUNTER_FACET_SIZE);
        if (distributedCache != null) {
            manager.updateCounter(distSize, distributedCache.size());
        } else {
            manager.updateCounter(distSize, 0.0);
        }
    }
    
    /**
     * Throw exception for invalid keys.
     * 
     * @param cacheKey
     * @param itemKey
     * @throws CacheKeyException
     */
    private void validateKeys(String cacheKey, String itemKey) {
        // The limits come from ICacheService: cache keys may have up to 64 characters and item
        // keys up to 250 - 64 = 186, so a 187-character item key throws CacheKeyException.
        if (cacheKey.length() > MAX_CACHE_KEY_LEN) {
            throw CacheKeyException.CacheKeyTooLong(cacheKey);
        }
        // A null item key passes this check and is handed to the provider unchanged.
        if (itemKey != null && itemKey.length() > MAX_ITEM_KEY_LEN) {
            throw CacheKeyException.ItemKeyTooLong(itemKey);
        }
    }

    /**
     * Ensure supplied expiration date is non-null and not in the past.
     * 
     * @param expiration Date object from caller
     * @throws CacheExpirationException if the provided date is "bad"
     */
    public void validateExpiration(Date expiration) {
        if (expiration == null) {
            throw CacheExpirationException.ExpirationNull();
        }
        
        Date now = new Date(System.currentTimeMillis());
        // Date.before is strict, so an expiration equal to the current millisecond passes, while
        // one a millisecond earlier throws.
        if (expiration.before(now)) {
            throw CacheExpirationException.ExpirationBeforeNow(expiration);
        }
    }
    
    @Override
    public Object get(String cacheKey, String itemKey) throws TimeoutException {
        validateKeys(cacheKey, itemKey);
        
        ICacheProviderService cache = getCacheService(cacheKey);
        Object entry = null;
        
        if (cache != null) {
            entry = cache.get(cacheKey, itemKey);
            
            HitTrack tracker = null;
            
            // The tracker is chosen by identity: if both properties name the same class, the
            // shared instance is tracked as local.
            if (cache == localOnlyCache) {
                tracker = localCacheTracker;
            } else {
                tracker = distributedCacheTracker;
            }

            // A stored null value looks the same as an absent one, so it counts as a miss.
            if (entry != null) {
                tracker.hit();
            } else {
                tracker.miss();
            }
        } 
        
        // Counters are refreshed on every read, even when no provider resolved.
        updateCounters();
        return entry;
    }

    /**
     * Same routing and hit tracking as get, using the provider's byte-array lookup.
     */
    @Override
    public byte[] getBytes(String cacheKey, String itemKey) throws TimeoutException {
        validateKeys(cacheKey, itemKey);

        ICacheProviderService cache = getCacheService(cacheKey);
        byte[] entry = (byte[]) null;
        
        if (cache != null) {
            entry = cache.getBytes(cacheKey, itemKey);
            
            HitTrack tracker = null;
            
            if (cache == localOnlyCache) {
                tracker = localCacheTracker;
            } else {
                tracker = distributedCacheTracker;
            }
            
            if (entry != null) {
                tracker.hit();
            } else {
                tracker.miss();
            }
        }

        updateCounters();
        return entry;
    }

    @Override
    public Object remove(String cacheKey, String itemKey) throws TimeoutException {
        validateKeys(cacheKey, itemKey);
        
        ICacheProviderService cache = getCacheService(cacheKey);
        // When a provider resolves, its result is returned at once, so counters are refreshed only
        // on the path where no provider exists.
        if (cache != null) {
            return cache.remove(cacheKey, itemKey);
        } 
        
        updateCounters();
        return null;
    }

    @Override
    public byte[] removeBytes(String cacheKey, String itemKey) throws TimeoutException {
        validateKeys(cacheKey, itemKey);
        
        ICacheProviderService cache = getCacheService(cacheKey);
        if (cache != null) {
            // Same early return as remove, so a successful byte removal also leaves counters
            // unrefreshed.
            return cache.removeBytes(cacheKey, itemKey);
        } 
        
        updateCounters();
        return null;
    }

    @Override
    public void set(String cacheKey, String itemKey, Object item) throws TimeoutException {
        validateKeys(cacheKey, itemKey);
        
        ICacheProviderService cache = getCacheService(cacheKey);
        if (cache != null) {
            // Expiration is now plus the provider's default timeout: with a 600000 ms default, an
            // item set at time t expires at t + 10 minutes. No validateExpiration call is made
            // because the date is computed here.
            cache.set(cacheKey, itemKey, item, new Date(System.currentTimeMillis() + cache.getDefaultTimeoutMillis()));
        }
        updateCounters();
    }

    @Override
    public void setBytes(String cacheKey, String itemKey, byte[] item) throws TimeoutException {
        validateKeys(cacheKey, itemKey);
        
        ICacheProviderService cache = getCacheService(cacheKey);
        if (cache != null) {
            cache.setBytes(cacheKey, itemKey, item, new Date(System.currentTimeMillis() + cache.getDefaultTimeoutMillis()));
        }
        updateCounters();
    }

    @Override
    public void setWithExpiration(String cacheKey, String itemKey, Object item, Date expiration) throws TimeoutException {
        validateKeys(cacheKey, itemKey);
        // Validation runs before routing, so a null or past date throws CacheExpirationException
        // even when no provider is resolved.
        validateExpiration(expiration);
        
        ICacheProviderService cache = getCacheService(cacheKey);
        if (cache != null) {
            cache.set(cacheKey, itemKey, item, expiration);
        }
        updateCounters();
    }

    @Override
    public void setBytesWithExpiration(String cacheKey, String itemKey, byte[] item, Date expiration) throws TimeoutException {
        validateKeys(cacheKey, itemKey);
        validateExpiration(expiration);
        
        ICacheProviderService cache = getCacheService(cacheKey);
        if (cache != null) {
            cache.setBytes(cacheKey, itemKey, item, expiration);
        }
        updateCounters();
    }

    @Override
    public void update(String cacheKey, String itemKey, Object item) throws TimeoutException {
        validateKeys(cacheKey, itemKey);
        
        ICacheProviderService cache = getCacheService(cacheKey);
        if (cache != null) {
            // Sends a freshly computed expiry with the new value; whether an absent item is
            // ignored is left to the provider.
            cache.update(cacheKey, itemKey, item, new Date(System.currentTimeMillis() + cache.getDefaultTimeoutMillis()));
        }
        updateCounters();
    }

    @Override
    public void updateBytes(String cacheKey, String itemKey, byte[] item) throws TimeoutException {
        validateKeys(cacheKey, itemKey);
        
        ICacheProviderService cache = getCacheService(cacheKey);
        if (cache != null) {
            cache.updateBytes(cacheKey, itemKey, item, new Date(System.currentTimeMillis() + cache.getDefaultTimeoutMillis()));
        }
        updateCounters();
    }

    @Override
    public void updateWithExpiration(String cacheKey, String itemKey, Object item, Date expiration) throws TimeoutException {
        validateKeys(cacheKey, itemKey);
        // The same checks as setWithExpiration apply; the update is forwarded only after both key
        // and date pass.
        validateExpiration(expiration);
        
        ICacheProviderService cache = getCacheService(cacheKey);
        if (cache != null) {
            cache.update(cacheKey, itemKey, item, expiration);
        }
        updateCounters();
    }

    @Override
    public void updateBytesWithExpiration(String cacheKey, String itemKey, byte[] item, Date expiration) throws TimeoutException {
        validateKeys(cacheKey, itemKey);
        validateExpiration(expiration);
        
        ICacheProviderService cache = getCacheService(cacheKey);
        if (cache != null) {
            cache.updateBytes(cacheKey, itemKey, item, expiration);
        }
        updateCounters();
    }

    @Override
    public void setCacheAffinity(String cacheKey, CacheAffinity affinity) throws IllegalStateException, IllegalArgumentException {
        // Applies the same cache key length rule as validateKeys, since no item key is involved.
        // Setting the affinity again replaces the earlier value and affects the routing of later
        // calls only.
        if (cacheKey.length() > MAX_CACHE_KEY_LEN) {
            throw CacheKeyException.CacheKeyTooLong(cacheKey);
        }
        affinityMap.put(cacheKey, affinity);
    }

    @Override
    public CacheAffinity getCacheAffinity(String cacheKey) {
        // Validate the cache key length.
        if (cacheKey.length() > MAX_CACHE_KEY_LEN) {
            throw CacheKeyException.CacheKeyTooLong(cacheKey);
        }
        
        // Keys that were never set report UNSPECIFIED, although routing treats them as the
        // defaultAffinity LOCAL_ONLY.
        if (affinityMap.containsKey(cacheKey)) {
            return affinityMap.get(cacheKey);
        } 
        return CacheAffinity.UNSPECIFIED;
    }

    @Override
    public void purgeAllItems() {
        // The distributed provider is cleared before the local one; counters are not refreshed
        // here, so size counters keep old values until the next call that refreshes them.
        if (distributedCache != null) {
            distributedCache.purgeAllItems();
        }
        if (localOnlyCache != null) {
            localOnlyCache.purgeAllItems();
        }
    }

    @Override
    public void purgeExpiredItems() {
        if (distributedCache != null) {
            distributedCache.purgeExpiredItems();
        }
        if (localOnlyCache != null) {
            localOnlyCache.purgeExpiredItems();
        }
        // Refreshes counters after purging, so the size counters reflect the removed entries.
        updateCounters();
    }
    
}
