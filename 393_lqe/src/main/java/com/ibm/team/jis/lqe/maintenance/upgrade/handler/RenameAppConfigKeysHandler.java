/*
 * Rewrites one JSON document in the config key-value store by renaming its top-level properties
 * through a key map. doUpgrade reads the value under storageKeyName and copies every property into
 * a new object, renaming the ones the map lists. It then writes the result back in place with a
 * version check, or adds it under replacementStorageKeyName and deletes the original. The public
 * static maps are ready-made key maps for config sections, each from an old property name to a
 * storage key. A missing source key counts as finished, and store, version, existence and JSON
 * errors become UpgradeException.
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
import com.ibm.team.integration.lqe.lib.utils.props.ConfigPropertyId;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.config.pojo.AppConfig;
import com.ibm.team.jis.lqe.config.pojo.DatasetProviderConfig;
import com.ibm.team.jis.lqe.config.pojo.InboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.IndexerConfig;
import com.ibm.team.jis.lqe.config.pojo.QueryConfig;
import com.ibm.team.jis.lqe.config.props.ConfigPropertyFactory;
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
 * <code>RenameAppConfigKeysHandler</code> renames the keys of a stored JSON configuration
 * according to a key map, optionally moving it to a new storage key.
 *
 */
public class RenameAppConfigKeysHandler implements IUpgradeHandler {

    /**
     * Always replaced by the constructor, which either assigns the caller's map (stored by
     * reference, not copied) or throws, so this initial HashMap is never used.
     */
    private Map<String, String> keyMap = new HashMap<String, String>();
    /**
     * Key whose JSON value is rewritten; when replacementStorageKeyName is null the result is
     * written back under this same key.
     */
    private String storageKeyName;
    private String replacementStorageKeyName;

    /**
     * Resolves a property id to its storage key by looking the property up by the id's string
     * form. It runs while the static maps below are built, so any exception here surfaces as a
     * failure to initialize this class.
     */
    private static String sk(ConfigPropertyId<?> id) {
        return ConfigPropertyFactory.FACTORY.getProperty(id.toString()).getStorageKey();
    };

    /** Key changes in {@link InboundAuthConfig} */
    public static Map<String, String> s9InboundAuthConfigKeyChange = new HashMap<String, String>() {{
        // Left side is a property name as it appears in the old stored JSON, right side the
        // storage key it is renamed to.
        put("authType", sk(InboundAuthConfig.LQE_AUTH_TYPE));
        put("jtsConsumerKey", sk(InboundAuthConfig.JTS_CONSUMER_KEY));
        put("jtsConsumerSecret", sk(InboundAuthConfig.JTS_CONSUMER_SECRET));
        put("jtsDiscoveryService", sk(InboundAuthConfig.JTS_DISCOVERY_SERVICE));
        put("jtsRootServices", sk(InboundAuthConfig.JTS_ROOT_SERVICES));
        put("jtsRootUrl", sk(InboundAuthConfig.JTS_ROOT_URL));
        put("jsaAuthServerDiscoveryUrl", sk(InboundAuthConfig.JSA_AUTHSERVER_URL));
        put("jsaAuthServerClientId", sk(InboundAuthConfig.JSA_CLIENT_ID));
        put("jsaAuthServerClientSecret", sk(InboundAuthConfig.JSA_SECRET));
    }};


    /** Key changes in {@link QueryConfig} */
    public static Map<String, String> s9QueryConfigKeyChange = new HashMap<String, String>() {{
        put("resultSetLimit", sk(QueryConfig.LQE_SPARQL_RESULT_SET_LIMIT));
        put("queryTimeout", sk(QueryConfig.LQE_SPARQL_QUERY_TIMEOUT));
        put("ftsMinScore", sk(QueryConfig.LQE_FTS_MIN_SCORE));
        put("ftsMaxBindings", sk(QueryConfig.LQE_FTS_MAX_BINDINGS));
        put("isStreamingResults", sk(QueryConfig.LQE_SPARQL_STREAM_RESULTS));
        put("queryLogStringLimit", sk(QueryConfig.LQE_SPARQL_QUERY_LOG_STRING_LIMIT));
        put("isIgnoringAccessControl", sk(QueryConfig.LQE_IGNORE_ACCESS_CONTROL));
        put("acpSocketTimeout", sk(QueryConfig.LQE_ACP_SOCKET_TIMEOUT));
        put("acpConnectionTimeout", sk(QueryConfig.LQE_ACP_CONNECTION_TIMEOUT));
        put("maxFailedAcpReports", sk(QueryConfig.LQE_ACP_METRICS_MAX_ERROR_DETAILS));
        put("maxSlowAcpReports", sk(QueryConfig.LQE_ACP_METRICS_MAX_SLOW_DETAILS));
        put("slowAcpThreshold", sk(QueryConfig.LQE_ACP_METRICS_SLOW_THRESHOLD));
        put("acpL2CacheTTL", sk(QueryConfig.LQE_ACP_L2_CACHE_TTL));
        put("acpL2CacheErrorTTL", sk(QueryConfig.LQE_ACP_L2_CACHE_ERROR_TTL));
    }};

