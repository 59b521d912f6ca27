/*
 * Counts hits, misses, additions, auto-updates and invalidations for one cached entry, named by
 * its key. Each event method adds one to its own counter, which starts from zero, and the matching
 * getter returns the running total. The category reported is "Transactional Cache".
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.server.monitoring.resources.IActiveCache;

public class ActiveCache extends ActiveResource implements IActiveCache {
   
    private static final long serialVersionUID = 1L;
   
    private long cacheInvalidated=0;
    private long cacheMiss=0;
    private long cacheHit=0;
    private long cacheAdded=0;
    private long cacheAutoUpdated=0;

    private static final String DEFAULT_CATEGORY = "Transactional Cache";
   
    ActiveCache(String methodName, String key, Object object) {
        super(key);     
    }


    public String getType() {
       
        return "Cache";
    }

    public void cacheHit() {
        cacheHit++;
       
       
    }
    public long getCacheHit() {
        return cacheHit;
    }
    public void cacheMiss() {
        cacheMiss++;

    }
    public long getCacheMiss() {
        return cacheMiss;
    }
    public void cacheAdded() {
        cacheAdded++;

    }
    public long getCacheAdded() {
        return cacheAdded;
    }
    public void cacheAutoUpdated() {
        cacheAutoUpdated++;

    }
    public long getAutoUpdated() {
        return cacheAutoUpdated;
    }
    public void cacheInvalidated() {
        cacheInvalidated++;
    }
    public long getCacheInvalidated() {
        return cacheInvalidated;
    }
    @Override
    protected String getDefaultCategory() {
        return DEFAULT_CATEGORY;
    }
}
