/*
 * Holds process-wide HTTP clients in static fields, each created lazily through the factory passed
 * to init, which must run before any getter. One shared client backs the admin client and every
 * per-user client, which wrap it in a private cache; the indexer client is a separate non-caching
 * instance. A configuration listener pushes timeout, pool and user-cache-size changes into the
 * live clients. Each client has its own lock, and code that holds two locks takes the user-cache
 * or admin lock first and the shared lock second.
 */
package com.ibm.team.jis.lqe.http;

import com.ibm.team.jis.lqe.config.IConfigPropertyListener;
import com.ibm.team.jis.lqe.config.IConfigPropertyListenerRegistrar;
import com.ibm.team.jis.lqe.util.CacheUtil;
import com.ibm.team.jis.lqe.util.LRUMap;

import java.security.Principal;

import org.apache.commons.configuration.Configuration;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;

public class HttpClientManager {


    /**
     * LRUMap for storing the user HttpClient instance associated with a user name
     */
    private static LRUMap<String, HttpClient> userHttpClientCache = null;

    /**
     * A lock object for updates to userHttpClientCache and modification of its cache size
     */
    private static final Object userHttpClientCacheLock = new Object();

    /**
     * Each stays null until its getter first runs, which creates it under the matching lock below
     * and keeps it from then on.
     */
    private static HttpClient sharedHttpClient;
    private static HttpClient adminHttpClient;
    private static HttpClient indexerHttpClient;

    private static Object sharedHttpClientLock = new Object();
    private static Object adminHttpClientLock = new Object();
    private static Object indexerHttpClientLock = new Object();

    /**
     * Set by init; before init, any getter that must create a client throws NullPointerException.
     */
    private static IHttpClientFactory _httpClientFactory;


  /**
   * Values must be Numbers. Timeouts arrive in seconds and are multiplied by 1000 for the
   * millisecond parameters, so 30 becomes 30000. Calling the getters here creates any client not
   * yet made.
   */
  private static IConfigPropertyListener _listener = new IConfigPropertyListener() {
        public void configPropertyChanged(String key, Object value) {
            synchronized(userHttpClientCacheLock) {
                // A new size replaces the whole map and drops every cached user client, so later
                // calls build new private caches.
                if ("lqe.maxUserCache".equals(key)) {
                    if (userHttpClientCache != null) {
                        userHttpClientCache.clear();
                    }
                    userHttpClientCache = new LRUMap<String, HttpClient>(((Number)value).intValue());

                } else if ("lqe.http.socketTimeoutSeconds".equals (key)) {

                    HttpConnectionParams.setSoTimeout(HttpClientManager.getSharedHttpClient().getParams(), ((Number)value).intValue()*1000);

                } else if ("lqe.http.maxTotalConnections".equals(key)) {
                    ((ThreadSafeClientConnManager) HttpClientManager.getSharedHttpClient().getConnectionManager()).setMaxTotal(((Number)value).intValue());
                    
                } else if ("lqe.http.maxConnectionsPerRoute".equals(key)) {
                    ((ThreadSafeClientConnManager) HttpClientManager.getSharedHttpClient().getConnectionManager()).setDefaultMaxPerRoute(((Number)value).intValue());
                } 
            }
            // The pool-limit casts need the client's connection manager to be a
            // ThreadSafeClientConnManager and throw ClassCastException otherwise. Admin and user
            // clients wrap the shared client and are not updated directly.
            synchronized (sharedHttpClientLock) {
                if ("lqe.http.connectionTimeoutSeconds".equals(key)) {

                    HttpConnectionParams.setConnectionTimeout(HttpClientManager.getSharedHttpClient().getParams(), ((Number)value).intValue()*1000);

                } else if ("lqe.http.socketTimeoutSeconds".equals (key)) {

                    HttpConnectionParams.setSoTimeout(HttpClientManager.getSharedHttpClient().getParams(), ((Number)value).intValue()*1000);

                } else if ("lqe.http.maxTotalConnections".equals(key)) {
                    ((ThreadSafeClientConnManager) HttpClientManager.getSharedHttpClient().getConnectionManager()).setMaxTotal(((Number)value).intValue());
                    
                } else if ("lqe.http.maxConnectionsPerRoute".equals(key)) {
                    ((ThreadSafeClientConnManager) HttpClientManager.getSharedHttpClient().getConnectionManager()).setDefaultMaxPerRoute(((Number)value).intValue());
                }
            }
            // The indexer client is a separate instance, so the same settings are applied to it as
            // well.
            synchronized (indexerHttpClientLock) {
                if ("lqe.http.connectionTimeoutSeconds".equals(key)) {

                    HttpConnectionParams.setConnectionTimeout(HttpClientManager.getIndexerHttpClient().getParams(), ((Number)value).intValue()*1000);

                } else if ("lqe.http.socketTimeoutSeconds".equals (key)) {

                    HttpConnectionParams.setSoTimeout(HttpClientManager.getIndexerHttpClient().getParams(), ((Number)value).intValue()*1000);

                } else if ("lqe.http.maxTotalConnections".equals(key)) {
                    ((ThreadSafeClientConnManager) HttpClientManager.getIndexerHttpClient().getConnectionManager()).setMaxTotal(((Number)value).intValue());
                    
                } else if ("lqe.http.maxConnectionsPerRoute".equals(key)) {
                    ((ThreadSafeClientConnManager) HttpClientManager.getIndexerHttpClient().getConnectionManager()).setDefaultMaxPerRoute(((Number)value).intValue());
                }
            }
        }
    };

