/*
 * Replaces the deployment's encryption key and re-protects stored secrets under it. doUpgrade
 * first recovers clear values: the db.password in the database configuration, and the authPassword
 * of LDAP user groups and LDAP connections, which are held in memory. It then creates a new key,
 * saves it to lqe.key in the app data directory and installs it in AesEncrypter.CUSTOMER_KEYS.
 * After that it re-encrypts and saves the password, re-obscures and writes back the LDAP entries,
 * and encrypts the two client secrets in the inbound auth config. Every recovery step runs before
 * the new key is installed, and every protecting step runs after it.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.ibm.team.integration.lqe.lib.jdbc.crypto.AesEncrypter;
import com.ibm.team.integration.lqe.lib.jdbc.crypto.CustomerKeys;
import com.ibm.team.integration.lqe.lib.jdbc.crypto.Encrypter;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.usergroup.ObscuredValue;
import com.ibm.team.integration.lqe.lib.usergroup.StorageKey;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupConstants;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupUtil;
import com.ibm.team.integration.lqe.lib.utils.LqeJsonObject;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.config.pojo.InboundAuthConfig;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeException;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Upgrade handler to re-encrypt stored secrets with a new per-deployment key.
 */
public class CustomerKeysHandler implements IUpgradeHandler {

    // Logger
    private static final Log logger = LogFactory.getLog(CustomerKeysHandler.class.getName());

