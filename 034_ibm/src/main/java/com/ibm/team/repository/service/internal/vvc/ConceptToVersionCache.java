package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseVersionQueryModel.VersionQueryModel;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService.VersionAndStorage;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Cache between a concept and the respective version + storage in a particular
 * configuration.  This cache keeps a map of a particular configuration.
 */
@SuppressWarnings("restriction")
public class ConceptToVersionCache extends AbstractConfigurationHelperCache<String, IVVCConfigurationCacheService.VersionAndStorage, IServerQueryService> {

    private static final String CACHE_NAME = null;

    private List<Configuration> ancestorBaselines = null;

    private VVCCacheManager manager = null;

    private boolean isConfigurationBaseline = false;

    private Configuration configuration = null;

    /**
     * This sentinel is compared by identity (==), so it must stay this one instance. Caching it
     * records a concept that the database lacks, so later lookups skip the query. No real
     * VersionAndStorage ever shares its reference.
     */
    private static VersionAndStorage VERSION_NOT_FOUND_MARKER =
            new VersionAndStorage("<notfound>", "<notfound>");


    // Receives the counters specific to the concept cache of this configuration
    private CacheCounterHandler handlerForConceptToVersionCache = null;

    Logger LOGGER_CONCEPT_TO_VERSION = Logger.getLogger(ConceptToVersionCache.class);

    /**
     * Cache between a concept and the respective version + storage in a particular
     * configuration
     *
     * @param configurationId - Configuration for which the versions should be fetched
     * @param isConfigurationBaseline - true if the configuration used is a baseline
     */
    public ConceptToVersionCache(Configuration configurationId, boolean isConfigurationBaseline, VVCCacheManager manager, CacheCounterHandler handlerForConceptToVersionCache) throws TeamRepositoryException {

        super(null, manager.getServerQueryService(), false, 0, false, null);

        this.manager = manager;
        this.isConfigurationBaseline = isConfigurationBaseline;
        this.configuration = configurationId;
        this.handlerForConceptToVersionCache = handlerForConceptToVersionCache;

        if (this.isConfigurationBaseline) {
            // Ancestors are resolved once here. Every later baseline lookup walks this stored
            // list, which is only set when the configuration is a baseline.
            this.ancestorBaselines = getBaselineAncestors(configurationId);

            // Ancestor IDs are logged only when debug is on and at least one ancestor was found.
            if (this.ancestorBaselines != null && !this.ancestorBaselines.isEmpty() && LOGGER_CONCEPT_TO_VERSION.isDebugEnabled()) {

                LOGGER_CONCEPT_TO_VERSION.debug("***************ConceptToVersionCache Constructor For Baselines***************");
                LOGGER_CONCEPT_TO_VERSION.debug("Baseline is = " + configurationId.getId());
                for (Iterator iterator = this.ancestorBaselines.iterator(); iterator.hasNext();) {
                    Configuration next = (Configuration) iterator.next();
                    LOGGER_CONCEPT_TO_VERSION.debug("Ancestor Baseline is = " + next.getId());
                }
            }
        }
    }

    /**
     * returns the cache name
     *
     * @return String
     */
    @Override
    public String getCacheName() {
        return CACHE_NAME;
    }

    /**
     * returns the version and storage for a concept
     */
    @Override
    public VersionAndStorage get(String key) throws TeamRepositoryException {

        VersionAndStorage value = null;

        if (this.isConfigurationBaseline) {
            value = getInBaseline(key);
        }
        else {
            value = super.get(key);
        }
        // - if we found a special mark that we previously didn't find key/value
        // in db (optimization to avoid retrying searching for non-existing items
        // - we return null back
        if (value == VERSION_NOT_FOUND_MARKER) {
            return null;
        }
        return value;
    }


