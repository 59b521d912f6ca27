/*
 * Loads service settings from a properties-style file into a key-value config store and writes
 * inbound auth and query settings back out as properties. On import, each section is picked out by
 * key prefix through createJSONObjectFromConfig. The matching config class validates it, builds it
 * from its UTF-8 JSON bytes and adds it to the store under that class's KEY, and a section with no
 * keys is skipped. All sections run in a fixed order under one static lock, and the first failure
 * stops the rest without removing sections already added. Export flattens each config's JSON keys
 * into properties, saves them to a file, and prints any error instead of throwing it.
 */
package com.ibm.team.jis.lqe.config.utils;

import com.ibm.team.integration.lqe.lib.indexer.IOperation;
import com.ibm.team.integration.lqe.lib.indexer.Operation;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.jis.lqe.config.pojo.AppConfig;
import com.ibm.team.jis.lqe.config.pojo.BackupConfig;
import com.ibm.team.jis.lqe.config.pojo.DatasetProviderConfig;
import com.ibm.team.jis.lqe.config.pojo.InboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.IndexerConfig;
import com.ibm.team.jis.lqe.config.pojo.NotificationConfig;
import com.ibm.team.jis.lqe.config.pojo.QueryConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.http.Consts;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Helper class with utility methods to export service configurations to a release config file and perform the
 * reverse operation of reading configurations from a release config file.
 */
public class ReleaseConfigFileHelper {

    /**
     * Section prefixes passed to getKeys. Commons Configuration returns only keys equal to the
     * prefix or starting with the prefix plus a dot, so "app" matches "app.x" but not
     * "application.x". The prefix stays part of every key copied into the JSON.
     */
    private static final String APP_CONFIG_PREFIX = "app"; //$NON-NLS-1$

    public static final String INBOUND_AUTH_CONFIG_PREFIX = "authProvider"; //$NON-NLS-1$

    public static final String QUERY_CONFIG_PREFIX = "query"; //$NON-NLS-1$

    public static final String BACKUP_CONFIG_PREFIX = "backup"; //$NON-NLS-1$

    /**
     * This is a two-segment prefix, so only keys under "dataset.provider." belong to this section.
     * Other "dataset." keys are ignored.
     */
    public static final String DATASET_PROVIDER_CONFIG_PREFIX = "dataset.provider"; //$NON-NLS-1$

    public static final String INDEXER_CONFIG_PREFIX = "indexer"; //$NON-NLS-1$

    public static final String NOTIFICATION_CONFIG_PREFIX = "notification"; //$NON-NLS-1$

    /**
     * TRS keys must have the form trs.<id>.<property>, and each distinct id becomes its own
     * TrsConfig entry in the store.
     */
    public static final String TRS_DESCRIPTIOM_PREFIX = "trs"; //$NON-NLS-1$

    /**
     * This is a single static monitor, so imports from different threads in this JVM run one at a
     * time. Export does not take this lock.
     */
    private static Object configLock = new Object();

    /**
     * @param appFileConfiguration configuration file from which all the service configurations needs to be read
     * @param store database to which the servcie configuration needs to be set
     * @param nodeId node id used for the backup configuration when the file does not set one
     * 
     * @throws JSONException
     * @throws ReleaseConfigException
     */
    @SuppressWarnings("nls")
    public static void importReleaseConfigFile(FileConfiguration appFileConfiguration, IKeyValueStore<ConfigStoreId> store, String nodeId) throws JSONException,
            ReleaseConfigException {
        // Both checks fail fast before any section is touched, so a bad argument leaves the store
        // unchanged.
        if (appFileConfiguration == null) {
            throw new IllegalArgumentException("File Configuration cannot be null");
        }
        if (store == null) {
            throw new IllegalArgumentException("Config store cannot be null");
        }

        // The section order is fixed. TRS descriptions come last, and their auth map is built from
        // this same store after the other sections have been added. An exception from any setter
        // ends the import, and sections added earlier remain in the store.
        synchronized (configLock) {
            setInboundAuthConfig(appFileConfiguration, store);
            setQueryConfig(appFileConfiguration, store);
            setAppConfig(appFileConfiguration, store);
            // If the file has a backup section without backup.nodeid, nodeId is dereferenced, so
            // it must be non-null in that case.
            setBackupConfig(appFileConfiguration, store, nodeId);
            setDatasetProviderConfig(appFileConfiguration, store);
            setIndexerConfig(appFileConfiguration, store);
            setNotificationConfig(appFileConfiguration, store);
            setTrsDescription(appFileConfiguration, store);
        }
    }

