/*
 * Merges a batch of indexer health metric records into a single indexer record. Records are
 * grouped by their datasource key parameter. Changelog and remove values are kept whole, while
 * initialindex and reindex values are split into their deletionmetric and basemetric parts. Each
 * group is condensed with the inherited condenseData. Deletion and resource totals that arrive
 * under two names are then folded into one, and the top-level JSON gets a count of input records
 * per metric type. The result is keyed by the first record's nodeId, order and normalized
 * timestamp.
 */
package com.ibm.team.jis.lqe.health.load;

import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.utils.ScrubberUtils;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;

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
 * Condenser for Indexer Health Metric (HealthMetricType.indexer).
 *
 */
public class IndexerHealthMetricCondenser extends StatsCondenser {

    /**
     * Metric fields reported through getKeysToAverage to the inherited condensing. Both names of
     * the deletion and resource counts are listed because they are merged after condensing.
     */
    private static List<String> keys = new ArrayList<>(Arrays.asList("deletedCount", "fetchCount", "fetchTimeAvg", "skippedCount", "committed", "errorCount", "totalResources",
            "deleteCount", "totalEntries"));

    /*
    * (non-Javadoc)
    * @see StatsCondenser#condense(java.util.Collection)
    */
    @Override
    public KeyValuePair condense(Collection<KeyValuePair> kvps) throws JSONException {
        // The nodeId, timestamp and order of the output come from the first record only; an empty
        // collection makes next() throw NoSuchElementException.
        String key = kvps.iterator().next().key;
        String nodeId = StorageKeyFactory.getParamFromKey(key, "nodeId");
        if (nodeId == null) {
            throw new IllegalArgumentException("nodeId was not in key.");
        }
        String ts = StorageKeyFactory.getParamFromKey(key, "timestamp");
        if (ts == null) {
            throw new IllegalArgumentException("timestamp was not in key.");
        }
        String order = StorageKeyFactory.getParamFromKey(key, "order");
        if (order == null) {
            throw new IllegalArgumentException("order was not in key.");
        }
        Map<String, List<KeyValuePair>> map = new HashMap<>();
        for (KeyValuePair kvp : kvps) {
            // Every record must carry a type, datasource, datasource label and timestamp. A
            // missing one throws IllegalArgumentException, and a non-numeric timestamp throws
            // NumberFormatException from parseLong.
            String type = StorageKeyFactory.getTypeFromKey(kvp.key);
            if (type == null) {
                throw new IllegalArgumentException("Metric type was not in key.");
            }
            String ds = StorageKeyFactory.getParamFromKey(kvp.key, "datasource");
            if (ds == null) {
                throw new IllegalArgumentException("ds was not in key.");
            }
            String dsl = StorageKeyFactory.getParamFromKey(kvp.key, "datasource_label");
            if (dsl == null) {
                throw new IllegalArgumentException("dsl was not in key.");
            }
            String kvpTsStr = StorageKeyFactory.getParamFromKey(kvp.key, "timestamp");
            if (kvpTsStr == null) {
                throw new IllegalArgumentException("timestamp was not in key.");
            }
            Timestamp kvpTs = new Timestamp(Long.parseLong(kvpTsStr));
            List<KeyValuePair> pairs;
            if (map.containsKey(ds)) {
                pairs = map.get(ds);
            } else {
                pairs = new ArrayList<>();
            }
            // valueOf throws IllegalArgumentException for a type name that is not a
            // HealthMetricType constant.
            switch (HealthMetricType.valueOf(type)) {
            case changelog:
            case remove:
                pairs.add(kvp);
                break;
            case initialindex:
            case reindex:
                // Split the details metric out.
                JSONObject top = new JSONObject(new ByteArrayInputStream(kvp.value));
                // The split pairs reuse the record's key and timestamp, so each part is condensed
                // together with the rest of that datasource. A part missing from the value is
                // simply skipped.
                if (top.containsKey("deletionmetric")) {
                    pairs.add(new KeyValuePair(kvp.key, 1L, top.getJSONObject("deletionmetric").toString().getBytes(Consts.UTF_8), kvpTs));
                }
                if (top.containsKey("basemetric")) {
                    pairs.add(new KeyValuePair(kvp.key, 1L, top.getJSONObject("basemetric").toString().getBytes(Consts.UTF_8), kvpTs));
                }
                break;
            // A retrytask record still creates its datasource group, possibly empty, so that
            // datasource appears in the output and is counted in the second pass.
            case retrytask:
                // nothing
                break;
            default:
                // not supported
                break;
            }
            map.put(ds, pairs);
        }

        // The output time is normalized from the first record's timestamp, not from each record's
        // own.
        Date newTime = ScrubberUtils.normalize(Long.valueOf(ts));

        // Condense per data source, then count each metric type
        JSONObject json = new JSONObject();

        for (Map.Entry<String, List<KeyValuePair>> e : map.entrySet()) {
            JSONObject dsJson = new JSONObject(new ByteArrayInputStream(condenseData(e.getValue())));
            // Folds the two names into one: deletedCount 3 and deleteCount 4 give deleteCount 7,
            // and deletedCount is dropped. optLong yields 0 when a name is absent. totalEntries is
            // merged into totalResources the same way.
            long dt = dsJson.optLong("deletedCount");
            long ct = dsJson.optLong("deleteCount");
            dsJson.put("deleteCount", dt + ct);
            dsJson.remove("deletedCount");
            dt = dsJson.optLong("totalEntries");
            ct = dsJson.optLong("totalResources");
            dsJson.put("totalResources", dt + ct);
            dsJson.remove("totalEntries");
            json.put(e.getKey(), dsJson);
        }
        // The second pass counts input records, not split pairs, per metric type at the top level.
        // For example, two changelog records and one reindex record give changelog 2 and reindex 1
        // beside the datasource objects.
        for (KeyValuePair kvp : kvps) {
            String type = StorageKeyFactory.getTypeFromKey(kvp.key);
            if (type == null) {
                throw new IllegalArgumentException("Metric type was not in key.");
            }
            String ds = StorageKeyFactory.getParamFromKey(kvp.key, "datasource");
            if (ds == null) {
                throw new IllegalArgumentException("ds was not in key.");
            }
            // Every datasource reached here got an entry in the first loop, so getJSONObject finds
            // it.
            JSONObject dsJson = json.getJSONObject(ds);
            int count = 0;
            switch (HealthMetricType.valueOf(type)) {
            case changelog: {
                count = json.optInt(HealthMetricType.changelog.name(), 0);
                json.put(HealthMetricType.changelog.name(), ++count);
                break;
            }
            case remove: {
                count = json.optInt(HealthMetricType.remove.name(), 0);
                json.put(HealthMetricType.remove.name(), ++count);
                break;
            }
            case initialindex: {
                count = json.optInt(HealthMetricType.initialindex.name(), 0);
                json.put(HealthMetricType.initialindex.name(), ++count);
                break;
            }
            case reindex: {
                count = json.optInt(HealthMetricType.reindex.name(), 0);
                json.put(HealthMetricType.reindex.name(), ++count);
                break;
            }
            case retrytask: {
                count = json.optInt(HealthMetricType.retrytask.name(), 0);
                json.put(HealthMetricType.retrytask.name(), ++count);
                break;
            }
            default:
                // not supported
                break;
            }
            json.put(ds, dsJson);
        }

        // LinkedHashMap keeps nodeId, timestamp and order in this insertion order.
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("nodeId", nodeId);
        p.put("timestamp", Long.toString(newTime.getTime()));
        p.put("order", order);

        key = StorageKeyFactory.createStorageKey(HealthMetricType.indexer.name(), p);
        return new KeyValuePair(key, 1L, json.toString().getBytes(Consts.UTF_8), new Timestamp(newTime.getTime()));
    }

    /*
    * (non-Javadoc)
    * @see StatsCondenser#getKeysToAverage()
    */
    @Override
    protected Collection<String> getKeysToAverage() {
        return keys;
    }
}
