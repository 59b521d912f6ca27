/*
 * Folds stored query text into the query metric entries of this node's metrics store. It first
 * reads every sparqlquery entry into a map from query ID to its decoded text. It then walks the
 * query metric entries, parses each value as JSON and, when its queryId is in the map, writes the
 * value back with a query field under a key that leads with the query ID, deleting the old key.
 * Last, it removes all sparqlquery entries. A store or encoding failure aborts the run as an
 * UpgradeException, and metrics rewritten before it stay rewritten.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeException;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class MergeQueryStringIntoQueryMetricHandler implements IUpgradeHandler {
    /**
     * Key pattern for the metric entries rewritten in the second loop; the trailing % is the
     * wildcard passed to find.
     */
    private final String PREFIX_QUERY = "query%";
    /**
     * Key pattern for the raw query text entries, read in the first loop and bulk-deleted once
     * every metric has been handled.
     */
    private final String PREFIX_SPARQL_QUERY = "sparqlquery%";
    /**
     * The query key in the metrics roll-up JSON object
     */
    public static final String QUERY = "query";
    /**
     * The query ID key in the metrics roll-up JSON object
     */
    public static final String QUERY_ID = "queryId"; //$NON-NLS-1$
    /**
     * The sparql hash key in the metrics store
     */
    public static final String KEY_ATTR_SPARQL_HASH = "sparqlHash"; //$NON-NLS-1$
    /**
     * The query ID key in the metrics store
     */
    public static final String KEY_ATTR_QUERY_ID = "queryId"; //$NON-NLS-1$

    /**
     * One unit, matching the single monitor.worked() call, which is reached only when the upgrade
     * ends without a storage error.
     */
    public int getTotalWorkUnits() {
        return 1;
    }

    public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException {
        monitor.setTitle(Messages.getServerString("MergeQueryStringIntoQueryMetricHandler.title")); //$NON-NLS-1$
        // Both the query text and the metric entries are read from this one store, scoped to the
        // current node's NodeMetrics ID.
        IKeyValueStore<NodeMetrics> kvStore = new KeyValueStore(provider.getJDBCDataSource(), "kv_table_lqe_metrics", new NodeMetrics(provider.getNodeId())); //$NON-NLS-1$
        try
        {
            // 1. Collect all query strings matching their Ids
            List<KeyValuePair> queryLogKvp = kvStore.find(PREFIX_SPARQL_QUERY, null, null);
            // If two entries yield the same ID, the later one's text replaces the earlier.
            LinkedHashMap<String, String> queryLogById = new LinkedHashMap<String, String>();
            for (KeyValuePair kvp : queryLogKvp) {
                // The sparqlHash key parameter wins, and queryId is read only when it is absent;
                // entries with neither are skipped.
                String queryId = StorageKeyFactory.getParamFromKey(kvp.key, KEY_ATTR_SPARQL_HASH);
                if (queryId == null) {
                    queryId = StorageKeyFactory.getParamFromKey(kvp.key, KEY_ATTR_QUERY_ID);
                }
                if (queryId != null) {
                    try {
                        // Values are decoded as UTF-8; an entry that fails to read stays out of
                        // the map, so its metric gets no query text.
                        String query = IOUtils.toString(new ByteArrayInputStream(kvp.value), "UTF-8"); //$NON-NLS-1$
                        queryLogById.put(queryId, query);
                    } catch (IOException ex) {
                        // Ignore this item and continue
                    }
                }
            }

            // 2. Get all query metrics
            List<KeyValuePair> queryMetrics = kvStore.find(PREFIX_QUERY, null, null);
            // The metric list is fetched before the loop, so keys added below are not revisited
            // here; the status shows a zero-based index, e.g. 0 of 5 for the first metric.
            for (int i = 0; i < queryMetrics.size(); i++) {
                monitor.setMessage(MessageFormat.format(
                        Messages.getServerString("MergeQueryStringIntoQueryMetricHandler.status"), //$NON-NLS-1$
                        new Object[] { i, queryMetrics.size() }));

                KeyValuePair metric = queryMetrics.get(i);
                JSONObject jsonVal = null;
                String id = null;

                // 3. Get value and it's query ID if it exists
                try {
                    // Any failure to decode or parse the value skips this metric and leaves it
                    // under its old key.
                    String value = IOUtils.toString(new ByteArrayInputStream(metric.value), "UTF-8"); //$NON-NLS-1$
                    jsonVal = new JSONObject(value);
                } catch (Exception ex) {
                    // can't read this JSON, so skip this metric
                    continue;
                }

                try {
                    id = (String) jsonVal.get(QUERY_ID);
                    // Metrics without a usable ID keep their old key and value.
                    if (id == null || id.length() == 0) {
                        // No query ID, we can't merge the query in
                        continue;
                    }
                } catch (JSONException ex) {
                    continue;
                }

                // Metrics whose ID has no logged text stay as they are; those whose text is empty
                // are still rekeyed, just without a query field.
                if (queryLogById.containsKey(id)) {
                    String query = queryLogById.get(id);

                    // 4. Add query to the metric value JSON object
                    if (query != null && query.length() > 0) {
                        try {
                            jsonVal.put(QUERY, query);
                        } catch (JSONException ex) {
                            continue;
                        }
                    }

                    // 5. Get and modify the key
                    String key = metric.key;
                    LinkedHashMap<String, String> params = StorageKeyFactory.rebuildParams(key);
                    LinkedHashMap<String, String> newparams = new LinkedHashMap<String, String>();
                    // queryId goes in first so it leads the new key, e.g. old params {user=x}
                    // become {queryId=a1, user=x}; if the old params already hold queryId, putAll
                    // overwrites the value but the entry keeps first place.
                    newparams.put(QUERY_ID, id);
                    newparams.putAll(params);
                    // The new entry is written before the old key is deleted, so a failure between
                    // the two leaves a copy rather than a lost metric; an entry already at the new
                    // key raises KeyAlreadyExistsException and aborts the run.
                    key = StorageKeyFactory.createStorageKey(QUERY, newparams);

                    // 6. Write back the new value/key
                    kvStore.add(key, jsonVal.toString().getBytes("UTF-8"), metric.timestamp);
                    // 7. Delete the old key value
                    kvStore.forceDelete(metric.key);
                }
            }

            // 8. Remove query string old string keys
            kvStore.deleteAll(PREFIX_SPARQL_QUERY, null);
        }
        catch (KeyValueStoreException e)
        {
            // All three failures map to one message; when one occurs, the sparqlquery entries have
            // not yet been deleted.
            throw new UpgradeException(Messages.getServerString("MergeQueryStringIntoQueryMetricHandler.error.storage"), e); //$NON-NLS-1$
        } catch (KeyAlreadyExistsException e) {
            throw new UpgradeException(Messages.getServerString("MergeQueryStringIntoQueryMetricHandler.error.storage"), e); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            throw new UpgradeException(Messages.getServerString("MergeQueryStringIntoQueryMetricHandler.error.storage"), e); //$NON-NLS-1$
        }

        monitor.worked();
    }
}
