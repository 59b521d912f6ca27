package com.ibm.team.vvc.sdk.internal;

import com.ibm.team.vvc.sdk.IMetrics;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks metrics and timings.
 */
public class MetricsCollector
{
    /**
     * Single shared instance; all methods synchronize on it.
     */
    public static final MetricsCollector instance = new MetricsCollector();

    private Map<String, IMetrics> infos = new HashMap<String, IMetrics>();

    private MetricsCollector()
    {
    }

    /**
     * Adds a new timing information to the metrics.
     * 
     * @param info the key of the metrics entry
     * @param time the time to add
     */
    public synchronized void addInfo(final String info, long time)
    {
        // The cast holds because only addInfo puts entries into the map, always as Metrics.
        Metrics metrics = (Metrics)infos.get(info);
        if (metrics == null)
        {
            metrics = new Metrics();
            infos.put(info, metrics);
        }
        metrics.update(time);
    }

    /**
     * Resets the collected metrics information.
     */
    public synchronized void reset()
    {
        infos.clear();
    }

    /**
     * @return a copy of all collected metrics information
     */
    public synchronized Map<String, IMetrics> getMetrics()
    {
        final HashMap<String, IMetrics> metrics = new HashMap<String, IMetrics>(infos.size());
        for (Map.Entry<String, IMetrics> entry : infos.entrySet())
        {
            // Each entry is copied into a new Metrics, so the returned map does not change with
            // later addInfo or reset calls.
            metrics.put(entry.getKey(), new Metrics(entry.getValue()));
        }
        return metrics;
    }
}
