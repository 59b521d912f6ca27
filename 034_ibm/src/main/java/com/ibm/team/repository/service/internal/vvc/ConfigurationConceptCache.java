/*
 * Builds, for each configuration id, a map from concept to its version and storage data by
 * querying the version table. On a cache miss, computeValueForKey fills the map from the
 * configuration's current rows. The get method instead layers maps along the ancestor chain: it
 * reuses the nearest cached ancestor's map or recurses up the list, then overlays the
 * configuration's own baseline rows. Both paths turn query rows into maps through doGet, and the
 * inherited cache holds the finished maps.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.IFutureValue;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseVersionQueryModel;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService.VersionAndStorage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This cache is based on the configuration concept version table. It lists all
 * of the configuration concept version storage URLs for a particular
 * configuration.
 *
 * Baselines store information about what is new since the parent
 * configuration. So we need to climb up the ancestor tree to find out the
 * cumulative answers.
 *
 */
public class ConfigurationConceptCache extends AbstractConfigurationHelperCache<String, Map<String, VersionAndStorage>, IServerQueryService> {

    /**
     * The cache name {@value}
     */
    private static final String CACHE_NAME = "ConfigurationConceptCache";

    /**
     * Constructor specifying cache name and counter service.
     *
     * @param cacheName       the cache name.
     * @param counterService  the counter service.
     * @throws TeamRepositoryException the operation failed.
     */
    public ConfigurationConceptCache(String cacheName, ICounterService counterService)
                    throws TeamRepositoryException {
        super(cacheName, counterService);
    }

    /**
     * Fills a cache miss for a configuration id with only the rows flagged current for that id,
     * with no ancestor merge.
     */
    @Override
    protected Map<String, VersionAndStorage> computeValueForKey(String key, IServerQueryService service)
                    throws TeamRepositoryException {
        IDataQuery query = getDataQueryConfigurationForStorageURL();
        Object[] queryParams = new Object[] {key };
        return doGet(query, queryParams, service);
    }

    public Map<String, VersionAndStorage> get(Configuration configuration,
                    List<Configuration> ancestors,
                    IServerQueryService service,
                    IInternalTransactionService transactionService)
                    throws TeamRepositoryException  {

        // A non-null future means an entry for this id already exists for the current transaction,
        // and only then is getComplete used.
        IFutureValue<Map<String, VersionAndStorage>> cacheList = cache.getIfPresent(configuration.getId(), transactionService.getCurrentTransactionStatus());

        if (cacheList != null && isCacheActive()) {
            Map<String, VersionAndStorage> urlMap = cache.getComplete(configuration.getId(),
                            service, transactionService.getCurrentTransactionStatus());
            return urlMap;
        } else {
            Map<String, VersionAndStorage> urlMap = new ConcurrentHashMap<String, VersionAndStorage>();
            // ancestors.get(0) is taken as the immediate parent and later elements as its
            // ancestors in order. A null or empty list means the map starts empty.
            if (ancestors != null && ancestors.size() > 0) {
                Configuration parent = ancestors.get(0);
                cacheList = cache.getIfPresent(parent.getId(), transactionService.getCurrentTransactionStatus());
                if (cacheList != null) {
                    urlMap.putAll(cache.getComplete(parent.getId(), service,
                                    transactionService.getCurrentTransactionStatus()));
                } else {
                    // Removing the head before recursing makes the grandparent the new head, so
                    // each level consumes one element. The caller's list shrinks as a side effect
                    // and must be modifiable, or remove throws UnsupportedOperationException.
                    ancestors.remove(0);
                    urlMap.putAll(get(parent, ancestors, service, transactionService));
                }
            }
            // Applied after the inherited entries, so a concept present in both keeps this
            // configuration's value. For example, if the parent maps C to v1 and the own rows map
            // C to v2, the result maps C to v2.
            urlMap.putAll(doGetIndividualBaseline(configuration, service));
            if (isCacheActive()) {
                // Stored under the configuration id so that a later get for it, or for a
                // descendant, takes a cached branch instead of walking the ancestors.
                cache.putIfAbsent(configuration.getId(), urlMap);
            }
            return urlMap;
        }
    }

    private Map<String, VersionAndStorage> doGetIndividualBaseline(Configuration configuration, IServerQueryService service)
                    throws TeamRepositoryException {
        // Selects the rows of the configuration's parent created at or before this configuration's
        // creation time, in ascending creation order. Because doGet inserts rows in order, a
        // concept with versions at t1 < t2 ends with the t2 version.
        IDataQuery query = getDataQueryBaselineForStorageURL();
        Object[] queryParams = new Object[] {configuration.getParent(), configuration.getCreationTime() };
        Map<String, VersionAndStorage> urlMap = doGet(query, queryParams, service);
        return urlMap;
    }

    private Map<String, VersionAndStorage> doGet(IDataQuery query, Object[] params, IServerQueryService service)
                    throws TeamRepositoryException {
        // Reads columns in the order the query selected them: column 0 is the concept used as key,
        // and columns 1 to 3 are the version, storage and item id used as the value.
        IDataQueryResult queryResult = service.queryData(query, params);
        LOGGER.debug(query.toString());
        try {
            Map<String, VersionAndStorage> storageMap = new ConcurrentHashMap<String, VersionAndStorage>();

            while (queryResult.hasNext()) {
                // concept, versionURL, storageURL, itemID
                IDataRow row = queryResult.nextDataRow();
                // When enabled, interning makes equal strings share one instance across the many
                // cached maps.
                if (isStringInternEnabled()) {
                    VersionAndStorage newVersionStorage =
                                    new VersionAndStorage(row.getString(1).intern(),
                                                    row.getString(2).intern(),
                                                    row.getUUID(3));
                    storageMap.put(row.getString(0).intern(), newVersionStorage);
                } else {
                    VersionAndStorage newVersionStorage =
                                    new VersionAndStorage(row.getString(1), row.getString(2), row.getUUID(3));
                    storageMap.put(row.getString(0), newVersionStorage);
                }
            }
            return storageMap;
        } finally {
            queryResult.close();
        }
    }

    @Override
    public String getCacheName() {
        return CACHE_NAME;
    }

    private IDataQuery getDataQueryBaselineForStorageURL() {
        BaseVersionQueryModel.VersionQueryModel model = BaseVersionQueryModel.VersionQueryModel.ROOT;
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
        // Takes two parameters: the item handle of the configuration whose rows are read, and an
        // inclusive upper bound on creation time.
        IPredicate filter = model.configuration()._eq(query.newItemHandleArg())._and(model.creationTime()._ltOrEq(query.newDateTimeArg()));
        query.filter(filter);
        query.select(new ISelectionElement[] {model.concept(), model.version(), model.storage(), model.itemId()});
        query.orderByAsc(model.creationTime());

        return query;
    }

    private IDataQuery getDataQueryConfigurationForStorageURL() {
        BaseVersionQueryModel.VersionQueryModel model = BaseVersionQueryModel.VersionQueryModel.ROOT;
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
        // Selects only rows flagged current, so the map reflects the configuration's present
        // state. No ordering is set, so repeated concepts resolve by row order.
        IPredicate filter = model.configuration().id()._eq(query.newStringArg())._and(model.current()._isTrue());
        query.filter(filter);
        query.select(new ISelectionElement[] {model.concept(), model.version(), model.storage(), model.itemId()});
        return query;
    }

}
