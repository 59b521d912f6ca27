/*
 * Loads, for a configuration id, a map from each concept name to the handle of its current
 * version. computeValueForKey runs an item query for that configuration's versions flagged current
 * and fetches them in batches with only the concept property. It keys each handle by its concept,
 * and the inherited cache keeps the resulting maps.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Version;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VersionHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseVersionQueryModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This cache maps each configuration's concepts to their current version
 * handles so that each concept's latest version in that configuration can be
 * loaded quickly.
 */
public class ConfigurationConceptVersionCache extends AbstractConfigurationHelperCache<String, Map<String, VersionHandle>, VVCCacheManager.Services> {

    /**
     * The cache name {@value}
     */
    private static final String CACHE_NAME = "ConfigurationConceptVersionCache";

    /**
     * Constructor specifying cache name and counter service.
     *
     * @param cacheName       the cache name.
     * @param counterService  the counter service.
     * @throws TeamRepositoryException the operation failed.
     */
    public ConfigurationConceptVersionCache(String cacheName, ICounterService counterService)
                    throws TeamRepositoryException {
        super(cacheName, counterService);
    }

    @Override
    protected Map<String, VersionHandle> computeValueForKey(String key, VVCCacheManager.Services services)
                    throws TeamRepositoryException {
        // Starts at capacity 1 and grows as rows arrive. An empty result yields an empty map, and
        // a concept seen twice keeps the last handle fetched.
        Map<String, VersionHandle> versionMap = new ConcurrentHashMap<String, VersionHandle>(1);
        IItem[] items;
        IItemQueryResult queryResult
                = services.queryService.queryItems(getItemQueryVersionCurrentByConfiguration(), new Object[] { key });
        try {
            while (queryResult.hasNext()) {
                // Pulls at most 2048 handles at a time so each fetchItems call stays bounded. Only
                // the concept property is loaded because it is the only field read.
                IItemHandle[] versionHandles = queryResult.nextHandles(2048);
                items = services.itemService.fetchItems(versionHandles, new String[] { "concept" });
                for (IItem versionItem : items) {
                    Version version = (Version) versionItem;
                    // When enabled, interning lets equal concept strings share one instance across
                    // cached maps.
                    versionMap.put(isStringInternEnabled() ? version.getConcept().intern() : version.getConcept(),
                                    (VersionHandle) version.getItemHandle());
                }
            }
            return versionMap;
        } finally {
            // Closed in finally so the query result is released even if a fetch throws.
            queryResult.close();
        }
    }

    private IItemQuery getItemQueryVersionCurrentByConfiguration() {
        BaseVersionQueryModel.VersionQueryModel model = BaseVersionQueryModel.VersionQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        // The single string parameter receives the configuration id passed in as the key.
        query.filter(model.configuration().id()._eq(query.newStringArg())
                        ._and(model.current()._eq(Boolean.TRUE)));
        LOGGER.debug(query.toString());
        return query;
    }

    @Override
    public String getCacheName() {
        return CACHE_NAME;
    }
}
