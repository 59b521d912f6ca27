/*
 * Condenses a batch of indexer health records for one node into a single indexer record, holding
 * one JSON object per datasource plus a count of each record type. condense first groups pairs by
 * datasource, splitting initial-index and reindex payloads into their deletion and base parts. It
 * then passes each group to the inherited condenseData, folds deletedCount into deleteCount and
 * totalEntries into totalResources, and finally tallies record types. The new key uses the indexer
 * type with the first pair's nodeId, order and normalized timestamp.
 */
package com.ibm.team.jis.lqe.health.load;

import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstoreutils.ScrubberUtils;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

import java.io.ByteArrayInputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Condense the indexer health data
 */
public class IndexerHealthMetricCondenser extends StatsCondenser {

    /**
     * Metric names handed out by getKeysToAverage. The list is static, so all instances share it.
     */
    private static List<String> keys = new ArrayList<String>(Arrays.asList(new String[] {
        "deletedCount", //$NON-NLS-1$
        "fetchCount", //$NON-NLS-1$
        "fetchTimeAvg", //$NON-NLS-1$
        "skippedCount", //$NON-NLS-1$
        "committed", //$NON-NLS-1$
        "errorCount", //$NON-NLS-1$
        "totalResources", //$NON-NLS-1$
        "deleteCount", //$NON-NLS-1$
        "totalEntries" //$NON-NLS-1$
    }));

