/*
 * Caches, per concept URI, the versions that each configuration holds for that concept, loaded
 * from the version table through the server query service, and resolves which version a concept
 * has within an ordered set of configurations. Lookups first call
 * populateCacheForConceptAndConfig. It queries the concepts whose cached entry is missing or lacks
 * some requested non-baseline configuration, in chunks of 1000 on Oracle, and records null
 * placeholders for configurations that returned no row. Resolution then walks the configurations
 * in the set's iteration order: a non-baseline configuration uses its first current entry, and a
 * baseline climbs through its parent stream and the baselines above it via configurationCache.
 * Loaded rows also feed the optional storageConceptCache with storage-to-concept pairs.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.vvc.LocalConfigMgmtCommonUtil.InClauseObject;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationType;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseVersionQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseVersionQueryModel.VersionQueryModel;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Cache keyed by concept URI whose value maps configuration item ids to lists of
 * VersionInfoInternal; the query service is the computing context handed to the compute methods.
 */
@SuppressWarnings("restriction")
public class ConceptToConfigurationVersionCache extends AbstractConfigurationHelperCache<String, ConfigToVersionInfos, IServerQueryService> {
    
    private static final String CACHE_NAME = "ConceptToConfigurationVersionCache"; //$NON-NLS-1$
    
    private static final Log LOG = LogFactory.getLog(ConceptToConfigurationVersionCache.class);

    /**
     * Resolves stream and baseline ids, given as UUID strings, while walking a baseline's ancestry
     * in getVersion and getVersions.
     */
    private final ConfigurationCache configurationCache;

    /**
     * Null when built with the protected constructor; every use is guarded by a null check.
     */
    private final StorageConceptCache storageConceptCache;
    
    /**
     * Only source of the database provider, which is fetched lazily in getDbProvider.
     */
    private final IComponentMetadataProviderManagerService providerManagerService;
    
    /**
     * Filled on first use by getDbProvider under the instance lock, so construction does not need
     * the provider to be ready.
     */
    private IDbProvider dbProvider = null;


    
    public ConceptToConfigurationVersionCache(ConfigurationCache configurationCache, StorageConceptCache storageConceptCache,
            ICounterService counterService, IServerQueryService queryService,IComponentMetadataProviderManagerService providerManagerService, String summaryGroupName) {
        // The size argument is the product of the two inherited sizes noOfVersionsToCache and
        // noOfConfigsToCache; this constructor passes true where the protected one passes its
        // enableMemoryOpt flag.
        super(counterService, queryService, false, (noOfVersionsToCache * noOfConfigsToCache),
                true, summaryGroupName);
        this.configurationCache = configurationCache;
        this.storageConceptCache = storageConceptCache;
        this.providerManagerService = providerManagerService;
    }

    /**
     * constructor without a storage concept cache
     */
    protected ConceptToConfigurationVersionCache(ConfigurationCache configurationCache,
            ICounterService counterService, IServerQueryService queryService, IComponentMetadataProviderManagerService providerManagerService,
            String summaryGroupName, boolean enableMemoryOpt) {
        // Same setup as the public constructor, but the memory flag comes from the caller and
        // storage-to-concept pairs are never recorded.
        super(counterService, queryService, false, (noOfVersionsToCache * noOfConfigsToCache),
                enableMemoryOpt, summaryGroupName);
        this.configurationCache = configurationCache;
        this.storageConceptCache = null;
        this.providerManagerService = providerManagerService;
    }

    
    @Override
    public void addAndReplace(Map<String, ConfigToVersionInfos> updates) {
    	// Does nothing while the cache is inactive or when the map is null.
    	if(isCacheActive() && updates != null) {
    		for(Map.Entry<String, ConfigToVersionInfos> updateEntry : updates.entrySet()) {
    			final String key = updateEntry.getKey();
    			// Null keys cannot be cached, so such entries are skipped rather than failing the
    			// whole batch.
    			if(key == null) continue;
    			
    			// An existing entry is merged in place with updateCacheInformation and then
    			// reported through handleCacheReplaced; only unseen concepts are stored as the new
    			// object.
    			final ConfigToVersionInfos infos = getWithoutComputing(key);
    			if(infos != null) {
    				infos.updateCacheInformation(updateEntry.getValue());
    				handleCacheReplaced(key, updateEntry.getValue());
    			} else {
    				put(key, updateEntry.getValue());
    			}
    		}
    	}
    }
    