    @Override
    public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException {
        monitor.setTitle("Upgrading security keys"); //$NON-NLS-1$

        logger.debug("Starting encryption migration."); //$NON-NLS-1$
        FileConfiguration dbConfig = provider.getDbConfig();
        // A missing database configuration aborts the upgrade before anything is decrypted or any
        // key is created.
        if (dbConfig == null) {
            throw new UpgradeException();
        }

        // decrypt the existing DB password with the legacy key
        logger.debug("Decrypting db password using legacy key"); //$NON-NLS-1$
        // Only a password that is present and currently encrypted is decrypted. A plain-text
        // password is left as is here and still gets encrypted under the new key further down.
        if (dbConfig.containsKey("db.password") && Encrypter.isEncrypted(dbConfig, "db.password")) { //$NON-NLS-1$ //$NON-NLS-2$
            Encrypter.decryptPassword(dbConfig, "db.password"); //$NON-NLS-1$
            logger.debug("Decrypted password for migration with legacy key."); //$NON-NLS-1$
        }

        // decrypt existing LDAP passwords using the legacy key
        logger.debug("Decrypting ldap settings using legacy key"); //$NON-NLS-1$
        // Holds LDAP groups and connections whose authPassword has been swapped for its clear
        // value. None of them is written back until after the new key is installed.
        Map<String, JSONObject> metadata = new HashMap<String, JSONObject>();
        IKeyValueStore<ConfigStoreId> kvStore = provider.findStore(StoreIdFactory.Config);
        try {
            // Finds every config entry whose key starts with the user-group prefix. Only
            // LDAP-backed groups that carry an authPassword are kept.
            List<KeyValuePair> groupData = kvStore.find(StorageKey.KeyType.USER_GROUP + "%", null, null); //$NON-NLS-1$
            for (KeyValuePair kvp : groupData) {
                JSONObject jsonGroup = new LqeJsonObject(new ByteArrayInputStream(kvp.value));
                if (UserGroupUtil.isLdapResource(jsonGroup) && jsonGroup.containsKey("authPassword")) { //$NON-NLS-1$
                    ObscuredValue value = new ObscuredValue(jsonGroup.getString("authPassword")); //$NON-NLS-1$
                    jsonGroup.put("authPassword", value.getClear()); //$NON-NLS-1$

                    // The map key is rebuilt from the entry type and trimmed id rather than taken
                    // from kvp.key. Entries with the same trimmed id therefore collapse into one
                    // map entry, and a null id becomes the empty string.
                    StorageKey groupKey = new StorageKey(StorageKey.KeyType.USER_GROUP, trim(jsonGroup.getString("id"))); //$NON-NLS-1$
                    metadata.put(groupKey.toString(), jsonGroup);
                }
            }
            // The same recovery for LDAP connections, except that every connection with an
            // authPassword is kept, with no LDAP-resource check.
            groupData = kvStore.find(StorageKey.KeyType.LDAP_CONNECTION + "%", null, null); //$NON-NLS-1$
            for (KeyValuePair kvp : groupData) {
                JSONObject jsonGroup = new LqeJsonObject(new ByteArrayInputStream(kvp.value));
                if (jsonGroup.containsKey("authPassword")) { //$NON-NLS-1$
                    ObscuredValue value = new ObscuredValue(jsonGroup.getString("authPassword")); //$NON-NLS-1$
                    jsonGroup.put("authPassword", value.getClear()); //$NON-NLS-1$

                    StorageKey connKey = new StorageKey(StorageKey.KeyType.LDAP_CONNECTION, trim(jsonGroup.getString("id"))); //$NON-NLS-1$
                    metadata.put(connKey.toString(), jsonGroup);
                }
            }
        } catch (Exception e) {
            // A failure while reading or decoding these entries stops the upgrade before a new key
            // is created or any file or store entry is saved.
            throw new UpgradeException(e);
        }

        // the key file in the app data directory
        File keyFile = new File(provider.getAppDataDirectory(), "lqe.key"); //$NON-NLS-1$
        // A fresh key is generated and written to lqe.key before it is installed. If saving fails,
        // the upgrade stops and the key is never put into use.
        CustomerKeys keys = new CustomerKeys(); // create a new key
        logger.debug("Created new key with a unique key for this deployment."); //$NON-NLS-1$

        // save the new key
        try {
            keys.save(keyFile);
            logger.debug("Saved new key in lqe.key file."); //$NON-NLS-1$
        } catch (IOException e) {
            throw new UpgradeException(e);
        }

        // set the new keys to this deployment
        AesEncrypter.CUSTOMER_KEYS.set(keys);

        // encrypt the existing DB password with the new key
        logger.debug("Encrypting db password using new key"); //$NON-NLS-1$
        // This runs after the new key is installed. A password that is present but not encrypted,
        // whether decrypted above or stored in plain text, is encrypted and the properties file
        // saved. A missing db.password skips both.
        if (dbConfig.containsKey("db.password") && !Encrypter.isEncrypted(dbConfig, "db.password")) { //$NON-NLS-1$ //$NON-NLS-2$
            Encrypter.encryptPassword(dbConfig, "db.password"); //$NON-NLS-1$
            logger.debug("Encrypted password for migration with new key."); //$NON-NLS-1$

            // save the dbconnection.properties file
            try {
                dbConfig.save();
                logger.debug("Saved dbconnection.properties with password encrypted with new key."); //$NON-NLS-1$
            } catch (ConfigurationException e) {
                throw new UpgradeException(e);
            }
        }

        // re-encrypt LDAP connections and groups with the new key
        logger.debug("Encrypting ldap settings using new key"); //$NON-NLS-1$
        // Each held entry's clear authPassword is obscured again now that the new key is in place.
        // The entry is then written with forceSet under its storage key, without a version check.
        for (String key : metadata.keySet()) {
            JSONObject json = metadata.get(key);
            try {
                ObscuredValue value = new ObscuredValue(json.getString("authPassword")); //$NON-NLS-1$
                json.put("authPassword", value.getObscured()); //$NON-NLS-1$
                kvStore.forceSet(key, json.toString(false).getBytes(UTF_8));
            } catch (KeyValueStoreException e) {
                throw new UpgradeException(e);
            } catch (JSONException e) {
                throw new UpgradeException(e);
            }
        }

        logger.debug("Encrypting jts settings using new key"); //$NON-NLS-1$
        KeyValuePair kvPair = null;
        try {
            // A missing inbound auth config ends the upgrade early. It still reports its one unit
            // of work, but skips the finished log line.
            kvPair = kvStore.get(InboundAuthConfig.KEY);
        } catch (KeyValueStoreException e) {
            throw new UpgradeException(e);
        } catch (KeyNotFoundException e) {
            // if this key is entirely missing, that's not a problem
            monitor.worked();
            return;
        }

        // encrypt the stored jts and jsa client secrets with the new key
        try {
            if (kvPair != null) {
                JSONObject jsonObj = new LqeJsonObject(new ByteArrayInputStream(kvPair.value));
                // Each secret is encrypted only when its property is present; for example, a
                // config holding just the jts consumer secret has only that property changed.
                if (jsonObj.containsKey("authProvider.jts.OAuthConsumerSecret")) { //$NON-NLS-1$
                    jsonObj.put("authProvider.jts.OAuthConsumerSecret", Encrypter.encrypt(jsonObj.getString("authProvider.jts.OAuthConsumerSecret"))); //$NON-NLS-1$ //$NON-NLS-2$
                }
                if (jsonObj.containsKey("authProvider.jsa.authServerClientSecret")) { //$NON-NLS-1$
                    jsonObj.put("authProvider.jsa.authServerClientSecret", Encrypter.encrypt(jsonObj.getString("authProvider.jsa.authServerClientSecret"))); //$NON-NLS-1$ //$NON-NLS-2$
                }

                // Passes the version returned by get above. A VersionMismatchException from the
                // store is wrapped in an UpgradeException, like the other store errors.
                kvStore.set(InboundAuthConfig.KEY, jsonObj.toString(false).getBytes(), kvPair.version);
            }
        } catch (JSONException e) {
            throw new UpgradeException(Messages.getServerString("KVStoreJsonValueHandler.error.serialization"), e); //$NON-NLS-1$
        } catch (KeyValueStoreException e) {
            throw new UpgradeException(Messages.getServerString("KVStoreJsonValueHandler.error.storage"), e); //$NON-NLS-1$
        } catch (KeyNotFoundException e) {
            throw new UpgradeException(Messages.getServerString("KVStoreJsonValueHandler.error.other"), e); //$NON-NLS-1$
        } catch (VersionMismatchException e) {
            throw new UpgradeException(Messages.getServerString("KVStoreJsonValueHandler.error.other"), e); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            throw new UpgradeException(e);
        } catch (IllegalBlockSizeException e) {
            throw new UpgradeException(e);
        } catch (BadPaddingException e) {
            throw new UpgradeException(e);
        }

        logger.debug("Finished encryption migration"); //$NON-NLS-1$
        monitor.worked();
    }

    // null safe trim
    static String trim(String s) {
        // Returns the empty string for null, so StorageKey always receives a non-null id.
        return s == null ? "" : s.trim(); //$NON-NLS-1$
    }

    /**
     * Charset used to encode the re-obscured LDAP entries written back to the store.
     */
    private static final Charset UTF_8 = UserGroupConstants.CHARSET_UTF8;

    /**
     * One unit, reported by monitor.worked() either at the normal end of doUpgrade or on the early
     * return when the inbound auth config is absent.
     */
    @Override
    public int getTotalWorkUnits() {
        return 1;
    }

}
