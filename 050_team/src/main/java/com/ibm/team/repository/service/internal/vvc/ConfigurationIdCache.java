/*
 * Caches the lookup from a configuration id string to its ConfigurationHandle, and runs a query on
 * the id field of configurations whenever the base cache has no entry. The cache size and eviction
 * style come from system properties read once when the class loads, and the constructor passes
 * them to the base cache.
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

public class ConfigurationIdCache extends AbstractConfigurationHelperCache<String, ConfigurationHandle, IServerQueryService> {

	private static final String CACHE_NAME = "ConfigurationIdCache";
	private static final String CUSTOM_NUM_OF_CONFIGS_TO_CACHE = "com.ibm.team.repository.service.internal.vvc.ConfigurationIdCache.noOfConfigsToCache";
    private static final String CONFIGID_CACHE__USE_LRU="com.ibm.team.repository.service.internal.vvc.ConfigurationIdCache.useLRU";
    private static int customNumConfigsToCache = 0; // Set in the following block
    private static final boolean useLRU;
    
    static {
        // A value below 2000 is raised to 2000, so a property of 500 gives 2000 and 5000 stays
        // 5000; a non-numeric value makes parseInt throw, and class initialisation then fails.
        int configValue = Integer.parseInt(System.getProperty(CUSTOM_NUM_OF_CONFIGS_TO_CACHE, String.valueOf(2000)));
        if(configValue < 2000) {
        	customNumConfigsToCache = 2000; // Min. default size of the cache
        } else {
        	customNumConfigsToCache = configValue;
        }
        // Defaults to true; Boolean.valueOf turns any text other than "true", in any letter case,
        // into false.
        useLRU = Boolean.valueOf(System.getProperty(CONFIGID_CACHE__USE_LRU, Boolean.TRUE.toString()));
        if(LOGGER.isInfoEnabled()) {
        	LOGGER.info(CACHE_NAME + "/" + CUSTOM_NUM_OF_CONFIGS_TO_CACHE + " = " + customNumConfigsToCache);
        	LOGGER.info(CACHE_NAME + "/" + CONFIGID_CACHE__USE_LRU + " = " + useLRU);
        }
    }
	
	public ConfigurationIdCache(ICounterService counterService, IServerQueryService queryService, String summaryGroupName) {
		// The two boolean arguments are always opposite: one is useLRU and the other is its
		// negation.
		super(counterService, queryService, useLRU, customNumConfigsToCache, !useLRU, summaryGroupName);
	}
    
	/**
	 * Requires exactly one match. No match throws ItemNotFoundException, more than one throws
	 * TeamRepositoryException, and the result is closed in every case.
	 */
	private ConfigurationHandle getConfigurationHandle(String configurationId, IServerQueryService queryService)
		throws TeamRepositoryException {

		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug(getCacheName() + "getConfigurationHandle for id: "+configurationId);
		}
		
		IItemQueryResult queryResult = queryService.queryItems(getItemQueryConfigurationByName(), new String[]{ configurationId });
		try {
			if (!queryResult.hasNext())
				throw new ItemNotFoundException("Configuration not found: " + configurationId);
			
			ConfigurationHandle result = (ConfigurationHandle) queryResult.nextHandle();
			if (queryResult.hasNext())
				throw new TeamRepositoryException("Too many configurations found for " + configurationId);
			
			return result;
		}finally {
			queryResult.close();
		}
	}
	
	/**
	 * Builds a new query on each call, with one string placeholder for the id.
	 */
	private IItemQuery getItemQueryConfigurationByName() {
		BaseConfigurationQueryModel.ConfigurationQueryModel model = BaseConfigurationQueryModel.ConfigurationQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		query.filter(
			model.id()._eq(query.newStringArg()));
		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug("Using query: " + query.toString());
		}
		return query;
	}

    @Override
    protected ConfigurationHandle computeValueForKey(String key, IServerQueryService service) throws TeamRepositoryException {
    	if(LOGGER.isDebugEnabled()) {
    		LOGGER.debug(getCacheName() + " computeValueForKey: "+key);
    	}
        return getConfigurationHandle(key, service);
    }

	@Override
	public String getCacheName() {
		return CACHE_NAME;
	}
	
	
}
