/*
 * Converts the stored backup configuration JSON from its old field layout to the new
 * "backup."-prefixed layout. doUpgrade reads the record under BackupConfig.KEY from the config
 * store, and a missing record counts as done. The old fields are mapped one by one into a fresh
 * JSON object, the seven weekday booleans become a list of day numbers, and the result replaces
 * the stored bytes using the version that was read. When the conversion throws a JSONException,
 * the value is instead parsed as a current BackupConfig and written back re-serialized.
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
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeException;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.Properties;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class BackupConfig20S9Handler implements IUpgradeHandler {

    @Override
    public int getTotalWorkUnits() {
        return 1;
    }

    @Override
    public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException {
        monitor.setTitle(Messages.getServerString("BackupConfig20S9Handler.title")); //$NON-NLS-1$

        IKeyValueStore<ConfigStoreId> kvStore = provider.findStore(StoreIdFactory.Config);

        KeyValuePair kvp;
        try {
            // A store failure on the read aborts the upgrade; only a missing key is treated as
            // nothing to migrate.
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
            // A new object is built rather than the old one edited, so any old field not mapped
            // below is left out of the stored result.
            JSONObject newJson = new JSONObject();

            // rename fields and do conversions
            Integer hour = oldJson.getInt("hour"); //$NON-NLS-1$
            Integer min = oldJson.getInt("minute"); //$NON-NLS-1$
            // The time is formatted from the two integers without zero padding: hour 14 and minute
            // 5 give "14:5".
            newJson.put("backup.time", MessageFormat.format("{0}:{1}", hour, min)); //$NON-NLS-1$ //$NON-NLS-2$
            newJson.put("backup.enable", oldJson.getBoolean("enabled")); //$NON-NLS-1$ //$NON-NLS-2$
            newJson.put("backup.pathOnServer", oldJson.getString("backupPath")); //$NON-NLS-1$ //$NON-NLS-2$
            newJson.put("backup.compressed", oldJson.getBoolean("compressBackup")); //$NON-NLS-1$ //$NON-NLS-2$

            // set days to new values
            JSONArray days = new JSONArray();
            // Days are numbered from 1 for Sunday to 7 for Saturday and are added in that order.
            // If only monday and friday are true the list is [2, 6], and if no day is set it is
            // empty.
            if (oldJson.getBoolean("sunday")) { //$NON-NLS-1$
                days.add(Integer.valueOf(1));
            }
            if (oldJson.getBoolean("monday")) { //$NON-NLS-1$
                days.add(Integer.valueOf(2));
            }
            if (oldJson.getBoolean("tuesday")) { //$NON-NLS-1$
                days.add(Integer.valueOf(3));
            }
            if (oldJson.getBoolean("wednesday")) { //$NON-NLS-1$
                days.add(Integer.valueOf(4));
            }
            if (oldJson.getBoolean("thursday")) { //$NON-NLS-1$
                days.add(Integer.valueOf(5));
            }
            if (oldJson.getBoolean("friday")) { //$NON-NLS-1$
                days.add(Integer.valueOf(6));
            }
            if (oldJson.getBoolean("saturday")) { //$NON-NLS-1$
                days.add(Integer.valueOf(7));
            }

            newJson.put("backup.days", days); //$NON-NLS-1$

            // Passes the version read earlier so the store can check that the record is unchanged;
            // a VersionMismatchException becomes an UpgradeException below.
            kvStore.set(BackupConfig.KEY, newJson.toString(false).getBytes(), kvp.version);
            monitor.worked();
        } catch (JSONException e) {
            // assume it is an existing BackupConfig instead
            try {
                // A JSONException raised anywhere in the conversion lands here. The same bytes are
                // then read as a BackupConfig and rewritten through toBytes with the same version.
                // If this parse also fails, the upgrade ends with the json failure message.
                BackupConfig config = new BackupConfig(kvp.value);
                kvStore.set(BackupConfig.KEY, config.toBytes(), kvp.version);
                monitor.worked();
            } catch (JSONException e1) {
                throw new UpgradeException(Messages.getServerString("BackupState20Handler.failed.json"), e1); //$NON-NLS-1$
            } catch (KeyValueStoreException e1) {
                throw new UpgradeException(Messages.getServerString("BackupState20Handler.failed.storage"), e1); //$NON-NLS-1$
            } catch (KeyNotFoundException e1) {
                throw new UpgradeException(Messages.getServerString("BackupState20Handler.failed.thread"), e1); //$NON-NLS-1$
            } catch (VersionMismatchException e1) {
                throw new UpgradeException(Messages.getServerString("BackupState20Handler.failed.thread"), e1); //$NON-NLS-1$
            }
        } catch (KeyValueStoreException e) {
            throw new UpgradeException(Messages.getServerString("BackupState20Handler.failed.storage"), e); //$NON-NLS-1$
        } catch (KeyNotFoundException e) {
            throw new UpgradeException(Messages.getServerString("BackupState20Handler.failed.thread"), e); //$NON-NLS-1$
        } catch (VersionMismatchException e) {
            throw new UpgradeException(Messages.getServerString("BackupState20Handler.failed.thread"), e); //$NON-NLS-1$
        }
    }

}
