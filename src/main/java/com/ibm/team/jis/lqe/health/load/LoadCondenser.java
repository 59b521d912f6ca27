/*
 * Merges a group of load-metric records into one record for their minute. condense takes the type,
 * nodeId, timestamp and order from the first record's key, normalizes the timestamp with
 * ScrubberUtils, and builds a new key from them. condenseData parses every record's JSON value,
 * collects per-metric statistics, and writes them onto the JSON of the newest record. It then adds
 * load levels from LoadAnalyser and a status string. No state is kept between calls, so one
 * instance can be reused.
 */
package com.ibm.team.jis.lqe.health.load;

import com.ibm.team.integration.lqe.lib.health.load.LoadLevel;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstoreutils.IKVPCondenser;
import com.ibm.team.integration.lqe.lib.kvstoreutils.ScrubberUtils;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

import java.io.ByteArrayInputStream;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;

import org.apache.commons.math3.stat.descriptive.SummaryStatistics;
import org.apache.http.Consts;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Condense load metric from same minute into one metric for that minute
 */
public class LoadCondenser implements IKVPCondenser {

    public LoadCondenser() {
    }

    /**
     * The collection must hold at least one element, since the first element is taken without a
     * check. Only that first key is read, so the result's nodeId, order and timestamp come from it
     * alone.
     */
    public KeyValuePair condense(Collection<KeyValuePair> kvps) throws JSONException {
        String key = kvps.iterator().next().key;

        String type = StorageKeyFactory.getTypeFromKey(key);
        if (null == type) {
            throw new IllegalArgumentException("Metric type was not in key."); //$NON-NLS-1$
        }

        // Each required key parameter that is absent stops the merge with an
        // IllegalArgumentException before any value is parsed.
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

        // Work out the time based on the time passed in (long String in ms since epoch)
        Date newTime = ScrubberUtils.normalize(Long.valueOf(ts));

        // A LinkedHashMap keeps the parameters in insertion order (nodeId, timestamp, order) when
        // they are handed to createStorageKey.
        LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
        p.put("nodeId", nodeId); //$NON-NLS-1$
        p.put("timestamp", Long.toString(newTime.getTime())); //$NON-NLS-1$
        p.put("order", order); //$NON-NLS-1$
        key = StorageKeyFactory.createStorageKey(type, p);
        // The same normalized time goes into the new key and into the record's own timestamp, so
        // both stay consistent.
        return new KeyValuePair(key, 1, condenseData(kvps), new Timestamp(newTime.getTime()));
    }

