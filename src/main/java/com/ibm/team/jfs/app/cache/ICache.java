package com.ibm.team.jfs.app.cache;

import com.ibm.team.jrs.service.cache.ICacheService;

/**
 * The application framework's cache: named caches of items (see {@link ICacheService}, whose
 * members and {@link ICacheService.CacheAffinity} it shares), under the name the framework's
 * callers use.
 */
public interface ICache extends ICacheService {

	/**
	 * Name of the service, under which the cache is registered and tracked.
	 */
	public static final String SERVICE_NAME = ICache.class.getName();
}
