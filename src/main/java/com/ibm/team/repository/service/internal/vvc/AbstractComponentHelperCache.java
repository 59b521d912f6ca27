/*
 * Gives component cache subclasses a shared size setting, read once from a JVM system property at
 * class load with a minimum of 50. The constructor only forwards its arguments to
 * AbstractHelperCache.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.service.internal.counters.ICounterService;

public abstract class AbstractComponentHelperCache<K, V, S> extends AbstractHelperCache<K, V, S> {

	protected final static String NUM_OF_COMPONENTS_TO_CACHE = "com.ibm.team.repository.service.internal.vvc.noOfComponentsToCache";
	protected static Integer noOfComponentsToCache;
	
	static {

		int abstractNoOfComponentsToCache = Integer.parseInt(System.getProperty(NUM_OF_COMPONENTS_TO_CACHE, "50"));
		// Values under 50, such as "10" or "-1", are replaced by 50. "80" stays 80, and a
		// non-numeric value fails class initialization in parseInt.
		if(abstractNoOfComponentsToCache < 50) {
			noOfComponentsToCache = 50;
		}
		else {
			noOfComponentsToCache = abstractNoOfComponentsToCache;
		}
		
		if(LOGGER.isInfoEnabled()) {
			LOGGER.info("AbstractComponentHelperCache/" +  NUM_OF_COMPONENTS_TO_CACHE + " = " + noOfComponentsToCache);
		}
	
	}
	
	public AbstractComponentHelperCache(ICounterService counterService, S service, boolean useLRU, int lruMaxLimit, boolean enableMemoryOpt, String summaryGroupName) {
		super(counterService, service, useLRU, lruMaxLimit, enableMemoryOpt, summaryGroupName);
	}
}
