package com.ibm.team.jis.lqe.http;

import com.ibm.team.jis.lqe.util.LRUMap;

import java.security.Principal;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;

/**
 * Factory manager to to vend correctly configured HttpClient instances
 * 
 */
@SuppressWarnings("deprecation")
public class HttpClientManager {

    /**
     * Per-user HttpClient cache, guarded by userHttpClientCacheLock
     */
    private static @SuppressWarnings("unchecked")
    LRUMap<String, HttpClient> userHttpClientCache = new LRUMap(250);
	/**
	 * Timeouts are in seconds and are multiplied by 1000 when applied, e.g. 60 becomes 60000 ms.
	 */
	private static int connectionTimeout = 60;
	private static int socketTimeout = 60;
	private static int maxTotalConnections = 250;
	private static int maxConnectionsPerRoute = 50;
	
    /**
     * Guards both the cache field and its contents; setMaxUserCache swaps the whole map, so every
     * access must hold this lock.
     */
    private static final Object userHttpClientCacheLock = new Object();
    
    /**
     * Each client is created lazily, under its own lock, on first use.
     */
    private static HttpClient sharedHttpClient; // the pool that backs the per-user and admin http clients
    private static HttpClient adminHttpClient;
    private static HttpClient indexerHttpClient;
    private static Object sharedHttpClientLock = new Object();
    private static Object adminHttpClientLock = new Object();
    private static Object indexerHttpClientLock = new Object();
    
    /**
     * Changing the factory affects only clients created afterwards; already built clients are
     * kept.
     */
    private static IHttpClientFactory _httpClientFactory = new HttpClientFactory();
    /**
     * Set the maximum number of users to store HTTP clients in the per-USER HttpClient LRU cache.
     * @param maxUserCache
     */
    public static void setMaxUserCache(int maxUserCache)
    {
        synchronized(userHttpClientCacheLock)
        {
            // Replacing the map drops every cached per-user client; they are rebuilt on their next
            // request.
            userHttpClientCache = new LRUMap<String, HttpClient>(maxUserCache);
        }
    }
  
    /**
     * Sets the timeout in seconds to wait for a connection to be made
     */
    public static void setConnectionTimeout(int connectionTimeout) 
    {
        // Only the shared and indexer clients are updated in place; the per-user and admin clients
        // are created from the shared one.
        HttpClientManager.connectionTimeout = connectionTimeout;
        
        // sync and then apply changes
        synchronized(sharedHttpClientLock)
        {
            if(sharedHttpClient != null)
            {
                // Seconds to milliseconds.
                HttpConnectionParams.setConnectionTimeout(sharedHttpClient.getParams(), HttpClientManager.connectionTimeout*1000);
            }
        }
        
        // sync and then apply changes
        synchronized(indexerHttpClientLock)
        {
            if(indexerHttpClient != null)
            {
                HttpConnectionParams.setConnectionTimeout(indexerHttpClient.getParams(), HttpClientManager.connectionTimeout*1000);  
            }
        }
    }    
    
    /**
     * Sets the max time in seconds that a socket can remain idle before being automatically closed.
     */
    public static void setSocketTimeout(int socketTimeout) 
    {
        HttpClientManager.socketTimeout = socketTimeout;
        
        // sync and then apply changes
        synchronized(sharedHttpClientLock)
        {
            if(sharedHttpClient != null)
            {
                HttpConnectionParams.setSoTimeout(sharedHttpClient.getParams(), HttpClientManager.socketTimeout*1000);
            }
        }
        
        // sync and then apply changes
        synchronized(indexerHttpClientLock)
        {
            if(indexerHttpClient != null)
            {
                HttpConnectionParams.setSoTimeout(indexerHttpClient.getParams(), HttpClientManager.socketTimeout*1000);  
            }
        }
     }
    
    /**
     * Sets the maximum number of connections created for the entire connection manager 
     */
    public static void setMaxTotalConnections(int maxTotalConnections) 
    {
        HttpClientManager.maxTotalConnections = maxTotalConnections;
        
        // sync and then apply changes
        synchronized(sharedHttpClientLock)
        {
            // The cast assumes the factory built a PoolingClientConnectionManager; any other
            // manager throws ClassCastException here.
            if(sharedHttpClient != null)
            {
                ((PoolingClientConnectionManager)sharedHttpClient.getConnectionManager()).setMaxTotal(HttpClientManager.maxTotalConnections);
            }
        }
        
        // sync and then apply changes
        synchronized(indexerHttpClientLock)
        {
            if(indexerHttpClient != null)
            {
                ((PoolingClientConnectionManager)indexerHttpClient.getConnectionManager()).setMaxTotal(HttpClientManager.maxTotalConnections);  
            }
        }
    }
    