    @Override
    public KeyValuePair condense(Collection<KeyValuePair> kvps) throws JSONException {
        // nodeId, timestamp and order come only from the first pair's key. kvps must therefore be
        // non-empty, and those parts are taken to hold for the whole batch.
        String key = kvps.iterator().next().key;

        String nodeId = StorageKeyFactory.getParamFromKey(key, "nodeId"); //$NON-NLS-1$
        if (null == nodeId) {
            throw new IllegalArgumentException("nodeId was not in key."); //$NON-NLS-1$
        }
        String ts = StorageKeyFactory.getParamFromKey(key, "timestamp"); //$NON-NLS-1$
        if (null == ts) {
            throw new IllegalArgumentException("timestamp was not in key."); //$NON-NLS-1$
        }
        String order = StorageKeyFactory.getParamFromKey(key, "order"); //$NON-NLS-1$
        if (null == order) {
            throw new IllegalArgumentException("order was not in key."); //$NON-NLS-1$
        }

        // Build map of datasources
        Map<String, List<KeyValuePair>> map = new HashMap<String, List<KeyValuePair>>();
        // Each pair must carry a type, datasource, datasource_label and timestamp in its key, or
        // IllegalArgumentException is thrown. An unrecognized type name makes
        // HealthMetricType.valueOf throw.
        for (KeyValuePair kvp : kvps) {
            String type = StorageKeyFactory.getTypeFromKey(kvp.key);
            if (null == type) {
                throw new IllegalArgumentException("Metric type was not in key."); //$NON-NLS-1$
            }

            String ds = StorageKeyFactory.getParamFromKey(kvp.key, "datasource"); //$NON-NLS-1$
            if (null == ds) {
                throw new IllegalArgumentException("ds was not in key."); //$NON-NLS-1$
            }
            String dsl = StorageKeyFactory.getParamFromKey(kvp.key, "datasource_label"); //$NON-NLS-1$
            if (null == dsl) {
                throw new IllegalArgumentException("dsl was not in key."); //$NON-NLS-1$
            }
            String kvpTsStr = StorageKeyFactory.getParamFromKey(kvp.key, "timestamp"); //$NON-NLS-1$
            if (null == kvpTsStr) {
                throw new IllegalArgumentException("timestamp was not in key."); //$NON-NLS-1$
            }
            // This per-pair key timestamp becomes the Timestamp of the split pairs built below.
            Timestamp kvpTs = new Timestamp(Long.parseLong(kvpTsStr));
            List<KeyValuePair> pairs = null;
            if (map.containsKey(ds)) {
                pairs = map.get(ds);
            } else {
                pairs = new ArrayList<KeyValuePair>();
            }
            // changelog and remove payloads go in whole. initialindex and reindex payloads are
            // split so that each nested deletionmetric and basemetric object becomes its own pair,
            // with the original key and version 1. Other types add nothing, yet the list is still
            // stored, so their datasource still gets an entry.
            switch (HealthMetricType.valueOf(type)) {
                case changelog:
                case remove:
                    pairs.add(kvp);
                    break;
                case initialindex:
                case reindex:
                    JSONObject top = new JSONObject(new ByteArrayInputStream(kvp.value));
                    if (top.containsKey("deletionmetric")) {//$NON-NLS-1$
                        pairs.add(new KeyValuePair(kvp.key, 1, (top.getJSONObject("deletionmetric")).toString().getBytes(Consts.UTF_8), kvpTs)); //$NON-NLS-1$
                    }
                    if (top.containsKey("basemetric")) { //$NON-NLS-1$
                        pairs.add(new KeyValuePair(kvp.key, 1, (top.getJSONObject("basemetric").toString()).getBytes(Consts.UTF_8), kvpTs)); //$NON-NLS-1$
                    }
                    break;
            }
            map.put(ds, pairs);
        }

        // Work out the time based on the time passed in (long String in ms since epoch)
        Date newTime = ScrubberUtils.normalize(Long.valueOf(ts));

        JSONObject json = new JSONObject();
        // condense each metric type for each data source
        for (Map.Entry<String, List<KeyValuePair>> e : map.entrySet()) {
            // Example of the merge: deletedCount 3 and deleteCount 2 give deleteCount 5, and
            // deletedCount is dropped. optLong gives 0 for an absent field, so a group with
            // neither field gets 0.
            JSONObject dsJson = new JSONObject(new ByteArrayInputStream(condenseData(e.getValue())));
            long dt = dsJson.optLong("deletedCount"); //$NON-NLS-1$
            long ct = dsJson.optLong("deleteCount"); //$NON-NLS-1$
            dsJson.put("deleteCount", dt+ct); //$NON-NLS-1$
            dsJson.remove("deletedCount"); //$NON-NLS-1$

            dt = dsJson.optLong("totalEntries"); //$NON-NLS-1$
            ct = dsJson.optLong("totalResources"); //$NON-NLS-1$
            dsJson.put("totalResources", dt+ct); //$NON-NLS-1$
            dsJson.remove("totalEntries"); //$NON-NLS-1$

            json.put(e.getKey(), dsJson); // store per datasource
        }
        // This second pass counts records per type at the top level of json, so datasource names
        // and type names share one key space. For example, two changelog pairs and one reindex
        // pair give changelog 2 and reindex 1.
        for (KeyValuePair kvp : kvps) {
            String type = StorageKeyFactory.getTypeFromKey(kvp.key);
            if (null == type) {
                throw new IllegalArgumentException("Metric type was not in key."); //$NON-NLS-1$
            }

            String ds = StorageKeyFactory.getParamFromKey(kvp.key, "datasource"); //$NON-NLS-1$
            if (null == ds) {
                throw new IllegalArgumentException("ds was not in key."); //$NON-NLS-1$
            }
            // Every datasource was added in the first pass, so this lookup finds it. The object is
            // put back unchanged.
            JSONObject dsJson = json.getJSONObject(ds);

            int count = 0;
            switch (HealthMetricType.valueOf(type)) {
                case changelog:
                    count = json.optInt(HealthMetricType.changelog.name(), 0);
                    json.put(HealthMetricType.changelog.name(), ++count);
                    break;
                case remove:
                    count = json.optInt(HealthMetricType.remove.name(), 0);
                    json.put(HealthMetricType.remove.name(), ++count);
                    break;
                case initialindex:
                    count = json.optInt(HealthMetricType.initialindex.name(), 0);
                    json.put(HealthMetricType.initialindex.name(), ++count);
                    break;
                case reindex:
                    count = json.optInt(HealthMetricType.reindex.name(), 0);
                    json.put(HealthMetricType.reindex.name(), ++count);
                    break;
                // retrytask records are counted here even though they add no data to their
                // datasource group.
                case retrytask:
                    count = json.optInt(HealthMetricType.retrytask.name(), 0);
                    json.put(HealthMetricType.retrytask.name(), ++count);
                    break;
            }
            json.put(ds, dsJson);
        }

        LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
        p.put("nodeId", nodeId); //$NON-NLS-1$
        p.put("timestamp", Long.toString(newTime.getTime())); //$NON-NLS-1$
        p.put("order", order); //$NON-NLS-1$
        // The output is stored under the indexer type, whatever the input types were, with the
        // normalized timestamp and version 1.
        key = StorageKeyFactory.createStorageKey(HealthMetricType.indexer.name(), p);
        return new KeyValuePair(key, 1, json.toString().getBytes(Consts.UTF_8), new Timestamp(newTime.getTime()));
    }

    /**
     * Returns the shared static list itself rather than a copy.
     */
    @Override
    protected Collection<String> getKeysToAverage() {
        return keys;
    }
}
