/*
 * Creates six scalar counters for cache events and two range counters, for computation time and
 * hit ratio, all under one group and cache name, and updates them through the counter service
 * passed in. Each public event method adds one to its counter, cacheComputed records a duration,
 * and updateCacheHitRatio derives a percentage from the current hit, miss and collection counts.
 * All counters are created in the constructor, so the service must be usable by then.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;

public class CacheCounterHandler {
    private static final String ADDED = "Entry added to cache";
    private static final String REPLACED = "Entry replaced in cache";
    private static final String MISSES = "Entry not found in cache";
    private static final String HITS = "Entry found in cache";
    private static final String REMOVED = "Entry removed from cache";
    private static final String GARBAGE_COLLECTED = "Entry garbage collected from cache";
    private static final String ESTIMATED_TIME = "Time for computing a value in ms";
    private static final String HIT_RATIO = "Cache hit ratio as a percentage";


    private final IScalarCounter cacheAddedCounter;
    private final IScalarCounter cacheReplacedCounter;
    private final IScalarCounter cacheHitCounter;
    private final IScalarCounter cacheRemovedCounter;
    private final IScalarCounter cacheMissCounter;
    private final IScalarCounter cacheGCCounter;
    private final IRangeCounter computeValueTime;
    private final IRangeCounter cacheHitRatio;

    private final ICounterService counterService;
    private final String summaryGroupName;
    private final String cacheName;


    /**
     * Null group or cache names fall back to fixed defaults, so counters are always registered
     * under non-null names. Each counter is created once here and reused by every later update.
     */
    public CacheCounterHandler(final ICounterService counterService, final String summaryGroupName, String cacheName) {

        this.counterService = counterService;
        this.summaryGroupName = summaryGroupName != null ? summaryGroupName : "Cache Statistics";
        this.cacheName = cacheName != null ? cacheName : "New Cache";

        cacheAddedCounter = createScalarCounter(ADDED);

        cacheReplacedCounter = createScalarCounter(REPLACED);

        cacheHitCounter = createScalarCounter(HITS);

        cacheRemovedCounter = createScalarCounter(REMOVED);

        cacheMissCounter = createScalarCounter(MISSES);

        cacheGCCounter = createScalarCounter(GARBAGE_COLLECTED);

        computeValueTime = createRangeCounter(ESTIMATED_TIME);

        cacheHitRatio = createRangeCounter(HIT_RATIO);
    }

    private void incrementCounter(IScalarCounter scalarCounter, int aCount) {
        counterService.incrementCounter(scalarCounter, aCount);
    }

    private void updateCounter(IRangeCounter rangeCounter, double newRange) {
        counterService.updateCounter(rangeCounter, newRange);
    }

    @SuppressWarnings("unused")
    private void decrementCounter(IScalarCounter scalarCounter, int aCount) {
        counterService.decrementCounter(scalarCounter, aCount);
    }

    private IScalarCounter createScalarCounter(String counterName) {
        return counterService.createScalarCounter(summaryGroupName, cacheName, counterName);
    }

    private IRangeCounter createRangeCounter(String counterName) {
        return counterService.createRangeCounter(summaryGroupName, cacheName, counterName);
    }


    /**
     * Treats reclaimed entries as failed lookups, alongside misses. The ratio is computed in long
     * arithmetic before conversion to double, so fractions are dropped: 2 hits out of 3 gives
     * 66.0, not 66.67. With no lookups yet it records 0 instead of dividing by zero.
     */
    protected void updateCacheHitRatio() {

        final long hits = cacheHitCounter.getValue();
        final long miss = cacheMissCounter.getValue();
        final long gc = cacheGCCounter.getValue();
        final long total = hits + miss + gc;

        final double hitRatio = (total != 0 ) ? 100*hits/total : 0;

        counterService.updateCounter(cacheHitRatio, hitRatio);
    }

    public void cacheRemoved() {
        incrementCounter(cacheRemovedCounter, 1);
    }

    public void cacheMiss() {
        incrementCounter(cacheMissCounter, 1);
    }

    public void cacheHit() {
        incrementCounter(cacheHitCounter, 1);
    }

    public void cacheAdded() {
        incrementCounter(cacheAddedCounter, 1);
    }

    public void cacheGarbageCollected() {
        incrementCounter(cacheGCCounter, 1);
    }

    public void cacheReplaced() {
        incrementCounter(cacheReplacedCounter, 1);
    }

    /**
     * Records a duration in milliseconds on the range counter instead of adding to a count.
     */
    public void cacheComputed(long duration) {
        updateCounter(computeValueTime, duration);
    }

    public final ICounterService getCounterService() {
        return counterService;
    }
}
