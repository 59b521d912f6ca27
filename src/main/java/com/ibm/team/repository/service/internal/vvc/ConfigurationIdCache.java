/*
 * Maps a configuration id string to the handle of the single configuration whose id equals it, and
 * keeps the results in the base helper cache. The cache size and eviction mode come from two
 * system properties, read once when the class loads. On a miss the base cache calls
 * computeValueForKey. That method builds a fresh id-equality query, runs it through the server
 * query service and requires exactly one match.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseConfigurationQueryModel;

/**
 * 
 * Cache to get the Configuration from a configurationId.
 *
 */
public class ConfigurationIdCache extends AbstractConfigurationHelperCache<String, ConfigurationHandle, IServerQueryService>{
	
	private static final String CACHE_NAME = "ConfigurationIdCache"; //$NON-NLS-1$
	
	private static final String CUSTOM_NUM_OF_CONFIGS_TO_CACHE = "com.ibm.team.repository.service.internal.vvc.ConfigurationIdCache.noOfConfigsToCache"; //$NON-NLS-1$
	private static final String CONFIGID_CACHE__USE_LRU = "com.ibm.team.repository.service.internal.vvc.ConfigurationIdCache.useLRU"; //$NON-NLS-1$
	private static int customNumConfigsToCache;
	private static final boolean useLRU;
	
	static {
		// The Number of configurations cached defaults to 1000
		String numOfConfigsToCache = System.getProperty(CUSTOM_NUM_OF_CONFIGS_TO_CACHE, "1000"); //$NON-NLS-1$
		// parseInt throws NumberFormatException on non-numeric text, which fails class
		// initialization. Values below 1000 are raised to 1000, so the property can only enlarge
		// the cache: 500 gives 1000, and 5000 stays 5000.
		int customNum = Integer.parseInt(numOfConfigsToCache);
		if (customNum < 1000) {
			customNumConfigsToCache = Integer.valueOf(1000);
		}
		else {
			customNumConfigsToCache = customNum;
		}
		
		// A missing property means true. Boolean.valueOf yields true only for the text true in any
		// letter case, so any other value turns LRU off.
		useLRU = Boolean.valueOf(System.getProperty(CONFIGID_CACHE__USE_LRU, Boolean.TRUE.toString())); 
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("ConfigurationIdCache/" + CUSTOM_NUM_OF_CONFIGS_TO_CACHE + " = " + customNumConfigsToCache); //$NON-NLS-1$ //$NON-NLS-2$
			LOGGER.info("ConfigurationIdCache/" + CONFIGID_CACHE__USE_LRU + " = " + useLRU); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}	

	public ConfigurationIdCache(ICounterService counterService, IServerQueryService queryService, String summaryGroupName){
		// The third argument is useLRU and the fifth is its negation, so exactly one of the two is
		// ever true.
		super(counterService, queryService, useLRU, customNumConfigsToCache, useLRU ? false: true, summaryGroupName);
	}

	private ConfigurationHandle getConfigurationHandle(String configurationId, IServerQueryService queryService) throws TeamRepositoryException{
		
		if (LOGGER.isDebugEnabled()){
			LOGGER.debug(getCacheName() + "getConfigurationHandle for id: " + configurationId); //$NON-NLS-1$
		}
		
		IItemQueryResult queryResult = null;
		
		try {
			IItemQuery query = getItemQueryConfigurationByName();			
			queryResult = queryService.queryItems(query, new String[]{configurationId});
			
			// Exactly one match is required. No result raises ItemNotFoundException, and a second
			// result raises TeamRepositoryException even though the first handle was already read.
			if (queryResult.hasNext()){
				ConfigurationHandle result = (ConfigurationHandle) queryResult.nextHandle();
				if (queryResult.hasNext()){
					throw new TeamRepositoryException("Too many configurations found for " + configurationId); //$NON-NLS-1$
				}
				return result;
			} else {
				throw new ItemNotFoundException("Configuration not found: " + configurationId); //$NON-NLS-1$
			}
		}
		finally {
			// The null check covers queryItems throwing before any result exists. Otherwise the
			// result is closed on every path, including both exceptions above.
			if (queryResult != null){
				queryResult.close();
			}
		}
	}
	
	private IItemQuery getItemQueryConfigurationByName(){
		BaseConfigurationQueryModel.ConfigurationQueryModel model = BaseConfigurationQueryModel.ConfigurationQueryModel.ROOT;
		IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(model);
		// Filters on a configuration id equal to one string argument, which queryItems fills from
		// the one-element array holding the requested id.
		itemQuery.filter(model.id()._eq(itemQuery.newStringArg()));
		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("Using query: " + itemQuery.toString()); //$NON-NLS-1$
		}
		return itemQuery;
	}

	@Override
	protected ConfigurationHandle computeValueForKey(String configId,
			IServerQueryService queryService) throws TeamRepositoryException {
		
		if (LOGGER.isDebugEnabled()){
			LOGGER.debug(getCacheName() + " computeValueForKey: " + configId); //$NON-NLS-1$
		}
		
		return getConfigurationHandle(configId, queryService);
	}

	@Override
	public String getCacheName() {
		return CACHE_NAME;
	}
}
