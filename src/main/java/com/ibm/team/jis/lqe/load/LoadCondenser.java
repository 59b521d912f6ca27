/*
 * Condenses a batch of load records into one summary record. The key of the first record gives the
 * type, nodeId, timestamp and order, and the timestamp is normalized with ScrubberUtils to build a
 * new storage key. condenseData parses each record's JSON, gathers the non-negative memory, cpu,
 * phy, sys and disk readings, and writes their mean, min, max and standard deviation into a copy
 * of the newest record. Each mean is then graded against that record's own watermarks with
 * LoadAnalyser. Memory, cpu, phy and sys are folded into an overall load and status, while disk is
 * graded separately.
 */
package com.ibm.team.jis.lqe.load;

import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstoreutils.IKVPCondenser;
import com.ibm.team.integration.lqe.lib.kvstoreutils.ScrubberUtils;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.metrics.load.LoadLevel;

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
 * Condenses load (health center) records into a single summary record.
 */
public class LoadCondenser implements IKVPCondenser {

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.integration.lqe.lib.kvstoreutils.IKVPCondenser#condense(java.util.Collection)
     */
    public KeyValuePair condense(Collection<KeyValuePair> kvps) throws JSONException {
        // Only the first key is read, so an empty collection makes next() throw
        // NoSuchElementException. The other records' type, nodeId and order are never compared, so
        // the result always carries the first record's values.
        String key = kvps.iterator().next().key; // Any key will do - we give this condensed KVP any timestamp
        // we like

        String type = StorageKeyFactory.getTypeFromKey(key);
        // A missing key part fails the whole call rather than producing a storage key with gaps.
        if (type == null) {
            throw new IllegalArgumentException("Metric type was not in key."); //$NON-NLS-1$
        }

        // We must have nodeId for our condensed metric key
        String nodeId = StorageKeyFactory.getParamFromKey(key, "nodeId"); //$NON-NLS-1$
        if (nodeId == null) {
            throw new IllegalArgumentException("nodeId was not in key."); //$NON-NLS-1$
        }
        String ts = StorageKeyFactory.getParamFromKey(key, "timestamp"); //$NON-NLS-1$
        if (ts == null) {
            throw new IllegalArgumentException("timestamp was not in key."); //$NON-NLS-1$
        }
        String order = StorageKeyFactory.getParamFromKey(key, "order"); //$NON-NLS-1$
        if (order == null) {
            throw new IllegalArgumentException("order was not in key."); //$NON-NLS-1$
        }

        // Long.valueOf throws NumberFormatException on a non-numeric timestamp. The same
        // normalized Date feeds both the new key and the KeyValuePair timestamp, so the two stay
        // equal.
        Date newTime = ScrubberUtils.normalize(Long.valueOf(ts));

        // Build a new storage key for the condensed metric with the normalized timestamp
        LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
        p.put("nodeId", nodeId); //$NON-NLS-1$
        p.put("timestamp", Long.toString(newTime.getTime())); //$NON-NLS-1$
        p.put("order", order); //$NON-NLS-1$
        // The LinkedHashMap hands the parameters to createStorageKey in insertion order: nodeId,
        // timestamp, order.
        key = StorageKeyFactory.createStorageKey(type, p);
        return new KeyValuePair(key, 1L, condenseData(kvps), new Timestamp(newTime.getTime()));
    }