    /** Key changes in {@link AppConfig} */
    public static Map<String, String> s9AppConfigKeyChange = new HashMap<String, String>() {{
        put("isQueryServiceEnabled", sk(AppConfig.LQE_QUERY_SERVICE_ENABLED));
        put("httpConnectionTimeout", sk(AppConfig.LQE_CONNECTION_TIMEOUT));
        put("httpSocketTimeout", sk(AppConfig.LQE_SOCKET_TIMEOUT));
        put("maxTotalConnections", sk(AppConfig.LQE_MAX_TOTAL_CONNECTIONS));
        put("maxConnectionsPerRoute", sk(AppConfig.LQE_MAX_CONNECTIONS_PER_ROUTE));
        put("preauthConnectionTimeout", sk(AppConfig.LQE_PREAUTH_CONNECTION_TIMEOUT));
        put("preauthSocketTimeout", sk(AppConfig.LQE_PREAUTH_SOCKET_TIMEOUT));
        put("maxUserCacheSize", sk(AppConfig.LQE_MAX_USER_CACHE));
        put("isAnonymousFeedAccessEnabled", sk(AppConfig.LQE_ANONYMOUS_FEED_ACCESS_ENABLED));
        put("metricsMaxAge", sk(AppConfig.LQE_METRICS_MAX_AGE));
        put("metricsScrubberPeriod", sk(AppConfig.LQE_METRICS_SCRUBBER_PERIOD));
        put("maxQueryMetricCount", sk(AppConfig.LQE_METRICS_MAX_QUERY_METRIC_COUNT));
    }};

    /** Key changes in {@link DatasetProviderConfig} */
    public static Map<String, String> s10DatasetProviderConfigKeyChange = new HashMap<String, String>() {{
        put("ftsMaxClauses", sk(DatasetProviderConfig.LQE_FTS_MAX_CLAUSES));
        put("ftsLang", sk(DatasetProviderConfig.LQE_FTS_LANG));
        put("isHeapSuspensionEnabled", sk(DatasetProviderConfig.LQE_TDB_HEAP_SUSPENSION_ENABLED));
        put("isStackSuspensionEnabled", sk(DatasetProviderConfig.LQE_TDB_STACK_SUSPENSION_ENABLED));
        put("maxPendingWritebacks", sk(DatasetProviderConfig.LQE_TDB_MAX_PENDING_WRITEBACKS));
        put("suspendTimeout", sk(DatasetProviderConfig.LQE_TDB_SUSPEND_TIMEOUT_SECONDS));
        put("heapUsageThreshold", sk(DatasetProviderConfig.LQE_TDB_HEAP_USAGE_THRESHOLD));
        put("metricsGraphCountPeriod", sk(DatasetProviderConfig.LQE_METRICS_GRAPH_COUNT_PERIOD));
    }};

    /** Key changes in {@link IndexerConfig} */
    public static Map<String, String> s10IndexerConfigKeyChange = new HashMap<String, String>() {{
        put("batchSize", sk(IndexerConfig.LQE_BATCH_SIZE));
        put("batchDescriptorQueueSize", sk(IndexerConfig.LQE_BATCH_DESCRIPTOR_QUEUE_SIZE));
        put("deletionTaskQueryLimit", sk(IndexerConfig.LQE_DELETION_TASK_QUERY_LIMIT));
        put("fetcherTaskQueueSize", sk(IndexerConfig.LQE_FETCHER_TASK_QUEUE_SIZE));
        put("useFetcherStrictSyntax", sk(IndexerConfig.LQE_FETCHER_STRICT_SYNTAX));
        put("namedGraphUpdateQueueSize", sk(IndexerConfig.LQE_NAMED_GRAPH_UPDATE_QUEUE_SIZE));
        put("useDynamicThreadCount", sk(IndexerConfig.LQE_USE_DYNAMIC_THREAD_COUNT));
    }};

    /** Key changes in the old Notification Config */
    public static Map<String, String> s10NotificationConfigKeyChange = new HashMap<String, String>() {{
        // Unlike the other maps these targets are literal strings, so a stored "recipients"
        // property becomes "notification.recipients" with no factory lookup.
        put("recipients", "notification.recipients");
        put("categories", "notification.categories");
    }};

