package com.ibm.team.jis.lqe.load;

import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstoreutils.ScrubberUtils;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.metrics.MetricType;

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
 * Condenses indexer metric records into one record under the indexer metric type. The record's
 * JSON holds one object per datasource. Only changelog, remove, initialindex and reindex records
 * contribute data.
 */
public class IndexerMetricCondenser extends StatsCondenser {

    // Keys to average during condensing
    private static List<String> keys = new ArrayList<String>(Arrays.asList("deletedCount",
                                                                           "fetchCount",
                                                                           "fetchTimeAvg",
                                                                           "skippedCount",
                                                                           "committed",
                                                                           "errorCount",
                                                                           "totalResources",
                                                                           "deleteCount",
                                                                           "totalEntries"));

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.integration.lqe.lib.kvstoreutils.IKVPCondenser#condense(java.util.Collection)
     */
    @Override
    public KeyValuePair condense(Collection<KeyValuePair> kvps) throws JSONException {
        // The first record's key supplies nodeId, timestamp and order for the result key. An empty
        // collection throws NoSuchElementException here.
        String key = kvps.iterator().next().key; // Any key will do - we give this condensed KVP any timestamp
        // we like

        // We must have nodeId for our condensed metric key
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

        // Group the values by datasource - one collection of values per datasource
        // Key == datasource, value == Collection of all KVPs for a datasource
        Map<String, List<KeyValuePair>> map = new HashMap<String, List<KeyValuePair>>();
        for (KeyValuePair kvp : kvps) {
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
            // Each record's own timestamp is reused for the KVPs split out of it. A non-numeric
            // value throws NumberFormatException.
            Timestamp kvpTs = new Timestamp(Long.parseLong(kvpTsStr));

            List<KeyValuePair> pairs;

            // The list is put back into the map at the end of each pass. A datasource whose
            // records are all of ignored types still gets an entry, holding an empty list.
            if (map.containsKey(ds)) {
                pairs = map.get(ds);
            } else {
                pairs = new ArrayList<KeyValuePair>();
            }

            // valueOf throws IllegalArgumentException for a type name that MetricType does not
            // define.
            switch (MetricType.valueOf(type)) {
                case changelog:
                case remove: {
                    // Keep these KVPs as they are
                    pairs.add(kvp);
                    break;
                }                
                // One source record can add zero, one or two KVPs here. Both keep the original key
                // and timestamp, so deletion and base figures land in the same datasource group.
                case initialindex:
                case reindex: {
                    // Split out the deletion metric and base metric.
                    // Make new kvps just like these kvps but with the extracted JSON contents instead of the original JSON
                    // kvp.
                    JSONObject top = new JSONObject(new ByteArrayInputStream(kvp.value));

                    if (top.containsKey("deletionmetric")) {
                        pairs.add(new KeyValuePair(kvp.key,
                                                   1L,
                                                   top.getJSONObject("deletionmetric")
                                                           .toString()
                                                           .getBytes(Consts.UTF_8),
                                                   kvpTs));
                    }

                    if (top.containsKey("basemetric")) {
                        pairs.add(new KeyValuePair(kvp.key,
                                                   1L,
                                                   top.getJSONObject("basemetric")
                                                           .toString()
                                                           .getBytes(Consts.UTF_8),
                                                   kvpTs));
                    }
                    break;
                }
                default: {
                    // Other types are ignored
                }
            }

            map.put(ds, pairs);
        }

        // For each dataset from above condense the data into this:
        // {"ccm" : {
        // "deleteCount" : 45,
        // "errorCount" : 55,
        // "fetchCount" : 88,
        // "fetchTimeAvg" : 99122884.0,
        // "skippedCount" : 66,
        // "totalResources" : 22,
        // "committed" : 1,
        // "datasource" : "ccm",
        // "duration" : 500,
        // "endTime" : 1600002,
        // "host" : "localhost",
        // "jvm" : "IBM Corporation IBM J9 VM 2.6 J2RE Linux x86-32 20100505_051666
        // J9VM - 20100426_17997_BHdSMR JIT - r9_20100423_17964ifx29 GC - 20100420_AA",
        // "rate" : 44561.2,
        // "startTime" : 1600000,
        // "type" : "changelog"
        // },
        // "rm" : {
        // "deleteCount" : 0,
        // "errorCount" : 0,
        // "fetchCount" : 0,
        // "fetchTimeAvg" : 0.0,
        // "skippedCount" : 0,
        // "totalResources" : 0,
        // "committed" : 0,
        // "datasource" : "rm",
        // "duration" : 0,
        // "endTime" : 1600002,
        // "host" : "localhost",
        // "jvm" : "IBM Corporation IBM J9 VM 2.6 J2RE Linux x86-32 20100505_051666
        // J9VM - 20100426_17997_BHdSMR JIT - r9_20100423_17964ifx29 GC - 20100420_AA",
        // "rate" : 0.0,
        // "startTime" : 1600000,
        // "type" : "changelog"
        // }
        // }

        Date newTime = ScrubberUtils.normalize(Long.valueOf(ts));
        JSONObject json = new JSONObject();

        for (Map.Entry<String, List<KeyValuePair>> e : map.entrySet()) {

            // The condensed group comes back as JSON bytes and is parsed again so the merged count
            // fields can be rewritten.
            JSONObject dsJson = new JSONObject(new ByteArrayInputStream(condenseData(e.getValue())));

            // Merge "deletedCount" into "deleteCount" and "totalEntries" into "totalResources"
            // so the data looks like the data from the changelog and remove metrics.

            long dt = dsJson.optLong("deletedCount");
            long ct = dsJson.optLong("deleteCount");
            // optLong yields 0 for an absent field. For example, deletedCount 5 and deleteCount 3
            // become deleteCount 8 with deletedCount removed. totalEntries and totalResources
            // merge the same way.
            dsJson.put("deleteCount", dt + ct);
            dsJson.remove("deletedCount");

            dt = dsJson.optLong("totalEntries");
            ct = dsJson.optLong("totalResources");
            dsJson.put("totalResources", dt + ct);
            dsJson.remove("totalEntries");

            // Stick the datasource json in the parent json
            json.put(e.getKey(), dsJson);

        }

        // Build a new storage key for the condensed metric with the normalized timestamp
        LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
        p.put("nodeId", nodeId);
        p.put("timestamp", Long.toString(newTime.getTime()));
        p.put("order", order);
        // The type is always indexer, whatever types the input records had. Only the timestamp is
        // normalized; nodeId and order come from the first key unchanged.
        key = StorageKeyFactory.createStorageKey(MetricType.indexer.name(), p);

        // The record timestamp matches the normalized timestamp in the key.
        return new KeyValuePair(key, 1L, json.toString().getBytes(Consts.UTF_8),
                new Timestamp(newTime.getTime()));
    }

    /**
     * Every call returns the same static list instance.
     */
    @Override
    protected Collection<String> getKeysToAverage() {
        return keys;
    }

}
