/*
 * Caches complete Configuration items keyed by the string form of their UUID. On a miss the base
 * cache calls computeValueForKey, which hands the key to getConfiguration to build an item handle
 * and fetch the whole item through the repository item service. getCacheName supplies the prefix
 * used in debug logging.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

public class ConfigurationCache extends AbstractConfigurationHelperCache<String, Configuration, IRepositoryItemService>{

	private static final String CACHE_NAME = "ConfigurationCache"; //$NON-NLS-1$
	
	public ConfigurationCache(ICounterService counterService, IRepositoryItemService repositoryItemServices, String summaryGroupName){
		// Passes true and false in the same positions where ConfigurationIdCache passes its useLRU
		// flag and that flag's negation, so this matches that class's default setting, with the
		// size taken from the base class default.
		super(counterService, repositoryItemServices, true, AbstractConfigurationHelperCache.noOfConfigsToCache, false, summaryGroupName);
	}
	
	
	/**
	 * Fetches the complete configuration on a cache miss.
	 * @param wrappedConfiguration The configuration for which there is a cache miss
	 * @param repositoryItemService The repository item service
	 * @return The Configuration
	 * @throws TeamRepositoryException
	 */
	private Configuration getConfiguration(String wrappedConfiguration, IRepositoryItemService repositoryItemService) throws TeamRepositoryException{
		
		if (LOGGER.isDebugEnabled()){
			LOGGER.debug(getCacheName() + " getConfiguration: " + wrappedConfiguration); //$NON-NLS-1$
		}
		
		// The key must be text that UUID.valueOf accepts. The handle is built with a null second
		// argument, and the COMPLETE flag makes fetchItem return the full item, which is then cast
		// to Configuration.
		IItemHandle configHandle = IConfiguration.ITEM_TYPE.createItemHandle(UUID.valueOf(wrappedConfiguration), null);
		Configuration realConfig = (Configuration) repositoryItemService.fetchItem(configHandle, IRepositoryItemService.COMPLETE);
		
		return realConfig;
	}


	@Override
	protected Configuration computeValueForKey(String wrappedConfig,
			IRepositoryItemService vvcCacheServices) throws TeamRepositoryException {
		
		
		if (LOGGER.isDebugEnabled()){
			LOGGER.debug(getCacheName() + " computeValueForKey: " + wrappedConfig); //$NON-NLS-1$
		}
		
		return getConfiguration(wrappedConfig, vvcCacheServices);
	}


	@Override
	public String getCacheName() {
		return CACHE_NAME;
	}

}
