/*
 * Caches, per configuration key, a ConceptToVersionCache that VVCCacheManager creates and that is
 * pre-populated before it is stored. The manager supplies the counter and query services to the
 * inherited cache, and it is kept so it can build each value on a miss.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IServerQueryService;

public class ConfigurationToConceptVersionCache extends AbstractConfigurationHelperCache<String, ConceptToVersionCache, IServerQueryService> {
	
	private static final String CACHE_NAME = "ConfigurationToConceptVersionCache"; //$NON-NLS-1$
	private VVCCacheManager manager = null;

	public ConfigurationToConceptVersionCache(VVCCacheManager manager, String summaryGroupName) {
		// manager is dereferenced before the field is assigned, so it must not be null.
		super(manager.getCounterService(), manager.getServerQueryService(), true, AbstractConfigurationHelperCache.noOfConfigsToCache, true, summaryGroupName);
		this.manager = manager;
	}


	@Override
	protected ConceptToVersionCache computeValueForKey(String key,
			IServerQueryService queryService) throws TeamRepositoryException {
		ConceptToVersionCache conceptToVersionCache = manager.createConceptToVersionCache(key);
		// Population runs during the cache miss itself, so the first lookup for a configuration
		// pays for loading its versions. The returned count is used only for logging.
		long versionsLoaded = conceptToVersionCache.prePopulateCache(queryService);
		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("Populated " + versionsLoaded + " versions in concept to version cache for configuration " + key); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return conceptToVersionCache;
	}


	@Override
	public String getCacheName() {
		return CACHE_NAME;
	}

}
