/*
 * Gates cache statistics: each counter method forwards to a CacheCounterHandler only when the
 * JVM-wide enable-counters system property is true and this instance built a handler; otherwise it
 * does nothing. Subclasses report hits, misses, additions, replacements and computation times
 * through these methods.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.service.internal.counters.ICounterService;

public abstract class AbstractCacheCounters {
	
	private CacheCounterHandler cacheHandler;

	
	protected final static String ENABLE_COUNTERS_PROPERTY = "com.ibm.team.repository.service.internal.vvc.enableCounters";
	protected final static boolean areCountersEnabled;
	
	static {
		// Read once per class load, so changing the property later has no effect. Any value other
		// than "true", ignoring case, leaves counters off.
		areCountersEnabled = Boolean.valueOf(System.getProperty(ENABLE_COUNTERS_PROPERTY, "false"));
	}
	
	/**
	 * Fetches the name of the cache
	 * @return
	 */
	public abstract String getCacheName();
	
	public AbstractCacheCounters(ICounterService counterService, String summaryGroupName) {
		
		// getCacheName is called here before subclass constructors run, so it must not rely on
		// subclass instance fields. A null group or name leaves no handler, and every counter call
		// is then silent.
		if(summaryGroupName != null && this.getCacheName() != null) {
			cacheHandler = new CacheCounterHandler(counterService, summaryGroupName, this.getCacheName());
		}
		else {
			cacheHandler = null;
		}
	}
	
	protected void cacheRemoved() {
		
		if(areCountersEnabled && cacheHandler != null) {
			cacheHandler.cacheRemoved();
		}
	}
	
	protected void cacheMiss() {
		if(areCountersEnabled && cacheHandler != null) {
			cacheHandler.cacheMiss();
		}
	}
	
	
	protected void cacheHit() {
		if(areCountersEnabled && cacheHandler != null) {
			cacheHandler.cacheHit();
		}
	}
	
	protected void cacheAdded() {
		if(areCountersEnabled && cacheHandler != null) {
			cacheHandler.cacheAdded();
		}
	}
	
	protected void cacheGarbageCollected() {
		if(areCountersEnabled && cacheHandler != null) {
			cacheHandler.cacheGarbageCollected();
		}
	}
	
	protected void cacheReplaced() {
		if(areCountersEnabled && cacheHandler != null) {
			cacheHandler.cacheReplaced();
		}
	}
	
	protected void cacheComputed(long duration) {
		if(areCountersEnabled && cacheHandler != null) {
			cacheHandler.cacheComputed(duration);
		}
	}
	
	protected static boolean areCountersEnabled() {
		return areCountersEnabled;
	}
}
