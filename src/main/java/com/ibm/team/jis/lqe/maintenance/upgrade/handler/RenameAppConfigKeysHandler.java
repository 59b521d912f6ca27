/*
 * Renames the top-level property names inside the JSON value of one config-store entry, using an
 * old-to-new name map given at construction. doUpgrade reads the entry and copies every property
 * into a new JSON object, under its mapped name or under its own name if it has no mapping. It
 * then writes the result either back over the same key with the version it read, or under a
 * replacement key while deleting the original. A missing entry counts as nothing to do and still
 * reports the single unit of work. The public static maps hold ready-made name mappings for
 * several configuration entries.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeException;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Handles the renaming of the configuration keys in the application
 * configuration.
 */

public class RenameAppConfigKeysHandler implements IUpgradeHandler {

	/**
	 * Maps old property names to new ones; always non-empty once the constructor returns.
	 */
	private Map<String, String> keyMap = new HashMap<String, String>(); 
	/**
	 * Key of the config-store entry whose JSON value is rewritten.
	 */
	private String storageKeyName;
	/**
	 * When non-null, the rewritten JSON goes under this key and the original key is deleted; when
	 * null, the entry is updated in place.
	 */
	private String replacementStorageKeyName;

	/**
	 * Constructs a Rename Config Upgrade Handler which renames keys in the key value 
	 * store defined by {@link #storageKeyName} using the mappings defined in {@link #keyMap}
	 * 
	 * @param storageKeyName The name of the entry in the key value store that will be modified
	 * @param replacementStorageKeyName The name of the entry to store the result under, or null to keep the original entry
	 * @param keyMap The mapping of old key names to new key names
	 */	
	public RenameAppConfigKeysHandler(String storageKeyName, String replacementStorageKeyName,  Map<String, String> keyMap) {
		// A null or empty map is rejected before any field is assigned, so no handler can exist
		// that would rewrite the entry without renaming anything.
		if (keyMap != null && !keyMap.isEmpty()) {
			this.storageKeyName = storageKeyName;
			this.replacementStorageKeyName = replacementStorageKeyName;
			this.keyMap = keyMap;
		} else {
			throw new IllegalArgumentException("Key Map cannot be null or empty");
		}
	}
	
	@Override
	public int getTotalWorkUnits() {	
		return 1;
	}

	@Override
	public void doUpgrade(final Properties upgradeProperties, final IUpgradeAccessor provider,
			final IMonitor monitor) throws UpgradeException {
		monitor.setTitle(Messages.getServerString("RenameAppConfigKeyHandler.title"));
		// Unlike the state-store handlers, this one gets the config store from the accessor
		// instead of building one over the data source.
		final IKeyValueStore<ConfigStoreId> kvStore = provider.findStore(StoreIdFactory.Config);
		KeyValuePair kvPair = null;

		try {
			// The read supplies both the JSON bytes and the version that later guards the write or
			// delete.
			kvPair = kvStore.get(storageKeyName);
		} catch (KeyValueStoreException e) {
			throw new UpgradeException(Messages.getServerString("RenameAppConfigKeyHandler.error.storage"), e);
		} catch (KeyNotFoundException e) {
			// Key doesn't exist in store, nothing to do here
			monitor.worked();
			// Returning here skips the JSON step entirely, so nothing is written, yet the work
			// unit is still reported so progress completes.
			return;
		}

		try { 
			// Load the property information into a new JSONObject
			final JSONObject oldJSONObject = new JSONObject(new ByteArrayInputStream(kvPair.value));
			final JSONObject newJSONObject = new JSONObject();

			// Iterate over the JSON object with the old values and 'remap' them to the new values
			for (Iterator<?> iterator = oldJSONObject.keySet().iterator(); iterator.hasNext();) {
				String oldKey = (String) iterator.next();
				if (keyMap.containsKey(oldKey)) {
					String newKey = keyMap.get(oldKey);
					newJSONObject.put(newKey, oldJSONObject.get(oldKey));
				} else {
					newJSONObject.put(oldKey, oldJSONObject.get(oldKey));
				}
			}
			
			if (replacementStorageKeyName != null) {
				// The add comes first, so if the replacement key already exists the
				// KeyAlreadyExistsException leaves the original untouched. If the delete then
				// fails on its version, the new entry is already written.
				kvStore.add(replacementStorageKeyName, newJSONObject.toString(false).getBytes());
				kvStore.delete(storageKeyName, kvPair.version);
			} else {
				// Overwrites the same key, passing the version read above; a
				// VersionMismatchException from the store becomes an UpgradeException below.
				kvStore.set(storageKeyName, newJSONObject.toString(false).getBytes(), kvPair.version);
			}			
		} catch (KeyValueStoreException e) {
			throw new UpgradeException(Messages.getServerString("RenameAppConfigKeyHandler.error.storage"), e);
		} catch (KeyNotFoundException e) {
			throw new UpgradeException(Messages.getServerString("RenameAppConfigKeyHandler.error.other"), e);
		} catch (VersionMismatchException e) {
			throw new UpgradeException(Messages.getServerString("RenameAppConfigKeyHandler.error.other"), e);
		} catch (KeyAlreadyExistsException e) {
			throw new UpgradeException(Messages.getServerString("RenameAppConfigKeyHandler.error.other"), e);
		} catch (JSONException e) {
			throw new UpgradeException(Messages.getServerString("RenameAppConfigKeyHandler.error.serialization"), e);
		}
		

		// Reached on success only; each failure path throws before this point.
		monitor.worked();
	}
	
