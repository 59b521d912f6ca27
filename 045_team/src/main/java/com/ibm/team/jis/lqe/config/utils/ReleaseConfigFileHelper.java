/*
 * Loads a properties-style release configuration into a key-value config store and writes selected
 * configs back out as a properties file. importReleaseConfigFile holds a class-wide lock and runs
 * eight section setters in a fixed order. Each setter uses createJSONObjectFromConfig to gather
 * every key under its prefix into a flat JSONObject, checks the keys or values, builds a config
 * object from the JSON's UTF-8 bytes and adds it to the store under that object's key. JSON
 * problems come back as a JSONException with a localized message, and store failures come back as
 * ReleaseConfigException. A section with no keys is skipped, and no rollback is tried when a later
 * section fails.
 */
package com.ibm.team.jis.lqe.config.utils;

import com.ibm.team.integration.lqe.lib.indexer.IOperation;
import com.ibm.team.integration.lqe.lib.indexer.Operation;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.AppConfig;
import com.ibm.team.jis.lqe.config.pojo.BackupConfig;
import com.ibm.team.jis.lqe.config.pojo.DatasetProviderConfig;
import com.ibm.team.jis.lqe.config.pojo.InboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.IndexerConfig;
import com.ibm.team.jis.lqe.config.pojo.NotificationConfig;
import com.ibm.team.jis.lqe.config.pojo.QueryConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.config.props.ConfigPropertyFactory;
import com.ibm.team.jis.lqe.config.props.PropertiesConfigType;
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
 * Helper Class to verify and save the data from the release configuration file in the keyValueStore.
 */
public class ReleaseConfigFileHelper {

    /**
     * Each prefix is passed to FileConfiguration.getKeys, which returns the keys equal to the
     * prefix or starting with the prefix and a dot. The full key, prefix included, is kept as the
     * JSON member name, so "app.x" stays "app.x".
     */
    private static final String APP_CONFIG_PREFIX = "app";

    public static final String INBOUND_AUTH_CONFIG_PREFIX = "authProvider";

    public static final String QUERY_CONFIG_PREFIX = "query";

    public static final String BACKUP_CONFIG_PREFIX = "backup";

    /**
     * This prefix holds a dot, so the matching keys have the form "dataset.provider.<name>".
     */
    public static final String DATASET_PROVIDER_CONFIG_PREFIX = "dataset.provider";

    public static final String INDEXER_CONFIG_PREFIX = "indexer";

    public static final String NOTIFICATION_CONFIG_PREFIX = "notification";

    /**
     * setTrsDescription takes the key remainder by skipping a fixed "trs." plus the TRS name plus
     * one dot. That logic depends on this value being exactly three characters long.
     */
    public static final String TRS_DESCRIPTIOM_PREFIX = "trs";

    /**
     * The lock is static, so imports from every caller of this class run one at a time, whichever
     * store they target.
     */
    private static Object configLock = new Object();


    /**
     * Parses the configuration to verify the values and also save them in the keyValueStore.
     *
     * @param appFileConfiguration a file configuration in the compatible format
     * @param store the configStore
     * @throws JSONException
     * @throws ReleaseConfigException
     */
    public static void importReleaseConfigFile(final FileConfiguration appFileConfiguration,
                                               final IKeyValueStore<ConfigStoreId> store,
                                               final String nodeId) throws JSONException, ReleaseConfigException {

        // Both arguments are checked before any section is read, so a null argument leaves the
        // store untouched.
        if(appFileConfiguration != null) {

            if(store != null) {
                // The whole sequence runs under the lock, so two imports cannot interleave their
                // adds. Sections added before a failing section stay as the store left them,
                // because nothing here removes them.
                synchronized(configLock) {
                    // The inbound auth section is validated and stored first. A bad auth setup
                    // therefore stops the import before any other section is written.
                    setInboundAuthConfig(appFileConfiguration, store);
                    setQueryConfig(appFileConfiguration, store);
                    setAppConfig(appFileConfiguration, store);
                    setBackupConfig(appFileConfiguration, store, nodeId);
                    setDatasetProviderConfig(appFileConfiguration, store);
                    setIndexerConfig(appFileConfiguration, store);
                    setNotificationConfig(appFileConfiguration, store);
                    // The TRS section goes last. Its helper receives the store while building auth
                    // properties, and by then every other section present in the file has already
                    // been added.
                    setTrsDescription(appFileConfiguration, store);
                }
            }
            else {
                throw new IllegalArgumentException("Config store cannot be null");
            }

        }
        else {
            throw new IllegalArgumentException("File Configuration cannot be null");
        }
    }

