package com.ibm.team.enterprise.common.common;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * EnterpriseThreadCache implements a thread scoped cache of application
 * cached data.
 * 
 *   The data in this cache is not shared between threads.
 * 
 *  In order to optimize cache memory usage the sub caches are managed
 * in a just-in-time mode. For a consumer to use the cache they must issue 
 * the request to enable a sub cache identified by a unique descriptor.
 * Recommended descriptor is the full class name from which the request is 
 * originating.  
 * 
 *  A request to enable a sub cache will create a map to be used during
 * the current thread. A call to put onto a cached that has not been enabled
 * will release without exception.  
 * 
 * Thread Scoped properties 
 * 
 */
public class EnterpriseThreadCache {
	public static Log logger = LogFactory.getLog(EnterpriseThreadCache.class);

	// main cache for the current thread
	private static ThreadLocal<Map> threadLocalCache = new ThreadLocal<Map>() {
		// Each thread gets its own empty map on first access, and again after clear() removes it.
		protected Map initialValue() {
			return new HashMap();
		}
	};

	private static Map getCache(){		
		return  threadLocalCache.get();
	}
	
	/**
	 * Initialize the cache. 
	 */
	public static void init(){
		if (logger.isDebugEnabled()) logger.debug(Thread.currentThread().getId()+":init()"); 
		
		// Drops every sub-cache, so callers must call enableSubcache again after init before put
		// stores anything.
		getCache().clear();
	}
	
	/**
	 * clear cache when thread complete
	 */
	public static void clear(){
        Map cache = getCache();
        if (logger.isDebugEnabled()) logger.debug(Thread.currentThread().getId()+":clear() size="+cache.size());				 

		cache.clear();
		// Removing the entry lets a pooled thread's map be collected. The next access on that
		// thread starts with a fresh empty map.
		threadLocalCache.remove();
	}
	/**
	 * get an object from the cache
	 * @param cl identifies the class that is requesting the sub cache. Use full name of the class.
	 * @param key of the object in the cache 
	 * @return the object previously cached
	 */
	public static Object get(Class cl, String key){
		return get(cl.getName(),key);
	}
	
	/**
	 * return object from the cache by key name
	 * @param subcachekey to identify the sub cache for the caller 
	 * @param key of the object in the cache 
	 * @return cached object, null if not found
	 */
	public static Object get(String subcachekey, String key){
		Object result = null;
		try{
			// Null when the sub-cache was never enabled on this thread, so get then returns null
			// without error.
			Map subcache = (Map)getCache().get(subcachekey);
			if(subcache != null)
			{
				SoftReference currentObjectRef = (SoftReference)subcache.get(key);
				if(currentObjectRef != null){
					// The value is held softly and may be reclaimed under memory pressure, so null
					// here is a normal miss even right after a put. A stored null also reads back
					// as a miss.
					result = currentObjectRef.get();
				}
				if (logger.isDebugEnabled()) logger.debug(Thread.currentThread().getId()
						+":EnterpriseThreadCache.get("+subcachekey+","+key+")"); 
			}
		} catch (Exception e){
			// no-op and return null
			result = null;
		}
		return result;
	}
	
	/**
	 * return if cache is enabled for the requestor
	 * @param subcachekey  to identify the sub cache for the caller 
	 * @return whether cache has been enabled for the request
	 */
	public static boolean isSubcacheEnabled(String subcachekey){		
		try{
			Map subcache = (Map)getCache().get(subcachekey);
			if(subcache != null)
			{
				return true;
			}
		} catch (Exception e){
			// no-op and return false
		}
		return false;
	}
	
	/**
	 * put an object into the cache
	 * @param cl class identifying sub cache
	 * @param key
	 * @param value
	 */
	public static void put(Class cl, String key, Object value){
		put(cl.getName(),key,value);
	}
	
	/**
	 * If subcache has been enabled, then value is placed in the cache
	 * using the key to be retrieved later with GET. If cache has not
	 * been enabled, the put method returns without exception.
	 * 
	 * @param subcachekey subcache identifier
	 * @param key the cached object is named
	 * @param value that is stored
	 */
	public static void put(String subcachekey, String key, Object value){		
		try{
			Map subcache = (Map)getCache().get(subcachekey);
			if(subcache != null){
				// Values are stored as soft references. On a sub-cache that is not enabled, the
				// put is silently dropped.
				subcache.put(key,new SoftReference(value));
				if (logger.isDebugEnabled()) logger.debug(Thread.currentThread().getId()
						+":EnterpriseThreadCache.put("+subcachekey+","+key+")");  			
			}
		} catch(Exception e){
			// unable to put the value in the cache
		}
	}
	
	/**
	 * Enable the use of a thread local cached for the current thread.
	 * The cache is identified by class. The identifying key SHOULD be
	 * the full class name of the requesting class.
	 * @param cl is the class whose name is used as the cache key  
	 */
	public static void enableSubcache(Class cl){
		enableSubcache(cl.getName());		
	}
	
	/**
	 * Enable the use of a thread local cached for the current thread.
	 * The cache is identified by the key. Enabling an already enabled
	 * sub cache replaces it with an empty one.
	 * 
	 * Use put method to add objects to the cache. And use get method 
	 * to read objects from the cache.
	 *
	 * @param subcachekey for the cache location.
	 */
	public static void enableSubcache(String subcachekey){
		if (logger.isDebugEnabled()) logger.debug(Thread.currentThread().getId()+":EnterpriseThreadCache.enableSubcache("+subcachekey+")");
				
        Map cache = getCache();
        // Every call replaces any existing sub-cache, so enable once before a run of puts rather
        // than before each put.
        cache.put(subcachekey, new HashMap());
	}
}
