package com.ibm.team.repository.service.compatibility.license.internal;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.internal.cache.Cache;
import com.ibm.team.repository.common.internal.cache.ExpiringValueCache;
import com.ibm.team.repository.service.compatibility.license.internal.LicenseAssertionCacheEntry.Result;

import java.util.Date;

import org.apache.commons.logging.Log;

/**
 * The License Assertion Cache maps contributors to the results of license assertions.
 * <p>
 * There are two types of license assertion results.  Success or failure.  When an assertion failure result is
 * cached, the exception is also cached, so the caller can just rethrow the exception.
 * License assertion results expire.  
 * </p>
 * <p>
 * The {@link LicenseAssertionCacheEntry} stores the cached/assertion results.
 * </p>
 */
public class LicenseAssertionCache extends ExpiringValueCache<LicenseAssertionCacheKey, LicenseAssertionCacheEntry> {

    /**
     * Each lifetime is added to the current time when a result is cached, so successes and
     * failures can stay cached for different spans.
     */
    private final long successfulAssetionExpirationInMs;
    private final long failedAssertionCacheExpirationInMs;
    private Log LOGGER;

    /**
     * @param successfulAssetionExpirationInMs the time in milliseconds a successful assertion should remain in the cache
     * @param failedAssertionCacheExpirationInMs the time in milliseconds a failed assertion should remain in the cache
     * @param log the log used for debug output
     */
    public LicenseAssertionCache(long successfulAssetionExpirationInMs, long failedAssertionCacheExpirationInMs, Log log) {
        this.successfulAssetionExpirationInMs = successfulAssetionExpirationInMs;
        this.failedAssertionCacheExpirationInMs = failedAssertionCacheExpirationInMs;
        LOGGER = log;
    }

    
    
    /**
     * Get the cached result for this key if it is still valid.
     * @param contributor
     * @param operationId
     * @return the {@link Result} if it is found.
     */
    public Result getCachedResult(IContributorHandle contributor, String operationId) {
        LicenseAssertionCacheKey lookupKey = new LicenseAssertionCacheKey(contributor, operationId);
        LicenseAssertionCacheEntry entry = (LicenseAssertionCacheEntry) getCacheEntry(lookupKey);
        // Null means no cached entry was found. A Result with a null exception is a cached
        // success; otherwise the caller can rethrow the cached exception.
        Result result = null;
        if (entry != null) {
            result = entry.assertionResult;
        }
        return result;
    }



    public void cacheSuccessfulAssertion(IContributorHandle contributor, String operationId) {
        // A Result with no exception marks success.
        cacheSuccessfulAssertion(contributor, operationId, new Result());
    }
    public void cacheSuccessfulAssertion(IContributorHandle contributor, String operationId, Result result) {
        cacheResult(contributor, operationId, result, successfulAssetionExpirationInMs);
    }

    public void cacheFailedAssertion(IContributorHandle contributor, String operationId, LicenseNotGrantedException exp) {
        cacheFailedAssertion(contributor, operationId, new Result(exp));
    }
    
    
    public void cacheFailedAssertion(IContributorHandle contributor, String operationId, Result result) {
        cacheResult(contributor, operationId, result, failedAssertionCacheExpirationInMs);
    }
    
    private void cacheResult(IContributorHandle contributor, String operationId, Result result, long msTillExpiration) {
        // For example, caching at 1,000,000 ms with a 30000 ms lifetime gives an expiration of
        // 1,030,000 ms.
        Date expirationDate = new Date(System.currentTimeMillis() + msTillExpiration);
        LicenseAssertionCacheEntry entry = new LicenseAssertionCacheEntry(result, expirationDate);
        LicenseAssertionCacheKey lookupKey = new LicenseAssertionCacheKey(contributor, operationId);
        // The guard skips building the formatted string when debug output is off.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(String.format("LicenseAssertionCache: Caching result for: op=%s, contributor:%s, exp on=%s", operationId, contributor.getItemId().toString(), expirationDate.toString()));
        }
        cache(lookupKey, entry);
    }

    /**
     * Clears all of the cache results that match the 
     * given operation id.  
     * @param operationId
     */
    public void clearCacheResultsForOperationId(final String operationId) {
        // Checked up front because the matcher calls equals on this value. With an empty cache the
        // matcher never runs, so a null would otherwise go unnoticed.
        if (operationId == null) {
            throw new IllegalArgumentException("The handle must not be null"); //$NON-NLS-1$
        }
        // A one-element array lets the anonymous matcher update the count, since captured locals
        // must be final.
        final int[] counter = new int[1];

        invalidateMatchingKeys(new Cache.IKeyMatcher<LicenseAssertionCacheKey>() {
            @Override
            public boolean doesKeyMatch(LicenseAssertionCacheKey key) {
                // Matches only an exact, case-sensitive operation id.
                boolean same = operationId.equals(key.operationId);
                if (same) {
                    counter[0] ++;
                }
                return same;
            }
        });
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(String.format("ClearCacheResults for op=%s, #removed=%d", operationId, counter[0]));
        }
    }


    /**
     * Clears all of the cache results out for a certain contributor
     * @param handle
     */
    public void clearCacheResultsForContributor(final IContributorHandle handle) {
        if (handle == null) {
            throw new IllegalArgumentException("The handle must not be null"); //$NON-NLS-1$
        }
        final int[] counter = new int[1];

        invalidateMatchingKeys(new Cache.IKeyMatcher<LicenseAssertionCacheKey>() {
            @Override
            public boolean doesKeyMatch(LicenseAssertionCacheKey key) {
                // Matches on item id, so different handles to the same contributor all match.
                boolean same = handle.sameItemId(key.contributor);
                if (same) {
                    counter[0] ++; 
                }
                return same;
            }
        });
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(String.format("ClearCacheResults for contributor=%s, # removed=%d", handle.getItemId().toString(), counter[0]));
        }
    }

    public void clearCacheResults() {
        final int[] counter = new int[1];

        invalidateMatchingKeys(new Cache.IKeyMatcher<LicenseAssertionCacheKey>() {
            @Override
            public boolean doesKeyMatch(LicenseAssertionCacheKey key) {
                // Every key matches, so this empties the cache; the count is the number of keys
                // removed.
                counter[0] ++;
                return true;
            }
        });
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(String.format("ClearCacheResults for all, # removed=%d", counter[0]));
        }
    }

}
