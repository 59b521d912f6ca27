/*
 * Sets three sizing limits for configuration helper caches, once when the class loads:
 * configurations to cache, configurations to preload and versions to cache. Each value comes from
 * the application's configuration properties service, falls back to a default and is raised to a
 * minimum. The constructor passes every argument unchanged to the generic helper cache.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.jfs.app.ConfigUtil;
import com.ibm.team.repository.service.internal.counters.ICounterService;

public abstract class AbstractConfigurationHelperCache<K, V, S> extends AbstractHelperCache<K, V, S> {

	protected static final String NUM_OF_CONFIGS_TO_CACHE = "com.ibm.team.repository.service.internal.vvc.noOfConfigsToCache"; //$NON-NLS-1$

	protected static final String NUM_OF_CONFIGS_TO_PRELOAD = "com.ibm.team.repository.service.internal.vvc.noOfConfigsToPreload"; //$NON-NLS-1$
	
	protected static final String NUM_OF_VERSIONS_TO_CACHE = "com.ibm.team.repository.service.internal.vvc.noOfVersionsToCache"; //$NON-NLS-1$

	/**
	 * These fields are not final, so the static block is their only assignment in this class, but
	 * other code could reassign them.
	 */
	protected static Integer noOfConfigsToCache;

	protected static Integer noOfVersionsToCache;
	
	protected static Integer noOfConfigsToPreload;

	static {
		// The default and the floor are both 2000: 1500 becomes 2000 and 3000 stays 3000.
		int noOfConfigToCache = Integer.parseInt(getProperty(NUM_OF_CONFIGS_TO_CACHE, "2000")); //$NON-NLS-1$
		if (noOfConfigToCache < 2000) {
			noOfConfigsToCache = 2000;
		} else {
			noOfConfigsToCache = noOfConfigToCache;
		}
		
		// The default is 100 but the floor is 50, so 20 becomes 50 while 75 stays 75.
		int noOfConfigsToPreloadFromProperty = Integer.parseInt(getProperty(NUM_OF_CONFIGS_TO_PRELOAD, "100")); //$NON-NLS-1$
		if (noOfConfigsToPreloadFromProperty < 50) {
			noOfConfigsToPreload = 50;
		} else {
			noOfConfigsToPreload = noOfConfigsToPreloadFromProperty;
		}
		
		// The default and the floor are both 10000, so any smaller setting is raised to 10000.
		int noOfVersionToCache = Integer.parseInt(getProperty(NUM_OF_VERSIONS_TO_CACHE, "10000")); //$NON-NLS-1$
		if (noOfVersionToCache < 10000) {
			noOfVersionsToCache = 10000;
		} else {
			noOfVersionsToCache = noOfVersionToCache;
		}
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("AbstractConfigurationHelperCache/" + NUM_OF_CONFIGS_TO_CACHE + " = " + noOfConfigsToCache); //$NON-NLS-1$ //$NON-NLS-2$
			LOGGER.info("AbstractConfigurationHelperCache/" + NUM_OF_VERSIONS_TO_CACHE + " = " + noOfVersionsToCache); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/**
	 * Any non-null configured string wins over the default. A non-numeric setting therefore
	 * reaches parseInt in the static block and causes class initialization to fail.
	 */
	private static String getProperty(String key, String defaultValue) {
		String property = ConfigUtil.getConfigurationPropertiesService().getString(key);
		if (property != null) {
			return property;
		}
		return defaultValue;
	}
	
	public AbstractConfigurationHelperCache(ICounterService counterService, S service, boolean useLRU, int maxLRULimit, boolean manageMemory, String summaryGroup) {
		super(counterService, service, useLRU, maxLRULimit, manageMemory, summaryGroup);
	}
}
