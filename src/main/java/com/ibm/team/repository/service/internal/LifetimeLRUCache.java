package com.ibm.team.repository.service.internal;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Class containing methods to manage the query results cache.
 * If caching is enabled, the cache retains the N most recently used
 * entries, where N is set by {@link #resetCache(String)}. Entries in the
 * cache expire after the lifespan passed to
 * {@link #isResultCachedAndValid(String, long)}.
 */

public class LifetimeLRUCache {
    private Hashtable cache = null;  /* Key is String queryID; value is a consolidated result, not marshalled. */
    private Hashtable birthTimes = null;  /* Key is String queryID; value is Long birth time. */
    private Vector lru = null;  /* Top is least recently used. */
    private Object lock = new Object();  /* Protects above data */

    /**
     * Reset the cache, destroying all the contents in the current cache.
     * @param cacheSizeString a string from which an integer number can be parsed
     */
    public void resetCache(String cacheSizeString) {
        synchronized(lock) {
            try {
                // Any unparsable string, including null, disables the cache by using size 0.
                int cacheSize = Integer.parseInt(cacheSizeString);
                initializeCache(cacheSize);
            }
            catch (NumberFormatException e) {
                initializeCache(0);
            }
        }
    }
    
    /**
     * Check if queryID exists in the cache. If it exists, then determine if valid
     * given the specified lifespan.
     * 
     * @param  cacheKey    The key which identifies this query result in the cache.
     * @return isCached True if the cache contains an entry for queryID, 
     *             false otherwise.
     * 
     * Note: lifespan is in milliseconds
     * 
     * If the lifespan expired, the entry is removed and false is returned.
     */
    public boolean isResultCachedAndValid(String cacheKey, long lifespan) 
    {
        if (isCacheDisabled())
            return false;
        
        synchronized (lock) {
            
            Object result = cache.get(cacheKey);
            if (result == null) {
                return false;
            }
            
            // Every key in cache has a birth time, because both are written together under the
            // lock.
            long birthTime = ((Long)birthTimes.get(cacheKey)).longValue();
            // Valid only while now is strictly before birth + lifespan. For example, born at 1000
            // with lifespan 500, the entry is still valid at 1499 and expired at 1500.
            if (birthTime + lifespan > System.currentTimeMillis()) {
                return true;
            } else {
                //  Delete timed out entry
                cache.remove(cacheKey);
                birthTimes.remove(cacheKey);
                // An expired key is dropped from all three structures so they stay in step.
                lru.remove(cacheKey);
                return false;
            }
        }
    }  /* end isResultCachedAndValid */
    
    
    /**
     * Get query results from cache. 
     * 
     * If not found return null, otherwise return a reference to an object from the cache.
     * 
     * Updates LRU table to reflect the most recent access to this entry.
     * 
     * @param cacheKey The key which identifies this query result in the cache.
     * @return The query result. If not found, then null is returned.  An array of 
     *          * objects in the query result at the time the query was originally run.
     *        The contents of the result are only valid if the current time does not 
     *        exceed the (cache birth time + lifespan).
     *        Results are in the format of an array of objects.
     *        Returns null if not found.
     */
    public Object[] getResultsFromCache(String cacheKey) 
    {
        if (isCacheDisabled())
            return null;
        
        synchronized (lock) {
            
            Object cachedResults = cache.get(cacheKey);
            if (cachedResults == null) {
                return null;
            }
            
            // Update LRU
            lru.remove(cacheKey);
            // Moves the key to the tail. The head is the next to be evicted.
            lru.add(lru.size(), cacheKey);
            
            return (Object[])cachedResults;
        }
    }  /* end getResultsFromCache */
    
    
    /**
     * Cache the results for this search key.  
     * 
     * If caching is done, check if it is a new entry.  If so:
     *     -- if cache is full and a new entry is being cached, then delete the LRU entry from the cache
     *     -- put the new query results in the end of the cache
     *     -- update LRU and set the birth time of the new entry
     * 
     * If not new entry, then just replace query results and birth time.
     * 
     * @param cacheKey The key which identifies this query result in the cache.
     * @param searchResult The query result.  
     *          * objects in the query result at the time the query was originally run.
     *        Results are in the format of an array of objects.
     */
    public void cacheResult(String cacheKey, Object[] searchResult) 
    {
        if (isCacheDisabled())
            return;

        synchronized (lock) {
            
            // One timestamp serves both the replace branch and the insert branch.
            Long now = Long.valueOf(System.currentTimeMillis());
            
            Object cachedResults = cache.get(cacheKey);
            // Replacing restarts the entry's lifetime but leaves its LRU position unchanged.
            if (cachedResults != null) {
                //  Update results
                cache.put(cacheKey, searchResult);
                //  Update birth time of cache entry
                birthTimes.put(cacheKey, now);   
                return;
            }
            
            // remove an old one from the cache and from the LRU, if needed
            if (cache.size() == lru.capacity()) {
                //  Purge the least recently used cache entry
                String toBeRemoved = (String)lru.get(0);
                // Eviction triggers when the entry count reaches the Vector's initial capacity,
                // which is the configured size. For example, with size 3, inserting a 4th key
                // first drops lru[0].
                lru.remove(toBeRemoved);
                cache.remove(toBeRemoved);
                birthTimes.remove(toBeRemoved);
            }
            
            //  Add this query to the LRU and to the cache
            lru.add(lru.size(), cacheKey);
            // All three structures must gain the key together, or isResultCachedAndValid fails to
            // find a birth time.
            cache.put(cacheKey, searchResult);
            
            // birth time for this new cache entry
            birthTimes.put(cacheKey, now);   
            
        }
    }  /* end cacheResult */
    
    /**
     * Allocate a new cache or replace the currently allocated one with a new
     * cache of a different size. In the process, the existing contents of 
     * the cache are effectively flushed since the containing Hashtable instances 
     * are replaced (allocated afresh).
     */
    private void initializeCache(int newCacheSize) {
        // Nulling all three switches the cache off. A new instance is also off until resetCache is
        // called with a nonzero size.
        if (newCacheSize == 0) {
            cache = null;
            birthTimes = null;
            lru = null;
        }
        else {
            // Sized so that N entries stay under Hashtable's 0.75 load factor without rehashing.
            // For example, 50 gives 67, and 67 × 0.75 = 50.25.
            int hashtableCacheSize = ((newCacheSize * 4) / 3) + 1; // just to get best efficiency
            cache = new Hashtable(hashtableCacheSize);
            birthTimes = new Hashtable(hashtableCacheSize);
            lru = new Vector(newCacheSize); // least recently used list
        }
    }
    
    /**
     * Determine if caching is enabled or disabled. Caching is disabled
     * if no cache is set (null).
     */
    private boolean isCacheDisabled() {
        // Cache is disabled if any one of the caches are null.
        if ((cache == null) || 
            (lru == null) ||
            (birthTimes == null)) {
            return true;
        }
        return false;
    }



}
