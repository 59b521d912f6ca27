/*
 * Gathers session-wide metrics on one shared instance. It keeps annotated fields for
 * configuration-manager timing and cache hits, plus a table of named operations, each with a call
 * count and summed elapsed time. addInfo feeds the table. report prints the table with the longest
 * total time first, followed by the base class's annotated fields. reset empties both.
 */
package com.ibm.team.vvc.server.common.metrics;

import com.ibm.team.vvc.server.common.services.SessionMetricsInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds metrics of current HTTP session.
 */
public class SessionMetrics extends VvcMetrics {

    /**
     * A single row of the table. Ordering compares only total time, so rows with equal time sort
     * as equal.
     */
    private static class MetricsInfo implements Comparable<MetricsInfo> {
        String description;
        long counter;
        long timer;

        @Override
        public int compareTo(MetricsInfo other) {
            return new Long(timer).compareTo(new Long(other.timer));
        }
    }

    public static final SessionMetrics instance = new SessionMetrics();

    private static final long serialVersionUID = 3977689300887142853L;

    // --- ConfigurationManager ---
    @Time("ConfigurationManager.waitForUpdates time")
    protected long configurationManager_waitForUpdates;

    @Counter("Version resolution: number of cache hits")
    protected long configurationManager_cacheHits;

    @Counter("Version resolution: number of cache misses")
    protected long configurationManager_cacheMisses;

    @Time("Configuration initialization time")
    protected long configurationManager_initTime;

    // --- Dynamic information table ---
    private Map<String, MetricsInfo> infos = new HashMap<String, MetricsInfo>();

    private SessionMetrics() {
    }

    /**
     * Elapsed time is now minus the info's timestamp, in milliseconds; a timestamp taken 250 ms
     * earlier adds 250 to the row's timer. Infos with a null description are ignored.
     */
    public synchronized void addInfo(SessionMetricsInfo sessionMetricsInfo) {
        long time = System.currentTimeMillis();
        if (sessionMetricsInfo.description != null) {
            MetricsInfo info = infos.get(sessionMetricsInfo.description);
            if (info == null) {
                info = new MetricsInfo();
                infos.put(sessionMetricsInfo.description, info);
            }
            info.description = sessionMetricsInfo.description;
            info.counter++;
            info.timer += time - sessionMetricsInfo.timestamp;
        }
    }

    @Override
    public void reset() {
        infos.clear();
        super.reset();
    }

    @Override
    public List<String> report() {
        List<String> res = new LinkedList<String>();
        res.add("");
        // In this pattern, k is the hour of day from 1 to 24.
        res.add(String.format("Session Metrics [%s]:",
                new SimpleDateFormat("yyyy.MM.dd-k.mm.ss").format(System.currentTimeMillis())));
        res.add("");
        List<MetricsInfo> sortedInfos = new ArrayList<MetricsInfo>(infos.values());
        // Reversed natural order puts the largest total time first.
        Collections.sort(sortedInfos, Collections.reverseOrder());
        for (MetricsInfo info : sortedInfos) {
            res.add(formatTimer(info.description + " (total time)", info.timer));
            res.add(formatCounter(info.description + " (counter)", info.counter));
            // Every row has a counter of at least 1, because addInfo increments it as soon as it
            // creates the row. The average is whole milliseconds; 1000 over 3 calls gives 333.
            res.add(formatTimer(info.description + " (av time)", info.timer / info.counter));
        }
        res.addAll(super.report());
        return res;
    }

}
