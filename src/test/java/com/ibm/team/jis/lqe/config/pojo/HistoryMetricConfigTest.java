package com.ibm.team.jis.lqe.config.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.Charset;

import org.junit.Test;

import com.ibm.team.integration.lqe.lib.history.IHistoryMetricConfig.MetricConfigType;

public class HistoryMetricConfigTest {

    @Test
    public void aStoredConfigReadsBackWithItsNonAsciiText() throws Exception {
        HistoryMetricConfig config = new HistoryMetricConfig("m1", "D\u00e9fauts ouverts \u2013 \u00e9quipe",
                "SELECT ?s WHERE { ?s ?p \"\u00fc\" }", null, MetricConfigType.ENUMERATION_QUERY);
        HistoryMetricConfig back = new HistoryMetricConfig(config.toBytes());
        assertEquals("m1", back.getId());
        assertEquals("D\u00e9fauts ouverts \u2013 \u00e9quipe", back.getName());
        assertEquals("SELECT ?s WHERE { ?s ?p \"\u00fc\" }", back.getSparql());
        assertNull(back.getResourceShape());
        assertEquals(MetricConfigType.ENUMERATION_QUERY, back.getType());
    }

    @Test
    public void aConfigStoredWithoutTypeIsAMetricQuery() throws Exception {
        HistoryMetricConfig back = new HistoryMetricConfig("{\"id\":\"m2\",\"name\":\"n\"}".getBytes(Charset.forName("UTF-8")));
        assertEquals(MetricConfigType.METRIC_QUERY, back.getType());
    }
}
