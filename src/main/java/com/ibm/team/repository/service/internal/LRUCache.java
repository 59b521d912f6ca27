package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.internal.util.SerializeableSerializer;

import java.util.LinkedList;

/**
 * Least recently used cache. This cache may be shared between service instances in process via an {@link IDistributedOperationService.IDistributedMap},
 * so objects added to the cache must be Serializable.
 */
public class LRUCache<K> {
    
    /**
     * Used whenever a negative size is passed in.
     */
    private static final int DEFAULT_CACHE_SIZE = 50;
    
    private final IDistributedOperationService.IDistributedMap<K, CachedQueryResult> cache;
    private final int lruCapacity;
    private final LinkedList<K> lru;
    
    /**
     * Initializes the cache used by this service.
     * 
     * @param cacheSize the maximum number of query results to cache.  Values < 0 will cause this method to use the default cache size of 50; a value of zero disables the cache.
     * @param service the {@link IDistributedOperationService} to use when creating the cache
     * @param baseName the unqualified name of the cache
     * @param keySerializer serializer to use when creating the cache
     */
    public LRUCache(int cacheSize, IDistributedOperationService service, String baseName, IDistributedMap.Serializer<K, String> keySerializer) throws TeamRepositoryException
    {
        // Zero leaves cache and lru null. Every public method checks isCacheDisabled before
        // touching them.
        if (cacheSize < 0)
        {
            cacheSize = DEFAULT_CACHE_SIZE;
        }
        if (cacheSize == 0)
        {
            cache = null;
            lru = null;
            lruCapacity = 0;
        }
        else
        {
		    // The value serializer gets the loader of this class, which can see CachedQueryResult.
		    ClassLoader classLoader = getClass().getClassLoader();
		    cache = service.getMap(baseName, keySerializer,
			    new SerializeableSerializer<CachedQueryResult>(classLoader));
    		
		    lruCapacity = cacheSize;
		    lru = new LinkedList<K>();
        }
    }
    
    /**
     * Check if an entry exists in the cache.
     *
     * @param  cacheKey     The key which identifies this query result in the cache.
     * @return isCached True if the cache contains the entry for the specified key.
     */
    public boolean isResultCached(K cacheKey) throws TeamRepositoryException
    {
        if (isCacheDisabled())
            return false;
        
        // This reads the shared map only and does not change the LRU order.
        CachedQueryResult result = cache.get(cacheKey);
        if (result == null)
            return false;
        return true;
    }
 
    /**
     * Get query results from the cache.
     * 
     * If found, the entry is marked as most recently used in the LRU.
     * 
     * @param cacheKey The key which identifies this query result in the cache.
     * @return The query result. If not found, then null is returned.
     */
    public CachedQueryResult getResultsFromCache(K cacheKey) throws TeamRepositoryException
    {
        if (isCacheDisabled())
            return null;

        CachedQueryResult result;
        // A key missing from this instance's LRU counts as a miss, even if the shared map holds
        // it. The map is read only after the key is found here.
        boolean updated = touchEntry(cacheKey);
        if (updated)
        {
            result = cache.get(cacheKey);
            return result;
        } 

        return null;
    }
    
    /**
     * Move the entry to the most recently used end of the LRU, if it exists.
     * 
     * @param key The key for the entry to check and update.
     * @return True if the entry was updated. False if the entry does not
     *          exist.
     */
    private boolean touchEntry(K key)
    {
        // lru is null only when the cache is disabled, and callers check that first.
        if (lru == null) {
            return true;
        }
        
        synchronized (lru)
        {
            if (!lru.remove(key))
                return false;
            lru.add(key);
            return true;
        }
    }

    /**
     * Add a cache entry to the LRU.  If this pushes the LRU over its capacity,
     * the least recently used entry will be removed from the LRU and returned
     * from this function.
     * 
     * @param newKey The new entry key to add to the LRU.
     * @return oldKey The old key to removed from the LRU or null if no entry was
     *          removed.
     */
    private K addLRUEntry(K newKey)
    {
        if (lru == null) {
            return null;
        }
        
        K removedEntry = null;
        synchronized (lru)
        {
            // The head is the least recently used key. For example, with capacity 50 and 50 keys,
            // adding a 51st key drops and returns the first one.
            if (lru.size() >= lruCapacity)
            {
                removedEntry = lru.remove(0);
            }
            lru.add(newKey);
        }
        return removedEntry;
    }
    
    /**
     * Add query results to the cache. If the results already exist, they are
     * overwritten.
     * 
     * If there is not enough room in the cache, then the least recently used
     * entry is removed.
     * 
     * @param cacheKey
     * @param data
     * @return The old results removed from the cache or null if no results
     *          removed.
     */
    public  CachedQueryResult cacheResult(K cacheKey, CachedQueryResult data) throws TeamRepositoryException
    {
        CachedQueryResult removedEntry=null;

        if (isCacheDisabled())
            return removedEntry;

        // An existing key keeps its LRU slot and is only moved to the most recent end. Nothing is
        // evicted in that case.
        CachedQueryResult result = cache.get(cacheKey);
        if (result != null)
        {
            // Update if exists
        	cache.replace(cacheKey, result, data);
            touchEntry(cacheKey);
            return removedEntry;
        }
        
        // Add the entry as not null
        cache.putIfAbsent(cacheKey, data);
        
        // Add the key to the LRU
        K removedkey = addLRUEntry(cacheKey);
        
        // If removed oldest LRU entry, then remove corresponding cache entry
        if (removedkey != null) 
        {
            // The evicted key is removed from the shared map as well, so the map never holds more
            // keys than the LRU tracks from this instance.
            removedEntry = cache.remove(removedkey);
        }
    
        return removedEntry;
    }
  
    /**
     * Determine if caching is enabled or disabled. Caching is disabled if the
     * cache capacity is zero.
     * 
     * @return If caching disabled.
     */
    public boolean isCacheDisabled()
    {
        // Cache is disabled if the capacity is zero.
        if (lruCapacity == 0)
            return true;
        return false;
    }
}
