/*
 * Sets the number of components that component helper caches should hold, once when the class
 * loads, from a JVM system property. The constructor passes every argument unchanged to the
 * generic helper cache.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.service.internal.counters.ICounterService;

public abstract class AbstractComponentHelperCache<K, V, S> extends AbstractHelperCache<K, V, S> {
	
	protected static final String NUM_OF_COMPONENTS_TO_CACHE = "com.ibm.team.repository.service.internal.vvc.noOfComponentsToCache"; //$NON-NLS-1$
	
	private static final int DEFAULT_NUM_OF_COMPONENTS_TO_CACHE = 2000;
	
	private static final int MIN_NUM_OF_COMPONENTS_TO_CACHE = 50;
	
	/**
	 * This field is final, so the static block below assigns it exactly once and nothing can
	 * change it later.
	 */
	protected static final int noOfComponentsToCache;
	

	public AbstractComponentHelperCache(ICounterService counterService, S service, boolean useLRU, int maxLRULimit, boolean manageMemory, String cacheName) {
		super(counterService, service, useLRU, maxLRULimit, manageMemory, cacheName);
	}
	
	static {
		int noOfComponentstoCache = Integer.parseInt(System.getProperty(NUM_OF_COMPONENTS_TO_CACHE, Integer.toString(DEFAULT_NUM_OF_COMPONENTS_TO_CACHE)));
		// Math.max sets a floor of 50, while an unset property gives 2000: 10 becomes 50 and 300
		// stays 300. A non-numeric value makes parseInt throw during class initialization.
		noOfComponentsToCache = Math.max(noOfComponentstoCache, MIN_NUM_OF_COMPONENTS_TO_CACHE);
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("AbstractComponentHelperCache/" + NUM_OF_COMPONENTS_TO_CACHE + " = " + noOfComponentsToCache); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
