package com.ibm.es.nuvo.cache;

/** Receives notifications of the changes made to an ObjectCache instance.<p>
 *  A series of methods are invoked when changes are made to an ObjectCache instance.
 *  These correspond to the methods used to make those changes (ie, "put", "replace",
 *  "destroy") and to the eviction of objects when the cache is full.
 *  <br>   
 */
public interface IObjectCacheChangeTracker<K, V> {
	/** Handles creation of a named object in an ObjectCache
	 * @param key
	 * @param value
	 */
	public void put (K key, V value);
	/** Handles replacement of a named object in an ObjectCache
	 * @param key
	 * @param value
	 */
	public void replace (K key, V value);
	/** Handles declaration that the replace method has been invoked on a given named
	 * object and was not performed because the object does not exist in the ObjectCache
	 * and insertion was not requested
	 * @param key
	 * @param value
	 */
	public void replaceRequestNotPerformed (K key, V value);
	/** Handles declaration that the named object has been destroyed in the ObjectCache
	 * @param key
	 */
	public void destroy (K key);
	/** Handles the evicton of the named object from ObjctCache
	 *  
	 * @param key
	 */
	public void evict (K key);
}
