/*
 * Adds the current node's id to the stored backup configuration and backup state records.
 * doUpgrade takes the config store and the node id from the provider and calls updateConfig and
 * then updateState, each of which reports one of the two work units. Each method reads its record,
 * and if the record is missing it counts its unit and returns. Otherwise it adds the node id to
 * the parsed JSON and writes it back with the version it read. A parse or store failure in either
 * method is wrapped in UpgradeException, so a failure in updateState leaves an already updated
 * config in place.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.config.pojo.BackupConfig;
import com.ibm.team.jis.lqe.config.pojo.BackupState;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeException;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.util.Properties;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * This handler upgrades the persisted backup config and state objects to the new format which includes a node id property.
 */
public class BackupNodeId20S10Handler implements IUpgradeHandler {

    @Override
    public int getTotalWorkUnits() {
        // One unit per record, config and state; each method reports its unit on every normal
        // exit, including when the record is missing or already has a node id.
        return 2;
    }

    @Override
    public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException {
        monitor.setTitle(Messages.getServerString("BackupNodeId20S10Handler.title")); //$NON-NLS-1$

        IKeyValueStore<ConfigStoreId> kvStore = provider.findStore(StoreIdFactory.Config);
        // The same node id is written into both records.
        String nodeId = provider.getNodeId();
        updateConfig(monitor, kvStore, nodeId);
        updateState(monitor, kvStore, nodeId);
    }

    /**
     * The write is skipped when "backup.nodeid" is already present, so running the upgrade again
     * neither overwrites an existing node id nor stores the record again.
     */
    private void updateConfig(IMonitor monitor, IKeyValueStore<ConfigStoreId> kvStore, String nodeId) throws UpgradeException {
        KeyValuePair kvp;
        try {
            kvp = kvStore.get(BackupConfig.KEY);
        } catch (KeyValueStoreException e) {
            throw new UpgradeException(Messages.getServerString("BackupState20Handler.failed.storage"), e); //$NON-NLS-1$
        } catch (KeyNotFoundException e) {
            // there is no backup config, nothing to do.
            monitor.worked();
            return;
        }

        try {
            JSONObject oldJson = new JSONObject(new ByteArrayInputStream(kvp.value));
            if (!oldJson.containsKey("backup.nodeid")) { //$NON-NLS-1$
                oldJson.put("backup.nodeid", nodeId); //$NON-NLS-1$
                // Stores the compact JSON as bytes in the platform default charset, passing the
                // version that was read so the store can check for a concurrent change.
                kvStore.set(BackupConfig.KEY, oldJson.toString(false).getBytes(), kvp.version);
            }
            monitor.worked();
        } catch (JSONException e) {
            throw new UpgradeException(Messages.getServerString("BackupState20Handler.failed.json"), e); //$NON-NLS-1$
        } catch (KeyValueStoreException e) {
            throw new UpgradeException(Messages.getServerString("BackupState20Handler.failed.storage"), e); //$NON-NLS-1$
        } catch (KeyNotFoundException e) {
            throw new UpgradeException(Messages.getServerString("BackupState20Handler.failed.thread"), e); //$NON-NLS-1$
        } catch (VersionMismatchException e) {
            throw new UpgradeException(Messages.getServerString("BackupState20Handler.failed.thread"), e); //$NON-NLS-1$
        }
    }

    /**
     * Follows the same read, parse, add and write flow as updateConfig, applied to the record
     * under BackupState.KEY.
     */
    private void updateState(IMonitor monitor, IKeyValueStore<ConfigStoreId> kvStore, String nodeId) throws UpgradeException {
        KeyValuePair kvp;
        try {
            kvp = kvStore.get(BackupState.KEY);
        } catch (KeyValueStoreException e) {
            throw new UpgradeException(Messages.getServerString("BackupState20Handler.failed.storage"), e); //$NON-NLS-1$
        } catch (KeyNotFoundException e) {
            // there is no backup state, nothing to do.
            monitor.worked();
            return;
        }

        try {
            JSONObject oldJson = new JSONObject(new ByteArrayInputStream(kvp.value));
            if (!oldJson.containsKey("backup.nodeid")) { //$NON-NLS-1$
                oldJson.put("nodeid", nodeId); //$NON-NLS-1$
                kvStore.set(BackupState.KEY, oldJson.toString(false).getBytes(), kvp.version);
            }
            monitor.worked();
        } catch (JSONException e) {
            throw new UpgradeException(Messages.getServerString("BackupState20Handler.failed.json"), e); //$NON-NLS-1$
        } catch (KeyValueStoreException e) {
            throw new UpgradeException(Messages.getServerString("BackupState20Handler.failed.storage"), e); //$NON-NLS-1$
        } catch (KeyNotFoundException e) {
            throw new UpgradeException(Messages.getServerString("BackupState20Handler.failed.thread"), e); //$NON-NLS-1$
        } catch (VersionMismatchException e) {
            throw new UpgradeException(Messages.getServerString("BackupState20Handler.failed.thread"), e); //$NON-NLS-1$
        }
    }

}
