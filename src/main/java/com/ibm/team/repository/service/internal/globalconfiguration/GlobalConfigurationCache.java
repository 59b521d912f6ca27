/*
 * Caches the mapping from a global configuration URL to its item handle, with the cache size taken
 * from a system property when the class loads. On a miss, the base helper cache calls
 * computeValueForKey with the query service that was passed to the constructor. That method runs a
 * parameterised item query that filters configurations by URI and requires exactly one match. The
 * query object is built afresh for each lookup.
 */
package com.ibm.team.repository.service.internal.globalconfiguration;

import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationHandle;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.query.BaseGlobalConfigurationQueryModel;
import com.ibm.team.repository.service.internal.globalconfiguration.nls.Messages;
import com.ibm.team.repository.service.internal.vvc.AbstractHelperCache;

public class GlobalConfigurationCache extends AbstractHelperCache<String, GlobalConfigurationHandle, IServerQueryService> {

	private static final String NUM_OF_CONFIGS_TO_CACHE= "com.ibm.team.repository.service.internal.globalconfiguration.noOfConfigsToCache"; //$NON-NLS-1$

	/**
	 * Set once in the static block and always at least 10000 after class initialization.
	 */
	private static Integer noOfConfigsToCache = null;


	private static final String CACHE_NAME = "GlobalConfigurationUrlCache";  //$NON-NLS-1$

	/**
	 * Cache size is read from a system property and is never below 10000.
	 */
	static {
		// A non-integer property value makes parseInt throw, which fails class initialization. For
		// example, 5000 gives 10000 and 25000 gives 25000.
		int configValue = Integer.parseInt(System.getProperty(NUM_OF_CONFIGS_TO_CACHE, "10000")); //$NON-NLS-1$
		if (configValue < 10000) {
			noOfConfigsToCache = 10000;
		} else {
			noOfConfigsToCache = Integer.valueOf(configValue);
		}
		if (LOGGER.isInfoEnabled())
			LOGGER.info("GlobalConfigurationCache/" + NUM_OF_CONFIGS_TO_CACHE + " = " + noOfConfigsToCache); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected GlobalConfigurationCache(ICounterService counterService, IServerQueryService service) {
		super(counterService, service, true, noOfConfigsToCache,
				false, "Global configuration cache Statistics");  //$NON-NLS-1$
	}

	@Override
	/**********************************************************************************************
	 *	Compute the global configuration handle for the given configuration URL.
	 **********************************************************************************************/
	protected GlobalConfigurationHandle computeValueForKey(String key, IServerQueryService service) throws TeamRepositoryException {
		
		// The key is bound to the single string argument that the query's filter declares.
		IItemQueryResult result = service.queryItems(queryGlobalConfigurationByUrl(),
				new String[] { key});
		
		try {
			// Zero matches throw ItemNotFoundException, and two or more throw a duplicate error
			// that names the URL. Exactly one match returns its handle, so a URL must identify
			// exactly one configuration.
			if (result.hasNext()) {
				GlobalConfigurationHandle handle = (GlobalConfigurationHandle)result.nextHandle();
				if (result.hasNext()) {
					throw new TeamRepositoryException(NLS.bind(Messages.getServerString("GlobalConfigurationCacheService.DuplicateGlobalConfiguration"), key)); //$NON-NLS-1$
				}
				return handle;
			}
			throw new ItemNotFoundException(NLS.bind(Messages.getServerString("GlobalConfigurationCacheService.ConfigurationNotFound"), key)); //$NON-NLS-1$
		}
		finally {
			// Closes the result on every path, including both throws above.
			result.close();
		}
	}

	@Override
	public String getCacheName() {
		return CACHE_NAME;
	}
	
	/**********************************************************************************************
	 *	Create and return query that returns the global configuration item filtered by URL
	 **********************************************************************************************/
	private IItemQuery queryGlobalConfigurationByUrl() {
		BaseGlobalConfigurationQueryModel.GlobalConfigurationQueryModel model = BaseGlobalConfigurationQueryModel.GlobalConfigurationQueryModel.ROOT;

		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);		
		// configurationURI must equal the one string parameter supplied when the query runs.
		query.filter(model.configurationURI()._eq(query.newStringArg()));
		return query;
	}
}