    /**
     * Return the version and storage for the concept in a baseline.
     * Baselines might need to search ancestors if not found in current
     * baseline.
     * @param key Key that contains the name of the concept
     * @throws TeamRepositoryException
     */
    private VersionAndStorage getInBaseline(String key) throws TeamRepositoryException {
        VersionAndStorage version = super.get(key);
        // Both a missing entry and the sentinel send the lookup to the ancestor baselines. If no
        // ancestor has the concept, the sentinel or null is returned as is, and get() maps the
        // sentinel to null.
        if(version == null || version == VERSION_NOT_FOUND_MARKER) {
            for (Iterator<Configuration> configs = ancestorBaselines.iterator(); configs.hasNext();) {
                Configuration config = configs.next();
                // An ancestor with no cache from the manager is skipped rather than treated as a
                // miss.
                ConceptToVersionCache versionCache = this.manager.getConceptToVersionCache(config);
                if(versionCache != null) {
                    // This calls the public get(), so an ancestor's sentinel arrives as null and
                    // the search moves to the next ancestor. For a baseline ancestor, that get()
                    // also searches that ancestor's own ancestors.
                    version = versionCache.get(key);
                    if(version != null) {
                        return version;
                    }
                }
            }
        }
        return version;
    }

    private long internalPopulateCache(StorageConceptCache storageConceptCache, IServerQueryService service) throws TeamRepositoryException {

        IDataQuery query = this.isConfigurationBaseline ? getDataQueryBaseline() : getDataQueryConfiguration();
        // Prepopulation is capped at the shared per-configuration limit. Concepts beyond the cap
        // are fetched one at a time by computeValueForKey.
        query.setResultLimit(AbstractConfigurationHelperCache.noOfVersionsToCacheInAConfig);

        Object[] queryParams = (Object[])null;

        if (this.isConfigurationBaseline) {
            // The parent configuration and the baseline's creation time fill the item-handle and
            // date-time arguments, in that order, of getDataQueryBaseline's filter.
            queryParams = new Object[] { configuration.getParent(), configuration.getCreationTime() };
        } else {
            queryParams = new Object[] { configuration };
        }
        return doGet(query, queryParams, storageConceptCache, service);
    }


    /**
     * Populate the cache for this configuration, the cache is being
     * populated as part of pre-populating the Storage Concept Cache
     * this is so that for a perfect hit we don't have to go to the DB
     *
     * @param storageConceptCache - storage concept cache that we want to populate as well
     * @return long - the number of elements successfully added to this cache
     * @throws TeamRepositoryException
     */
    public long prePopulateCacheIncludingStorageConceptCache(StorageConceptCache storageConceptCache, IServerQueryService service) throws TeamRepositoryException {
        return internalPopulateCache(storageConceptCache, service);
    }

    /**
     * Populate the cache for this configuration
     *
     * @return long - the number of elements successfully added to this cache
     * @throws TeamRepositoryException
     */
    public long prePopulateCache(IServerQueryService service) throws TeamRepositoryException {
        return internalPopulateCache(null, service);
    }

    /**
     * Builds a query model to find all the versions in this configuration.
     * @return
     */
    private IDataQuery getDataQueryConfiguration() {

        VersionQueryModel model = VersionQueryModel.ROOT;

        // Requests an opaque data query in the context of the model root
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);

        // the whole point of this request is to filter on this configuration
        IPredicate filter = model.configuration()._eq(query.newItemHandleArg())._and(model.current()._isTrue());
        query.filter(filter);

        // select concept, version, storage, creationTime, itemId from Versions where configuration = :theConfig
        query.select(new ISelectionElement[] {
                model.concept(),
                model.version(),
                model.storage(),
                model.creationTime(),
                model.itemId()
        });