    /**
     * The factory is stored before the null check, so it stays set even when config is null and
     * the exception follows. If config cannot register listeners, later property changes never
     * reach these clients.
     */
    public static void init(Configuration config, IHttpClientFactory httpClientFactory) {
        _httpClientFactory = httpClientFactory;
        if (config == null) {
            throw new IllegalArgumentException("config must not be null");
        }
        int maxUserCache = CacheUtil.getMaxUserCache(config);
        synchronized(userHttpClientCacheLock) {
            userHttpClientCache = new LRUMap<String, HttpClient>(maxUserCache);
        }
        if (config instanceof IConfigPropertyListenerRegistrar) {
            ((IConfigPropertyListenerRegistrar)config).registerPropertyListener(_listener);
        }
    }


    /**
     * Returns the HttpClient instance associated with the given userPrincipal.
     * If no such instance exists yet, one will be created, added to the cache and returned.
     *
     * While the association stays in the cache, calls passing in the same userPrincipal
     * name return the same object reference.
     *
     * @param userPrincipal the user principal for the request.  The name of the principal identifies the user
     *        being used in the request.  Must not be <code>null</code>.
     * @return the corresponding HttpClient object.  Never <code>null</code>.
     */
    public static HttpClient getUserHttpClient(Principal userPrincipal) {
        if (userPrincipal == null) {
            throw new IllegalArgumentException("userPrincipal must not be null");
        }
        HttpClient userHttpClient = null;
        synchronized(userHttpClientCacheLock) {
            // Keyed by principal name, so different Principal objects with the same name share one
            // client. Lookup and creation run under one lock, so concurrent first calls for a name
            // create a single client. After the map drops an entry, the next call builds a new
            // client with an empty cache.
            userHttpClient = userHttpClientCache.get(userPrincipal.getName());
            if (userHttpClient == null) {
            	userHttpClient = _httpClientFactory.createPrivateHttpClient(getSharedHttpClient());
                userHttpClientCache.put(userPrincipal.getName(), userHttpClient);
            }
        }
        return userHttpClient;
    }


    /**
     * Clears the cache of user Principal/HttpClient associations
     */
    public static void clearUserHttpClientCache() {
        synchronized(userHttpClientCacheLock) {
            // The removed clients are not shut down; the next lookup for each user wraps the same
            // shared client again.
            userHttpClientCache.clear();
        }
    }

    /**
     * Protected, so code outside the package and subclasses reaches the raw shared client only
     * through the cached wrappers from the public getters.
     */
    protected static HttpClient getSharedHttpClient() {
        synchronized (sharedHttpClientLock) {
            if (sharedHttpClient == null) {
            	sharedHttpClient = _httpClientFactory.createSharedHttpClient();
            }
        }
        return sharedHttpClient;
    }
    
    public static HttpClient getAdminHttpClient() {
        synchronized (adminHttpClientLock) {
            if (adminHttpClient == null) {
            	// Built on the shared client, so the first admin call may also create the shared
            	// client, taking the shared lock while holding the admin lock.
            	adminHttpClient = _httpClientFactory.createPrivateHttpClient(getSharedHttpClient());
            }
        }
        return adminHttpClient;
    }
    
    public static HttpClient getIndexerHttpClient() {
        synchronized (indexerHttpClientLock) {
            if (indexerHttpClient == null) {
            	indexerHttpClient = _httpClientFactory.createNonCachingHttpClient();
            }
        }
        return indexerHttpClient;
    }

    public static void shutdownConnectionManagers() {
        // Only the shared lock is taken. The fields stay set, so a later getter returns the same
        // client instead of making a new one, and the admin and user clients are not shut down
        // here.
        synchronized (sharedHttpClientLock) {
            if (sharedHttpClient != null) {
                ClientConnectionManager cm = sharedHttpClient.getConnectionManager();
                if (cm != null) {
                    cm.shutdown();
                }
            }
            if (indexerHttpClient != null) {
                ClientConnectionManager cm = indexerHttpClient
                        .getConnectionManager();
                if (cm != null) {
                    cm.shutdown();
                }
            }
        }
    }
}
