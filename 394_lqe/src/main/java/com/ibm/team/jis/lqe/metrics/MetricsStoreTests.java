/*
 * Checks that a MetricsStore keeps entries under one metric name in insertion order and can return
 * only the entries added after a given key. Five values are added one second apart and read back
 * in order. Then three more are added, and only those three are requested by passing the last key
 * from the first read.
 */
package com.ibm.team.jis.lqe.metrics;

import com.ibm.team.jis.lqe.config.impl.AbstractConfigTest;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class MetricsStoreTests extends AbstractConfigTest {
    
    @Test
    public void testMetricsStore() throws InterruptedException {
        // Clearing the shared config keeps entries left by earlier tests out of the expected count
        // of five.
        stringconfig.clear();
        
        String[] values = {"{count=50;time=123456}", "{count=60;time=123457}", "{count=70;time=123458}",
                "{count=80;time=123459}", "{count=900;time=123460}"};
        
        MetricsStore store = new MetricsStore(stringconfig, null);
        long timestamp = System.currentTimeMillis();
        
        for (int i = 0; i < values.length; i++) {
            store.add("resourcecount", null, timestamp, values[i]);
            Thread.sleep(1000);
        }
        
        Thread.sleep(3000);

        LinkedHashMap<String, Object> returned = store.getMetrics("resourcecount", null);
        Assert.assertTrue(returned.size() == 5);
        // After the loop, keyForLast holds the key of the final entry, because LinkedHashMap
        // iterates in insertion order.
        String keyForLast = null;
        int i = 0;
        for (Map.Entry<String, Object> entry : returned.entrySet()) {
            keyForLast = entry.getKey();
            Assert.assertEquals(values[i], entry.getValue());
            i++;
        }
        
        String[] values2 = {"{count=1000;time=223456}", "{count=1050;time=223457}", "{count=1080;time=223459}"};
        timestamp = System.currentTimeMillis();

        for (int j = 0; j < values2.length; j++) {
            store.add("resourcecount", null, timestamp, values2[j]);
            Thread.sleep(1000);
        }

        Thread.sleep(3000);
        // Passing keyForLast limits the result to entries after it, so only the three values2
        // entries, 1000, 1050 and 1080, come back.
        returned = store.getMetrics("resourcecount", null, keyForLast);
        Assert.assertEquals(3, returned.size());
        i = 0;
        for (Map.Entry<String, Object> entry : returned.entrySet()) {
            keyForLast = entry.getKey();
            Assert.assertEquals(entry.getValue(), values2[i]);
            i++;
        }

        Thread.sleep(3000);
        store.shutdown();
    }

}
