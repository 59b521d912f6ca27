/*
 * Caches, per concept string, every version row stored for that concept grouped by configuration
 * item id, and answers which version a storage URL sees for a set of configurations.
 * computeValueForKey loads a concept's rows newest first; getVersion reads that grouping and, for
 * baselines, climbs parent streams and baselines through the ConfigurationCache. addAndReplace
 * evicts keys rather than storing the values it is given, so the next lookup reloads them.
 */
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

public class OldConceptToConfigurationVersionCache extends AbstractConfigurationHelperCache<String, OldConfigToVersionInfos, IServerQueryService> {

	private final ConfigurationCache configurationCache;

	private static final String CACHE_NAME = "OldConceptToConfigurationVersionCache"; //$NON-NLS-1$

	/**
	 * Capacity is noOfVersionsToCache times noOfConfigsToCache; string interning is on by default.
	 */
	public OldConceptToConfigurationVersionCache(ConfigurationCache configurationCache, ICounterService counterService, IServerQueryService queryService, String settingsGroup) {
		// capacity scales with both the number of configurations and the number of versions to cache
		super(counterService, queryService, false, noOfVersionsToCache * noOfConfigsToCache, true, settingsGroup);
		this.configurationCache = configurationCache;
	}

	protected OldConceptToConfigurationVersionCache(ConfigurationCache configurationCache, ICounterService counterService, IServerQueryService queryService, String settingsGroup, boolean enableStringIntern) {
		// capacity scales with both the number of configurations and the number of versions to cache
		super(counterService, queryService, false, noOfVersionsToCache * noOfConfigsToCache, enableStringIntern, settingsGroup);
		this.configurationCache = configurationCache;
	}

	@Override
	public void addAndReplace(Map<String, OldConfigToVersionInfos> updates) {
		if (!isCacheActive() || updates == null) {
			return;
		}
		for (Map.Entry<String, OldConfigToVersionInfos> updateEntry : updates.entrySet()) {
			String key = updateEntry.getKey();
			if (key == null) {
				continue;
			}
			// Only the key is used: the entry is evicted and the supplied value dropped, so the
			// next lookup recomputes it; null keys are skipped.
			remove(key);
		}
	}

	@Override
	protected OldConfigToVersionInfos computeValueForKey(String concept, IServerQueryService service) throws TeamRepositoryException {
		BaseVersionQueryModel.VersionQueryModel model = BaseVersionQueryModel.VersionQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
		query.filter(model.concept()._eq(query.newStringArg()));
		query.distinct();
		// getVersion relies on this newest-first order when it stops at the first matching entry.
		query.orderByDsc(model.creationTime()); // newest versions first
		// The column order here fixes the indexes 0 to 5 read from each row below.
		query.select(new ISelectionElement[] { model.configuration().itemId(), model.storage(), model.version(), model.current(), model.creationTime(), model.internal(), });

		IDataQueryResult queryResult = service.queryData(query, new Object[] { concept });
		try {
			if (!queryResult.hasNext()) {
				return null; // no versions for this concept
			}
			OldConfigToVersionInfos result = new OldConfigToVersionInfos();
			do {
				IDataRow dataRow = queryResult.nextDataRow();
				UUID configItemId = dataRow.getUUID(0);

				String storage = dataRow.getString(1);
				String version = dataRow.getString(2);
				boolean current = dataRow.getBoolean(3);
				Timestamp creationTime = dataRow.getTimestamp(4);
				boolean internal = dataRow.getBoolean(5);
				// Interning lets rows that repeat the same version and storage strings share one
				// instance in the cache.
				if (isStringInternEnabled()) {
					version = version.intern();
					storage = storage.intern();
				}
				// Rows are appended in query order, so each configuration's list stays newest
				// first.
				result.add(configItemId, new StorageVersionInfo(storage, version, current, creationTime, internal));
			} while (queryResult.hasNext());
			return result;
		} finally {
			queryResult.close();
		}
	}

	@Override
	public String getCacheName() {
		return CACHE_NAME;
	}

	public String getVersion(String conceptURL, String storageURL, Set<Configuration> relevantConfigs) throws TeamRepositoryException {
		OldConfigToVersionInfos configToVersionInfos = get(conceptURL);
		if (configToVersionInfos == null) {
			return null;
		}
		boolean isChangeSet = false;
		// First pass: if any relevant configuration has type value 2 or 3, internal current
		// versions of the other configurations are passed over below.
		for (Configuration config : relevantConfigs) {
			int configType = config.getType().getValue();
			if (configType == 2 || configType == 3) {
				isChangeSet = true;
				break;
			}
		}

		for (Iterator<Configuration> configurationIterator = relevantConfigs.iterator(); configurationIterator.hasNext();) {
			Configuration config = configurationIterator.next();
			boolean isConfigurationBaseline = config.getType().equals(ConfigurationType.BASELINE_LITERAL);

			// A baseline is answered from its parent stream by the newest entry created strictly
			// before the baseline; e.g. entries at times 12, 8 and 5 with a baseline from time 10
			// make the entry at 8 decide, returning its version if its storage matches and it is
			// not internal, otherwise null.
			if (isConfigurationBaseline) {
				Configuration baseline = config;
				ConfigurationHandle streamHandle = baseline.getFullParent();
				while (streamHandle != null) {
					List<StorageVersionInfo> storageVersionInfos = configToVersionInfos.get(streamHandle.getItemId());
					if (storageVersionInfos != null) {
						for (StorageVersionInfo storageVersionInfo : storageVersionInfos) { // sorted by creation time, newest first
							if (storageVersionInfo.creationTime.before(baseline.getCreationTime())) {
								if (storageURL.equals(storageVersionInfo.storage) && !storageVersionInfo.internal) {
									return storageVersionInfo.version;
								}

								return null; // storage not known or internal usage
							}
						}
					}

					// No entry in this stream is older than the baseline, so climb to the stream's
					// parent baseline and that baseline's parent stream, comparing against the
					// older baseline; the walk ends when either lookup yields null.
					Configuration stream = configurationCache.get(streamHandle.getItemId().getUuidValue());
					ConfigurationHandle baselineHandle = stream == null ? null : stream.getFullParent();

					if (baselineHandle != null) {
						baseline = configurationCache.get(baselineHandle.getItemId().getUuidValue());
						streamHandle = baseline == null ? null : baseline.getFullParent();
					} else {
						streamHandle = null;
					}
				}
			} else {
				// A non-baseline uses its own entries; one with none is skipped so the next
				// configuration in the set can answer.
				List<StorageVersionInfo> storageVersionInfos = configToVersionInfos.get(config.getItemId());
				if (storageVersionInfos == null) {
					continue;
				}
				for (StorageVersionInfo storageVersionInfo : storageVersionInfos) { // sorted by creation time, newest first
					if (storageVersionInfo.current) {
						// The first current entry decides, unless it is internal, the set holds a
						// type 2 or 3 configuration, and this one is neither.
						if (!isChangeSet || !storageVersionInfo.internal || 2 == config.getType().getValue() || 3 == config.getType().getValue()) {
							return storageURL.equals(storageVersionInfo.storage) ? storageVersionInfo.version : null;
						}
					}
				}
			}
		}

		return null;
	}
}
