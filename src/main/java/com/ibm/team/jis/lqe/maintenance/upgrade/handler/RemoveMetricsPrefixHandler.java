/*
 * Rewrites every entry in the shared Metrics store whose key starts with metric, so that the key's
 * type comes from its type parameter, then removes all the old metric keys in one delete. Each
 * entry is copied with its value and timestamp. A rewritten key that already exists is skipped
 * without error, so the entry already there is kept. The bulk delete runs only after the whole
 * list has been processed.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.ibm.icu.text.MessageFormat;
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
import com.ibm.team.jis.lqe.nls.Messages;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

/**
 * Metrics stored in kv pairs with keys starting with "metric" are rewritten
 * to keys starting with their type; the old "metric" keys are then removed.
 */
public class RemoveMetricsPrefixHandler implements IUpgradeHandler {
    /**
     * Key parameter whose value becomes the new key's type.
     */
    private final String TYPE = "type";
    /**
     * Pattern selecting the old entries, used both for the lookup and for the final delete.
     */
    private final String PREFIX_WILDCARD = "metric%";

    public int getTotalWorkUnits() {
        return 1;
    }

    public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor)
            throws UpgradeException {
        monitor.setTitle(Messages.getServerString("RemoveMetricsPrefixHandler.title")); //$NON-NLS-1$
        IKeyValueStore<MetricsStoreId> kvStore = new KeyValueStore(provider.getJDBCDataSource(),
                "kv_table_lqe_metrics", //$NON-NLS-1$
                StoreIdFactory.Metrics);
        try
        {
            List<KeyValuePair> metrics = kvStore.find(PREFIX_WILDCARD, null, null);
            int size = metrics.size();
            // Counted by hand for the status message because the loop is a for-each; it is
            // zero-based, so the first entry shows 0 of size.
            int i = 0;
            for (KeyValuePair metric : metrics) {
                monitor.setMessage(MessageFormat.format(Messages.getServerString("RemoveMetricsPrefixHandler.status"), //$NON-NLS-1$
                        new Object[]{i, size}));
                LinkedHashMap<String, String> params = StorageKeyFactory.rebuildParams(metric.key);
                String key = metric.key;
                // For example, a metric key with {type=query, queryId=a1} becomes a query key with
                // {queryId=a1}; without a type parameter the key is written back unchanged.
                if(params.containsKey(TYPE)) {
                    String type = params.get(TYPE);
                    params.remove(TYPE);
                    key = StorageKeyFactory.createStorageKey(type, params);
                }
                try {
                    kvStore.add(key, metric.value, metric.timestamp);
                }
                catch (KeyAlreadyExistsException e) {
                    //this happens when both prefix (without) key exist
                    //do not need to do anything
                }
                i++;
            }
            // Removes all old entries, including those whose new key collided.
            kvStore.deleteAll(PREFIX_WILDCARD, 0);
        }
        catch (KeyValueStoreException e)
        {
            // Only store errors abort here; since the delete has not run, the old metric entries
            // remain alongside whatever was already copied.
            throw new UpgradeException(Messages.getServerString("RemoveMetricsPrefixHandler.error.storage"), e); //$NON-NLS-1$
        }

        monitor.worked();
    }
}