    @SuppressWarnings("nls")
    private static void setTrsDescription(FileConfiguration appFileConfiguration, IKeyValueStore<ConfigStoreId> store) throws JSONException, ReleaseConfigException {
        TrsConfig trsConfig = null;
        // The JSON holds the full keys, such as trs.jazz.url. They are regrouped below into one
        // JSON object per TRS id.
        JSONObject trsDescriptionJson = createJSONObjectFromConfig(appFileConfiguration, TRS_DESCRIPTIOM_PREFIX);
        if (!trsDescriptionJson.isEmpty()) {
            Map<String, JSONObject> trsMap = new HashMap<String, JSONObject>();
            try {
                for (Iterator<?> iterator = trsDescriptionJson.keySet().iterator(); iterator.hasNext();) {
                    String key = (String)iterator.next();
                    // Example: the key "trs.jazz.url" splits into [trs, jazz, url], so trsKey is
                    // "jazz". A key with fewer than three segments, such as "trs" or "trs.jazz",
                    // is rejected with a JSONException.
                    String[] splitKey = key.split("\\.");
                    if (splitKey.length < 3) {
                        throw new JSONException(MessageFormat.format(Messages.getServerString("JSONKey.validation.error"), key));
                    }
                    String trsKey = splitKey[1];
                    // All keys that share the same middle segment collect into one JSONObject.
                    if (!trsMap.containsKey(trsKey)) {
                        trsMap.put(trsKey, new JSONObject());
                    }
                    // strip the "trs.<trsKey>." prefix
                    String actualKey = key.substring(5 + trsKey.length());
                    trsMap.get(trsKey).put(actualKey, trsDescriptionJson.get(key));
                }
                // Each TRS is validated and built on its own, and it is added before the next one
                // is processed. A failure partway through therefore leaves the earlier TRS entries
                // stored.
                for (Iterator<?> iterator = trsMap.keySet().iterator(); iterator.hasNext();) {
                    String trs = (String)iterator.next();
                    TrsConfig.validateJSON(trsMap.get(trs), false);
                    // The auth properties are derived from the grouped JSON and the store, then
                    // added to the JSON before the TrsConfig is built from it. This ordering is
                    // why a KeyNotFoundException can arise inside this block.
                    trsMap.get(trs).put("authProperties", ConfigUtil.createTrsDescriptionAuthMap(trsMap.get(trs), store));
                    trsConfig = new TrsConfig(trsMap.get(trs).toString().getBytes(Consts.UTF_8));
                    // Each imported TRS is marked with an INITIAL_INDEXING operation before it is
                    // stored.
                    trsConfig.setRequestedOperation(new Operation(IOperation.OpType.INITIAL_INDEXING, null));
                    // The store key is derived from the TRS URL. Two ids with the same URL, or a
                    // URL already in the store, raise KeyAlreadyExistsException, which becomes a
                    // ReleaseConfigException.
                    store.add(new TrsConfigKey(trsConfig.getUrl()).toString(), trsConfig.toBytes());
                }
            } catch (JSONException e) {
                // JSON errors are rethrown with a localized message that includes the original
                // text. The store errors below are replaced by fixed messages that do not carry
                // the cause.
                throw new JSONException(MessageFormat.format(Messages.getServerString("ReleaseConfigHelper.error"), e.getMessage())); //$NON-NLS-1$
            } catch (KeyValueStoreException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.storage")); //$NON-NLS-1$
            } catch (KeyAlreadyExistsException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.other")); //$NON-NLS-1$
            } catch (KeyNotFoundException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.other")); //$NON-NLS-1$
            }
        }
    }