    /**
     * Summarizes the usage values of the given records into the newest record and computes its load levels.
     */
    private byte[] condenseData(Collection<KeyValuePair> kvps) throws JSONException {
        // There is one accumulator per metric, so a record that lacks one metric still contributes
        // its other metrics.
        SummaryStatistics memory = new SummaryStatistics();
        SummaryStatistics cpu = new SummaryStatistics();
        SummaryStatistics phy = new SummaryStatistics();
        SummaryStatistics sys = new SummaryStatistics();
        SummaryStatistics disk = new SummaryStatistics();

        // UNAVAILABLE is the value written back for a metric when no record had a usable reading
        // for it.
        double memUsed = HealthCenterJson.UNAVAILABLE;
        double cpuUsed = HealthCenterJson.UNAVAILABLE;
        double sysUsed = HealthCenterJson.UNAVAILABLE;
        double phyUsed = HealthCenterJson.UNAVAILABLE;
        double diskUsed = HealthCenterJson.UNAVAILABLE;

        // These flags gate both the statistics and the load grading, so getUsageLoad is never
        // called with UNAVAILABLE.
        boolean memFound = false;
        boolean cpuFound = false;
        boolean sysFound = false;
        boolean phyFound = false;
        boolean diskFound = false;

        KeyValuePair newest = null;

        // Collect the non-negative memory, cpu, phy, sys and disk values and find the newest record
        for (KeyValuePair kvp : kvps) {
            // Every value must be a JSON object, or parsing throws JSONException and the whole
            // condense fails.
            JSONObject data = new JSONObject(new ByteArrayInputStream(kvp.value));

            if (data.containsKey("memory")) { //$NON-NLS-1$
                // A non-numeric value falls back to UNAVAILABLE, and the v >= 0 test drops it
                // along with any negative reading. For example, readings 40, -1 and 60 give mean
                // 50, min 40 and max 60.
                double v = data.optDouble("memory", HealthCenterJson.UNAVAILABLE); //$NON-NLS-1$

                if (v >= 0) {
                    memory.addValue(v);
                    memFound = true;
                }
            }

            if (data.containsKey("cpu")) { //$NON-NLS-1$
                double v = data.optDouble("cpu", HealthCenterJson.UNAVAILABLE); //$NON-NLS-1$

                if (v >= 0) {
                    cpu.addValue(v);
                    cpuFound = true;
                }
            }

            if (data.containsKey("phy")) { //$NON-NLS-1$
                double v = data.optDouble("phy", HealthCenterJson.UNAVAILABLE); //$NON-NLS-1$

                if (v >= 0) {
                    phy.addValue(v);
                    phyFound = true;
                }
            }

            if (data.containsKey("sys")) { //$NON-NLS-1$
                double v = data.optDouble("sys", HealthCenterJson.UNAVAILABLE); //$NON-NLS-1$

                if (v >= 0) {
                    sys.addValue(v);
                    sysFound = true;
                }
            }

            if (data.containsKey("disk")) { //$NON-NLS-1$
                double v = data.optDouble("disk", HealthCenterJson.UNAVAILABLE); //$NON-NLS-1$

                if (v >= 0) {
                    disk.addValue(v);
                    diskFound = true;
                }
            }

            // Because before() is strict, a later record with an equal timestamp does not replace
            // the earlier one. condense has already read one element, so newest is non-null once
            // the loop ends.
            if (newest == null || newest.timestamp.before(kvp.timestamp)) {
                newest = kvp;
            }
        }

        // Start with the newest rec and stick the new summary statistics into it.

        JSONObject json = new JSONObject(new ByteArrayInputStream(newest.value));

        // When no memory reading was found, any memoryMin, memoryMax or memorySd keys already in
        // the newest record are left unchanged.
        if (memFound) {
            memUsed = memory.getMean();
            json.put("memoryMin", memory.getMin()); //$NON-NLS-1$
            json.put("memoryMax", memory.getMax()); //$NON-NLS-1$
            json.put("memorySd", memory.getStandardDeviation()); //$NON-NLS-1$
        }

        // The memory key is always written: as the mean when readings were found, otherwise as
        // UNAVAILABLE.
        json.put("memory", memUsed); //$NON-NLS-1$

        if (cpuFound) {
            cpuUsed = cpu.getMean();
            json.put("cpuMin", cpu.getMin()); //$NON-NLS-1$
            json.put("cpuMax", cpu.getMax()); //$NON-NLS-1$
            json.put("cpuSd", cpu.getStandardDeviation()); //$NON-NLS-1$
        }

        json.put("cpu", cpuUsed); //$NON-NLS-1$

        if (sysFound) {
            sysUsed = sys.getMean();
            json.put("sysMin", sys.getMin()); //$NON-NLS-1$
            json.put("sysMax", sys.getMax()); //$NON-NLS-1$
            json.put("sysSd", sys.getStandardDeviation()); //$NON-NLS-1$
        }

        json.put("sys", sysUsed); //$NON-NLS-1$

        if (phyFound) {
            phyUsed = phy.getMean();
            json.put("phyMin", phy.getMin()); //$NON-NLS-1$
            json.put("phyMax", phy.getMax()); //$NON-NLS-1$
            json.put("phySd", phy.getStandardDeviation()); //$NON-NLS-1$
        }

        json.put("phy", phyUsed); //$NON-NLS-1$

        if (diskFound) {
            diskUsed = disk.getMean();
            json.put("diskMin", disk.getMin()); //$NON-NLS-1$
            json.put("diskMax", disk.getMax()); //$NON-NLS-1$
            json.put("diskSd", disk.getStandardDeviation()); //$NON-NLS-1$
        }

        json.put("disk", diskUsed); //$NON-NLS-1$

        // Normalize the endTime stamp the same way as the kvp timestamp
        json.put("endTime", ScrubberUtils.normalize(json.getLong("endTime")).getTime()); //$NON-NLS-1$ //$NON-NLS-2$

        LoadLevel load = LoadLevel.UNKNOWN;

        LoadLevel memLoad = LoadLevel.UNKNOWN;

        if (memFound) {
            // The watermarks come from the newest record, and getInt throws JSONException if memLo
            // or memHi is absent. For example, a mean of 85 with memLo 70 and memHi 90 gives
            // MEDIUM.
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

        // Disk is left out here, so a full disk alone never raises the overall load or changes the
        // status.
        load = LoadAnalyser.computeOverallLoad(memLoad, cpuLoad, phyLoad, sysLoad);

        json.put("load", load.name()); //$NON-NLS-1$

        // Status follows the overall level. For example, memory HIGH with cpu LOW makes the
        // overall load HIGH, which gives "failed". If all four levels are UNKNOWN, the status is
        // "unknown".
        if (load.equals(LoadLevel.HIGH)) {
            json.put("status", "failed"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (load.equals(LoadLevel.MEDIUM)) {
            json.put("status", "warnings"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (load.equals(LoadLevel.LOW)) {
            json.put("status", "success"); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            json.put("status", "unknown"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Disk load is graded after the status is set and goes only into diskLoad.
        LoadLevel diskLoad = LoadLevel.UNKNOWN;

        if (diskFound) {
            diskLoad = LoadAnalyser.getUsageLoad((float)diskUsed, json.getInt("diskLo"), json.getInt("diskHi")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        json.put("diskLoad", diskLoad.name()); //$NON-NLS-1$

        // The modified copy of the newest record, encoded as UTF-8, becomes the value of the
        // condensed record.
        return json.toString().getBytes(Consts.UTF_8);
    }
}
