package com.ibm.team.jis.lqe.acp;

import com.ibm.team.jis.lqe.util.LRUMap;

import java.security.Principal;

/**
 * <p> Util only class that maintains a cache of all returned acp caches in the application.
 */
public class AcpCacheManager {

	/**
	 * The user to AcpCache map.  If this becomes too large, its elements will need to be forced out of memory.
	 */
	private static LRUMap<String, AcpCache> userAcpCacheCache = new LRUMap<String, AcpCache>(250);
	
	/**
	 * The key for locking userAcpCacheCache when we intend to modify its contents.
	 */
	private static final Object userAcpCacheCacheLock = new Object();
	
	/**
	 * Sets the size for the {@link #userAcpCacheCache}.  This will dump all cached elements currently held in memory.
	 */
	public static void setMaxUserCacheSize(int maxUserCache) {
		synchronized (userAcpCacheCacheLock) {
			if(userAcpCacheCache != null) {
				userAcpCacheCache.clear();
			}
			userAcpCacheCache = new LRUMap<String, AcpCache>(maxUserCache);
		}
	}
	
	/**
	 * Get the user's AcpCache.  If a cache does not yet exist for this user, one is created.
	 */
	public static AcpCache getUserAcpCache(long acpCacheTTL, long acpCacheErrorTTL, Principal userPrincipal) {
		if (userPrincipal == null) {
			throw new IllegalArgumentException("userPrincipal must not be null");
		}
		AcpCache userAcpCache = null;
		// hold the lock while looking up and populating the cache
		synchronized (userAcpCacheCacheLock) {
			userAcpCache = userAcpCacheCache.get(userPrincipal.getName());
			if (userAcpCache == null) {
				userAcpCache = new AcpCache(acpCacheTTL, acpCacheErrorTTL, userPrincipal.getName());
				userAcpCacheCache.put(userPrincipal.getName(), userAcpCache);
			}
		}
		return userAcpCache;
	}

	/**
	 * Clears the userAcpCacheCache.
	 */
	public static void clearUserAcpCacheCache() {
		synchronized (userAcpCacheCacheLock) {
			userAcpCacheCache.clear();
		}
	}
	
}