    /**
     * Sets the maximum number of connections created for any single host
     */
    public static void setMaxConnectionsPerRoute(int maxConnectionsPerRoute) 
    {
        HttpClientManager.maxConnectionsPerRoute = maxConnectionsPerRoute;
      
        // sync and then apply changes
        synchronized(sharedHttpClientLock)
        {
            if(sharedHttpClient != null)
            {
                ((PoolingClientConnectionManager)sharedHttpClient.getConnectionManager()).setDefaultMaxPerRoute(HttpClientManager.maxConnectionsPerRoute);
            }
        }
        
        // sync and then apply changes
        synchronized(indexerHttpClientLock)
        {
            if(indexerHttpClient != null)
            {
                ((PoolingClientConnectionManager)indexerHttpClient.getConnectionManager()).setDefaultMaxPerRoute(HttpClientManager.maxConnectionsPerRoute);  
            }
        }
    }
 
    /**
     * Set a custom HTTP client factory
     * @param httpClientFactory
     */
    public static void setHttpClientFactory(IHttpClientFactory httpClientFactory) 
    {
        _httpClientFactory = httpClientFactory;   
    }
    
    /**
     * Returns an HttpClient for the specified userPrincipal
     * @param userPrincipal
     * @return HttpClient
     */
    public static HttpClient getUserHttpClient(Principal userPrincipal)
    {
        // Null principals are rejected.
        if (userPrincipal == null) { throw new IllegalArgumentException("userPrincipal must not be null"); }
        
        HttpClient userHttpClient = null;
        
        synchronized(userHttpClientCacheLock)
        {
            // The cache is keyed by principal name, so principals with the same name share one
            // client.
            userHttpClient = userHttpClientCache.get(userPrincipal.getName());
        
            if(userHttpClient == null)
            {
                // Creating inside the cache lock means concurrent first calls for one user build
                // only one client. The lock order is cache lock, then shared lock; taking them in
                // reverse could deadlock.
                userHttpClient = _httpClientFactory.createPrivateHttpClient(getSharedHttpClient());
                userHttpClientCache.put(userPrincipal.getName(), userHttpClient);
            }
        }  
        return userHttpClient;
    }
    
    /**
     * Clear the current cache of per-user http clients. This triggers
     * a rebuild of the cache if modifications were made that require local
     * connection manager changes such as changing the maximum number of
     * connections.
     */
    public static void clearUserHttpClientCache()
    {
        synchronized(userHttpClientCacheLock)
        {
            userHttpClientCache.clear();
        }
    }
    
    /**
     * Returns a shared HttpClient instance that backs the per-user and admin http clients
     * @return HttpClient 
     */
    protected static HttpClient getSharedHttpClient()
    {
        synchronized(sharedHttpClientLock)
        {
            if(sharedHttpClient == null)
            {
                // Created once and reused until the process ends; this method never replaces it.
                sharedHttpClient = _httpClientFactory.createSharedHttpClient();
            }
        }
        return sharedHttpClient;
    }
    
    /**
     * Get the HttpClient used for administrative requests
     * @return HttpClient
     */
    public static HttpClient getAdminHttpClient()
    {
        synchronized(adminHttpClientLock)
        {
            if (adminHttpClient == null)
            {
                // The lock order is admin lock, then shared lock.
                adminHttpClient = _httpClientFactory.createPrivateHttpClient(getSharedHttpClient());
            }            
        }
        return adminHttpClient;
    }

    /**
     * Get an HttpClient configured for indexing operations 
     * @return HttpClient
     */
    public static HttpClient getIndexerHttpClient()
    {
        synchronized(indexerHttpClientLock)
        {
            if (indexerHttpClient == null)
            {
                // The indexer client is built without the shared client and has its own connection
                // manager, which is why each setter updates it separately.
                indexerHttpClient = _httpClientFactory.createNonCachingHttpClient();
            }            
        }
        return indexerHttpClient;
    }
    
    /**
     * Release all connections held by this HttpClientManager
     */
    public static void shutdownConnectionManagers(){
    	synchronized(sharedHttpClientLock)    
    	{
            if (sharedHttpClient != null) {
	    		ClientConnectionManager cm = sharedHttpClient.getConnectionManager();
	    		if (cm != null) {
	    			// Shutting down the shared pool affects every client created from it.
	    			cm.shutdown();
	    		}
            }
            if (indexerHttpClient != null) {
                ClientConnectionManager cm = indexerHttpClient.getConnectionManager();
                if (cm != null) {
                    cm.shutdown();
                }
            }
    	}
    }
}
