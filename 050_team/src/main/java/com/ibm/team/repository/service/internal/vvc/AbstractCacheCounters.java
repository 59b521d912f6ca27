package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.service.internal.counters.ICounterService;

/**
 * Counters for the cache
 * 
 * E.g.:
 *  cache misses : The number of times the cache had to be filled (most likely full life cycle of a 
 *  			   cache item from entering the cache to its removal.
 *  cache hits   : The number of times an item was found in the cache.
 *  cache avg miss time : Average time for a cache miss to return with the requested item.
 * 
 */
public abstract class AbstractCacheCounters {
	private CacheCounterHandler cacheHandler;

	protected static final String ENABLE_COUNTERS_PROPERTY = "com.ibm.team.repository.service.internal.vvc.enableCounters"; //$NON-NLS-1$
	
	/**
	 * Read once at class load and defaults to enabled. Any value other than "true" (case ignored)
	 * turns every counter method into a no-op.
	 */
	protected static final boolean areCountersEnabled = Boolean.valueOf(System.getProperty(ENABLE_COUNTERS_PROPERTY, "true")); //$NON-NLS-1$
	
	public abstract String getCacheName();
	
	public AbstractCacheCounters(ICounterService counterService, String summaryGroupName) {
		// getCacheName() is called from this constructor before subclass fields are set, so
		// overrides must not depend on instance state. A null group or name leaves cacheHandler
		// null, and all counter calls are then skipped.
		if ((summaryGroupName != null) && (getCacheName() != null)) {
			this.cacheHandler = new CacheCounterHandler(counterService, summaryGroupName, getCacheName());
		} else {
			this.cacheHandler = null;
		}
	}
	
	/**
	 * Each counter method checks the global switch first and then the handler, so neither a
	 * disabled or a null handler throws.
	 */
	protected void cacheRemoved() {
		if (areCountersEnabled)
			if (cacheHandler != null) 
				cacheHandler.cacheRemoved();
	}

	protected void cacheMiss() {
		if (areCountersEnabled)
			if (cacheHandler != null) 
				cacheHandler.cacheMiss();
	}

	protected void cacheHit() {
		if (areCountersEnabled)
			if (cacheHandler != null) 
				cacheHandler.cacheHit();
	}

	protected void cacheAdded() {
		if (areCountersEnabled)
			if (cacheHandler != null) 
				cacheHandler.cacheAdded();
	}

	protected void cacheGarbageCollected() {
		if (areCountersEnabled)
			if (cacheHandler != null) 
				cacheHandler.cacheGarbageCollected();
	}
	
	protected void cacheReplaced() {
		if (areCountersEnabled)
			if (cacheHandler != null) 
				cacheHandler.cacheReplaced();
	}

	protected void cacheComputed(long millis) {
		if (areCountersEnabled)
			if (cacheHandler != null) 
				cacheHandler.cacheComputed(millis);
	}
	
	protected static boolean areCountersEnabled() {
		return areCountersEnabled;
	}
	
	protected void updateCacheHitRatio() {
		if (areCountersEnabled)
			if (cacheHandler != null) 
				cacheHandler.updateCacheHitRatio();
	}
}
