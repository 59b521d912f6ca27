package com.ibm.team.jrs.service.cache;

import java.sql.Date;
import java.util.concurrent.TimeoutException;

/**
 *  Interface implemented by classes that will be loaded by the CacheService
 *  and function as backends for it.
 */
public interface ICacheProviderService {

    /**
     * Constant used to indicate a general-purpose, default cache.
     */
    public static final String CACHE_KEY_ANY = null;

    /**
     * Get an item from the cache.
     * 
     * @param cacheKey String key of the cache to search in.
     * @param itemKey String key of the item to return.
     * @return Object referred to by given key tuple, or null if none exists.
     */
    public Object get(String cacheKey, String itemKey) throws TimeoutException;

    /**
     * Get a byte array from the cache.
     * 
     * @param cacheKey String key of the cache to search in.
     * @param itemKey String key of the item to return.
     * @return byte array referred to by given key tuple, or null if none exists.
     */
    public byte[] getBytes(String cacheKey, String itemKey) throws TimeoutException;
    
    /**
     * Add an item to the cache.
     * 
     * If key tuple is already in use, it will be silently replaced with the new item.
     * 
     * @param cacheKey String key of the cache to place the item in.
     * @param itemKey String key of the item to add to the cache.
     * @param item Object to cache.
     * @param expiration Time at which the item should be removed.
     * @throws TimeoutException 
     */
    public void set(String cacheKey, String itemKey, Object item, Date expiration) throws TimeoutException;

    /**
     * Add a byte array to the cache.
     * 
     * If key tuple is already in use, it will be silently replaced with the new item.
     * 
     * @param cacheKey String key of the cache to place the byte array in.
     * @param itemKey String key of the item to add to the cache.
     * @param item byte array to cache.
     * @param expiration Time at which the item should be removed.
     * @throws TimeoutException 
     */
    public void setBytes(String cacheKey, String itemKey, byte[] item, Date expiration) throws TimeoutException;
    
    /**
     * Update an item in the cache.
     * 
     * Silently do nothing if the identified item is not already in the cache.
     * 
     * @param cacheKey String key of the cache identified item resides in.
     * @param itemKey String key of the item to update in the cache.
     * @param item Updated object to cache.
     * @param expiration Time at which the item should be removed.
     * @throws TimeoutException 
     */
    public void update(String cacheKey, String itemKey, Object item, Date expiration) throws TimeoutException;

    /**
     * Update a byte array in the cache.
     * 
     * Silently do nothing if the identified item is not already in the cache.
     * 
     * @param cacheKey String key of the cache identified byte array resides in.
     * @param itemKey String key of the byte array to update in the cache.
     * @param item Updated byte array.
     * @param expiration Time at which the item should be removed.
     * @throws TimeoutException 
     */
    public void updateBytes(String cacheKey, String itemKey, byte[] item, Date expiration) throws TimeoutException;
    
    /**
     * Remove an item in the cache.
     * 
     * @param cacheKey String key of the cache identified item resides in.
     * @param itemKey String key of the item to remove from the cache.
     * @return properly deserialized object that was removed, null if not found.
     * @throws TimeoutException 
     */
    public Object remove(String cacheKey, String itemKey) throws TimeoutException;

    /**
     * Remove a byte array in the cache.
     * 
     * @param cacheKey String key of the cache identified byte array resides in.
     * @param itemKey String key of the byte array to remove from the cache.
     * @return byte array that was removed, null if not found.
     * @throws TimeoutException 
     */
    public byte[] removeBytes(String cacheKey, String itemKey) throws TimeoutException;
    
    /**
     * Purges expired items (if applicable) from cache provider.
     */
    public void purgeExpiredItems();
    
    /**
     * Purges all items from cache provider.
     */
    public void purgeAllItems();
    
    /**
     * Determine the default timeout for cache items.
     * 
     * @return a time in milliseconds after which timeout occurs on cached items.
     */
    public long getDefaultTimeoutMillis();

    /**
     * Determine size of managed cache.
     * 
     * @return size of managed cache in items.
     */
    public int size();
}
