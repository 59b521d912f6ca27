package com.ibm.team.jis.lqe.http.client;

import org.apache.commons.configuration.Configuration;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.cache.CacheConfig;
import org.apache.http.impl.client.cache.CachingHttpClient;

public class LQEHttpClientFactory {

    /**
     * Creates a non-caching HttpClient.
     */
    public static HttpClient createNonCachingHttpClient(Configuration config) {
        HttpClient httpClient = new LQEHttpClient(config);

        return httpClient;
    }

    /**
     * This builds a new non-caching client on every call, so nothing is shared between callers by
     * this method.
     */
    public static HttpClient createSharedHttpClient(Configuration config) {
        return createNonCachingHttpClient(config);
    }

    /**
     * Creates a caching HttpClient backed by the specified HttpClient such that
     * the caching layer is not shared.
     * 
     * @param baseHttpClient
     *            The backing Apache HttpClient implementation.
     */
    public static HttpClient createPrivateHttpClient(HttpClient baseHttpClient) {

        // Specify cache properties.
        CacheConfig cacheConfig = new CacheConfig();
        // This allows at most 1000 entries of up to 8192 bytes each, so cached bodies stay near 8
        // MB. Larger responses pass through uncached.
        cacheConfig.setMaxCacheEntries(1000);
        cacheConfig.setMaxObjectSizeBytes(8192);
        // A private cache may also store responses marked Cache-Control: private, so this caching
        // layer must not be shared across users.
        cacheConfig.setSharedCache(false);

        final HttpClient httpClient = new CachingHttpClient(baseHttpClient, cacheConfig);

        return httpClient;
    }

}
