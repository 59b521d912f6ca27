package com.ibm.team.jrs.service.cache;

/**
 * Exception for creating invalid cache keys and/or item keys.
 */
public class CacheKeyException extends IllegalArgumentException {

    private static final long serialVersionUID = 1L;

    /* Message for invalid/null item key */
    private static final String ITEM_KEY_NULL = "Item key may not be null";

    /* Message for invalid cache key */
    private static final String CACHE_KEY_TOO_LONG = "Cache key %s too long (greater than %d)";
    
    /* Message for invalid item key */
    private static final String ITEM_KEY_TOO_LONG = "Item key %s too long (greater than %d)";
    
    /**
     * Constructor
     * 
     * @param message   The exception's detail message
     */
    public CacheKeyException(String message) {
        super(message);
    }
    
    /**
     * Null item key constructor.
     * 
     * @return Newly created CacheKeyException instance
     */
    public static CacheKeyException ItemKeyNull() {
        return new CacheKeyException(ITEM_KEY_NULL);
    }

    /**
     * Long cache key constructor
     * 
     * @param key   The too long key provided.
     * @return Newly created CacheKeyException instance
     */
    public static CacheKeyException CacheKeyTooLong(String key) {
        // The message carries the full key and the limit, so a 70-character cache key reports
        // "(greater than 64)".
        return new CacheKeyException(String.format(CACHE_KEY_TOO_LONG, key, ICacheService.MAX_CACHE_KEY_LEN));
    }

    /**
     * Long item key constructor
     * 
     * @param key   The too long key provided.
     * @return Newly created CacheKeyException instance
     */
    public static CacheKeyException ItemKeyTooLong(String key) {
        // The limit shown is MAX_ITEM_KEY_LEN, 250 - 64 = 186, so a 200-character item key reports
        // "(greater than 186)".
        return new CacheKeyException(String.format(ITEM_KEY_TOO_LONG, key, ICacheService.MAX_ITEM_KEY_LEN));
    }
}
