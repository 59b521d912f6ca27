/*
 * Builds Apache HttpClient instances from one shared Configuration: plain clients backed by
 * LQEHttpClient, and private caching wrappers around a caller-supplied base client.
 */
package com.ibm.team.jis.lqe.http;

import com.ibm.team.jis.lqe.http.client.LQEHttpClient;

import org.apache.commons.configuration.Configuration;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.cache.CacheConfig;
import org.apache.http.impl.client.cache.CachingHttpClient;

public class HttpClientFactory implements IHttpClientFactory {

    private Configuration config;

    public HttpClientFactory(Configuration config) {
        this.config = config;
    }

    public HttpClient createNonCachingHttpClient() {
        HttpClient httpClient = new LQEHttpClient(config);
        return httpClient;
    }
    /**
     * Returns a new non-caching client on each call, just as createNonCachingHttpClient does.
     */
    public HttpClient createSharedHttpClient() {
        return createNonCachingHttpClient();
    }

    public HttpClient createPrivateHttpClient (HttpClient baseHttpClient) {
        CacheConfig cacheConfig = new CacheConfig();
        // Holds at most 1000 entries and skips caching any response body over 8192 bytes.
        cacheConfig.setMaxCacheEntries(1000);
        cacheConfig.setMaxObjectSize(8192L);
        // A non-shared cache acts as a private HTTP cache, so responses marked private may be
        // stored.
        cacheConfig.setSharedCache(false);

        HttpClient httpClient = new CachingHttpClient(baseHttpClient, cacheConfig);
        return httpClient;

    }

}
