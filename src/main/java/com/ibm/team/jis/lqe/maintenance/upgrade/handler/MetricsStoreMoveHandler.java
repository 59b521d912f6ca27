/*
 * Moves every entry from the shared Metrics store into the current node's NodeMetrics store,
 * keeping each key, value and timestamp. Both stores sit in the same kv_table_lqe_metrics table
 * and differ only by store ID.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.MetricsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeException;

import java.util.Properties;

/**
 * Moves the metrics stored under the StoreIdFactory.Metrics store ID
 * into the per-node NodeMetrics metric store.
 *
 */
public class MetricsStoreMoveHandler implements IUpgradeHandler {

    public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException {
        IKeyValueStore<MetricsStoreId> fromStore = new KeyValueStore(provider.getJDBCDataSource(),
                "kv_table_lqe_metrics", //$NON-NLS-1$
                StoreIdFactory.Metrics);
        IKeyValueStore<NodeMetrics> toStore = new KeyValueStore(provider.getJDBCDataSource(), "kv_table_lqe_metrics", new NodeMetrics(provider.getNodeId())); //$NON-NLS-1$
        try {
            // Each entry is added to the target before it is deleted from the source, so an
            // interruption can leave a copy in both but not lose one. A key already present in the
            // node store raises KeyAlreadyExistsException, which aborts the move with earlier
            // entries already moved.
            for (KeyValuePair kvp : fromStore.find("%", null, null)) { //$NON-NLS-1$
                toStore.add(kvp.key, kvp.value, kvp.timestamp);
                fromStore.forceDelete(kvp.key);
            }
        } catch (KeyValueStoreException e) {
            throw new UpgradeException(e);
        } catch (KeyAlreadyExistsException e) {
            throw new UpgradeException(e);
        }
        // Reached only when every entry moved, completing the one work unit declared by
        // getTotalWorkUnits.
        monitor.worked();
    }

    public int getTotalWorkUnits() {
        return 1;
    }

}
