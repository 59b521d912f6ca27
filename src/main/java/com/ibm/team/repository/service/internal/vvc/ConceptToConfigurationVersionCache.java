package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationType;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseVersionQueryModel;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This cache is mapping from a concept to all the configuration IDs and associated concept versions in each configuration,
 * including stream and baseline configurations.
 * This cache uses configurationCache as an reference and a helper to find get inherited version in baseline or given configuration.
 * <br>
 * Closure computation is also done here when doing get in the cache.
 *
 */
public class ConceptToConfigurationVersionCache extends
                                               AbstractConfigurationHelperCache<String, ConfigToVersionInfos, IServerQueryService> { // key is the concept resource id, value is the map of mapping from configuration id to versions in the config

    private static final String CACHE_NAME = "ConceptToConfigurationVersionCache";
    private final ConfigurationCache configurationCache;

    public ConceptToConfigurationVersionCache(ConfigurationCache configurationCache, ICounterService counterService,
                                              IServerQueryService queryService, String summaryGroupName) {
        // Capacity is the product of the per-configuration version count and the configuration
        // count, so it bounds cached versions overall, not concepts.
        super(counterService, queryService,false, noOfVersionsToCacheInAConfig * noOfConfigsToCache, true, summaryGroupName);
        this.configurationCache = configurationCache;
    }

    protected ConceptToConfigurationVersionCache(ConfigurationCache configurationCache, ICounterService counterService,
            IServerQueryService queryService, String summaryGroupName, boolean enableMemoryOpt) {
        super(counterService, queryService,false, noOfVersionsToCacheInAConfig * noOfConfigsToCache, enableMemoryOpt, summaryGroupName);
        this.configurationCache = configurationCache;
    }

    /**
     * Removes the entries of all updated keys, so that they are computed again on the next access.
     */
    @Override
    public void addAndReplace(Map<String, ConfigToVersionInfos> updates) {
        if (!isCacheActive()) {
            return;
        }

        if(updates == null) {
            return;
        }

        Set<Map.Entry<String, ConfigToVersionInfos>> updateEntries = updates.entrySet();

        for (Map.Entry<String, ConfigToVersionInfos> updateEntry : updateEntries) {
            String key = updateEntry.getKey();
            if(key == null) {
                continue;
            }
            this.remove(key);
        }
    }

    /**
     * Does a query and returns the list of all configurations and the versions the given concept has in those configurations
     *
     * @exclude
     */
    @Override
    protected ConfigToVersionInfos computeValueForKey(String conceptResourceId, IServerQueryService queryService) throws TeamRepositoryException {
        BaseVersionQueryModel.VersionQueryModel versionRow = BaseVersionQueryModel.VersionQueryModel.ROOT;
        IDataQuery query = IDataQuery.FACTORY.newInstance(versionRow);
        query.filter(versionRow.concept()._eq(query.newStringArg()));

        query.distinct();
        // Newest first order is what the baseline lookup in getVersion depends on.
        query.orderByDsc(versionRow.creationTime());
        query.select(new ISelectionElement[] {versionRow.configuration().itemId(), versionRow.storage(), versionRow.version(), versionRow.current(), versionRow.creationTime(), versionRow.internal()});

        IDataQueryResult queryResult = queryService.queryData(query, new Object[] {conceptResourceId});
        try {
            // No rows gives null rather than an empty ConfigToVersionInfos, which getVersion reads
            // as "no versions anywhere".
            if(!queryResult.hasNext()) {
                return null;
            }

            ConfigToVersionInfos configToVersionInfos = new ConfigToVersionInfos();
            do {
                IDataRow dataRow = queryResult.nextDataRow(); // columns are in the order they are selected
                UUID configItemId = dataRow.getUUID(0);
                String storage = dataRow.getString(1);
                String version = dataRow.getString(2);
                boolean current = dataRow.getBoolean(3);
                Timestamp creationTime = dataRow.getTimestamp(4);
                boolean internal = dataRow.getBoolean(5);
                // Interning lets the many repeated version and storage strings across entries
                // share one instance.
                if(isStringInternEnabled()){
					version = version.intern();
					storage = storage.intern();
				}
                configToVersionInfos.add(configItemId, new StorageVersionInfo(storage, version, current, creationTime, internal));
            } while(queryResult.hasNext());

            return configToVersionInfos;
        } finally {
            queryResult.close();
        }
    }

    @Override
    public String getCacheName() {
        return CACHE_NAME;
    }

    /**
     * Looks up if there are versions of this resource in the given configuration.
     *
     * @return the version string from the closure computation or null if not found
     * @throws {@link TeamRepositoryException}
     */
    public String getVersion(String conceptURL, String storageURL, Set<Configuration> relevantConfigs) throws TeamRepositoryException {
        // A null entry means the concept has no versions in any configuration.
        ConfigToVersionInfos configToVersionInfos = this.get(conceptURL);
        if(configToVersionInfos == null) {
            return null; // this resource does not have versions in any of the configurations present in this cache
        }

        // types 2 and 3 are change set configurations
        boolean isChangeSet = false;
        // The break inside the switch only leaves the switch; the break after it ends the loop
        // once a type 2 or 3 configuration is seen, while default skips it.
        for (Configuration config : relevantConfigs) {
            switch (config.getType().getValue()) {
                case 2:
                case 3:
                    isChangeSet = true;
                    break;
                default:
                    continue;
            }
            break;
        }

        // The order of relevantConfigs decides the result: the first configuration that settles
        // the lookup returns, even if a later one would match.
        for (Configuration config : relevantConfigs) {
            if(config.getType().equals(ConfigurationType.BASELINE_LITERAL)) {
                // now find the version in this baseline. For this we need to find the stream and then
                // start looking from the creation time of this baseline in the stream and move on the stream back in time
                Configuration baseline = config;
                ConfigurationHandle streamHandle = config.getFullParent();
                while(streamHandle != null) {
                    List<StorageVersionInfo> storageVersionInfos = configToVersionInfos.get(streamHandle.getItemId());
                    if(storageVersionInfos != null) {
                        // now find the version for given storage url from storageVersionInfos that is older than the baseline creation time
                        for (StorageVersionInfo storageVersionInfo : storageVersionInfos) {
                            if(storageVersionInfo.creationTime.before(baseline.getCreationTime())) {
                                // A matching entry with a different storage or an internal flag
                                // ends the whole lookup with null instead of searching further.
                                if(storageURL.equals(storageVersionInfo.storage) && !storageVersionInfo.internal) {
                                    return storageVersionInfo.version; // the config to time association matches > The version is found and the closure computation ends here
                                } else {
                                    return null; // the config to time association matches but not the storageURL > the closure computation ends and this resource does not exist in the config
                                }
                            }
                        }
                        // otherwise, we check one baseline parent up until we reach the end
                    }

                    // Walks back stream, parent baseline, that baseline's parent stream, and so
                    // on. The walk stops once any link is missing from configurationCache or has
                    // no parent.
                    Configuration stream = configurationCache.get(streamHandle.getItemId().getUuidValue());
                    ConfigurationHandle baselineHandle = (stream == null) ? null : stream.getFullParent();
                    if(baselineHandle != null) {
                        baseline = configurationCache.get(baselineHandle.getItemId().getUuidValue());
                        streamHandle = (baseline == null) ? null : baseline.getFullParent();
                        continue;
                    }
                    streamHandle = null;
                }
            } else {
                List<StorageVersionInfo> storageVersionInfos = configToVersionInfos.get(config.getItemId());
                if(storageVersionInfos == null) {
                    continue;
                }

                for (StorageVersionInfo storageVersionInfo : storageVersionInfos) {
                    // Only the first current entry that passes the internal check decides; a
                    // storage mismatch returns null for the whole lookup, not just this
                    // configuration.
                    if(storageVersionInfo.current) {
                        // if a change set is among the relevant configurations, internal versions only count for change set configurations
                        if(!isChangeSet || (storageVersionInfo.internal == false || (2 == config.getType().getValue() || 3 == config.getType().getValue()))) {
                            if(storageURL.equals(storageVersionInfo.storage)) {
                                return storageVersionInfo.version;
                            } else {
                                return null;
                            }
                        }
                    }
                }
            }
        }
        return null; // no version found in any of the configuration
    }
}
