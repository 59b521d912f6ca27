package com.ibm.team.http.cache;

/**
 * Front-end service for HTTP caches.
 */
public interface IHttpCacheService {

	/**
	 * Name of the service.
	 */
	public static final String SERVICE_NAME = IHttpCacheService.class.getName();
	
	/**
	 * Get a cached entry.
	 * 
	 * @param url
	 *            key of the cache entry
	 * @return the cached entry
	 */
	public HttpCacheEntry get(String url);

	/**
	 * Update an entry.
	 * 
	 * @param cacheEntry
	 *            the updated entry
	 */
	public void set(HttpCacheEntry cacheEntry);

	/**
	 * Remove an entry from the cache.
	 * 
	 * @param url
	 *            key of the cache entry
	 * @return the deleted entry
	 */
	public HttpCacheEntry remove(String url);
}
