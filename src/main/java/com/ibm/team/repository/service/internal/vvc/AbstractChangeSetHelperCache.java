/*
 * Gives change set cache subclasses a shared size setting, read from a JVM system property when
 * the class loads and held at a minimum of 50. Construction passes straight through to
 * AbstractHelperCache.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.service.internal.counters.ICounterService;

public abstract class AbstractChangeSetHelperCache<K, V, S> extends AbstractHelperCache<K, V, S> {

	protected final static String NUM_OF_CHANGESETS_TO_CACHE = "com.ibm.team.repository.service.internal.vvc.noOfChangeSetsToCache";
	protected static Integer noOfChangeSetsToCache;
	
	static {

		int abstractNoOfChangeSetsToCache = Integer.parseInt(System.getProperty(NUM_OF_CHANGESETS_TO_CACHE, "50"));
		// Any value below 50, including zero or negatives, becomes 50. A non-numeric value makes
		// parseInt throw during class initialization.
		if(abstractNoOfChangeSetsToCache < 50) {
			noOfChangeSetsToCache = 50;
		}
		else {
			noOfChangeSetsToCache = abstractNoOfChangeSetsToCache;
		}
		
		if(LOGGER.isInfoEnabled()) {
			LOGGER.info("AbstractComponentHelperCache/" +  NUM_OF_CHANGESETS_TO_CACHE + " = " + noOfChangeSetsToCache);
		}
	
	}
	
	public AbstractChangeSetHelperCache(ICounterService counterService, S service, boolean useLRU, int lruMaxLimit, boolean enableMemoryOpt, String summaryGroupName) {
		super(counterService, service, useLRU, lruMaxLimit, enableMemoryOpt, summaryGroupName);
	}

}