    @SuppressWarnings("nls")
    private static void setNotificationConfig(FileConfiguration appFileConfiguration, IKeyValueStore<ConfigStoreId> store) throws JSONException, ReleaseConfigException {
        NotificationConfig notificationConfig = null;
        JSONObject notificationConfigJSON = createJSONObjectFromConfig(appFileConfiguration, NOTIFICATION_CONFIG_PREFIX);
        if (!notificationConfigJSON.isEmpty()) {
            try {
                NotificationConfig.validateJSON(notificationConfigJSON, false);
                // Validation runs before this conversion, so it sees the raw value. Commons
                // Configuration splits comma-separated values into a list by default, so a plain
                // String here is a single value. It is wrapped in brackets and parsed as a JSON
                // array, so its text must be a valid JSON array element.
                if (notificationConfigJSON.containsKey("notification.recipients")) {
                    Object recipients = notificationConfigJSON.get("notification.recipients");
                    if (recipients instanceof String) {
                        notificationConfigJSON.put("notification.recipients", new JSONArray(new String("[" + recipients.toString() + "]")));
                    }
                }
                // The config is built from the UTF-8 JSON text. A JSONException here is wrapped
                // the same way as a validation failure.
                notificationConfig = new NotificationConfig(notificationConfigJSON.toString().getBytes(Consts.UTF_8));
            } catch (JSONException e) {
                throw new JSONException(MessageFormat.format(Messages.getServerString("ReleaseConfigHelper.error"), e.getMessage())); //$NON-NLS-1$
            }
            try {
                // add, not update, is used, so if a notification config is already stored, the
                // import fails with a ReleaseConfigException instead of overwriting it.
                store.add(NotificationConfig.KEY, notificationConfig.toBytes());
            } catch (KeyValueStoreException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.storage")); //$NON-NLS-1$
            } catch (KeyAlreadyExistsException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.other")); //$NON-NLS-1$
            }
        }
    }

    private static void setIndexerConfig(FileConfiguration appFileConfiguration, IKeyValueStore<ConfigStoreId> store) throws JSONException, ReleaseConfigException {
        IndexerConfig indexerConfig = null;
        JSONObject indexerConfigJSON = createJSONObjectFromConfig(appFileConfiguration, INDEXER_CONFIG_PREFIX);
        if (!indexerConfigJSON.isEmpty()) {
            try {
                // Only the collected indexer.* keys are checked, and a failure is rethrown with
                // the localized wrapper message.
                IndexerConfig.validateJSONKeys(indexerConfigJSON, false);
                indexerConfig = new IndexerConfig(indexerConfigJSON.toString().getBytes(Consts.UTF_8));
            } catch (JSONException e) {
                throw new JSONException(MessageFormat.format(Messages.getServerString("ReleaseConfigHelper.error"), e.getMessage())); //$NON-NLS-1$
            }
            try {
                // As with the other sections, an existing IndexerConfig.KEY entry makes the import
                // fail rather than replace it.
                store.add(IndexerConfig.KEY, indexerConfig.toBytes());
            } catch (KeyValueStoreException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.storage")); //$NON-NLS-1$
            } catch (KeyAlreadyExistsException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.other")); //$NON-NLS-1$
            }
        }
    }

    private static void setDatasetProviderConfig(FileConfiguration appFileConfiguration, IKeyValueStore<ConfigStoreId> store) throws JSONException, ReleaseConfigException {
        DatasetProviderConfig datasetProviderConfig = null;
        JSONObject datasetProviderConfigJSON = createJSONObjectFromConfig(appFileConfiguration, DATASET_PROVIDER_CONFIG_PREFIX);
        if (!datasetProviderConfigJSON.isEmpty()) {
            try {
                // The whole dataset.provider.* section is validated before the config object is
                // built.
                DatasetProviderConfig.validateJSON(datasetProviderConfigJSON, false);
                datasetProviderConfig = new DatasetProviderConfig(datasetProviderConfigJSON.toString().getBytes(Consts.UTF_8));
            } catch (JSONException e) {
                throw new JSONException(MessageFormat.format(Messages.getServerString("ReleaseConfigHelper.error"), e.getMessage())); //$NON-NLS-1$
            }
            try {
                // A key already present under DatasetProviderConfig.KEY stops the import here, and
                // every later section is left unprocessed.
                store.add(DatasetProviderConfig.KEY, datasetProviderConfig.toBytes());
            } catch (KeyValueStoreException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.storage")); //$NON-NLS-1$
            } catch (KeyAlreadyExistsException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.other")); //$NON-NLS-1$
            }
        }
    }