    @Override
    protected Map<String, ConfigToVersionInfos> computeValuesForKeys(Collection<String> keys,
            IServerQueryService service) throws TeamRepositoryException {
        
        // An empty key set returns the shared immutable empty map without asking for the database
        // provider.
        if (keys.isEmpty())
            return Collections.emptyMap();
        
        // A List is reused as it is so that subList can cut it into chunks; any other collection
        // is copied first.
        List<String> concepts = keys instanceof List<?> ? (List<String>) keys : new ArrayList<String>(keys);
        // The initial capacity is only a sizing hint; for example 10 keys start with capacity 5,
        // and the map grows as needed.
        Map<String, ConfigToVersionInfos> versionInfos =  new HashMap<String, ConfigToVersionInfos>(concepts.size() / 2);
        
        if ("oracle".equalsIgnoreCase(getDbProvider().getName())) {
            LOG.debug("computeValuesForKeys is using Oracle specific multiple queries.");
            // oracle has a limit of max 1000 elements in an IN clause.
            // If it is bigger, multiple queries must be executed to not exceed this limit.
            int numberOfConcepts = concepts.size();
            for (int startIndex = 0; startIndex < numberOfConcepts;) {
                // Chunks are half-open ranges; for 2500 concepts the queries cover [0,1000),
                // [1000,2000) and [2000,2500).
                int toIndex = startIndex + 1000;
                if (toIndex > numberOfConcepts) {
                    toIndex = numberOfConcepts;
                }
                List<String> subConceptList = concepts.subList(startIndex, toIndex);
                
                // All chunks write into the same map, so the result collects the rows of every
                // chunk.
                computeValuesForKeys(subConceptList, versionInfos, service);
                
                startIndex = toIndex;
            }
        }
        else {
            LOG.debug("computeValuesForKeys is using general DB vendor single query.");
            computeValuesForKeys(concepts, versionInfos, service);
        }
        
        return versionInfos;
    }

    /**
     * Queries the DB for the versions of the given concepts and adds them to the versionInfos map.
     * 
     * @throws TeamRepositoryException
     */
    private void computeValuesForKeys(List<String> concepts, Map<String, ConfigToVersionInfos> versionInfos,
            IServerQueryService service) throws TeamRepositoryException {
        // Runs one query for the given concepts and groups the rows into the caller's map only;
        // unlike the populate methods it neither writes to the cache nor feeds
        // storageConceptCache.
        IDataQuery query;
        final VersionQueryModel model = VersionQueryModel.ROOT;
        query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
        // The helper builds the IN predicate on the concept column and supplies the bind values
        // that queryData receives below.
        InClauseObject inStringList = LocalConfigMgmtCommonUtil.inStringList(model.concept(), query, concepts);
        query.filter(inStringList.predicate);

        query.distinct();
        // Rows come newest first, so each configuration's list receives its versions in descending
        // creation time.
        query.orderByDsc(model.creationTime());
        query.select(new ISelectionElement[] { model.configuration().itemId(), model.storage(), model.version(),
            model.current(), model.creationTime(), model.internal(), model.concept(), model.itemId(), model.ignored() });

        IDataQueryResult queryResult = null;
        try {
            // The column order of the select above fixes the indexes 0 to 8 that are read from
            // each row.
            queryResult = service.queryData(query, inStringList.values.toArray());
            IDataRow dataRow;
            while (queryResult.hasNext()) {
                dataRow = queryResult.nextDataRow();
                final UUID configItemId = dataRow.getUUID(0);
                String storage = dataRow.getString(1);
                String version = dataRow.getString(2);
                final boolean current = dataRow.getBoolean(3);
                final Timestamp creationTime = dataRow.getTimestamp(4);
                final boolean internal = dataRow.getBoolean(5);
                final String concept = dataRow.getString(6);
                final UUID itemId = dataRow.getUUID(7);
                boolean ignored = dataRow.getBoolean(8);

                // Interning lets the many rows that repeat a version or storage string share one
                // instance.
                if (isStringInternEnabled()) {
                    version = version.intern();
                    storage = storage.intern();
                }

                // A concept with no rows gets no map entry at all, so callers see null for it.
                ConfigToVersionInfos versionInfo = versionInfos.get(concept);
                if (versionInfo == null) {
                    versionInfo = new ConfigToVersionInfos();
                    versionInfos.put(concept, versionInfo);
                }

                versionInfo.add(configItemId, new VersionInfoInternal(version, storage, creationTime, itemId, internal, ignored, current));
            }
        } finally {
            // The result is closed in finally so the query resources are released even when
            // reading a row throws.
            if (queryResult != null) {
                queryResult.close();
            }
        }
    }

    @Override
    protected ConfigToVersionInfos computeValueForKey(String concept, IServerQueryService service) throws TeamRepositoryException {
        Map<String, ConfigToVersionInfos> map = new HashMap<String, ConfigToVersionInfos>(1);
        computeValuesForKeys(Collections.singletonList(concept), map, service);
        // Returns null when the concept has no rows in the version table.
        return map.get(concept);
    }