    private byte[] condenseData(Collection<KeyValuePair> kvps) throws JSONException {
        SummaryStatistics memory = new SummaryStatistics();
        SummaryStatistics gc = new SummaryStatistics();
        SummaryStatistics cpu = new SummaryStatistics();
        SummaryStatistics phy = new SummaryStatistics();
        SummaryStatistics sys = new SummaryStatistics();
        SummaryStatistics disk = new SummaryStatistics();
        // -1 is the value written for a metric when no record gave a usable sample for it.
        double gcUsed = -1;
        double memUsed = -1;
        double cpuUsed = -1;
        double sysUsed = -1;
        double phyUsed = -1;
        double diskUsed = -1;
        boolean memFound = false;
        boolean gcFound = false;
        boolean cpuFound = false;
        boolean sysFound = false;
        boolean phyFound = false;
        boolean diskFound = false;
        KeyValuePair newest = null;
        for (KeyValuePair kvp : kvps) {
            // Each value is parsed as JSON, and a malformed value ends the merge with a
            // JSONException.
            JSONObject data = new JSONObject(new ByteArrayInputStream(kvp.value));
            if (data.containsKey("gc")) { //$NON-NLS-1$
                // optDouble falls back to -1 when the field is not numeric, and any negative
                // result is skipped. For example, gc samples 2, -1 and 4 give a mean of 3, a min
                // of 2 and a max of 4.
                double v = (data.optDouble("gc", -1)); //$NON-NLS-1$
                if (v >= 0) {
                    gc.addValue(v);
                    gcFound = true;
                }
            }
            if (data.containsKey("memory")) { //$NON-NLS-1$
                double v = (data.optDouble("memory", -1)); //$NON-NLS-1$
                if (v >= 0) {
                    memory.addValue(v);
                    memFound = true;
                }
            }
            if (data.containsKey("cpu")) { //$NON-NLS-1$
                double v = (data.optDouble("cpu", -1)); //$NON-NLS-1$
                if (v >= 0) {
                    cpu.addValue(v);
                    cpuFound = true;
                }
            }
            if (data.containsKey("phy")) { //$NON-NLS-1$
                double v = (data.optDouble("phy", -1)); //$NON-NLS-1$
                if (v >= 0) {
                    phy.addValue(v);
                    phyFound = true;
                }
            }
            if (data.containsKey("sys")) { //$NON-NLS-1$
                double v = (data.optDouble("sys", -1)); //$NON-NLS-1$
                if (v >= 0) {
                    sys.addValue(v);
                    sysFound = true;
                }
            }
            if (data.containsKey("disk")) { //$NON-NLS-1$
                double v = (data.optDouble("disk", -1)); //$NON-NLS-1$
                if (v >= 0) {
                    disk.addValue(v);
                    diskFound = true;
                }
            }
            // Only a strictly later timestamp replaces the current newest, so on a tie the record
            // met first in iteration order is kept.
            if (newest == null || newest.timestamp.before(kvp.timestamp)) {
                newest = kvp;
            }
        }
        // The newest record is parsed again as the base of the output. Fields not overwritten
        // below, such as the Lo/Hi thresholds and endTime, therefore come from that record only.
        JSONObject json = new JSONObject(new ByteArrayInputStream(newest.value));

        if (gcFound) {
            gcUsed = gc.getMean();
            json.put("gcMin", gc.getMin()); //$NON-NLS-1$
            json.put("gcMax", gc.getMax()); //$NON-NLS-1$
            // SummaryStatistics gives the sample standard deviation, which is 0 for a single
            // sample. For samples 2 and 4 it is about 1.414.
            json.put("gcSd", gc.getStandardDeviation()); //$NON-NLS-1$
        }

        // The mean is written even when no sample was found, in which case the field holds -1 and
        // no Min/Max/Sd fields are added for it.
        json.put("gc", gcUsed);   // used //$NON-NLS-1$
        if (memFound) {
            memUsed = memory.getMean();
            json.put("memoryMin", memory.getMin()); //$NON-NLS-1$
            json.put("memoryMax", memory.getMax()); //$NON-NLS-1$
            json.put("memorySd", memory.getStandardDeviation()); //$NON-NLS-1$
        }
        json.put("memory", memUsed);   // used //$NON-NLS-1$
        if (cpuFound) {
            cpuUsed = cpu.getMean();
            json.put("cpuMin", cpu.getMin()); //$NON-NLS-1$
            json.put("cpuMax", cpu.getMax()); //$NON-NLS-1$
            json.put("cpuSd", cpu.getStandardDeviation()); //$NON-NLS-1$
        }
        json.put("cpu", cpuUsed);   // used //$NON-NLS-1$
        if (sysFound) {
            sysUsed = sys.getMean();
            json.put("sysMin", sys.getMin()); //$NON-NLS-1$
            json.put("sysMax", sys.getMax()); //$NON-NLS-1$
            json.put("sysSd", sys.getStandardDeviation()); //$NON-NLS-1$
        }
        json.put("sys", sysUsed);   // used //$NON-NLS-1$
        if (phyFound) {
            phyUsed = phy.getMean();
            json.put("phyMin", phy.getMin()); //$NON-NLS-1$
            json.put("phyMax", phy.getMax()); //$NON-NLS-1$
            json.put("phySd", phy.getStandardDeviation()); //$NON-NLS-1$
        }
        json.put("phy", phyUsed);   // used //$NON-NLS-1$
        if (diskFound) {
            diskUsed = disk.getMean();
            json.put("diskMin", disk.getMin()); //$NON-NLS-1$
            json.put("diskMax", disk.getMax()); //$NON-NLS-1$
            json.put("diskSd", disk.getStandardDeviation()); //$NON-NLS-1$
        }
        json.put("disk", diskUsed);   // used //$NON-NLS-1$

        // endTime must be present in the newest record, because getLong throws otherwise. It is
        // normalized the same way as the key's timestamp.
        json.put("endTime", ScrubberUtils.normalize(json.getLong("endTime")).getTime()); //$NON-NLS-1$ //$NON-NLS-2$

        LoadLevel load = LoadLevel.UNKNOWN;
        LoadLevel memLoad = LoadLevel.UNKNOWN;
        if (memFound) {
            // The memLo and memHi thresholds are read from the newest record and are needed only
            // when a memory sample exists. The mean is narrowed to float for the comparison.
            memLoad = LoadAnalyser.getUsageLoad((float)memUsed, json.getInt("memLo"), json.getInt("memHi")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        json.put("memLoad", memLoad.name()); //$NON-NLS-1$

        LoadLevel cpuLoad = LoadLevel.UNKNOWN;
        if (cpuFound) {
            cpuLoad = LoadAnalyser.getUsageLoad((float)cpuUsed, json.getInt("cpuLo"), json.getInt("cpuHi")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        json.put("cpuLoad", cpuLoad.name()); //$NON-NLS-1$

        LoadLevel phyLoad = LoadLevel.UNKNOWN;
        if (phyFound) {
            phyLoad = LoadAnalyser.getUsageLoad((float)phyUsed, json.getInt("phyLo"), json.getInt("phyHi")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        json.put("phyLoad", phyLoad.name()); //$NON-NLS-1$

        LoadLevel sysLoad = LoadLevel.UNKNOWN;
        if (sysFound) {
            sysLoad = LoadAnalyser.getUsageLoad((float)sysUsed, json.getInt("sysLo"), json.getInt("sysHi")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        json.put("sysLoad", sysLoad.name()); //$NON-NLS-1$

        // Disk is left out of the overall load, so the status below reflects only memory, cpu, phy
        // and sys.
        load = LoadAnalyser.computeOverallLoad(memLoad, cpuLoad, phyLoad, sysLoad);
        json.put("load", load.name()); //$NON-NLS-1$
        // Overall load maps to status as follows: HIGH gives failed, MEDIUM gives warnings, LOW
        // gives success, and any other level gives unknown.
        if (load.equals(LoadLevel.HIGH)) {
            json.put("status", "failed"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else
        if (load.equals(LoadLevel.MEDIUM)) {
            json.put("status", "warnings"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else
        if (load.equals(LoadLevel.LOW)) {
            json.put("status", "success"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else {
            json.put("status", "unknown"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        LoadLevel diskLoad = LoadLevel.UNKNOWN;
        if (diskFound) {
            // The disk level is stored for display only and does not feed back into load or
            // status, which were already set above.
            diskLoad = LoadAnalyser.getUsageLoad((float)diskUsed, json.getInt("diskLo"), json.getInt("diskHi")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        json.put("diskLoad", diskLoad.name()); //$NON-NLS-1$

        // The merged JSON is serialized and encoded as UTF-8 bytes to become the new record's
        // value.
        return json.toString().getBytes(Consts.UTF_8);
    }
}
