package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeException;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.util.Properties;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Sets the values of json keys to a new value if their current values equal the old ones.
 */
public class KVStoreJsonValueHandler implements IUpgradeHandler {

    /**
     * Constructor arguments are stored unchecked and validated only in doUpgrade, so a
     * misconfigured handler fails only when it runs.
     */
    private String storageKey;
    private String jsonKeyName;
    private Object oldValue;
    private Object newValue;
    private IKeyValueStoreId kvStoreId;

    /**
     * @param kvStoreId
     *            the IKeyValueStoreId of the KVStore that contains the configuration to upgrade.
     * @param storageKey
     *            the storage key in the KVStore that contains the configuration to upgrade.
     * @param jsonKeyName
     *            the key in the json object to set the new value to.
     * @param oldValue
     *            old json value. if the corresponding json keyName has this value, then its value is set to newValue. Cannot be null.
     * @param newValue
     *            new json value. cannot be null.
     */
    public KVStoreJsonValueHandler(IKeyValueStoreId kvStoreId, String storageKey, String jsonKeyName,
            Object oldValue, Object newValue) {
        this.kvStoreId = kvStoreId;
        this.storageKey = storageKey;
        this.jsonKeyName = jsonKeyName;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    @Override
    public int getTotalWorkUnits() {
        return 1;
    }

    @Override
    public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException {

        monitor.setTitle(Messages.getServerString("KVStoreJsonValueHandler.title")); //$NON-NLS-1$

        if (kvStoreId == null) {
            // These checks throw IllegalArgumentException rather than UpgradeException.
            throw new IllegalArgumentException("kvStoreName cannot be null or empty"); //$NON-NLS-1$
        }

        if (storageKey == null || storageKey.isEmpty()) {
            throw new IllegalArgumentException("storageName cannot be null or empty"); //$NON-NLS-1$
        }

        if (jsonKeyName == null || jsonKeyName.isEmpty()) {
            throw new IllegalArgumentException("keyName cannot be null"); //$NON-NLS-1$
        }

        if (oldValue == null) {
            throw new IllegalArgumentException("oldValue cannot be null"); //$NON-NLS-1$
        }

        if (newValue == null) {
            throw new IllegalArgumentException("newValue cannot be null"); //$NON-NLS-1$
        }

        IKeyValueStore<IKeyValueStoreId> kvStore = provider.findStore(kvStoreId);
        KeyValuePair kvPair = null;

        // If the store cannot be found nothing is changed, but the work unit is still reported.
        if (kvStore != null) {
            try {
                kvPair = kvStore.get(storageKey);
            } catch (KeyValueStoreException e) {
                throw new UpgradeException(Messages.getServerString("KVStoreJsonValueHandler.error.storage"), e); //$NON-NLS-1$
            } catch (KeyNotFoundException e) {
                // there is no config, nothing to do.
                monitor.worked();
                return;
            }
            try {
                if (kvPair != null) {
                    JSONObject oldJson = new JSONObject(new ByteArrayInputStream(kvPair.value));
                    // Compared with equals on the parsed value, so oldValue must have the Java
                    // type the parser produces; a String "5" never matches a JSON number. A
                    // missing key leaves the object unchanged.
                    if (oldJson.containsKey(jsonKeyName) && oldJson.get(jsonKeyName).equals(oldValue)) {
                        oldJson.put(jsonKeyName, newValue);
                    }

                    // The entry is written back even when nothing matched, always under the
                    // version read above.
                    kvStore.set(storageKey, oldJson.toString(false).getBytes(), kvPair.version);
                }

            } catch (JSONException e) {
                throw new UpgradeException(Messages.getServerString("KVStoreJsonValueHandler.error.serialization"), e); //$NON-NLS-1$
            } catch (KeyValueStoreException e) {
                throw new UpgradeException(Messages.getServerString("KVStoreJsonValueHandler.error.storage"), e); //$NON-NLS-1$
            } catch (KeyNotFoundException e) {
                throw new UpgradeException(Messages.getServerString("KVStoreJsonValueHandler.error.other"), e); //$NON-NLS-1$
            } catch (VersionMismatchException e) {
                throw new UpgradeException(Messages.getServerString("KVStoreJsonValueHandler.error.other"), e); //$NON-NLS-1$
            }
        }
        monitor.worked();
    }

}
