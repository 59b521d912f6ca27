package com.ibm.team.jis.lqe.health.load;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.wink.json4j.JSONObject;
import org.junit.Test;

import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

public class LoadCondenserTest {

    private static final String THRESHOLDS = "\"memLo\":60,\"memHi\":85,\"cpuLo\":60,\"cpuHi\":85,\"phyLo\":60,\"phyHi\":85,\"sysLo\":60,\"sysHi\":85,\"diskLo\":60,\"diskHi\":85";

    private static KeyValuePair sample(long time, String values) {
        LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
        p.put("nodeId", "n1");
        p.put("timestamp", Long.toString(time));
        p.put("order", "1");
        String json = "{" + values + "," + THRESHOLDS + ",\"endTime\":" + time + "}";
        return new KeyValuePair(StorageKeyFactory.createStorageKey("loadEvt", p), 1, json.getBytes(Charset.forName("UTF-8")),
                new Timestamp(time));
    }

    private static JSONObject condense(KeyValuePair... kvps) throws Exception {
        List<KeyValuePair> list = new ArrayList<KeyValuePair>();
        for (KeyValuePair kvp : kvps) {
            list.add(kvp);
        }
        return new JSONObject(new ByteArrayInputStream(new LoadCondenser().condense(list).value));
    }

    @Test
    public void theHighestResourceLoadFailsTheCondensedSample() throws Exception {
        JSONObject json = condense(sample(1000L, "\"memory\":80,\"cpu\":10"), sample(2000L, "\"memory\":100,\"cpu\":20"));
        assertEquals(90.0, json.getDouble("memory"), 0.001);
        assertEquals("HIGH", json.getString("memLoad"));
        assertEquals("LOW", json.getString("cpuLoad"));
        assertEquals("UNKNOWN", json.getString("phyLoad"));
        assertEquals("HIGH", json.getString("load"));
        assertEquals("failed", json.getString("status"));
    }

    @Test
    public void usageAtTheLowWatermarkIsAWarningAndDiskDoesNotCount() throws Exception {
        JSONObject json = condense(sample(1000L, "\"memory\":60,\"cpu\":59.5,\"disk\":99"));
        assertEquals("MEDIUM", json.getString("memLoad"));
        assertEquals("LOW", json.getString("cpuLoad"));
        assertEquals("HIGH", json.getString("diskLoad"));
        assertEquals("MEDIUM", json.getString("load"));
        assertEquals("warnings", json.getString("status"));
    }
}
