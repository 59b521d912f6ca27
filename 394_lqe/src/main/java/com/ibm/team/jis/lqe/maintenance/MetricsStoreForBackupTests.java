/*
 * A minimal IMetricsStore that keeps at most one metric string. Both add overloads overwrite it,
 * getMetric returns it for any id, and removeMetrics clears it whatever the pattern. The query
 * methods return null and shutdown does nothing.
 */
package com.ibm.team.jis.lqe.maintenance;

import com.ibm.team.jis.lqe.metrics.IMetricsStore;

import java.util.LinkedHashMap;

class MetricsStoreForBackupTests implements IMetricsStore {
    // we only expect one metric to be backed up and restored from this store
    private String metric = null;

    @Override
    public boolean add(String name, LinkedHashMap<String, String> params, long timestamp, Object value) {
        // The cast throws ClassCastException for non-String values. The method returns false even
        // though the value was stored.
        this.metric = (String) value;
        return false;
    }

    @Override
    public boolean add(String name, LinkedHashMap<String, String> params, Object value) {
        this.metric = (String) value;
        return false;
    }

    @Override
    public LinkedHashMap<String, Object> getMetrics(String name, LinkedHashMap<String, String> params) {
        // Null rather than an empty map, so callers that iterate the result get a
        // NullPointerException.
        return null;
    }

    @Override
    public LinkedHashMap<String, Object> getMetrics(String name, LinkedHashMap<String, String> params, int resultSetLimit) {
        return null;
    }

    @Override
    public LinkedHashMap<String, Object> getMetrics(String name, LinkedHashMap<String, String> params, String newerThanMetric) {
        return null;
    }

    @Override
    public Object getMetric(String id) {
        return metric;
    }

    @Override
    public void removeMetrics(String keyLike) {
        // The keyLike pattern is ignored, so any removal clears the single stored metric.
        this.metric = null;
    }

    @Override
    public void shutdown() throws InterruptedException {
    }

    @Override
    public boolean isShutdown() {
        return false;
    }
}
