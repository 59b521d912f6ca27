/*
 * Moves every entry out of the current node's NodeMetrics store into the shared Metrics store,
 * rewriting each key to carry the node ID as its first parameter. Both stores share the
 * kv_table_lqe_metrics table, so only the store ID and key change, while value and timestamp are
 * copied as they are.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.MetricsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeException;

import java.util.LinkedHashMap;
import java.util.Properties;

/**
 * Moves the per-node metrics into the metrics store, adding the node ID
 * to each key so that the persisted metrics contain the node ID.
 */
public class MetricsStoreNodeIdHandler implements IUpgradeHandler {

    public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException {
        // Read once and used both to select the source store and as the value stamped into every
        // new key.
        final String nodeId = provider.getNodeId();

        IKeyValueStore<NodeMetrics> fromStore = new KeyValueStore(provider.getJDBCDataSource(),
                "kv_table_lqe_metrics", new NodeMetrics(nodeId)); //$NON-NLS-1$
        IKeyValueStore<MetricsStoreId> toStore = new KeyValueStore(provider.getJDBCDataSource(),
                "kv_table_lqe_metrics", //$NON-NLS-1$
                StoreIdFactory.Metrics);
        try {
            for (KeyValuePair kvp : fromStore.find("%", null, null)) { //$NON-NLS-1$
                String type = StorageKeyFactory.getTypeFromKey(kvp.key);
                LinkedHashMap<String, String> oldParams = StorageKeyFactory.rebuildParams(kvp.key);
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                // nodeId goes in first so it leads the rebuilt key; e.g. a query key with
                // {queryId=a1} becomes a query key with {nodeId=n1, queryId=a1} on node n1. An old
                // nodeId parameter keeps first place but putAll gives it its old value.
                params.put("nodeId", nodeId);
                params.putAll(oldParams);
                toStore.add(StorageKeyFactory.createStorageKey(type, params), kvp.value, kvp.timestamp);
                // Deleted only after the add succeeds; a key clash in the shared store aborts the
                // run with earlier entries already moved.
                fromStore.forceDelete(kvp.key);
            }
        } catch (KeyValueStoreException e) {
            throw new UpgradeException(e);
        } catch (KeyAlreadyExistsException e) {
            throw new UpgradeException(e);
        }
        monitor.worked();
    }

    public int getTotalWorkUnits() {
        return 1;
    }

}
