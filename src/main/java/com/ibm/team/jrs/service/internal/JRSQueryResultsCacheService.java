package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.service.ICacheableQueryResults;
import com.ibm.team.jrs.service.IJRSQueryResultsCache;
import com.ibm.team.jrs.service.cache.ICacheService;
import com.ibm.team.repository.common.QueryExpiredException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;

import java.sql.Date;
import java.util.concurrent.TimeoutException;

/**
 * The <code>IJRSQueryResultsCache</code> implementation.
 * Uses an expiring cache with a configurable timeout.
 */
public class JRSQueryResultsCacheService extends AbstractService implements IJRSQueryResultsCache {

    // query results expire after 2 minutes by default
    private long timeoutInMillisecs = 120000;
    
    /**
     * Every put, get and remove uses this one cache name.
     */
    private String CACHE_KEY = JRSQueryResultsCacheService.class.getSimpleName();

    
    /*-------------------------------------------
     * Activation
     *-------------------------------------------*/
    /**
     * Activate the service and initialize
     * the cache.
     */
    @Override
    public void activate() {
        // "cache.timeout" is in milliseconds; when absent, the 120000 default is kept.
        Long timeout = getLongConfigProperty("cache.timeout");
        if (timeout != null) {
            timeoutInMillisecs = timeout.longValue();
        }
        
        ICacheService cacheService = (ICacheService) getService(ICacheService.class);
        cacheService.setCacheAffinity(CACHE_KEY, ICacheService.CacheAffinity.LOCAL_ONLY);
    }
    
    
    /*-------------------------------------------
     * IJRSQueryResultsCache Implementation
     *-------------------------------------------*/
    public String put(ICacheableQueryResults<?> results) {
        // A fresh UUID for each put, so tokens for different results never collide.
        String token = UUID.generate().getUuidValue();
        ICacheService cacheService = (ICacheService) getService(ICacheService.class);
        try {
          // Expiry is an absolute time. With the default timeout, a put at time t expires at t +
          // 120000 ms.
          cacheService.setWithExpiration(CACHE_KEY, token, results, new Date(System.currentTimeMillis()+timeoutInMillisecs));
        }
        catch (TimeoutException e) {
          // Cache timeouts should be caught and fixed, but continuing processing may
          // be acceptable
        }
        // The token is returned even if the store timed out; a later get for it then throws
        // QueryExpiredException.
        return token;                
    }

    public ICacheableQueryResults<?> get(String token) throws QueryExpiredException {
        ICacheableQueryResults<?> results = null;
        ICacheService cacheService = (ICacheService) getService(ICacheService.class);
        try {
          results = (ICacheableQueryResults<?>) cacheService.get(CACHE_KEY, token);
        }
        catch (TimeoutException e) {
          // Cache timeouts should be caught and fixed, but continuing processing may
          // be acceptable
        }
        
        // A missing entry, an expired entry and a cache timeout all surface as
        // QueryExpiredException.
        if (results == null) {
            throw new QueryExpiredException(token);
        }
        else {
            return results;
        }
    }


    public void remove(String token) {
        ICacheableQueryResults<?> results = null;
        ICacheService cacheService = (ICacheService) getService(ICacheService.class);
        try {
          results = (ICacheableQueryResults<?>) cacheService.remove(CACHE_KEY, token);
        }
        catch (TimeoutException e) {
          // Cache timeouts should be caught and fixed, but continuing processing may
          // be acceptable
        }
        
        // Results removed from the cache are closed here. An unknown or expired token is a no-op.
        if (results != null) {
            results.close();
        }
    }

    public void purge() {
    }

}
