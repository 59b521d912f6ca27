/*
 * Groups the statistics for one named cache under a counter service. The constructor creates six
 * scalar counters and one range counter, each identified by the summary group, the cache name and
 * a facet label. Callers report cache events through the public methods, each of which adds one to
 * its scalar counter, while cacheComputed records a compute duration on the range counter. All
 * updates go through the counter service passed in, which getCounterService exposes.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;

public class CacheCounterHandler {
	
	/**
	 * Facet labels, passed as the third part of each counter's identity to createScalarCounter and
	 * createRangeCounter.
	 */
	private static final String ADDED = "Entry added to cache";
	private static final String REPLACED = "Entry replaced in cache";
	private static final String MISSES = "Entry not found in cache (misses)";
	private static final String HITS = "Entry found in cache (hits)";
	private static final String REMOVED = "Entry removed from cache";
	private static final String GARBAGE_COLLECTED = "Entry garbage collected from cache";
	private static final String ESTIMATED_TIME = "Time for computing a value in ms";
	private final IScalarCounter cacheAddedCounter;
	private final IScalarCounter cacheReplacedCounter;
	private final IScalarCounter cacheHitCounter;
	private final IScalarCounter cacheRemovedCounter;
	private final IScalarCounter cacheMissCounter;
	private final IScalarCounter cacheGCCounter;
	private final IRangeCounter computeValueTime;
	private final ICounterService counterService;
	private final String summaryGroupName;
	private final String cacheName;

	public CacheCounterHandler(ICounterService counterService, String summaryGroupName, String cacheName) {
		this.counterService = counterService;
		// Defaults are applied before any counter is created, because createScalarCounter and
		// createRangeCounter read these two fields. A null group becomes "Cache Statistics" and a
		// null name becomes "New Cache".
		this.summaryGroupName = summaryGroupName != null ? summaryGroupName : "Cache Statistics";
		this.cacheName = cacheName != null ? cacheName : "New Cache";
		this.cacheAddedCounter = createScalarCounter(ADDED);
		this.cacheReplacedCounter = createScalarCounter(REPLACED);
		this.cacheHitCounter = createScalarCounter(HITS);
		this.cacheRemovedCounter = createScalarCounter(REMOVED);
		this.cacheMissCounter = createScalarCounter(MISSES);
		this.cacheGCCounter = createScalarCounter(GARBAGE_COLLECTED);
		// The only range counter; it receives measured values rather than counts of one.
		this.computeValueTime = createRangeCounter(ESTIMATED_TIME);
	}

	private void incrementCounter(IScalarCounter counter, int count) {
		counterService.incrementCounter(counter, count);
	}

	private void updateCounter(IRangeCounter counter, double value) {
		counterService.updateCounter(counter, value);
	}
	
	@SuppressWarnings("unused")
	private void decrementCounter(IScalarCounter counter,int count) {
		counterService.decrementCounter(counter, count);
	}

	private IScalarCounter createScalarCounter(String facetName) {
		return counterService.createScalarCounter(summaryGroupName, cacheName, facetName);
	}

	private IRangeCounter createRangeCounter(String facetName) {
		return counterService.createRangeCounter(summaryGroupName, cacheName, facetName);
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
	 * The long duration is widened to double for the range counter, so a computation of 250 ms is
	 * recorded as 250.0. Nothing here checks the unit; the facet label says milliseconds.
	 */
	public void cacheComputed(long duration) {
		updateCounter(computeValueTime, duration);
	}

	final public ICounterService getCounterService() {
		return counterService;
	}
	
}