    @Override
    public String getCacheName() {
        return CACHE_NAME;
    }

    /**
     * Returns the version string of the concept within the ordered configurations, or null when it
     * has none or when the version found belongs to a storage other than storageURL.
     */
    public String getVersion(final String conceptURL, final String storageURL, final Set<Configuration> relevantConfigs)
            throws TeamRepositoryException {
        // Loads or refreshes the concept for the non-baseline configurations first, so the get
        // call below reads data that already covers them.
        populateCacheForConceptAndConfig(Collections.singleton(conceptURL), relevantConfigs);
        
        final ConfigToVersionInfos configToVersionInfos = get(conceptURL);
        
        if (configToVersionInfos == null)
            return null;
        // Becomes true when any configuration has type value 2 or 3; it decides below whether
        // internal entries of other configurations may be returned.
        boolean isChangeSet = false;
        for (Configuration config : relevantConfigs) {
            switch (config.getType().getValue()) {
            case 2:
            case 3:
                isChangeSet = true;
                break;
            }
            if (isChangeSet) {
                break;
            }
        }
        
        // Configurations are tried in the set's iteration order, and the first one that yields an
        // answer decides the result.
        for (Iterator<Configuration> relevantConfigIterator = relevantConfigs.iterator(); relevantConfigIterator.hasNext();) {
            final Configuration config = relevantConfigIterator.next();
            
            boolean isConfigurationBaseline = config.getType().equals(ConfigurationType.BASELINE_LITERAL);
            if (isConfigurationBaseline) {
                Configuration baseline = config;
                // The baseline's full parent is treated as the stream that holds the versions the
                // baseline captured.
                ConfigurationHandle streamHandle = baseline.getFullParent();

                while (streamHandle != null) {


                    // Entries are looked up under the stream's id, not the baseline's, since the
                    // baseline itself has no key here.
                    final List<VersionInfoInternal> storageVersionInfos = configToVersionInfos.get(streamHandle.getItemId());

                    if (storageVersionInfos != null) {
                        // The list is locked while it is iterated so that other threads holding
                        // the same lock do not change it mid-iteration.
                        synchronized (storageVersionInfos) {

                            for (Iterator<VersionInfoInternal> iterator = storageVersionInfos.iterator(); iterator.hasNext();) {
                                final VersionInfoInternal storageVersionInfo = iterator.next();
                                if (storageVersionInfo != null) {
                                    // Only versions created strictly before the baseline count;
                                    // the first such entry in list order is used, and the loading
                                    // queries add rows newest first.
                                    if (storageVersionInfo.creationTime.before(baseline.getCreationTime())) {
                                        if (storageURL.equals(storageVersionInfo.storage)) {

                                            if (!storageVersionInfo.internal) {
                                                return storageVersionInfo.version;
                                            }
                                            return null;
                                        }
                                        // The newest version before the baseline belongs to another storage
                                        return null;
                                    }


                                }
                            }
                        }
                    }


                    // When the stream had no entry before the baseline, the walk climbs: stream,
                    // then its full parent baseline, then that baseline's parent stream; for
                    // example B1 to S1 to B0 to S0, checking S0 against B0's creation time.
                    final Configuration stream = configurationCache.get(streamHandle.getItemId().getUuidValue());


                    final ConfigurationHandle baselineHandle = stream == null ? null : stream.getFullParent();
                    if (baselineHandle != null) {
                        baseline = configurationCache.get(baselineHandle.getItemId().getUuidValue());

                        // The walk ends when a configuration is not in configurationCache or has
                        // no full parent, and the next relevant configuration is then tried.
                        streamHandle = baseline == null ? null : baseline.getFullParent();
                    } else {
                        streamHandle = null;
                    }
                }
            } else {
                // A configuration with no cached list is skipped in favour of the next one.
                final List<VersionInfoInternal> storageVersionInfosNotBaseline = configToVersionInfos.get(config.getItemId());
                if (storageVersionInfosNotBaseline == null)
                    continue;
                

                synchronized (storageVersionInfosNotBaseline) {
                    for (Iterator<VersionInfoInternal> iterator = storageVersionInfosNotBaseline.iterator(); iterator.hasNext();) {
                        final VersionInfoInternal storageVersionInfo = iterator.next();
                        // Null entries are placeholders for a configuration that has no version of
                        // the concept, and entries that are not current are ignored.
                        if (storageVersionInfo != null && storageVersionInfo.current) {
                            // An internal entry is skipped only when the set holds a type 2 or 3
                            // configuration and this configuration is of neither type.
                            if (!isChangeSet || !storageVersionInfo.internal || 2 == config.getType().getValue()
                                    || 3 == config.getType().getValue()) {
                                // The first acceptable current entry ends the search, even when
                                // its storage differs from storageURL and null is returned.
                                return storageURL.equals(storageVersionInfo.storage) ? storageVersionInfo.version : null;
                            }
                        }
                    }
                }
            }
        }


        // Reached when no configuration produced an entry.
        return null;
    }

