/*
 * Builds JSON views of health metrics held in the metrics key-value store. Stored keys carry
 * "nodeId" and "timestamp" parameters, read through StorageKeyFactory, and stored values are JSON
 * text. getOverview groups load samples by node in time order, and getEvents counts failed,
 * warning and successful statuses per node. The getMetrics overloads turn key/value pairs into
 * arrays of JSON objects, each tagged with a numeric "timestamp", and can append condensed raw
 * store entries. consolidateIndexMetrics sums the per-URL counters of each sample into one object.
 */
package com.ibm.team.jis.lqe.web;

import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.MetricsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstoreutils.IKVPCondenser;
import com.ibm.team.integration.lqe.lib.kvstoreutils.ScrubberUtils;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.jis.lqe.IndexerFeedServlet;
import com.ibm.team.jis.lqe.MaintenanceFeedServlet;
import com.ibm.team.jis.lqe.health.metrics.AllHealthMetricsKVReader;
import com.ibm.team.jis.lqe.health.metrics.IHealthMetricsKV;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class LoadUtil {

    /**
     * Reads load metrics newer than since and buckets each value by nodeId, then by timestamp
     * parsed as a long. The result maps each nodeId to an array of the stored JSON objects, each
     * with "timestamp" added. If two keys share a node and a timestamp, the later one replaces the
     * earlier.
     */
    public static final JSONObject getOverview(ServletContext sc, Timestamp since) throws JSONException {
        IKeyValueStore<MetricsStoreId> lqeMetricsStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
        IHealthMetricsKV metricskv = new AllHealthMetricsKVReader(lqeMetricsStore);

        LinkedHashMap<String, Object> loadMetrics = metricskv.getMetrics(HealthMetricType.load, null, since);
        Map<String, Map<Long, String>> sortedKvps = new HashMap<String, Map<Long, String>>();
        for (String key : loadMetrics.keySet()) {
            String nodeId = StorageKeyFactory.getParamFromKey(key, "nodeId");
            String time = StorageKeyFactory.getParamFromKey(key, "timestamp");
            Map<Long, String> nodeList = sortedKvps.get(nodeId);
            if (nodeList == null) {
                nodeList = new HashMap<Long, String>();
            }
            // The cast assumes every value is a JSON string. Long.parseLong throws
            // NumberFormatException if the key's timestamp parameter is missing or not numeric.
            nodeList.put(Long.parseLong(time), (String)loadMetrics.get(key));
            sortedKvps.put(nodeId, nodeList);
        }

        JSONObject json = new JSONObject();
        for (Map.Entry<String, Map<Long, String>> entry : sortedKvps.entrySet()) {
            String nodeId = entry.getKey();
            Map<Long, String> metrics = entry.getValue();

            // Sort the timestamps
            List<Long> times = new ArrayList<Long>(metrics.keySet());
            // The inner HashMap has no order, so sorting here is what makes each node's array run
            // oldest first.
            Collections.sort(times);

            JSONArray node = new JSONArray();
            for (Long time : times) {
                JSONObject j = new JSONObject(metrics.get(time));
                j.put("timestamp", time);
                node.add(j);
            }

            json.put(nodeId, node);
        }

        return json;
    }

    /**
     * Per-node tallies of the "failed", "warnings" and "success" statuses, filled by getEvents.
     */
    private static final class Events {
        private int error = 0;
        private int warn = 0;
        private int ok = 0;
    }

    /**
     * Counts statuses per node across all metric types newer than since. Only types enabled by the
     * maintenance feed or the indexer feed are counted.
     */
    public static final JSONObject getEvents(ServletContext sc, Timestamp since) throws JSONException {
        IKeyValueStore<MetricsStoreId> lqeMetricsStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
        IHealthMetricsKV metricskv = new AllHealthMetricsKVReader(lqeMetricsStore);

        LinkedHashMap<String, Object> metrics = metricskv.getMetrics(null, since);
        Map<String, Events> sortedEvents = new HashMap<String, Events>();
        for (String key : metrics.keySet()) {
            String nodeId = StorageKeyFactory.getParamFromKey(key, "nodeId");

            // valueOf throws IllegalArgumentException if the key's type name is not a
            // HealthMetricType constant, which aborts the whole call.
            HealthMetricType type = HealthMetricType.valueOf(StorageKeyFactory.getTypeFromKey(key));
            if (!(MaintenanceFeedServlet.ENABLED_METRICS.contains(type) || IndexerFeedServlet.ENABLED_METRICS.contains(type))) {
                continue;
            }

            Events evts = sortedEvents.get(nodeId);
            if (evts == null) {
                evts = new Events();
            }

            JSONObject json = new JSONObject((String)metrics.get(key));
            String status = json.optString("status", null);
            // An entry without a status is skipped before the put, so it never adds its node to
            // the result.
            if (status == null) {
                continue;
            }
            // Any other status value increments nothing, but the node is still stored below. For
            // example, a single "running" entry yields that node with ok, warn and error all 0.
            if (status.equals("failed")) {
                evts.error++;
            }
            if (status.equals("warnings")) {
                evts.warn++;
            }
            if (status.equals("success")) {
                evts.ok++;
            }

            sortedEvents.put(nodeId, evts);
        }

        JSONObject json = new JSONObject();
        for (Map.Entry<String, Events> entry : sortedEvents.entrySet()) {
            String nodeId = entry.getKey();
            Events evts = entry.getValue();

            JSONObject node = new JSONObject();
            node.put("ok", evts.ok);
            node.put("warn", evts.warn);
            node.put("error", evts.error);

            json.put(nodeId, node);
        }

        return json;

    }

    /**
     * Keeps the map's iteration order and does not sort. Each value must be JSON text, and its
     * key's timestamp is added as a long.
     */
    public static final JSONArray getMetrics(LinkedHashMap<String, Object> loadMetrics) throws JSONException {
        JSONArray arr = new JSONArray();
        for (String key : loadMetrics.keySet()) {
            String time = StorageKeyFactory.getParamFromKey(key, "timestamp");
            JSONObject json = new JSONObject((String)loadMetrics.get(key));
            json.put("timestamp", Long.parseLong(time));
            arr.add(json);
        }
        return arr;
    }


    /**
     * Takes the reader's samples between since and olderThan, then appends condensed raw entries
     * from the store that match keyLike. The raw scan begins at the timestamp of the reader's last
     * element, or at since when the reader returned nothing. The combined array is then sorted by
     * timestamp.
     */
    public static final JSONArray getMetrics(HealthMetricType type, Timestamp since, Timestamp olderThan, IHealthMetricsKV metricskv,
                                             IKeyValueStore<MetricsStoreId> store, IKVPCondenser condenser, String keyLike) throws KeyValueStoreException, Exception {
        JSONArray arr = getMetrics(metricskv.getMetrics(type, null, since, olderThan));

        // get the last timestamp
        Timestamp start = since;
        if (!arr.isEmpty()) {
            JSONObject json = (JSONObject)arr.get(arr.size() - 1);
            start = new Timestamp(json.getLong("timestamp"));
        }

        List<KeyValuePair> condensed = ScrubberUtils.condense(store.findBetween(keyLike, start, olderThan), condenser, true);
        for (KeyValuePair kvp : condensed) {
            String time = StorageKeyFactory.getParamFromKey(kvp.key, "timestamp");
            long utc = Long.parseLong(time);
            // Raw entries older than since are dropped. This also dereferences since, so a null
            // since fails here whenever condensation returns any pair.
            if (utc < since.getTime()) {
                continue;
            }

            // Raw values are bytes holding JSON, parsed directly from a stream instead of from a
            // string.
            final JSONObject json = new JSONObject(new ByteArrayInputStream(kvp.value));
            json.put("timestamp", Long.parseLong(time));
            arr.add(json);
        }
        // Collections.sort is stable, so samples with equal timestamps keep their relative order.
        // An element without a numeric "timestamp" makes the comparator throw
        // IllegalStateException.
        Collections.sort(arr, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                JSONObject json1 = (JSONObject)object1;
                JSONObject json2 = (JSONObject)object2;
                try {
                    return Long.valueOf(json1.getLong("timestamp")).compareTo(json2.getLong("timestamp"));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });

        return arr;
    }

    public static JSONArray consolidateIndexMetrics(JSONArray perTrs, Timestamp startTime) throws JSONException {

        JSONArray arr = new JSONArray(perTrs.size());

        for (int i = 0; i <perTrs.size(); i++) {
            JSONObject oldJson = perTrs.getJSONObject(i);

            JSONObject json = new JSONObject();

            if (oldJson.getLong("timestamp") >= startTime.getTime()) {
                json.put("timestamp", oldJson.getLong("timestamp"));
                // This removes "timestamp" from the caller's own object, so perTrs is changed by
                // this call.
                oldJson.remove("timestamp");

                for (String trs : JSONObject.getNames(oldJson)) {

                    try {
                        // The URL constructor serves as a filter. Member names it rejects, such as
                        // names without a known protocol, are left out of the sum.
                        new URL(trs);
                    }
                    catch (MalformedURLException e) {
                        continue;
                    }
                    mergeIndexMetric(json, oldJson.getJSONObject(trs));
                }
                arr.add(json);

            }

        }

        return arr;


    }

    /**
     * Adds each member of from into to, key by key. optLong yields 0 for values that are not
     * numeric. For example, to {"n":2} merged with from {"n":3,"m":1} gives {"n":5,"m":1}.
     */
    private static void mergeIndexMetric(JSONObject to, JSONObject from) throws JSONException {
        for (String key : JSONObject.getNames(from)) {
            Long l = from.optLong(key);
            if (to.containsKey(key)) {
                to.put(key, l.longValue()+to.optLong(key));
            }
            else {
                to.put(key, l);
            }
        }
    }

    /**
     * Like the reader-backed overload but uses only the condensed raw entries matching keyLike
     * between since and olderThan. Entries stamped before since are dropped and the rest are
     * sorted by timestamp.
     */
    public static JSONArray getMetrics(String keyLike, IKeyValueStore<MetricsStoreId> store, IKVPCondenser condenser, Timestamp since, Timestamp olderThan) throws
                    KeyValueStoreException, Exception {
        JSONArray arr = new JSONArray();

        List<KeyValuePair> condensed = ScrubberUtils.condense(store.findBetween(keyLike, since, olderThan), condenser, true);
        for (KeyValuePair kvp : condensed) {
            String time = StorageKeyFactory.getParamFromKey(kvp.key, "timestamp");
            long utc = Long.parseLong(time);
            if (utc < since.getTime()) {
                continue;
            }

            final JSONObject json = new JSONObject(new ByteArrayInputStream(kvp.value));
            json.put("timestamp", Long.parseLong(time));
            arr.add(json);
        }
        Collections.sort(arr, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                JSONObject json1 = (JSONObject)object1;
                JSONObject json2 = (JSONObject)object2;
                try {
                    return Long.valueOf(json1.getLong("timestamp")).compareTo(json2.getLong("timestamp"));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });

        return arr;
    }
}
