package com.ibm.team.jis.lqe.acp;

import com.ibm.team.jis.lqe.config.IConfigPropertyListener;
import com.ibm.team.jis.lqe.config.IConfigPropertyListenerRegistrar;
import com.ibm.team.jis.lqe.util.CacheUtil;
import com.ibm.team.jis.lqe.util.LRUMap;

import java.security.Principal;

import org.apache.commons.configuration.Configuration;

/**
 * AcpCacheManager
 * 
 * Cache of per-user ACP caches
 * 
 */
public class AcpCacheManager {

    // map of usernames to the user-specific ACP cache
    private static LRUMap<String, AcpCache> userAcpCacheCache = null;
    private static final Object userAcpCacheCacheLock = new Object();
    private static Configuration _config;

    /**
     * A change to lqe.maxUserCache replaces the map with a new empty one of the new size, dropping
     * every user's cache. The value must be a Number or the cast throws; other keys are ignored.
     */
    private static IConfigPropertyListener _listener = new IConfigPropertyListener() {
        public void configPropertyChanged(String key, Object value) {
            synchronized (userAcpCacheCacheLock) {
                if ("lqe.maxUserCache".equals(key)) {
                    if (userAcpCacheCache != null) {
                        userAcpCacheCache.clear();
                    }

                    userAcpCacheCache = new LRUMap<String, AcpCache>(((Number) value).intValue());
                }
            }
        }
    };

    /**
     * Must run before getUserAcpCache or clearUserAcpCacheCache, which use the map without a null
     * check. Size changes are followed only when the config can register listeners.
     */
    public static void init(Configuration config) {
        if (config == null) {
            throw new IllegalArgumentException("config must not be null");
        }

        _config = config;
        int maxUserCache = CacheUtil.getMaxUserCache(_config);
        synchronized (userAcpCacheCacheLock) {
            userAcpCacheCache = new LRUMap<String, AcpCache>(maxUserCache);
        }

        if (config instanceof IConfigPropertyListenerRegistrar) {
            ((IConfigPropertyListenerRegistrar) config).registerPropertyListener(_listener);
        }
    }

    /**
     * Get the ACP cache for the specified user.  Creates a new empty cache if
     * one is not available.
     * 
     * Note: Members should not access the cache when synchronized on 
     * <code>userAcpCacheCacheLock</code>.
     * @param config configuration used for a newly created cache
     * @param userPrincipal Principal of the user whose ACP cache is to be returned
     * @return ACP cache.
     */
    public static AcpCache getUserAcpCache(Configuration config, Principal userPrincipal) {
        // The user name is the key, so principals with the same name share one cache. config
        // applies only when a cache is created here; an existing cache keeps its own.
        if (userPrincipal == null) {
            throw new IllegalArgumentException("userPrincipal must not be null");
        }

        AcpCache userAcpCache = null;
        synchronized (userAcpCacheCacheLock) {
            userAcpCache = userAcpCacheCache.get(userPrincipal.getName());
            if (userAcpCache == null) {
                userAcpCache = new AcpCache(config, userPrincipal.getName());
                userAcpCacheCache.put(userPrincipal.getName(), userAcpCache);
            }
        }
        // Returned outside the lock; AcpCache synchronizes its own put and get.
        return userAcpCache;
    }

    public static void clearUserAcpCacheCache() {
        synchronized (userAcpCacheCacheLock) {
            userAcpCacheCache.clear();
        }
    }
}
