package com.ibm.team.jrs.service.cache;

import java.sql.Date;
import java.util.concurrent.TimeoutException;

/**
 * A simple caching service that provides a get/set storage interface.
 * 
 * The storage interface is broken into a pair of "cache" and "item" keys. This enables a general-purpose non-
 * enumerable storage solution without "polluting" the key-space of the underlying implementation.
 * 
 * Keys must be limited in length.
 * 
 */
public interface ICacheService {
    
    /**
     * Limits are counted with String.length(), so in characters, not encoded bytes. A cache key of
     * 64 characters is accepted and one of 65 is rejected with CacheKeyException.
     * CommonCacheService checks both limits before any provider is called.
     */
    public static final int MAX_CACHE_KEY_LEN = 64;
    /**
     * The two limits share a budget of 250. The item key limit is 250 - 64 = 186, so a maximal
     * cache key plus a maximal item key come to exactly 250 characters. Raising MAX_CACHE_KEY_LEN
     * shrinks the item key limit by the same amount.
     */
    public static final int MAX_ITEM_KEY_LEN = 250 - MAX_CACHE_KEY_LEN;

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
     * Add an item to the cache with a calculated expiration time.
     * 
     * If key tuple is already in use, it will be silently replaced with the new item.
     * 
     * @param cacheKey String key of the cache to place the item in.
     * @param itemKey String key of the item to add to the cache.
     * @param item Object to cache.
     * @throws TimeoutException 
     */
    public void set(String cacheKey, String itemKey, Object item) throws TimeoutException;
    
    /**
     * Add a byte array to the cache with a calculated expiration time.
     * 
     * If key tuple is already in use, it will be silently replaced with the new item.
     * 
     * @param cacheKey String key of the cache to place the byte array in.
     * @param itemKey String key of the item to add to the cache.
     * @param item byte array to cache.
     * @throws TimeoutException 
     */
    public void setBytes(String cacheKey, String itemKey, byte[] item) throws TimeoutException;
    
    /**
     * Add an item to the cache with a caller-supplied expiration time.
     * 
     * If key tuple is already in use, it will be silently replaced with the new item.
     * 
     * @param cacheKey String key of the cache to place the item in.
     * @param itemKey String key of the item to add to the cache.
     * @param item Object to cache.
     * @param expiration Time at which the item should be removed.
     * @throws TimeoutException 
     */
    public void setWithExpiration(String cacheKey, String itemKey, Object item, Date expiration) throws TimeoutException;
    
    /**
     * Add a byte array to the cache with a caller-supplied expiration time.
     * 
     * If key tuple is already in use, it will be silently replaced with the new item.
     * 
     * @param cacheKey String key of the cache to place the byte array in.
     * @param itemKey String key of the item to add to the cache.
     * @param item byte array to cache.
     * @param expiration Time at which the item should be removed.
     * @throws TimeoutException 
     */
    public void setBytesWithExpiration(String cacheKey, String itemKey, byte[] item, Date expiration) throws TimeoutException;
    
    /**
     * Update an item in the cache with a calculated expiration time.
     * 
     * Silently do nothing if the identified item is not already in the cache.
     * 
     * @param cacheKey String key of the cache identified item resides in.
     * @param itemKey String key of the item to update in the cache.
     * @param item Updated object to cache.
     * @throws TimeoutException 
     */
    public void update(String cacheKey, String itemKey, Object item) throws TimeoutException;
    
    /**
     * Update a byte array in the cache with a calculated expiration time.
     * 
     * Silently do nothing if the identified item is not already in the cache.
     * 
     * @param cacheKey String key of the cache identified byte array resides in.
     * @param itemKey String key of the byte array to update in the cache.
     * @param item Updated byte array.
     * @throws TimeoutException 
     */
    public void updateBytes(String cacheKey, String itemKey, byte[] item) throws TimeoutException;
    
    /**
     * Update an item in the cache with a caller-supplied expiration time.
     * 
     * Silently do nothing if the identified item is not already in the cache.
     * 
     * @param cacheKey String key of the cache identified item resides in.
     * @param itemKey String key of the item to update in the cache.
     * @param item Updated object to cache.
     * @param expiration Time at which the item should be removed.
     * @throws TimeoutException 
     */
    public void updateWithExpiration(String cacheKey, String itemKey, Object item, Date expiration) throws TimeoutException;
    
    /**
     * Update a byte array in the cache with a caller-supplied expiration time.
     * 
     * Silently do nothing if the identified item is not already in the cache.
     * 
     * @param cacheKey String key of the cache identified byte array resides in.
     * @param itemKey String key of the byte array to update in the cache.
     * @param item Updated byte array.
     * @param expiration Time at which the item should be removed.
     * @throws TimeoutException 
     */
    public void updateBytesWithExpiration(String cacheKey, String itemKey, byte[] item, Date expiration) throws TimeoutException;
    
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

    // detail affinity for cache storage
    public enum CacheAffinity {
        /**
         * LOCAL_ONLY is also the affinity CommonCacheService routes by when a cache key has no
         * affinity recorded.
         */
        LOCAL_ONLY,  ///< Only store in locally-available provider.
        /**
         * When no distributed provider is configured or found, CommonCacheService sends
         * REMOTE_ONLY caches to the local provider instead of failing.
         */
        REMOTE_ONLY, ///< Only store in a distributed (remote) provider.
        /**
         * CommonCacheService routes UNSPECIFIED to the local provider. getCacheAffinity reports
         * UNSPECIFIED for any cache key that was never given an affinity.
         */
        UNSPECIFIED  ///< Use the cache's default storage strategy for back end.
    }
    
    /**
     * Set an affinity for where given cache group should be stored.  Affinity should be set at service start time to
     * ensure items added to cache obey that as early as possible.
     * 
     * @param cacheKey String key of the cache to set the affinity for.
     * @param affinity The affinity to use for this cache.
     * @throws IllegalArgumentException If the cache key is too long.
     */
    public void setCacheAffinity(String cacheKey, CacheAffinity affinity) throws IllegalStateException, IllegalArgumentException;

    /**
     * Determine the configured affinity for named cache.
     * 
     * @param cacheKey String key of the cache to get the affinity for.
     * @return affinity set for current given cache name.
     * @throws IllegalArgumentException If the cache key is too long.
     */
    public CacheAffinity getCacheAffinity(String cacheKey);

    /**
     * Purges expired items (if applicable) from cache provider.
     */
    public void purgeExpiredItems();
    
    /**
     * Purges all items from cache provider.
     */
    public void purgeAllItems();
}
