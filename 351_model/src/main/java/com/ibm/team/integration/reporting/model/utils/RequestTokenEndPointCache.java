/*
 * Caches the endpoint bean tied to an OAuth request token in a named layered cache from
 * CacheManager, keyed by the token's secret and value joined with a colon, with each entry
 * expiring two hours after it is cached. One shared instance is created when the class loads, and
 * its constructor starts a thread that asks the cache to purge expired items every ten minutes.
 * Lookup, store and removal all derive the same key, so a token must carry the same secret and
 * value on every call to match.
 */
package com.ibm.team.integration.reporting.model.utils;

import com.ibm.team.integration.reporting.common.cache.CacheManager;
import com.ibm.team.integration.reporting.common.cache.ILayeredCache;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.jfs.app.oauth.OAuthRequestToken;

import java.sql.Date;
import java.text.DateFormat;

import org.apache.log4j.Logger;

public class RequestTokenEndPointCache {

	private final ILayeredCache cache;

	private static Logger logger = Logger.getLogger(RequestTokenEndPointCache.class.getName());

	private static final int CACHE_CLEANUP_THREAD_INTERVAL = 10 * 60 * 1000; // 10 minutes

	private static final int CACHE_EXPIRATION_TIME_IN_MILLI = 2 * 60 * 60 * 1000; // 2 Hours

	/**
	 * Creating this instance starts the cleanup thread, so loading the class is enough to start
	 * it.
	 */
	public static RequestTokenEndPointCache INSTANCE = new RequestTokenEndPointCache();

	private RequestTokenEndPointCache() {
		cache = CacheManager.getManager().getCache("RequestTokenEndPointCache");
		Thread cacheCleanupThread = new Thread("RequestTokenEndPointCache Cleanup") {

			public void run() {
				while (true) {
					try {
						// An interrupt only cuts the current sleep short; the loop carries on
						// forever.
						sleep(CACHE_CLEANUP_THREAD_INTERVAL);
						performCacheCleanup();
					} catch (InterruptedException e) {}
				}
			}

		};
		cacheCleanupThread.start();
	}

	public EndpointBean getCachedToken(OAuthRequestToken token) {
		logger.trace("Looking for endpoint of request token " + token.token);
		return (EndpointBean)cache.get(createCacheKey(token));
	}

	public void cacheToken(OAuthRequestToken token, EndpointBean bean) {
		final Date expirationDate = getExpirationDate();
		if (logger.isTraceEnabled()) {
     		logger.trace("Caching endpoint for token " + token.token + " with an expiration time of " + DateFormat.getDateTimeInstance().format(expirationDate));
		}
		cache.setWithExpiration(createCacheKey(token), bean, expirationDate);
	}

    /**
     * Returns true only when the cache's remove returned a non-null entry for the key.
     */
    public boolean removeToken(OAuthRequestToken token) {
        logger.trace("Removing cached endpoint for request token "+token.token);
        if (cache.remove(createCacheKey(token)) != null) {
            return true;
        }
        return false;
    }
    
    private void performCacheCleanup() {
		logger.trace("Removing expired items from RequestTokenEndPointCache.");
		cache.purgeExpiredItems();
		logger.trace("Removd expired items from RequestTokenEndPointCache.");
	}

	private static Date getExpirationDate() {
		// The two-hour span is 7,200,000 ms and is cast to long before being added to the current
		// time.
		final Date expirationDate = new Date(System.currentTimeMillis() + (long) CACHE_EXPIRATION_TIME_IN_MILLI);
		return expirationDate;
	}
	
	private static String createCacheKey(OAuthRequestToken token) {
		// A token with secret abc and value xyz gives the key abc:xyz.
		return token.secret+":"+token.token;
	}

}