    /**
     *
     * Construct a new RenameAppConfigKeysHandler upgrade handler
     *
     * @param storageKeyName The storage key for the old settings
     * @param replacementStorageKeyName The replacement storage key for the new settings
     * @param keyMap A {@link Map} which maps from old keys to new keys. If a key is not present,
     *        then it is copied to the new storage verbatim.
     */
    public RenameAppConfigKeysHandler(String storageKeyName, String replacementStorageKeyName, Map<String, String> keyMap) {
        // An empty map would make the handler a plain copy, so it is rejected; the two storage key
        // names are not checked here.
        if (keyMap == null || keyMap.isEmpty()) {
            throw new IllegalArgumentException("Key Map cannot be null or empty");
        } else {
            this.storageKeyName = storageKeyName;
            this.replacementStorageKeyName = replacementStorageKeyName;
            this.keyMap = keyMap;
        }
    }

    @Override
    public int getTotalWorkUnits() {
        // The whole rewrite is one unit, matched by exactly one monitor.worked() on each path that
        // does not throw.
        return 1;
    }

    @Override
    public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException {
        monitor.setTitle(Messages.getServerString("RenameAppConfigKeyHandler.title")); //$NON-NLS-1$

        // Get the kv store
        IKeyValueStore<ConfigStoreId> kvStore = provider.findStore(StoreIdFactory.Config);

        // Non-null after the first try block, because both of its catch branches leave the method.
        KeyValuePair kvPair = null;

        try {
            // Get the old key from the kv store
            kvPair = kvStore.get(storageKeyName);
        } catch (KeyValueStoreException e) {
            throw new UpgradeException(Messages.getServerString("RenameAppConfigKeyHandler.error.storage"), e); //$NON-NLS-1$
        } catch (KeyNotFoundException e) {
            // No stored value means there is nothing to rename; the unit is still reported so
            // progress reaches its total.
            monitor.worked(); // NOOP. This is normal.
            return;
        }

        try {
            // Deserialize them into a JSONObject
            JSONObject oldJSONObject = new JSONObject(new ByteArrayInputStream(kvPair.value));
            // Built fresh, so properties are only carried over by the loop below and nothing from
            // the old object is kept by reference to its container.
            JSONObject newJSONObject = new JSONObject();

            // Move the key/value pairs to the new JSONObject, changing their names according to keyMap
            for (Iterator<?> iterator = oldJSONObject.keySet().iterator(); iterator.hasNext();) {
                // Only top-level names are renamed; nested objects and arrays are copied as values
                // with their inner names unchanged.
                String oldKey = (String) iterator.next();

                // If the old key is in the keyMap, then perform the mapping
                if (keyMap.containsKey(oldKey)) {
                    // For example, with s9AppConfigKeyChange a stored "httpSocketTimeout" value is
                    // put under sk(AppConfig.LQE_SOCKET_TIMEOUT). If two old names map to the same
                    // new name, or a new name equals an unmapped old name, whichever is put last
                    // in key-set order is what remains.
                    String newKey = keyMap.get(oldKey);
                    newJSONObject.put(newKey, oldJSONObject.get(oldKey));
                } else {
                    // Copy it verbatim
                    newJSONObject.put(oldKey, oldJSONObject.get(oldKey));
                }
            }

            // See whether we are creating a new store or modifying an existing store
            if (replacementStorageKeyName != null) {
                // New store. Add the new key, delete the old key.
                kvStore.add(replacementStorageKeyName, newJSONObject.toString(false).getBytes());
                // The add comes first, so if the replacement key already exists the
                // KeyAlreadyExistsException leaves the old entry untouched. The delete uses the
                // version read earlier, so a change to the old entry since the read raises
                // VersionMismatchException after the new key has already been written.
                // toString(false) gives compact JSON, and getBytes() encodes it with the platform
                // default charset.
                kvStore.delete(storageKeyName, kvPair.version);
            } else {
                // Existing store
                kvStore.set(storageKeyName, newJSONObject.toString(false).getBytes(), kvPair.version);
            }

        } catch (KeyValueStoreException e) {
            // Store failures during the write get the storage message, the same one used for a
            // failed read.
            throw new UpgradeException(Messages.getServerString("RenameAppConfigKeyHandler.error.storage"), e); //$NON-NLS-1$
        } catch (KeyNotFoundException e) {
            // Raised by the write calls after the read, for example when the old entry is gone by
            // the time of delete or set.
            throw new UpgradeException(Messages.getServerString("RenameAppConfigKeyHandler.error.other"), e); //$NON-NLS-1$
        } catch (VersionMismatchException e) {
            throw new UpgradeException(Messages.getServerString("RenameAppConfigKeyHandler.error.other"), e); //$NON-NLS-1$
        } catch (KeyAlreadyExistsException e) {
            throw new UpgradeException(Messages.getServerString("RenameAppConfigKeyHandler.error.other"), e); //$NON-NLS-1$
        } catch (JSONException e) {
            // The stored bytes did not parse as a JSON object, or the new object could not be
            // built or serialized.
            throw new UpgradeException(Messages.getServerString("RenameAppConfigKeyHandler.error.serialization"), e); //$NON-NLS-1$
        }
        // Reached only after the write succeeded; every failure above leaves through an exception
        // without reporting the unit.
        monitor.worked();
    }
}
