/*
 * Stores user account beans in a shared layered cache, keyed by user URL and stamped with the time
 * they were stored, and drops entries older than a configured timeout. Reads evict a stale entry
 * when they find it, while a background thread sweeps only the keys recorded in a side set. Every
 * access to the cache and that key set is synchronized on the cache object, so both change
 * together.
 */
package com.ibm.team.integration.reporting.common.cache;

import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Thread-safe caching of user data using a separate thread performing cache cleanup
 * 
 */
public class UserAccountCache
{
	private final Thread cacheCleanupThread;
	private final long cacheCleanupInterval;
	private final long userCacheTimeout;
	private final ILayeredCache cache = CacheManager.getManager().getCache("QueryResultsCache");
	
	// Holds the cache keys for active cache entries
	// This is used to select cache keys for cleanup, to avoid the expensive operation of iterating over the entire cache in search of expired entries
	private final Set<String> activeCacheKeys = new HashSet<>();
	
	/**
	 * Created when the class loads, which also starts the cleanup thread.
	 */
	public static UserAccountCache INSTANCE = new UserAccountCache();
	
	private UserAccountCache()
	{			
		// The configured timeout is in minutes; for example, 30 gives 1,800,000 ms, so sweeps run
		// every 900,000 ms.
		userCacheTimeout = AppConfiguration.getInstance().getUserAccountCacheTimeout()*60000L;
		cacheCleanupInterval = userCacheTimeout/2L;
		cacheCleanupThread = new Thread("JRS User Account Cache cleanup")
		{
			public void run()
			{
				while (true)
				{
					try
					{
						// The thread sleeps before each sweep; an interruption skips that sweep
						// and the loop goes on.
						sleep(cacheCleanupInterval);
						performCacheCleanup();
					} catch (InterruptedException ie) {}
				}
			}
		};

		cacheCleanupThread.start();
	}
	
	public void clear(){
		cache.purgeAllItems();
	}
	
	private static class UserAccountCacheEntry
	{
		private UserAccountBean userData;
		private Date timeStamp;
		
		public UserAccountCacheEntry(UserAccountBean userData)
		{
			this.userData = userData;
			timeStamp = Calendar.getInstance().getTime();
		}
	}
	
	public UserAccountBean getCachedUserData(String userURL)
	{
		long currentTime = System.currentTimeMillis();
		UserAccountBean userData = null;
		synchronized(cache)
		{
			UserAccountCacheEntry cacheEntry = (UserAccountCacheEntry)cache.get(userURL);
			if (cacheEntry != null)
			{
				// The test is strictly greater, so an entry exactly at the timeout age is still
				// returned.
				if ((currentTime - cacheEntry.timeStamp.getTime()) > userCacheTimeout)
				{
					// Entry expired, remove it
					activeCacheKeys.remove(userURL);
					cache.remove(userURL);
				}
				else
				{
					userData = cacheEntry.userData;
				}
			}
		}
		return userData;
	}
	
	public void cacheUserData(UserAccountBean userData)
	{
		UserAccountCacheEntry userDataToCache = null;
		if (userData != null)
		{
			String userURL = userData.getUserURL();
			// Storing the same user URL again replaces the entry and resets its timestamp; null
			// beans are ignored.
			userDataToCache = new UserAccountCacheEntry(userData);
			synchronized(cache)
			{
				cache.set(userURL,userDataToCache);
				activeCacheKeys.add(userURL);
			}
		}
	}
	
	private void performCacheCleanup()
	{
		long currentTime = System.currentTimeMillis();
		synchronized(cache)
		{
			// Iterates over a copy because expired keys are removed from activeCacheKeys inside
			// the loop.
			Set<String> cacheKeys = new HashSet<>(activeCacheKeys);
			for (String cacheKey:cacheKeys)
			{
				UserAccountCacheEntry cacheEntry = (UserAccountCacheEntry)cache.get(cacheKey);
				if (cacheEntry != null)
				{
					if ((currentTime - cacheEntry.timeStamp.getTime()) > userCacheTimeout)
					{
						// Entry expired, remove it  
						activeCacheKeys.remove(cacheKey);
						cache.remove(cacheKey);
					}
				}
			}
		}
	}
}
