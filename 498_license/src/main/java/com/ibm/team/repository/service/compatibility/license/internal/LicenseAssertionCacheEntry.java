package com.ibm.team.repository.service.compatibility.license.internal;

import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.internal.cache.AbstractCacheEntry;
import com.ibm.team.repository.common.internal.cache.ICacheEntry;

import java.util.Date;

/**
 * Stores the result of a recent license assertion.  
 * Used by the {@link LicenseAssertionCache} to cache
 * results from licenses assertions.
 * <p>
 * This is a private api and is not intended to be used by clients.
 * </p>
 */
public class LicenseAssertionCacheEntry extends AbstractCacheEntry  {
 
    /**
     * Immutable outcome. A null exception means success, so a failed Result must be built with a
     * non-null exception.
     */
    public static final class Result {
        /**
         * Will be null if the assertion succeeded.  Otherwise,
         * it was the exception resulting from the failed assertion.
         */
        public final LicenseNotGrantedException exception;

        /**
         * Constructs a succesful result
         */
        public Result() {
            this(null);
        }

        /**
         * Constructs a failed result.
         * @param exception
         */
        public Result(LicenseNotGrantedException exception) {
            this.exception = exception;
        } 
    }
    
    // The cached assertion result.
    final Result assertionResult;

    /**
     * Constructs a new entry that can be stored in a {@link LicenseAssertionCache}
     * @param result the result to be cached
     * @param expiration the expiration time
     */
    public LicenseAssertionCacheEntry(Result result, Date expiration) {
        super(expiration);
        this.assertionResult = result;
    }

    
    @Override
    public ICacheEntry newEntry() {
        // The copy shares the same Result instance and expiration.
        return new LicenseAssertionCacheEntry(assertionResult, getExpiration());
    }

}