    /**
     * @param appFileConfiguration
     * @param store
     * @throws JSONException
     * @throws ReleaseConfigException
     */
    private static void setTrsDescription(final FileConfiguration appFileConfiguration,
                                          final IKeyValueStore<ConfigStoreId> store) throws JSONException,
                                                                                    ReleaseConfigException {
        // The result is keyed by full property names such as "trs.repo1.url". An empty object
        // means the file has no TRS keys, and then nothing is stored.
        JSONObject trsDescriptionJson = createJSONObjectFromConfig(appFileConfiguration, TRS_DESCRIPTIOM_PREFIX);
        TrsConfig trsConfig = null;

        // The first loop groups the flat keys by TRS name into one JSONObject per TRS. The second
        // loop validates, enriches and stores each group.
        if(!trsDescriptionJson.isEmpty()) {
            Map<String, JSONObject> trsMap = new HashMap<String, JSONObject>();
            try {
                // Separate the TRS map into multiple TRS Description JSON objects so
                // that a TRS description JSON object is created per TRS.
                //
                Iterator<?> iterator = trsDescriptionJson.keySet().iterator();
                String key;
                while(iterator.hasNext()) {
                    key = (String) iterator.next();
                    // The regex escape is needed because String.split takes a pattern, and a bare
                    // "." would match every character.
                    String[] splitKey = key.split("\\.");
                    // A key needs at least prefix, TRS name and property, for example
                    // "trs.repo1.url". A key such as "trs" or "trs.repo1" is rejected, and the
                    // catch below wraps that message once more in the generic helper error.
                    if(splitKey.length < 3) {
                        throw new JSONException(
                                                MessageFormat.format(
                                                                     Messages.getServerString("JSONKey.validation.error"), key)); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    // The second element in the split array represents the TRS.
                    //
                    String trsKey = splitKey[1];
                    // The first key seen for a TRS name creates its JSONObject, and later keys for
                    // the same name are added to it.
                    if(!trsMap.containsKey(trsKey)) {
                        trsMap.put(trsKey, new JSONObject());
                    }

                    // Get the key following the TRS from the key.
                    //
                    String actualKey = key.substring(trsKey.length() + 5);
                    // The remainder starts after "trs." (4 characters), the name and one dot,
                    // hence name length plus 5. For "trs.repo1.url" the name "repo1" has length 5,
                    // so substring(10) gives "url", and "trs.repo1.auth.type" gives "auth.type".
                    trsMap.get(trsKey).put(actualKey, (Object) trsDescriptionJson.get(key));
                }

                iterator = trsMap.keySet().iterator();
                String trs;
                // TRS groups come from a HashMap, so the order in which they are validated and
                // stored is not fixed.
                while(iterator.hasNext()) {
                    trs = (String) iterator.next();
                    // Each group is validated before anything is added to it. Then an
                    // "authProperties" member is built from the group and the store. The group is
                    // serialized into a TrsConfig, marked for initial indexing and stored under a
                    // key derived from its URL. If a later group fails, the groups already stored
                    // remain.
                    TrsConfig.validateJSON(trsMap.get(trs), false);

                    // Get the authProperties
                    //
                    trsMap.get(trs).put("authProperties",
                                        ConfigUtil.createTrsDescriptionAuthMap(trsMap.get(trs), store));

                    // Create a TRS description object
                    //
                    trsConfig = new TrsConfig(trsMap.get(trs).toString().getBytes(Consts.UTF_8));

                    // setting OpType to INITIAL_INDEXING, by default
                    trsConfig.setRequestedOperation(new Operation(IOperation.OpType.INITIAL_INDEXING, null));

                    // adding the trs description to the store
                    store.add(new TrsConfigKey(trsConfig.getUrl()).toString(), trsConfig.toBytes());
                }
            } catch(JSONException e) {
                // Both the key-shape error above and any validation or parsing error end up here,
                // re-thrown with the generic helper message around the original text.
                throw new JSONException(
                                        MessageFormat.format(Messages.getServerString("ReleaseConfigHelper.error"), e.getMessage()));
            } catch(KeyValueStoreException e) {
                // Storage failures lose their original message and report only the localized
                // storage error.
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.storage"));
            } catch(KeyAlreadyExistsException e) {
                // A KeyAlreadyExistsException from add is reported with the generic "other"
                // message, for example when two TRS groups share a URL key.
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.other"));
            } catch(KeyNotFoundException e) {
                // A KeyNotFoundException raised by any call inside the loop is mapped to the same
                // generic message.
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.other"));
            }
        }

    }

    /**
     * @param appFileConfiguration
     * @param store
     * @throws JSONException
     * @throws ReleaseConfigException
     */
    private static void setNotificationConfig(FileConfiguration appFileConfiguration,
                                              IKeyValueStore<ConfigStoreId> store) throws JSONException,
                                                                                  ReleaseConfigException {
        NotificationConfig notificationConfig = null;
        // Keys stay in "notification.*" form, which the recipients lookup below relies on.
        JSONObject notificationConfigJSON = createJSONObjectFromConfig(appFileConfiguration, NOTIFICATION_CONFIG_PREFIX);

        if(!notificationConfigJSON.isEmpty()) {
            try {
                // Validation runs on the raw values, so it sees recipients before the wrapping
                // below turns a String into an array.
                NotificationConfig.validateJSON(notificationConfigJSON, false);
                // A recipients value read as a single string is wrapped in square brackets
                // so that it can be parsed as a JSON array.
                //
                if(notificationConfigJSON.containsKey("notification.recipients")) {
                    Object recipients = notificationConfigJSON.get("notification.recipients");
                    // getProperty returns a List when the file splits the value into several
                    // entries. A List is left as is, and only a single String value is wrapped.
                    if(recipients instanceof String) {
                        // The String value v is parsed as the JSON array text "[" + v + "]". If
                        // that text is not valid JSON, the JSONException is caught below and
                        // re-thrown with the helper message.
                        notificationConfigJSON.put("notification.recipients", new JSONArray(new String("[" +
                                                                                                        recipients.toString() +
                                                                                                        "]")));
                    }
                }
                // The object is built only after the validation and the recipients rewrite, so the
                // stored bytes carry the array form.
                notificationConfig = new NotificationConfig(notificationConfigJSON.toString().getBytes(Consts.UTF_8));
            } catch(JSONException e) {
                throw new JSONException(
                                        MessageFormat.format(Messages.getServerString("ReleaseConfigHelper.error"), e.getMessage()));
            }
            try {
                // notificationConfig is non-null here, because any failure in the block above
                // throws before this point.
                store.add(NotificationConfig.KEY, notificationConfig.toBytes());
            } catch(KeyValueStoreException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.storage"));
            } catch(KeyAlreadyExistsException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.other"));
            }
        }
    }

    /**
     * @param appFileConfiguration
     * @param store
     * @throws JSONException
     * @throws ReleaseConfigException
     */
    private static void setIndexerConfig(FileConfiguration appFileConfiguration, IKeyValueStore<ConfigStoreId> store) throws JSONException,
                                                                                                                    ReleaseConfigException {
        IndexerConfig indexerConfig = null;
        // Only keys under "indexer" are collected, so keys from other sections never reach this
        // check.
        JSONObject indexerConfigJSON = createJSONObjectFromConfig(appFileConfiguration, INDEXER_CONFIG_PREFIX);

        if(!indexerConfigJSON.isEmpty()) {
            // Properties Validations and key verification
            try {
                // Verify that all the keys in the JSON object are allowed
                ConfigUtil.validateJSONKeys(indexerConfigJSON,
                                            ConfigPropertyFactory.FACTORY.getAllowed(PropertiesConfigType.INDEXER),
                                            false);
                indexerConfig = new IndexerConfig(indexerConfigJSON.toString().getBytes(Consts.UTF_8));
            } catch(JSONException e) {
                throw new JSONException(
                                        MessageFormat.format(Messages.getServerString("ReleaseConfigHelper.error"),
                                                             e.getMessage()));
            }
            try {
                // Unlike the backup and notification sections, this one is written with
                // toStorageBytes instead of toBytes.
                store.add(IndexerConfig.KEY, indexerConfig.toStorageBytes());
            } catch(KeyValueStoreException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.storage"));
            } catch(KeyAlreadyExistsException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.other"));
            }
        }
    }

    /**
     * @param appFileConfiguration
     * @param store
     * @throws JSONException
     * @throws ReleaseConfigException
     */
    private static void setDatasetProviderConfig(FileConfiguration appFileConfiguration,
                                                 IKeyValueStore<ConfigStoreId> store) throws JSONException,
                                                                                     ReleaseConfigException {
        DatasetProviderConfig datasetProviderConfig = null;
        // This section follows the indexer pattern, checked against the allowed set for dataset
        // properties.
        JSONObject datasetProviderConfigJSON = createJSONObjectFromConfig(appFileConfiguration,
                                                                          DATASET_PROVIDER_CONFIG_PREFIX);

        if(!datasetProviderConfigJSON.isEmpty()) {
            // Properties Validations and key verification
            try {
                // Verify that all the keys in the JSON object are allowed
                ConfigUtil.validateJSONKeys(datasetProviderConfigJSON,
                                            ConfigPropertyFactory.FACTORY.getAllowed(PropertiesConfigType.DATASET),
                                            false);
                datasetProviderConfig = new DatasetProviderConfig(datasetProviderConfigJSON.toString()
                        .getBytes(Consts.UTF_8));
            } catch(JSONException e) {
                throw new JSONException(
                                        MessageFormat.format(Messages.getServerString("ReleaseConfigHelper.error"),
                                                             e.getMessage()));
            }
            try {
                // A duplicate key or storage error stops the import, and the sections already
                // added stay stored.
                store.add(DatasetProviderConfig.KEY, datasetProviderConfig.toStorageBytes());
            } catch(KeyValueStoreException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.storage"));
            } catch(KeyAlreadyExistsException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.other"));
            }
        }
    }

    /**
     * @param appFileConfiguration
     * @param store
     * @param nodeId
     * @throws JSONException
     * @throws ReleaseConfigException
     */
    private static void setBackupConfig(final FileConfiguration appFileConfiguration,
                                        final IKeyValueStore<ConfigStoreId> store,
                                        final String nodeId) throws JSONException, ReleaseConfigException {

        BackupConfig backupConfig = null;
        // The file's own node id, when present, wins over the nodeId argument.
        JSONObject backupConfigJSON = createJSONObjectFromConfig(appFileConfiguration, BACKUP_CONFIG_PREFIX);

        if(!backupConfigJSON.isEmpty()) {

            try {
                // Set node id explicitly if not set
                if(!backupConfigJSON.containsKey("backup.nodeid")) {
                    // A missing "backup.nodeid" is filled from the caller's nodeId, so validation
                    // always sees a node id for this section.
                    backupConfigJSON.put("backup.nodeid", nodeId.toString());
                }
                // Backup uses its own validateJSON with true, where the TRS and notification
                // checks pass false, and not the allowed-key check used by the app, query, indexer
                // and dataset sections.
                BackupConfig.validateJSON(backupConfigJSON, true);
                backupConfig = new BackupConfig(backupConfigJSON.toString().getBytes(Consts.UTF_8));
            } catch(JSONException e) {
                throw new JSONException(
                                        MessageFormat.format(Messages.getServerString("ReleaseConfigHelper.error"),
                                                             e.getMessage()));
            }
            // save config
            try {
                // The backup is stored with toBytes, unlike the sections written with
                // toStorageBytes.
                store.add(BackupConfig.KEY, backupConfig.toBytes());
            } catch(KeyValueStoreException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.storage"));
            } catch(KeyAlreadyExistsException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.other"));
            }

        }
    }

    /**
     * @param appFileConfiguration
     * @param store
     * @throws JSONException
     * @throws ReleaseConfigException
     */
    private static void setAppConfig(final FileConfiguration appFileConfiguration,
                                     final IKeyValueStore<ConfigStoreId> store) throws JSONException,
                                                                               ReleaseConfigException {
        JSONObject appConfigJSON = createJSONObjectFromConfig(appFileConfiguration, APP_CONFIG_PREFIX);
        AppConfig appConfig = null;
        // With no "app" keys, no AppConfig is created and nothing is stored under its key.
        if(!appConfigJSON.isEmpty()) {
            // Properties Validations and key verification
            try {
                // Verify that all the keys in the JSON object are allowed
                ConfigUtil.validateJSONKeys(appConfigJSON,
                                            ConfigPropertyFactory.FACTORY.getAllowed(PropertiesConfigType.APP),
                                            false);
                appConfig = new AppConfig(appConfigJSON.toString().getBytes(Consts.UTF_8));
            } catch(JSONException e) {
                throw new JSONException(
                                        MessageFormat.format(Messages.getServerString("ReleaseConfigHelper.error"),
                                                             e.getMessage()));
            }
            try {
                // appConfig cannot be null here, because the key check and the constructor either
                // succeed or throw.
                store.add(AppConfig.KEY, appConfig.toStorageBytes());
            } catch(KeyValueStoreException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.storage"));
            } catch(KeyAlreadyExistsException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.other"));
            }
        }
    }

    /**
     * @param appFileConfiguration
     * @param store
     * @throws JSONException
     * @throws ReleaseConfigException
     */
    private static void setQueryConfig(final FileConfiguration appFileConfiguration,
                                       final IKeyValueStore<ConfigStoreId> store) throws JSONException,
                                                                                 ReleaseConfigException {
        JSONObject queryConfigJSON = createJSONObjectFromConfig(appFileConfiguration, QUERY_CONFIG_PREFIX);
        QueryConfig queryConfig = null;
        // The query section follows the same collect, check, build and add sequence as the app
        // section, using the QUERY allowed set.
        if(!queryConfigJSON.isEmpty()) {
            // Properties Validations and key verification
            try {
                // Verify that all the keys in the JSON object are allowed
                ConfigUtil.validateJSONKeys(queryConfigJSON,
                                            ConfigPropertyFactory.FACTORY.getAllowed(PropertiesConfigType.QUERY),
                                            false);
                queryConfig = new QueryConfig(queryConfigJSON.toString().getBytes(Consts.UTF_8));
            } catch(JSONException e) {
                throw new JSONException(
                                        MessageFormat.format(Messages.getServerString("ReleaseConfigHelper.error"),
                                                             e.getMessage()));
            }
            try {
                // Any KeyAlreadyExistsException from add is reported only through the generic
                // localized message.
                store.add(QueryConfig.KEY, queryConfig.toStorageBytes());
            } catch(KeyValueStoreException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.storage"));
            } catch(KeyAlreadyExistsException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.other"));
            }
        }
    }

    /**
     * @param appFileConfiguration
     * @param store
     * @throws JSONException
     * @throws ReleaseConfigException
     */
    private static void setInboundAuthConfig(final FileConfiguration appFileConfiguration,
                                             final IKeyValueStore<ConfigStoreId> store) throws JSONException,
                                                                                       ReleaseConfigException {
        JSONObject inboundAuthConfigJSON = createJSONObjectFromConfig(appFileConfiguration, INBOUND_AUTH_CONFIG_PREFIX);
        InboundAuthConfig inboundAuthConfig = null;
        // The auth section is checked twice: its keys against the AUTH allowed set, then its
        // values for the chosen auth type.
        if(!inboundAuthConfigJSON.isEmpty()) {
            try {
                // Verify that all the keys in the JSON object are allowed
                ConfigUtil.validateJSONKeys(inboundAuthConfigJSON,
                                            ConfigPropertyFactory.FACTORY.getAllowed(PropertiesConfigType.AUTH),
                                            false);
                inboundAuthConfig = new InboundAuthConfig(inboundAuthConfigJSON.toString().getBytes(Consts.UTF_8));
                // Value checks run on the built object rather than the raw JSON, so they read
                // typed values through its getters. A failure is wrapped by the catch below like a
                // key error.
                validateInboundAuthConfig(inboundAuthConfig);
            } catch(JSONException e) {
                throw new JSONException(
                                        MessageFormat.format(Messages.getServerString("ReleaseConfigHelper.error"),
                                                             e.getMessage()));
            }
            try {
                // Auth is the first section stored, so when this add fails the store gets nothing
                // from the file.
                store.add(InboundAuthConfig.KEY, inboundAuthConfig.toStorageBytes());
            } catch(KeyValueStoreException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.storage"));
            } catch(KeyAlreadyExistsException e) {
                throw new ReleaseConfigException(Messages.getServerString("ReleaseConfigHelper.error.other"));
            }
        }
    }

    /**
     * Collects every key under the given prefix into a new JSONObject, keeping full key names. It
     * returns an empty object when no key matches, which every caller treats as "section absent".
     */
    private static JSONObject createJSONObjectFromConfig(final FileConfiguration appFileConfig,
                                                         final String configName) {
        JSONObject jsonConfig = new JSONObject();
        // getKeys with a prefix yields only keys under that prefix, so each setter sees just its
        // own section.
        Iterator<?> iterator = appFileConfig.getKeys(configName);
        String key;
        while(iterator.hasNext()) {
            key = (String) iterator.next();
            // getProperty returns the raw value, a List for multi-valued keys, where getString
            // would keep only the first element. A key whose put fails is printed and skipped, and
            // collection goes on with the remaining keys.
            try {
                // To retrieving the values in the list format
                //
                jsonConfig.put(key, (Object) appFileConfig.getProperty(key));
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonConfig;
    }

    /**
     * Used to export configuration data from the store to an external file such that the file can be loaded and edited
     * using a text viewer/editor.
     *
     *
     * @param inboundAuthConfig
     * @param queryConfig
     * @param file
     */
    public static void exportReleaseConfigFile(final InboundAuthConfig inboundAuthConfig,
                                               final QueryConfig queryConfig,
                                               final File file) {
        // Export writes a fresh properties set containing only the auth and query configs, both
        // with their defaults filled in.
        PropertiesConfiguration configuration = new PropertiesConfiguration();
        try {
            // Either argument may be null, and it is then left out. With both null, an empty
            // property set is still saved to the file.
            List<JSONObject> jsonConfigs = new ArrayList<JSONObject>();
            // For now resolve properties into a single file.
            //
            if(inboundAuthConfig != null) {
                // The defaults-included bytes are parsed back into JSON so their members can be
                // copied one by one as properties.
                jsonConfigs.add(new JSONObject(new ByteArrayInputStream(inboundAuthConfig.toBytesWithDefaults())));
            }
            // Query values are copied after the auth values, so a key present in both ends up with
            // the query value.
            if(queryConfig != null) {
                jsonConfigs.add(new JSONObject(new ByteArrayInputStream(queryConfig.toBytesWithDefaults())));
            }
            String key;
            for(JSONObject jsonObject : jsonConfigs) {
                Iterator<?> iterator = jsonObject.keySet().iterator();

                while(iterator.hasNext()) {
                    key = (String) iterator.next();
                    // JSON member names are the full prefixed keys, so the saved file uses the
                    // same key form that importReleaseConfigFile reads.
                    configuration.setProperty(key, jsonObject.get(key));
                }
            }
            // The file is written only after both configs are copied, so a parse error above
            // leaves the file untouched.
            configuration.save(file);
        } catch(JSONException e) {
            // Errors are printed and swallowed, so callers get no signal that the export failed.
            e.printStackTrace();
        } catch(ConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method checks the values for JTS configuration.
     * 
     * @param iCfg
     *            - the config to validate
     * @throws JSONException
     *             - contains the error message of key whose value was not valid.
     */
    public static void validateInboundAuthConfig(IInboundAuthConfig iCfg) throws JSONException {
        // Checks the values for the configured auth type and throws a JSONException with a
        // localized message on the first failing rule.
        IInboundAuthConfig.AuthType authType = iCfg.get(IInboundAuthConfig.LQE_AUTH_TYPE);
        String key;
        String sec;
        String disc;
        String rt;
        String rtUrl;

        // A missing auth type is reported with the JTS configuration message, the same message
        // used for incomplete JTS settings.
        if(authType == null) {
            throw new JSONException(Messages.getServerString("AppConfigServlet.invalidJtsConfiguration")); //$NON-NLS-1$
        }

        // For JTS, consumer key, consumer secret, discovery service, root services and root URL
        // must all be present and non-empty. One empty value, such as secret "", is enough to
        // throw.
        if(IInboundAuthConfig.AuthType.JTS == authType) {
            key = iCfg.get(IInboundAuthConfig.JTS_CONSUMER_KEY);
            sec = iCfg.get(IInboundAuthConfig.JTS_CONSUMER_SECRET);
            disc = iCfg.get(IInboundAuthConfig.JTS_DISCOVERY_SERVICE);
            rt = iCfg.get(IInboundAuthConfig.JTS_ROOT_SERVICES);
            rtUrl = iCfg.get(IInboundAuthConfig.JTS_ROOT_URL);
            if(key == null || key.isEmpty() || sec == null || sec.isEmpty() || disc == null ||
               disc.isEmpty() || rt == null || rt.isEmpty() || rtUrl == null || rtUrl.isEmpty()) {

                throw new JSONException(Messages.getServerString("AppConfigServlet.invalidJtsConfiguration"));
            }
        }
        else if(IInboundAuthConfig.AuthType.JSA == authType) {

            // For JSA, the URL is required only when both client id and secret are given.
            rtUrl = iCfg.get(IInboundAuthConfig.JSA_AUTHSERVER_URL);
            String clientId = iCfg.get(IInboundAuthConfig.JSA_CLIENT_ID);
            String secret = iCfg.get(IInboundAuthConfig.JSA_SECRET);
            // Client id "c", secret "s" and an empty URL throw. All three empty pass, and so does
            // a URL with no credentials.
            if((rtUrl == null || rtUrl.isEmpty()) && clientId != null && !clientId.isEmpty() && secret != null &&
               !secret.isEmpty()) {
                // clientId and secret is provided but registry URL is not provided.
                throw new JSONException(Messages.getServerString("AppConfigServlet.invalidJsaRegistryUrl"));
            }
        }
        // ELSE, 'Container' requires no checking.
        else if(IInboundAuthConfig.AuthType.CONTAINER == authType) {
            // do nothing
        }
    }

}
