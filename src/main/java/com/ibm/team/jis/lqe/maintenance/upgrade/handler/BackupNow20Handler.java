/*
 * Adds two backup-now fields to the stored backup state JSON. doUpgrade reads the record under
 * BackupState.KEY from the config store and treats a missing record as done. Otherwise it puts an
 * empty path and a false compression flag, then writes the JSON back with the version it read. Any
 * parse or store failure becomes an UpgradeException.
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
import com.ibm.team.jis.lqe.config.pojo.BackupState;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeException;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.util.Properties;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class BackupNow20Handler implements IUpgradeHandler {

    @Override
    public int getTotalWorkUnits() {
        return 1;
    }

    @Override
    public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException {
        monitor.setTitle(Messages.getServerString("BackupState20Handler.title")); //$NON-NLS-1$

        IKeyValueStore<ConfigStoreId> kvStore = provider.findStore(StoreIdFactory.Config);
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
            // The whole record is parsed and written back, so all existing fields are kept; a
            // value that is not a JSON object fails with the json error message.
            JSONObject json = new JSONObject(new ByteArrayInputStream(kvp.value));
            /*
             * Add the new fields:
             * "backupNowPath": "",
             * "compressBackupNow":false
             */
            json.put("backupNowPath", ""); //$NON-NLS-1$ //$NON-NLS-2$
            // put replaces any existing value, so both fields end up as an empty path and false
            // even if the record already had them.
            json.put("compressBackupNow", false); //$NON-NLS-1$
            kvStore.set(BackupState.KEY, json.toString(false).getBytes(), kvp.version);

        } catch (JSONException e) {
            throw new UpgradeException(Messages.getServerString("BackupState20Handler.failed.json"), e); //$NON-NLS-1$
        } catch (KeyValueStoreException e) {
            throw new UpgradeException(Messages.getServerString("BackupState20Handler.failed.storage"), e); //$NON-NLS-1$
        } catch (KeyNotFoundException e) {
            throw new UpgradeException(Messages.getServerString("BackupState20Handler.failed.thread"), e); //$NON-NLS-1$
        } catch (VersionMismatchException e) {
            throw new UpgradeException(Messages.getServerString("BackupState20Handler.failed.thread"), e); //$NON-NLS-1$
        }

        // Reached only after a successful write; the missing-record path counts its unit before
        // returning.
        monitor.worked();

    }
}