	/**
	 * Mappings for the inbound authentication entry, which move flat names under the
	 * authProvider.jts and authProvider.jsa prefixes. Double-brace initialisation makes each map
	 * an anonymous HashMap subclass, and every map in this class is a public, mutable static
	 * field.
	 */
	public static Map<String,String> s9InboundAuthConfigKeyChange = new HashMap<String,String>() {{
			put("authType", "authProvider.type");
			put("jtsConsumerKey","authProvider.jts.OAuthConsumerKey");
			put("jtsConsumerSecret","authProvider.jts.OAuthConsumerSecret");
			put("jtsDiscoveryService","authProvider.jts.discoveryServiceUrl");
			put("jtsRootServices","authProvider.jts.rootServicesUrl");
			put("jtsRootUrl","authProvider.jts.rootUrl");
			put("useJlipRegistry","authProvider.jsa.registryEnabled");
			put("jlipAuthType","authProvider.jsa.authType");
			put("jlipRegistryUrl","authProvider.jsa.registryUrl");
			put("jlipAuthServerDiscoveryUrl","authProvider.jsa.authServerDiscoveryUrl");
			put("jlipAuthServerClientId","authProvider.jsa.authServerClientId");
			put("jlipAuthServerClientSecret","authProvider.jsa.authServerClientSecret");
			put("jlipAuthServerRealmName","authProvider.jsa.authServerRealName");
	}};
	
	
	/**
	 * Mappings for the query configuration, which place every setting under the query prefix and
	 * the access-control-policy settings under query.acp.
	 */
	public static Map<String,String> s9QueryConfigKeyChange = new HashMap<String,String>() {{
		put("resultSetLimit", "query.resultSetLimit");
		put("queryTimeout", "query.timeout");
		put("ftsMinScore", "query.ftsMinScore");
		put("ftsMaxBindings", "query.ftsMaxBindings");
		put("isStreamingResults", "query.streamingResultsEnabled");
		put("queryLogStringLimit", "query.logStringLimit");
		put("isIgnoringAccessControl", "query.accessControlEnabled");
		put("acpSocketTimeout", "query.acp.socketTimeout");
		put("acpConnectionTimeout", "query.acp.httpConnectionTimeout");
		put("maxFailedAcpReports", "query.acp.maxFailedAcpReports");
		put("maxSlowAcpReports", "query.acp.maxSlowAcpReports");
		put("slowAcpThreshold", "query.acp.slowAcpThreshold");
		put("acpL2CacheTTL", "query.acp.L2CacheTTL");
		put("acpL2CacheErrorTTL", "query.acp.L2CacheErrorTTL");
	}};
	
	/**
	 * Mappings for the application configuration, which group names by area under app.query,
	 * app.http, app.authorization and app.metrics, with one name directly under app.
	 */
	public static Map<String,String> s9AppConfigKeyChange = new HashMap<String,String>() {{
		put("isQueryServiceEnabled", "app.query.queryServiceEnabled");
		put("httpConnectionTimeout", "app.http.connectionTimeout");
		put("httpSocketTimeout", "app.http.socketTimetout");
		put("maxTotalConnections", "app.http.maxTotalConnections");
		put("maxConnectionsPerRoute", "app.http.maxConnectionsPerRoute");
		put("preauthConnectionTimeout", "app.http.preauthConnectionTimeout");
		put("preauthSocketTimeout", "app.http.preauthSocketTimeout");
		put("maxUserCacheSize", "app.maxUserCacheEntries");
		put("isAnonymousFeedAccessEnabled", "app.authorization.annonymousFeedAccessEnabled");
		put("metricsMaxAge", "app.metrics.maxAge");
		put("metricsScrubberPeriod", "app.metrics.scrubberPeriod");
		put("maxQueryMetricCount", "app.metrics.maxQueryMetrics");
	}};
	
	/**
	 * Mappings for the dataset provider configuration, all placed under dataset.provider.
	 */
	public static Map<String,String> s10DatasetProviderConfigKeyChange = new HashMap<String,String>() {{
		put("ftsMaxClauses", "dataset.provider.ftsMaxClause");
		put("ftsLang", "dataset.provider.ftsLang");
		put("isHeapSuspensionEnabled", "dataset.provider.heapSuspensionEnabled");
		put("isStackSuspensionEnabled", "dataset.provider.stackSuspensionEnabled");
		put("maxPendingWritebacks", "dataset.provider.maxPendingWritebacks");
		put("suspendTimeout", "dataset.provider.suspendedTimeout");
		put("heapUsageThreshold", "dataset.provider.heapUsageThreshold");
		put("metricsGraphCountPeriod", "dataset.provider.graphCountMetricWriteInterval");
	}};
	
	/**
	 * Mappings for the indexer configuration, all placed under indexer.
	 */
	public static Map<String,String> s10IndexerConfigKeyChange = new HashMap<String,String>() {{
		put("batchSize", "indexer.batchSize");
		put("batchDescriptorQueueSize", "indexer.batchDescriptorQueueSize");
		put("deletionTaskQueryLimit", "indexer.deletionTaskQueryLimit");
		put("fetcherTaskQueueSize", "indexer.fetcherTaskQueueSize");
		put("useFetcherStrictSyntax", "indexer.fetcherStrictSyntaxEnabled");
		put("namedGraphUpdateQueueSize", "indexer.namedGraphUpdateQueueSize");
		put("useDynamicThreadCount", "indexer.dynamicFetcherThreadCountEnabled");
	}};
	
	/**
	 * Mappings for the notification configuration; only two names change.
	 */
	public static Map<String,String> s10NotificationConfigKeyChange = new HashMap<String,String>() {{
		put("recipients", "notification.recipients");
		put("categories", "notification.categories");
	}};

}