        return query;
    }

    /**
     * Builds a query model to find all the versions in this baseline.
     * @return
     */
    private IDataQuery getDataQueryBaseline() {

        VersionQueryModel model = VersionQueryModel.ROOT;

        // Requests an opaque data query in the context of the model root
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
        // the whole point of this request is to filter on this Baseline configuration
        IPredicate filter = model.configuration()._eq(query.newItemHandleArg())._and(model.creationTime()._ltOrEq(query.newDateTimeArg()));
        query.filter(filter);
        // Ensure that:
        // select distinct concept, version, storage from Versions where :baseline=baseline and creationTime <= :baseline order by creationTime desc
        query.distinct();
        // Rows come newest first, and doGet keeps only the first row per concept through
        // putIfAbsent, so each concept maps to its latest version at or before the baseline time.
        // For example, with versions at t1 < t2 <= baseline time, the t2 row arrives first and is
        // cached, and the t1 row is ignored.
        query.orderByDsc(model.creationTime());

        // select concept, version, storage, creationTime, itemId from Versions where configuration = :theConfig
        query.select(new ISelectionElement[] {
                model.concept(),
                model.version(),
                model.storage(),
                model.creationTime(),
                model.itemId()
        });

        return query;
    }

    /**
     * Builds a query model to find a version for a particular concept given a known
     * baseline.
     *
     * @return IDataQuery
     */
    private IDataQuery getDataQueryWithKnownBaselineAndConcept() {

        VersionQueryModel model = VersionQueryModel.ROOT;
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);

        IPredicate filter =
                model.configuration()._eq(query.newItemHandleArg())._and(
                        model.concept()._eq(query.newStringArg())._and(model.creationTime()._ltOrEq(query.newDateTimeArg())));
        query.filter(filter);
        query.distinct();
        query.orderByDsc(model.creationTime());
        // select version, storage, creationTime, itemId from Versions where configuration = :theBaseline and concept = :theConcept
        query.select(new ISelectionElement[] {
                model.version(),
                model.storage(),
                model.creationTime(),
                model.itemId()
        });

        return query;
    }

    /**
     * Builds a query to find all concepts in a particular configuration.
     * @return
     */
    private IDataQuery getDataQueryConfigurationActiveConcepts() {

        VersionQueryModel model = VersionQueryModel.ROOT;

        // Requests an opaque data query in the context of the model root
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);

        // the current versions in this configuration
        IPredicate filter = model.configuration()._eq(query.newItemHandleArg())._and(model.current()._isTrue());
        query.filter(filter);

        // select concept from Versions where configuration = :theConfig and current
        query.select(new ISelectionElement[] { model.concept() });

        return query;
    }

    /**
     * Builds a query model to find a version for a particular concept given a known
     * configuration.
     *
     * @return IDataQuery
     */
    private IDataQuery getDataQueryWithKnownConfigurationAndConcept() {

        VersionQueryModel model = VersionQueryModel.ROOT;
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);

        // The grouping is (configuration AND concept) AND current. It filters the same rows as a
        // flat conjunction.
        IPredicate filter =
                model.configuration()._eq(query.newItemHandleArg())._and(
                        model.concept()._eq(query.newStringArg()))._and(model.current()._isTrue());
        query.filter(filter);
        // select version, storage, creationTime, itemId from Versions where configuration = :theConfig and concept = :theConcept
        query.select(new ISelectionElement[] {
                model.version(),
                model.storage(),
                model.creationTime(),
                model.itemId()
        });

        return query;
    }

    /**
     * From a particular concept, find an associated version and its storage.
     */
    @Override
    protected VersionAndStorage computeValueForKey(String key, IServerQueryService service) throws TeamRepositoryException {

        VersionAndStorage result = null;
        IDataQuery query = this.isConfigurationBaseline ? getDataQueryWithKnownBaselineAndConcept() : getDataQueryWithKnownConfigurationAndConcept();
        // The parameter order must match the order of the argument placeholders in the chosen
        // query: item handle, then concept string, then (for baselines) the date-time bound. A
        // baseline is looked up through its parent configuration, limited to versions created at
        // or before the baseline.
        Object[] queryParams = this.isConfigurationBaseline ? new Object[] {configuration.getParent(), key, configuration.getCreationTime()}: new Object[] { configuration, key};

        // Only one row is read. For a baseline, the descending creationTime order makes this the
        // newest qualifying version.
        query.setResultLimit(1);
        IDataQueryResult queryResult = service.queryData(query, queryParams );
        if(LOGGER_CONCEPT_TO_VERSION.isDebugEnabled()){
            LOGGER_CONCEPT_TO_VERSION.debug("*****************ConceptToVersionCache::computeValueForKey***********");
            LOGGER_CONCEPT_TO_VERSION.debug(query.toString());
            LOGGER_CONCEPT_TO_VERSION.debug("Computing Value for Key where configuration is= " + configuration.getId() + " And config Creation Time= " + configuration.getCreationTime());
        }
        try {
            if (queryResult.hasNext()) {
                IDataRow row = queryResult.nextDataRow();
                // Column indexes follow the select list: version 0, storage 1, creationTime 2,
                // itemId 3. doGet selects concept first, so its indexes are shifted by one.
                String version = row.getString(0);
                String storage = row.getString(1);
                Timestamp creationTime = row.getTimestamp(2);
                UUID uuid = row.getUUID(3);
                if(LOGGER_CONCEPT_TO_VERSION.isDebugEnabled()){
                    LOGGER_CONCEPT_TO_VERSION.debug("***********Concept and Version are: " + "Concept= " + key + "And Ver=" + version + " And Version time= " + creationTime.toString());
                }
                // Interning lets entries with equal version or storage text share one String
                // instance.
                if(isStringInternEnabled()) {
                    version = version.intern();
                    storage = storage.intern();
                }
                result = new VersionAndStorage(version, storage, creationTime, uuid);
            }
        } finally {
            // The result is closed even when reading a row throws.
            queryResult.close();
        }

        // The sentinel goes into the cache in place of null, so a miss is remembered. get() turns
        // it back into null before callers see it.
        return result == null ? VERSION_NOT_FOUND_MARKER : result;
    }


    /**
     * Runs the given data query and adds the resulting versions to this cache
     *
     * @param query
     * @param params
     * @param storageConceptCache - storage concept cache to populate as well, may be null
     * @return long - number of versions processed
     */
    private long doGet(IDataQuery query, Object[] params, StorageConceptCache storageConceptCache, IServerQueryService service) throws TeamRepositoryException {

        IDataQueryResult queryResult = service.queryData(query, params );
        long totalVersions = 0L;
        if(LOGGER_CONCEPT_TO_VERSION.isDebugEnabled()){
            LOGGER_CONCEPT_TO_VERSION.debug(query.toString());
            LOGGER_CONCEPT_TO_VERSION.debug("Configuration cache is being populated " + configuration.getId() + " And Config Creation Time= " +configuration.getCreationTime() );
        }
        try {
            while (queryResult.hasNext()) {
                // Every row read is counted, including rows whose concept was already present and
                // so added nothing. The total is rows processed, not entries stored.
                totalVersions++;

                IDataRow row = queryResult.nextDataRow();
                String concept = row.getString(0);
                String version = row.getString(1);
                String storage = row.getString(2);
                Timestamp creationTime = row.getTimestamp(3);
                if(LOGGER_CONCEPT_TO_VERSION.isDebugEnabled()){
                    LOGGER_CONCEPT_TO_VERSION.debug("***********Concept and Version are: " + "Concept= " + concept + "And Ver=" + version + " And Version time= " + creationTime.toString());
                }
                UUID uuid = row.getUUID(4);

                if (storageConceptCache != null) {
                    // update storage concept cache
                    storageConceptCache.putIfAbsent(storage, concept);
                }


                if(isStringInternEnabled()) {
                    // update this specific concept cache
                    version = version.intern();
                    storage = storage.intern();
                }
                VersionAndStorage newVersionStorage = new VersionAndStorage(version, storage, creationTime, uuid);
                // putIfAbsent never overwrites. Values already present from update() or
                // computeValueForKey survive prepopulation, and only the first row per concept is
                // kept.
                putIfAbsent(concept, newVersionStorage);
            }
        } finally {
            // The result is closed even when a row read or cache insert throws partway through.
            queryResult.close();
        }

        return totalVersions;
    }

    /**
     * Returns a list of active concepts in this configuration.
     * @param service
     * @return
     * @throws TeamRepositoryException
     */
    protected List<String> getActiveConcepts(IServerQueryService service) throws TeamRepositoryException {

        IDataQuery query = getDataQueryConfigurationActiveConcepts();
        Object[] queryParams = new Object[]{configuration};
        IDataQueryResult queryResult = service.queryData(query, queryParams );
        if(LOGGER_CONCEPT_TO_VERSION.isDebugEnabled()){
            LOGGER_CONCEPT_TO_VERSION.debug(query.toString());
        }
        List<String> activeConcepts =new ArrayList<String>(1);
        try {
            while (queryResult.hasNext()) {
                IDataRow row = queryResult.nextDataRow();
                String  concept = row.getString(0);
                activeConcepts.add(concept);
            }
            // Returning inside try still runs the finally, so the result is closed after the list
            // is built.
            return activeConcepts;
        } finally {
            queryResult.close();
        }

    }

    /**
     * Given a baseline, return a List of the entire baseline ancestors
     *
     * <p>
     *
     * @param baseline
     * @return Collection<&ltBaseline&gt> - returns a collection of baseline
     *
     */
    @SuppressWarnings("boxing")
    protected List<Configuration> getBaselineAncestors(Configuration baseline) throws TeamRepositoryException {
        // The list is never null. It is empty when no ancestor is added, which makes the
        // constructor's debug block and getInBaseline's loop do nothing.
        List<Configuration> ancestors = new LinkedList<Configuration>();
        ConfigurationHandle ancestorHandle = baseline.getFullParent();

        // The walk ends when a configuration reports no full parent.
        while (ancestorHandle != null) {
            Configuration ancestor = this.manager.getConfiguration(ancestorHandle);
            ancestorHandle = ancestor.getFullParent();
            if(ancestorHandle != null) {
                Configuration baselineAncestor = this.manager.getConfiguration(ancestorHandle);
                ancestors.add(baselineAncestor);
                // make sure we advance to the next if present
                ancestorHandle = baselineAncestor.getFullParent();
            }
        }
        return ancestors;
    }

    public void update(ConcurrentHashMap<String, IVVCConfigurationCacheService.VersionAndStorage> localUpdatesInConfig) {

        for (Map.Entry<String, IVVCConfigurationCacheService.VersionAndStorage> updateEntry : localUpdatesInConfig.entrySet()) {
            String concept = updateEntry.getKey();
            IVVCConfigurationCacheService.VersionAndStorage value = updateEntry.getValue();

            // Interning assigns the fields of the caller's VersionAndStorage objects in place. The
            // same instances are then stored in the cache.
            if (isStringInternEnabled()) {
                value.version = value.version.intern();
                value.storage = value.storage.intern();
            }

            // Unlike prepopulation, an update overwrites any existing entry, including a cached
            // not-found sentinel.
            this.put(concept, value);
        }
    }

    /**
     * Updates the Concept cache counter when an entry is added to the cache
     *
     * @param key concept
     * @param value version and storage
     */
    @Override
    protected void handleCacheAdded(String key, VersionAndStorage value) {
        // The counter handler passed to the constructor is used here without a null check, so it
        // must be non-null before any cache event fires.
        handlerForConceptToVersionCache.cacheAdded();
    }

    /**
     * Updates the Concept cache counter when an entry is garbage collected
     *
     * @param key concept
     * @param value version and storage
     */
    @Override
    protected void handleCacheGarbageCollected(String key, VersionAndStorage value) {
        handlerForConceptToVersionCache.cacheGarbageCollected();
    }

    /**
     * Updates the Concept cache counter when an entry is removed from the cache
     *
     * @param key concept
     * @param value version and storage
     */
    @Override
    protected void handleCacheRemoved(String key, VersionAndStorage value) {
        handlerForConceptToVersionCache.cacheRemoved();
    }

    /**
     * Updates the Concept cache counter when an entry is replaced in the cache
     *
     * @param key concept
     * @param value version and storage
     */
    @Override
    protected void handleCacheReplaced(String key, VersionAndStorage value) {
        handlerForConceptToVersionCache.cacheReplaced();
    }

    /**
     * Updates the Concept cache counter on a cache miss
     *
     * @param key concept
     * @param value version and storage
     */
    @Override
    protected void handleCacheMiss(String key, VersionAndStorage value ) {
        handlerForConceptToVersionCache.cacheMiss();
    }

    /**
     * Updates the Concept cache counter on a cache hit
     *
     * @param key concept
     * @param value version and storage
     */
    @Override
    protected void handleCacheHit(String key, VersionAndStorage value) {
        handlerForConceptToVersionCache.cacheHit();
    }

    /**
     * Updates the Concept cache counter when a value has been computed
     *
     * @param key concept
     * @param computationTime time taken to compute the value
     */
    @Override
    protected void handleCacheComputed(String key, long computationTime) {
        handlerForConceptToVersionCache.cacheComputed(computationTime);
    }

}
