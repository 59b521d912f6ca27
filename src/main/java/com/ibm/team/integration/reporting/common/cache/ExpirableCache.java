/*
 * Wraps values in entries stamped with an expiry date and keeps them in a layered cache from
 * CacheManager, named by the runtime class plus the key class. Expired entries are removed lazily
 * when read, and a daemon thread started by the constructor sweeps them every five minutes using
 * the keys recorded on write. Reads, writes and the sweep all lock the cache object, which also
 * guards activeCacheKeys.
 */
package com.ibm.team.integration.reporting.common.cache;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 *  Generic expirable cache base class
 *
 */
public class ExpirableCache<T extends ICacheKey> {
	
    protected final Thread cacheCleanupThread;
    protected final long cacheCleanupInterval;
    protected final ILayeredCache cache;
    /**
     * Keys written through cacheData; the sweep visits only these.
     */
    protected final Set<String> activeCacheKeys;

	public ExpirableCache(String cleanUpThreadName,Class<T> keyClass) {
	    String name = this.getClass().getName(); 
		this.cache = CacheManager.getManager().getCache(new StringBuilder(name).append(keyClass.getName()).toString());
		activeCacheKeys = new HashSet<String>();
		
        // Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
        cacheCleanupInterval = 5L*60*1000;
        cacheCleanupThread = new Thread(cleanUpThreadName) {
            public void run()
            {
                while(true)
                {
                    try
                    {
                        sleep(cacheCleanupInterval);
                        performCacheCleanup();
                    }
                    catch(InterruptedException interruptedexception) { }
                }
            } 
        };
        // Daemon so the sweeper does not keep the JVM alive.
        cacheCleanupThread.setDaemon(true);
        cacheCleanupThread.start();
	} 
	
	public void clear()
	{
		this.cache.purgeAllItems();
	}

    protected class ExpirableCacheEntry {

        private T data;


        private Date expiry;

        public ExpirableCacheEntry(T data, Date expiry)
        {
            this.data = data;
            this.expiry = expiry;
        }

        private boolean hasExpired()
        {
            // Strictly after, so an entry expiring at exactly the current time still counts as
            // live.
            return Calendar.getInstance().getTime().after(this.expiry);
        }
    }

    /**
     * Returns null for a missing or expired key, removing an expired entry at once.
     */
    public T getCachedData(String key) {
        T data = null;

        synchronized(cache)
        {
        	ExpirableCacheEntry cacheEntry = (ExpirableCacheEntry)cache.get(key);
            if(cacheEntry != null)
            { 
                if(cacheEntry.hasExpired())
                {
                    activeCacheKeys.remove(key);
                    cache.remove(key);
                } else
                {
                    data = cacheEntry.data;
                }
            }
        }
        return data;
    }
    
    /**
     * expiry is a duration from now in milliseconds, e.g. 60000 keeps the entry for one minute.
     */
    public void cacheData(T data, long expiry) {
    	cacheData(data, new Date(System.currentTimeMillis() + expiry)); 
    }

    public void cacheData(T data, Date expiry)
    {
        ExpirableCacheEntry dataToCache = null;
        // A null value stores nothing.
        if(data != null)
        {
            // A later value with the same key replaces the earlier entry.
            String userURL = data.getCacheKey();
            dataToCache = new ExpirableCacheEntry(data, expiry);
            synchronized(cache)
            {
                cache.set(userURL, dataToCache);
                activeCacheKeys.add(userURL);
            }
        }
    }

    private void performCacheCleanup()
    {
        synchronized(cache)
        {
        	// make a copy to avoid concurrent modifications
        	Set<String> cacheKeys = new HashSet<String>(activeCacheKeys);
        	for (String cacheKey : cacheKeys) {
                ExpirableCacheEntry cacheEntry = (ExpirableCacheEntry)cache.get(cacheKey);
                if(null != cacheEntry && cacheEntry.hasExpired())
                {
                    activeCacheKeys.remove(cacheKey);
                    cache.remove(cacheKey);
                }
        	}
        }
    }
}
