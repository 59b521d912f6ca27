package com.ibm.team.jis.lqe.http;

import com.ibm.team.jis.lqe.http.client.LQEHttpClient;

import org.apache.commons.configuration.Configuration;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.cache.CacheConfig;
import org.apache.http.impl.client.cache.CachingHttpClient;

public class HttpClientUtil 
{
	/**
	 * Creates a non-caching HttpClient for indexing purposes.
	 * 
	 * @param config configuration
	 * @return non-caching HTTP client
	 */
	public static HttpClient createNonCachingHttpClient(Configuration config)
	{
	    HttpClient httpClient = new LQEHttpClient(config);
	    
	    return httpClient;
	}
	
	
	/**
	 * Creates a shared HttpClient which is used to derive
	 * private HTTP clients.
	 * 
	 * @param config
	 * @return shared HTTP client
	 */
	public static HttpClient createSharedHttpClient(Configuration config)
	{
		// The result is a separate instance from the indexer client, built from the same
		// configuration.
		return HttpClientUtil.createNonCachingHttpClient(config);		
	}
	
	
	/**
	 * Creates a private caching HttpClient. A private
	 * cache may store responses based on a user identity;
	 * whereas a shared cache always only ever stores anonymous
	 * responses.
	 * 
	 * @param baseHttpClient the shared http client to base this client on
	 * @return private HTTP client
	 */
	public static HttpClient createPrivateHttpClient(HttpClient baseHttpClient)
	{
		CacheConfig cacheConfig = new CacheConfig();
		// At most 1000 entries are kept, and responses larger than 8192 bytes are not cached.
		cacheConfig.setMaxCacheEntries(1000);
		cacheConfig.setMaxObjectSizeBytes(8192);
		// Marking the cache as not shared lets it store responses to requests that carry user
		// credentials.
		cacheConfig.setSharedCache(false);
		
		
		// Cache misses go through baseHttpClient, so this client uses the base client's connection
		// pool.
		CachingHttpClient httpClient = new CachingHttpClient(baseHttpClient, cacheConfig);
		
		return httpClient;
	}
}
