/*
 * Reads the number of change sets that change-set helper caches should hold, once when the class
 * loads, from a JVM system property. The constructor passes every argument unchanged to the
 * generic helper cache.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.service.internal.counters.ICounterService;

public abstract class AbstractChangeSetHelperCache<K, V, S> extends AbstractHelperCache<K, V, S> {
	
	protected static final String NUM_OF_CHANGESETS_TO_CACHE = "com.ibm.team.repository.service.internal.vvc.noOfChangeSetsToCache"; //$NON-NLS-1$
	
	protected static Integer noOfChangeSetsToCache;
	

	public AbstractChangeSetHelperCache(ICounterService counterService, S service, boolean useLRU, int maxLRULimit, boolean manageMemory, String cacheName) {
		super(counterService, service, useLRU, maxLRULimit, manageMemory, cacheName);
	}
	
	static {
		// Values below 2000 are raised to 2000, so 2000 is both the default and the floor: 500
		// becomes 2000 and 5000 stays 5000. A non-numeric value makes parseInt throw, so the class
		// fails to initialize.
		int noOfChangeSetToCache = Integer.parseInt(System.getProperty(NUM_OF_CHANGESETS_TO_CACHE, "2000")); //$NON-NLS-1$
		if (noOfChangeSetToCache < 2000) {
			noOfChangeSetsToCache = 2000;
		} else {
			noOfChangeSetsToCache = noOfChangeSetToCache;
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("AbstractComponentHelperCache/" + NUM_OF_CHANGESETS_TO_CACHE + " = " + noOfChangeSetsToCache); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
