/*
 * Reads two cache-sizing settings from the configuration properties service once, at class load,
 * and keeps them in shared static fields that subclasses can read. Missing settings fall back to
 * defaults, and values below the floors (50 configurations, 1000 versions per configuration) are
 * raised to them. The results are logged at info level.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.jfs.app.ConfigUtil;
import com.ibm.team.repository.service.internal.counters.ICounterService;

/**
 * Abstracts utility/non-utility operations used by both the ConfigurationCache
 * subclasses The subclasses need to implement the computeValueForKey() call
 * 
 */
public abstract class AbstractConfigurationHelperCache<K, V, S> extends AbstractHelperCache<K, V, S> {
	
	/**
	 * The no of configurations to cache
	 */
	protected final static String NUM_OF_CONFIGS_TO_CACHE = "com.ibm.team.repository.service.internal.vvc.noOfConfigsToCache";
	
	protected final static String NUM_OF_VERSIONS_TO_CACHE_IN_A_CONFIG = "com.ibm.team.repository.service.internal.vvc.noOfVersionsToCacheInEachConfig";
	
	/**
	 * Set only in the static initializer, and never below 50.
	 */
	protected static	Integer noOfConfigsToCache;
	/**
	 * Set only in the static initializer, and never below 1000.
	 */
	protected static	Integer noOfVersionsToCacheInAConfig;
	
	static {
		String abstractNoOfConfigsToCache = getProperty(NUM_OF_CONFIGS_TO_CACHE, "50");
		
		// A non-numeric setting makes parseInt throw, so the class fails to initialize.
		int configsToCache = Integer.parseInt(abstractNoOfConfigsToCache);		
		
		// Acts as a floor: a setting of "20" gives 50, while "80" stays 80.
		noOfConfigsToCache = (configsToCache < 50) ? 50 : configsToCache;

		String abstractNoOfVersionsToCacheInEachConfig = getProperty(NUM_OF_VERSIONS_TO_CACHE_IN_A_CONFIG, "1000");
		int versionsToCachePerConfig = Integer.parseInt(abstractNoOfVersionsToCacheInEachConfig);
		
		noOfVersionsToCacheInAConfig = (versionsToCachePerConfig < 1000) ? 1000: versionsToCachePerConfig;
		
		if(LOGGER.isInfoEnabled()) {
			LOGGER.info("AbstractConfigurationHelperCache/" + NUM_OF_CONFIGS_TO_CACHE 
					+ " = " + noOfConfigsToCache);
			LOGGER.info("AbstractConfigurationHelperCache/" + NUM_OF_VERSIONS_TO_CACHE_IN_A_CONFIG 
					+ " = " + noOfVersionsToCacheInAConfig);
		}
		
	}
	
	/**
	 * Returns the default only when the service has no string for the name.
	 */
	private static String getProperty(String name, String defaultValue)
	{
		String rVal = null;

		rVal = ConfigUtil.getConfigurationPropertiesService().getString(name);
		
		return (rVal != null) ? rVal : defaultValue;
	}
	
	
	/**
	 * Passes every argument unchanged to the parent cache.
	 */
	public AbstractConfigurationHelperCache(ICounterService counterService, S service, boolean useLRU, int lruMaxLimit , boolean enableMemoryOpt, String summaryGroupName) {
		super(counterService, service, useLRU, lruMaxLimit, enableMemoryOpt, summaryGroupName);
	}
}
