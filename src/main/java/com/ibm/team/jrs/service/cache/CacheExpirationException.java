package com.ibm.team.jrs.service.cache;

import java.sql.Date;

/**
 * Exception for cache expiration items
 */
public class CacheExpirationException extends IllegalArgumentException {

    private static final long serialVersionUID = 1L;
    
    /* Message for invalid/null expiration */
    private static final String EXPIRE_NULL = "Expiration value may not be null";
    /* Message for an expiration in the past */
    private static final String EXPIRE_BEFORE_NOW = "Expiration value is in the past (%s)";
    
    /* Expiration is too far into the future */
    private static final String EXPIRE_TOO_LONG = "Expiration value is too far into the future (%s)";

    /**
     * Constructor
     * 
     * @param message   The exception's detail message
     */
    public CacheExpirationException(String message) {
        super(message);
    }
    
    /**
     * Constructs a CacheExpirationException for null expiration
     * @return Newly created CacheExpirationException instance
     */
    public static CacheExpirationException ExpirationNull() {
        return new CacheExpirationException(EXPIRE_NULL);
    }

    /**
     * Constructs a CacheExpirationException for a past time
     * @param expiration The past expiration time provided
     * @return Newly created CacheExpirationException instance
     */
    public static CacheExpirationException ExpirationBeforeNow(Date expiration) {
        // The expiration must be non-null, since toString() is called on it; a null value goes
        // through ExpirationNull instead. java.sql.Date prints only yyyy-mm-dd, so an expiration a
        // few minutes in the past still shows as today's date.
        return new CacheExpirationException(String.format(EXPIRE_BEFORE_NOW, expiration.toString()));
    }
    
    /**
     * Constructs a CacheExpirationException when provided expiration is too far in the future
     * @param expiration The too-far-into-the-future expiration time provided
     * @return Newly created CacheExpirationException instance
     */
    public static CacheExpirationException ExpirationTooLong(Date expiration) {
        // Same non-null requirement and date-only formatting as ExpirationBeforeNow.
        return new CacheExpirationException(String.format(EXPIRE_TOO_LONG, expiration.toString()));
    }
}