    /**
     * Resolves one concept against a single configuration; deleted entries are returned, because
     * true is passed for returnDeletedVersions.
     */
    public VersionInfoInternal getVersionInfoInternal(final String conceptUri, final Configuration config)
            throws TeamRepositoryException {
        Set<Configuration> resultConfigs = new LinkedHashSet<Configuration>(1);
        resultConfigs.add(config);
        // A one-element set is built because getVersions rejects an empty set; its result always
        // holds the concept key, possibly mapped to null.
        Map<String, VersionInfoInternal> results = getVersions(Collections.singletonList(conceptUri), resultConfigs, true);
        VersionInfoInternal itemInfoInternal = results.get(conceptUri);
        return itemInfoInternal;
    }

    /**
     * Writes to result the first entry of the stream configId created before timestamp, mapped to
     * null when that entry is internal, and to null or the entry when it equals DELETED_MARKER,
     * depending on the flag.
     */
    private void updateVersionsFromBaseline(final UUID configId, final Timestamp timestamp, final Collection<String> conceptUris,
            final Map<String, VersionInfoInternal> result, boolean returnDeletedVersions) throws TeamRepositoryException {
    
        // The bulk get returns the cached values for all URIs in one call, after
        // populateCacheForConceptAndConfig has run in getVersions.
        final Map<String, ConfigToVersionInfos> versionInfos = get(conceptUris);
    
        for (String conceptURL : conceptUris) {
    
            final ConfigToVersionInfos configToVersionInfos = versionInfos.get(conceptURL);
    
            // A concept with no cached value is settled as null here, which also removes it from
            // later rounds of the baseline walk.
            if (configToVersionInfos == null) {
                result.put(conceptURL, null);
                continue;
            }
    
            final List<VersionInfoInternal> versionInfoInternals = configToVersionInfos.get(configId);
            // Without a list for this stream the concept stays unsettled, so the caller can keep
            // climbing or try later configurations.
            if (versionInfoInternals == null) {
                continue;
            }
    
            synchronized (versionInfoInternals) {
                for (Iterator<VersionInfoInternal> iterator = versionInfoInternals.iterator(); iterator.hasNext();) {
                    final VersionInfoInternal versionInfoInternal = iterator.next();
    
                    // Null placeholders and entries created at or after the baseline time are
                    // passed over.
                    if (versionInfoInternal != null && versionInfoInternal.creationTime.before(timestamp)) {
                        if (versionInfoInternal.internal) {
                            result.put(conceptURL, null);
                        } else {
                            // A deleted entry still settles the concept, either as the marker or
                            // as null, so an older version further down the list is not used.
                            if(LocalConfigMgmtCacheManager.DELETED_MARKER.equals(versionInfoInternal)) {
                                if (returnDeletedVersions) {
                                    result.put(conceptURL, versionInfoInternal);
                                } else {
                                    result.put(conceptURL, null);
                                }
                            } else {
                                result.put(conceptURL, versionInfoInternal);
                            }
                        }
                        
                        // Only the first entry older than the baseline counts for each concept.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Writes to result each concept's first current entry in the configuration, using the same
     * internal-entry rule as getVersion.
     */
    private void updateVersionsFromNonBaseline(final Configuration config, final boolean isChangeSet, final Collection<String> conceptUris,
            final Map<String, VersionInfoInternal> result, boolean returnDeletedVersions) throws TeamRepositoryException {
    
        final Map<String, ConfigToVersionInfos> versionInfos = get(conceptUris);
    
        for (String conceptURL : conceptUris) {
    
            final ConfigToVersionInfos configToVersionInfos = versionInfos.get(conceptURL);
    
            if (configToVersionInfos == null) {
                result.put(conceptURL, null);
                continue;
            }
    
            final List<VersionInfoInternal> versionInfoInternals = configToVersionInfos.get(config.getItemId());
            if (versionInfoInternals == null) {
                continue;
            }
    
            synchronized (versionInfoInternals) {
                for (Iterator<VersionInfoInternal> iterator = versionInfoInternals.iterator(); iterator.hasNext();) {
                    final VersionInfoInternal versionInfoInternal = iterator.next();
    
                    // Null placeholders mark a configuration known to have no version, and entries
                    // that are not current are skipped.
                    if (versionInfoInternal == null || !versionInfoInternal.current) {
                        continue;
                    }
    
                    // Skips internal entries only when the set holds a type 2 or 3 configuration
                    // and this configuration is of neither type.
                    if (isChangeSet && versionInfoInternal.internal && 2 != config.getType().getValue() && 3 != config.getType().getValue()) {
                        continue;
                    }

                    // A deleted entry settles the concept as the marker or as null, depending on
                    // returnDeletedVersions.
                    if(LocalConfigMgmtCacheManager.DELETED_MARKER.equals(versionInfoInternal)) {
                        if (returnDeletedVersions) {
                            result.put(conceptURL, versionInfoInternal);    
                        } else {
                            result.put(conceptURL, null);
                        }
                    } else {
                        result.put(conceptURL, versionInfoInternal);
                    }
                    
                    // Only the first entry that passes the checks is taken for each concept.
                    break;
                }
            }
        }
    }

    /**
     * Return the VersionInfoInternal for the concepts configured in the conceptUris parameter and the configurations specified in the
     * relevantConfigs parameter. May return null for concepts, if the concept is not included in the set of relevantConfigs.
     * 
     * @throws TeamRepositoryException
     */
    public Map<String, VersionInfoInternal> getVersions(final Collection<String> conceptUris, final Set<Configuration> relevantConfigs,
            boolean returnDeletedVersions)
            throws TeamRepositoryException {
        // All four checks fail fast with IllegalArgumentException before the cache or the database
        // is touched.
        if (conceptUris == null) {
            throw new IllegalArgumentException("conceptUris must not be null");
        }
        if (conceptUris.isEmpty()) {
            throw new IllegalArgumentException("conceptUris must not be empty");
        }
        if (relevantConfigs == null) {
            throw new IllegalArgumentException("relevantConfigs must not be null");
        }
        if (relevantConfigs.isEmpty()) {
            throw new IllegalArgumentException("relevantConfigs must not be empty");
        }
    
        // Must run before the lookups below, which read the cache through get and rely on it
        // covering the non-baseline configurations.
        populateCacheForConceptAndConfig(conceptUris, relevantConfigs);
        boolean isChangeSet = false;
        for (Configuration config : relevantConfigs) {
            switch (config.getType().getValue()) {
            case 2:
            case 3:
                isChangeSet = true;
                break;
            }
            if (isChangeSet) {
                break;
            }
        }
    
        // contains the urls still to iterate over. We create a copy as
        // urls that already have a result are removed from it and the
        // caller's collection must stay unchanged. The LinkedHashSet keeps
        // the insertion order.
        Collection<String> urlsToIterate = new LinkedHashSet<String>(conceptUris);
    
        // Keys present here are settled, even when their value is null; the tail of the method
        // adds null for the rest.
        Map<String, VersionInfoInternal> result = new HashMap<String, VersionInfoInternal>(1);
    
        for (Iterator<Configuration> relevantConfigIterator = relevantConfigs.iterator(); relevantConfigIterator.hasNext();) {
            final Configuration config = relevantConfigIterator.next();
            
            boolean isConfigurationBaseline = config.getType().equals(ConfigurationType.BASELINE_LITERAL);
            if (isConfigurationBaseline) {
                Configuration baseline = config;
                ConfigurationHandle streamHandle = baseline.getFullParent();
                while (streamHandle != null) {
                    // Concepts settled by earlier configurations or earlier steps of this walk are
                    // dropped, so a later configuration never overwrites them.
                    urlsToIterate.removeAll(result.keySet());
    
                    updateVersionsFromBaseline(streamHandle.getItemId(), baseline.getCreationTime(), urlsToIterate, result, returnDeletedVersions);
                    // Stops climbing once every concept is settled; with duplicate URIs this size
                    // test cannot match, and the walk then simply continues to its end.
                    if (result.size() == conceptUris.size()) {
                        break;
                    }
                    
                    // The climb follows the same stream, baseline and stream chain as getVersion,
                    // comparing each stream's entries with the creation time of the baseline below
                    // it.
                    final Configuration stream = configurationCache.get(streamHandle.getItemId().getUuidValue());
                    
                    final ConfigurationHandle baselineHandle = stream == null ? null : stream.getFullParent();
                    if (baselineHandle != null) {
                        baseline = configurationCache.get(baselineHandle.getItemId().getUuidValue());
                        streamHandle = baseline == null ? null : baseline.getFullParent();
                    } else {
                        streamHandle = null;
                    }
                }
            } else {
                // not baseline
                urlsToIterate.removeAll(result.keySet());
    
                // A non-baseline configuration is checked once for the remaining concepts.
                updateVersionsFromNonBaseline(config, isChangeSet, urlsToIterate, result, returnDeletedVersions);
            }
            // Stops trying further configurations once every concept has an entry.
            if (result.size() == conceptUris.size()) {
                break;
            }
        }
    
        // Guarantees that every requested URI is a key of the returned map.
        for (String concept : conceptUris) {
            if (!result.containsKey(concept)) {
                result.put(concept, null);
            }
        }
    
        return result;
    }

    /**
     * Loads every version row of the given configurations into the cache and returns the number of
     * rows read; the caller must pass a non-empty collection.
     */
    protected long populateCacheForConfigurations(final Collection<Configuration> configs) throws TeamRepositoryException {
        assert !configs.isEmpty();

        BaseVersionQueryModel.VersionQueryModel model = BaseVersionQueryModel.VersionQueryModel.ROOT;
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);

        // The IN clause is built on configuration item ids, so these rows can add to concepts that
        // are already cached.
        InClauseObject inHandleList = LocalConfigMgmtCommonUtil.inHandleList(model.configuration().itemId(), query, configs);
        return populateCacheFromQuery(query, inHandleList);
    }

    /**
     * Decides which concepts need a database query and loads them; baselines are left out of the
     * coverage check because their versions are read from their parent streams.
     */
    private void populateCacheForConceptAndConfig(final Collection<String> concepts, final Set<Configuration> relevantConfigs)
            throws TeamRepositoryException {
        final List<String> conceptsToCache = new ArrayList<String>(concepts.size());
        // Read once before the loop, so only concepts that were keys at that moment count as
        // already cached.
        final Set<String> previouslyCachedConcepts = getKeys();
        final List<UUID> relevantConfigsUuids = new ArrayList<UUID>(relevantConfigs.size());
        for (Configuration relevantConfig : relevantConfigs) {
            if (!relevantConfig.isBaseline()) {
                relevantConfigsUuids.add(relevantConfig.getItemId());
            }
        }

        // A concept is queried when it is not a key yet, or when its cached value lacks an id of a
        // non-baseline configuration; for ids {A, B} and a cached value holding only A, the
        // concept is reloaded.
        for (String concept : concepts) {
            if (previouslyCachedConcepts.contains(concept)) {
                final ConfigToVersionInfos configToVersionInfos = get(concept);
                // A key whose get returns null is not queried again here.
                if (configToVersionInfos != null) {
                    if (!configToVersionInfos.containsAll(relevantConfigsUuids)) {
                        conceptsToCache.add(concept);
                    }
                }
            } else {
                conceptsToCache.add(concept);
            }
        }
        
        // Nothing to load means no query and no need to ask for the database provider.
        if (conceptsToCache.isEmpty())
            return;

        if ("oracle".equalsIgnoreCase(getDbProvider().getName())) {
            LOG.debug("populateCacheForConcepts is using Oracle specific multiple queries.");
            // oracle has a limit of max 1000 elements in an IN clause.
            // If it is bigger, multiple queries must be executed to not exceed this limit.
            int numberOfConcepts = conceptsToCache.size();
            // Cut into chunks the same way as computeValuesForKeys: 1500 concepts give [0,1000)
            // and [1000,1500).
            for (int startIndex = 0; startIndex < numberOfConcepts;) {
                int toIndex = startIndex + 1000;
                if (toIndex > numberOfConcepts) {
                    toIndex = numberOfConcepts;
                }
                List<String> subConceptList = conceptsToCache.subList(startIndex, toIndex);

                populateCacheForConceptsOneQuery(subConceptList, relevantConfigsUuids);

                startIndex = toIndex;
            }
        } else {
            LOG.debug("populateCacheForConcepts is using general DB vendor single query.");
            populateCacheForConceptsOneQuery(conceptsToCache, relevantConfigsUuids);
        }

    }
    
    /**
     * Synchronized so that concurrent first callers do not race on the lazy field; once it is set,
     * each call returns the cached provider.
     */
    private synchronized IDbProvider getDbProvider() {
        if (this.dbProvider == null) {
            this.dbProvider = providerManagerService.getDbProvider();
        }
        return this.dbProvider;
    }

    /**
     * Filters only on concept, so every configuration's rows for these concepts are loaded, not
     * only the relevant ones.
     */
    private void populateCacheForConceptsOneQuery(Collection<String> concepts, Collection<UUID> relevantConfigurationIds) throws TeamRepositoryException {
        IDataQuery query;
        final VersionQueryModel model = VersionQueryModel.ROOT;
        query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
        // The relevant ids are passed on so that configurations without rows can be marked
        // afterwards.
        InClauseObject inStringList = LocalConfigMgmtCommonUtil.inStringList(model.concept(), query, concepts);
        
        populateCacheForConceptsFromQuery(query, inStringList, concepts, relevantConfigurationIds);
    }

    /**
     * Shared loader: applies the caller's IN clause, merges each row into the cached entry of its
     * concept and returns the number of rows read.
     */
    @SuppressWarnings({ "resource", "unused" })
    private long populateCacheFromQuery(IDataQuery query, InClauseObject inClauseObject) throws TeamRepositoryException {
        final VersionQueryModel model = VersionQueryModel.ROOT;

        // The caller creates the query and the IN clause; this method adds the filter, ordering
        // and selection to that same query object.
        query.filter(inClauseObject.predicate);

        query.distinct();
        // The descending creation-time order is what makes the resolvers' first matching entry the
        // newest one.
        query.orderByDsc(model.creationTime());
        query.select(new ISelectionElement[] { model.configuration().itemId(), model.storage(), model.version(),
            model.current(), model.creationTime(), model.internal(), model.concept(), model.itemId(), model.ignored() });

        long count = 0;

        IDataQueryResult queryResult = null;
        try {
            queryResult = getService().queryData(query, inClauseObject.values.toArray());
            IDataRow dataRow;
            while (queryResult.hasNext()) {
                dataRow = queryResult.nextDataRow();
                final UUID configItemId = dataRow.getUUID(0);
                String storage = dataRow.getString(1);
                String version = dataRow.getString(2);
                final boolean current = dataRow.getBoolean(3);
                final Timestamp creationTime = dataRow.getTimestamp(4);
                final boolean internal = dataRow.getBoolean(5);
                final String concept = dataRow.getString(6);
                final UUID itemId = dataRow.getUUID(7);
                boolean ignored = dataRow.getBoolean(8);

                if (isStringInternEnabled()) {
                    version = version.intern();
                    storage = storage.intern();
                }
    
                // Records which concept a storage belongs to, keeping the first pairing seen for
                // each storage.
                if (storageConceptCache != null) {
                    storageConceptCache.putIfAbsent(storage, concept);
                }

                // Rows are merged into an entry that is already cached, and an entry is created
                // only for a concept seen for the first time.
                ConfigToVersionInfos configToVersionInfos = getWithoutComputing(concept);
                if (configToVersionInfos == null) {
                    configToVersionInfos = new ConfigToVersionInfos();
                    put(concept, configToVersionInfos);
                }

                configToVersionInfos.add(configItemId, new VersionInfoInternal(version, storage, creationTime, itemId, internal, ignored, current));
                // Counts rows, not distinct concepts.
                ++count;
            }
        } finally {
            if (queryResult != null) {
                queryResult.close();
            }
        }
        
        return count;
    }

    /**
     * Same row handling as populateCacheFromQuery, plus a pass that marks relevant configurations
     * with no rows for a concept, so populateCacheForConceptAndConfig will not query that concept
     * again for them.
     */
    @SuppressWarnings({ "resource", "unused" })
    private long populateCacheForConceptsFromQuery(IDataQuery query, InClauseObject inClauseObject, Collection<String> concepts, 
                                                Collection<UUID> relevantConfigurationIds) throws TeamRepositoryException {
        final VersionQueryModel model = VersionQueryModel.ROOT;

        query.filter(inClauseObject.predicate);

        query.distinct();
        query.orderByDsc(model.creationTime());
        query.select(new ISelectionElement[] { model.configuration().itemId(), model.storage(), model.version(),
            model.current(), model.creationTime(), model.internal(), model.concept(), model.itemId(), model.ignored() });

        // Tracks, per configuration id, which concepts the query returned, for the marking pass
        // below.
        Map<UUID, Set<String>> configToConcepts = new HashMap<UUID, Set<String>>();
        long count = 0;

        IDataQueryResult queryResult = null;
        try {
            queryResult = getService().queryData(query, inClauseObject.values.toArray());
            IDataRow dataRow;
            while (queryResult.hasNext()) {
                dataRow = queryResult.nextDataRow();
                final UUID configItemId = dataRow.getUUID(0);
                String storage = dataRow.getString(1);
                String version = dataRow.getString(2);
                final boolean current = dataRow.getBoolean(3);
                final Timestamp creationTime = dataRow.getTimestamp(4);
                final boolean internal = dataRow.getBoolean(5);
                final String concept = dataRow.getString(6);
                final UUID itemId = dataRow.getUUID(7);
                boolean ignored = dataRow.getBoolean(8);

                if (isStringInternEnabled()) {
                    version = version.intern();
                    storage = storage.intern();
                }
    
                if (storageConceptCache != null) {
                    storageConceptCache.putIfAbsent(storage, concept);
                }

                ConfigToVersionInfos configToVersionInfos = getWithoutComputing(concept);
                if (configToVersionInfos == null) {
                    configToVersionInfos = new ConfigToVersionInfos();
                    put(concept, configToVersionInfos);
                }

                configToVersionInfos.add(configItemId, new VersionInfoInternal(version, storage, creationTime, itemId, internal, ignored, current));

                //Hold the concepts retrieved, per configuration id
                Set<String> conceptsFoundForConfig = configToConcepts.get(configItemId);
                // The set is created only on the first row of each configuration.
                if (conceptsFoundForConfig == null) {
                    conceptsFoundForConfig = new HashSet<String>();
                    configToConcepts.put(configItemId, conceptsFoundForConfig);
                }
                conceptsFoundForConfig.add(concept);

                count++;
            }
        } finally {
            if (queryResult != null) {
                queryResult.close();
            }
        }

        //Scan the concepts and relevant configs and record the concepts that were NOT found by the query
        //as having no version in the particular configuration.
        for(String concept : concepts) {
            // A concept with no rows at all still gets a cached entry, so it is held as a key from
            // now on.
            ConfigToVersionInfos configToVersionInfos = getWithoutComputing(concept);
            if (configToVersionInfos == null) {
                configToVersionInfos = new ConfigToVersionInfos();
                put(concept, configToVersionInfos);
            }
            // For example, with relevant ids {A, B} and rows only under A for concept c, c
            // receives a null placeholder under B.
            for (UUID relevantConfigId : relevantConfigurationIds) {
                Set<String> conceptsFoundForConfig = configToConcepts.get(relevantConfigId);
                if ((conceptsFoundForConfig == null) || (!conceptsFoundForConfig.contains(concept))) {
                    // The null entry makes containsAll succeed later, and the resolvers skip it
                    // while searching for a version.
                    configToVersionInfos.add(relevantConfigId, null);
                }
            }
        }

        return count;

    }

    /**
     * Queries the database directly, bypassing the cache, for the current, non-internal versions
     * of each concept in one configuration.
     */
    public Map<String, VersionInfoInternal> getActiveConceptsAndVersions(final Configuration configuration) throws TeamRepositoryException {
        Map<String, VersionInfoInternal> result = new HashMap<String, VersionInfoInternal>(1);
        
        final VersionQueryModel m = VersionQueryModel.ROOT;
        IDataQuery query = (com.ibm.team.repository.common.query.IDataQuery) IDataQuery.FACTORY.newInstance(m);
        // The single item-handle argument is bound to the configuration passed in as the query
        // parameter.
        IPredicate filter = m.configuration()._eq(query.newItemHandleArg())._and(m.current()._isTrue())._and(m.internal()._isFalse());

        query.filter(filter);
        // Column indexes 0 to 6 in the loop below follow this selection order.
        query.select(new ISelectionElement[] { m.concept(), m.version(), m.storage(), m.creationTime(), m.itemId(), m.internal(), m.ignored() });

        Object[] queryParams = { configuration };
        IDataQueryResult queryResult = (IDataQueryResult) getService().queryData(query, queryParams);
        try {

            while (queryResult.hasNext()) {
                IDataRow row = (IDataRow) queryResult.nextDataRow();
                String concept = row.getString(0);
                String version = row.getString(1);
                String storage = row.getString(2);
                Timestamp creationTime = row.getTimestamp(3);
                UUID uuid = row.getUUID(4);
                boolean internal = row.getBoolean(5);
                boolean ignored = row.getBoolean(6);       
                         
                // Uses the constructor without a current flag, although the filter already selects
                // only current rows.
                VersionInfoInternal newVersionStorage = new VersionInfoInternal(version, storage, creationTime, uuid, internal, ignored);

                // If a concept returns more than one row, the last row read replaces the earlier
                // ones.
                result.put(concept, newVersionStorage);
                
            }

        } finally {
            // Closed in finally so the result is released even when reading a row throws.
            queryResult.close();
        }

        return result;
    }

    /**
     * Evicts each listed concept; the method always returns true, whatever was actually cached.
     */
    public boolean removeConceptsFromCache(List<String> conceptUris) {
         for (String concept : conceptUris) {
             remove(concept);
         }
         return true;
    }

    /**
     * Delegates to the superclass; it is also the lookup used by getVersion and
     * populateCacheForConceptAndConfig.
     */
    @Override
    public ConfigToVersionInfos get (String key) throws TeamRepositoryException {
        return super.get(key);
    }
}
