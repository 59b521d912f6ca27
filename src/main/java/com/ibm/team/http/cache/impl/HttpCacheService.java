package com.ibm.team.http.cache.impl;

import com.ibm.team.http.cache.HttpCacheEntry;
import com.ibm.team.http.cache.IHttpCacheService;

/**
 * Cache service that stores nothing: lookups always miss and writes are ignored.
 */
public class HttpCacheService implements IHttpCacheService {

    @Override
    public HttpCacheEntry get(String elementUrl) {
        // Always a miss, so callers must fetch every time.
        return null;
    }

    @Override
    public void set(HttpCacheEntry cacheEntry) {
    }

    @Override
    public HttpCacheEntry remove(String elementUrl) {
        // Nothing is stored, so nothing is returned.
        return null;
    }

}