    @SuppressWarnings("nls")
    private static void setBackupConfig(FileConfiguration appFileConfiguration, IKeyValueStore<ConfigStoreId> store, String nodeId) throws JSONException, ReleaseConfigException {
        BackupConfig backupConfig = null;
        JSONObject backupConfigJSON = createJSONObjectFromConfig(appFileConfiguration, BACKUP_CONFIG_PREFIX);
        if (!backupConfigJSON.isEmpty()) {
            try {
                // The caller's nodeId is inserted only when the file gives no backup.nodeid, so a
                // value in the file always takes precedence. This runs before validation, so the
                // validator sees the node id either way.
                if(!backupConfigJSON.containsKey("backup.nodeid")) {
                    backupConfigJSON.put("backup.nodeid", nodeId.toString());
                }
                BackupConfig.validateJSON(backupConfigJSON, true);
                backupConfig = new BackupConfig(backupConfigJSON.toString().getBytes(Consts.UTF_8));
            } catch (JSONException e) {
                throw new JSONException(MessageFormat.format(Messages.getServerString("ReleaseConfigHelper.error"), e.getMessage())); //$NON-NLS-1$
            }
            try {
                // The backup config is stored once per import under BackupConfig.KEY. An existing
                // entry raises KeyAlreadyExistsException.
                store.add(BackupConfig.KEY, backupConfig.toBytes());
            } catch (KeyValueStoreException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.storage")); //$NON-NLS-1$
            } catch (KeyAlreadyExistsException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.other")); //$NON-NLS-1$
            }
        }
    }

    private static void setAppConfig(FileConfiguration appFileConfiguration, IKeyValueStore<ConfigStoreId> store) throws JSONException, ReleaseConfigException {
        JSONObject appConfigJSON = createJSONObjectFromConfig(appFileConfiguration, APP_CONFIG_PREFIX);
        AppConfig appConfig = null;
        if (!appConfigJSON.isEmpty()) {
            try {
                // The app.* keys are checked as a group, and any JSONException is rewrapped with
                // the localized error text.
                AppConfig.validateJSONKeys(appConfigJSON, false);
                appConfig = new AppConfig(appConfigJSON.toString().getBytes(Consts.UTF_8));
            } catch (JSONException e) {
                throw new JSONException(MessageFormat.format(Messages.getServerString("ReleaseConfigHelper.error"), e.getMessage())); //$NON-NLS-1$
            }
            try {
                // A storage failure and a duplicate key map to different localized messages but to
                // the same ReleaseConfigException type.
                store.add(AppConfig.KEY, appConfig.toBytes());
            } catch (KeyValueStoreException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.storage")); //$NON-NLS-1$
            } catch (KeyAlreadyExistsException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.other")); //$NON-NLS-1$
            }
        }
    }

    private static void setQueryConfig(FileConfiguration appFileConfiguration, IKeyValueStore<ConfigStoreId> store) throws JSONException, ReleaseConfigException {
        JSONObject queryConfigJSON = createJSONObjectFromConfig(appFileConfiguration, QUERY_CONFIG_PREFIX);
        QueryConfig queryConfig = null;
        if (!queryConfigJSON.isEmpty()) {
            try {
                // The query section is validated before the config is built, so an invalid file
                // never reaches the store for this section.
                QueryConfig.validateJSON(queryConfigJSON, false);
                queryConfig = new QueryConfig(queryConfigJSON.toString().getBytes(Consts.UTF_8));
            } catch (JSONException e) {
                throw new JSONException(MessageFormat.format(Messages.getServerString("ReleaseConfigHelper.error"), e.getMessage())); //$NON-NLS-1$
            }
            try {
                store.add(QueryConfig.KEY, queryConfig.toBytes());
            } catch (KeyValueStoreException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.storage")); //$NON-NLS-1$
            } catch (KeyAlreadyExistsException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.other")); //$NON-NLS-1$
            }
        }
    }

