package com.ibm.team.integration.lqe.lib.indexer.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.wink.json4j.JSONObject;
import org.junit.Test;

public class InitialIndexHealthMetricsFormatterTest {

    private static final List<Locale> LOCALES = Collections.singletonList(Locale.ENGLISH);

    private static InitialIndexHealthMetricsFormatter format(String baseMetric) throws Exception {
        JSONObject metric = new JSONObject("{\"basemetric\":" + baseMetric + "}");
        return new InitialIndexHealthMetricsFormatter("https://example.org/trs", "Work items", metric, null, LOCALES,
                Integer.valueOf(0), "n1", null);
    }

    @Test
    public void aRunThatOnlySkippedResourcesIsAddedWithWarnings() throws Exception {
        InitialIndexHealthMetricsFormatter f = format("{\"status\":\"failed\",\"skippedCount\":2,\"errorCount\":0,\"committed\":5}");
        assertEquals("Added with warn: Work items", f.titleAsText());
        assertTrue(f.detailsAsHtmlForStatus(false), f.detailsAsHtmlForStatus(false).contains("Skipped: 2"));
    }

    @Test
    public void aBaseStillReadingItsPagesShowsHowManyWereFetched() throws Exception {
        InitialIndexHealthMetricsFormatter f = format("{\"status\":\"INPROGRESS\",\"trsFetchCount\":3}");
        assertEquals("Adding: Work items", f.titleAsText());
        String status = f.detailsAsHtmlForStatus(false);
        assertTrue(status, status.contains("Base pages fetched: 2"));
        assertTrue(f.detailsAsText(), !f.detailsAsText().contains("!metrics."));
    }
}
