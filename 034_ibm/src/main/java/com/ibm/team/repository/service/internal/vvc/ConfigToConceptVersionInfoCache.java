/*
 * Maps configuration keys to per-configuration ConceptToVersionInfoCache instances. On a miss it
 * resolves the key to a configuration through the cache manager, builds the inner cache and
 * prepopulates it without storage-concept links. All inner caches report to one counter handler
 * created here.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;

public class ConfigToConceptVersionInfoCache extends AbstractConfigurationHelperCache<String, ConceptToVersionInfoCache, IServerQueryService> {

	private static final String CACHE_NAME = "ConfigToConceptVersionInfoCache";
	
	private LocalConfigMgmtCacheManager cacheManager;
	private CacheCounterHandler handlerForConceptToVersionCache;

	public ConfigToConceptVersionInfoCache(ICounterService counterService, IServerQueryService queryService, LocalConfigMgmtCacheManager cacheManager, String cacheSummaryGroupName) {
		super(counterService, queryService, true, noOfConfigsToCache, true, cacheSummaryGroupName);
		this.cacheManager = cacheManager;
		// One handler, shared by every inner cache, so counts for all configurations add up under
		// a single name.
		this.handlerForConceptToVersionCache = new CacheCounterHandler(counterService, cacheSummaryGroupName, "ConceptToVersionInfoCache");
	}

	@Override
	protected ConceptToVersionInfoCache computeValueForKey(String configKey, IServerQueryService service) throws TeamRepositoryException  {
		
		
		// For a baseline, building the inner cache also walks and resolves its ancestor baselines
		// before prepopulation runs.
		ConceptToVersionInfoCache conceptToVersionCache = createConceptToVersionCache(cacheManager.getConfigurationFromCache(configKey), service);
		long versionsLoaded = conceptToVersionCache.prePopulateCache(service);
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("Populated " + versionsLoaded + " versions in concept to version cache for configuration " + configKey);
		
		return conceptToVersionCache;
	}
	
	@Override
	public String getCacheName() {
		return CACHE_NAME;
	}

	/**
	 * Factory for inner caches; each gets this cache's shared counter handler and manager.
	 */
	protected ConceptToVersionInfoCache createConceptToVersionCache(Configuration configuration, IServerQueryService queryService) throws TeamRepositoryException{
		ConceptToVersionInfoCache conceptToVersionCache = new ConceptToVersionInfoCache(configuration, this.handlerForConceptToVersionCache, queryService, cacheManager);
		return conceptToVersionCache;
	}
}