    /**
     * Inbound auth runs first in the import, so an error here stops the import before anything is
     * written to the store.
     */
    private static void setInboundAuthConfig(FileConfiguration appFileConfiguration, IKeyValueStore<ConfigStoreId> store) throws JSONException, ReleaseConfigException {
        JSONObject inboundAuthConfigJSON = createJSONObjectFromConfig(appFileConfiguration, INBOUND_AUTH_CONFIG_PREFIX);
        InboundAuthConfig inboundAuthConfig = null;
        if (!inboundAuthConfigJSON.isEmpty()) {
            try {
                InboundAuthConfig.validateJSONKeys(inboundAuthConfigJSON, false);
                inboundAuthConfig = new InboundAuthConfig(inboundAuthConfigJSON.toString().getBytes(Consts.UTF_8));
            } catch (JSONException e) {
                throw new JSONException(MessageFormat.format(Messages.getServerString("ReleaseConfigHelper.error"), e.getMessage())); //$NON-NLS-1$
            }
            try {
                store.add(InboundAuthConfig.KEY, inboundAuthConfig.toBytes());
            } catch (KeyValueStoreException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.storage")); //$NON-NLS-1$
            } catch (KeyAlreadyExistsException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.other")); //$NON-NLS-1$
            }
        }
    }

    /**
     * Returns a new JSONObject with every key under the prefix, with the prefix kept. Each value
     * is whatever getProperty returns, which can be a String or a List for repeated or
     * comma-separated properties. A key that cannot be put is printed and skipped. If no key
     * matches, the result is empty and the calling setter writes nothing.
     */
    private static JSONObject createJSONObjectFromConfig(FileConfiguration appFileConfig, String configName) {
        JSONObject jsonConfig = new JSONObject();

        for (Iterator<?> iterator = appFileConfig.getKeys(configName); iterator.hasNext();) {
            String key = (String)iterator.next();
            try {
                jsonConfig.put(key, appFileConfig.getProperty(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonConfig;
    }

    /**
     * Exports the inbound auth and query configurations to a file.
     * 
     * @param inboundAuthConfig
     * @param queryConfig
     * @param file
     */
    @SuppressWarnings("nls")
    public static void exportReleaseConfigFile(InboundAuthConfig inboundAuthConfig, QueryConfig queryConfig, File file) {
        // The configuration exists only in memory until save. Keys are copied verbatim, prefixes
        // included, so the file can be read back by importReleaseConfigFile.
        PropertiesConfiguration configuration = new PropertiesConfiguration();
        try {
            List<JSONObject> jsonConfigs = new ArrayList<JSONObject>();
            // A null config is skipped. If both are null, an empty properties file is saved.
            if (inboundAuthConfig != null) {
                jsonConfigs.add(new JSONObject(new ByteArrayInputStream(inboundAuthConfig.toBytes())));
            }
            if (queryConfig != null) {
                jsonConfigs.add(new JSONObject(new ByteArrayInputStream(queryConfig.toBytes())));
            }

            // Keys from both configs go into one flat configuration. If both configs held the same
            // key, the query value set later would replace the inbound auth value.
            for (JSONObject jsonObject : jsonConfigs) {
                for (Iterator<?> iterator = jsonObject.keySet().iterator(); iterator.hasNext();) {
                    String key = (String)iterator.next();
                    // setProperty replaces any earlier value for the key. A list value is stored
                    // as multiple values, which matches how the import reads repeated keys back.
                    configuration.setProperty(key, jsonObject.get(key));
                }
            }

            // Errors from parsing or saving are printed and not thrown, so the caller gets no
            // signal that the file was not written.
            configuration.save(file);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
    }
}
