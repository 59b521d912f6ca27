package com.ibm.team.jis.lqe.metrics;

import java.sql.Timestamp;
import java.util.LinkedHashMap;

/**
 * An interface for performing read/write operations on a metrics storage
 * 
 */
public interface IMetricsStore {

    /**
     * Add a metric of type {@link LinkedHashMap}. The ID used must correspond exactly to the name of the index it
     * is being added to.
     * 
     * @param index
     *            the index to add the metric to
     * @param metricId
     *            a LinkedHashMap consisting of at least one key/value stored in a key string.the map order is preserved for
     *            consistency
     * @param value
     *            the metric to add
     * 
     * @return true is the metric is added, otherwise false
     */
    boolean add(String index, LinkedHashMap<String, String> metricId, Object value);

    /**
     * Add a metric of type {@link LinkedHashMap}. The ID used must correspond exactly to the name of the index it
     * is being added to.
     * 
     * @param index
     *            the index to add the metric to
     * @param metricId
     *            a LinkedHashMap consisting of at least one key/value stored in a key string.the map order is preserved for
     *            consistency
     * @param timestamp
     *            the time for the metric being added
     * @param value
     *            the metric to add
     * 
     * @return true is the metric is added, otherwise false
     */
    boolean add(String index, LinkedHashMap<String, String> metricId, long timestamp, Object value);

    /**
     * Gets a metric using the given ID. The ID used must correspond exactly to the name of the index it is being added to.
     * 
     * @param metricId
     *            the metric identifier which is in the format of <type>.<datasource>.<optional_param1>.<optional_paramN>
     * @return the metric or null
     */
    Object getMetric(String metricId);

    /**
     * Gets all metrics within a given index
     * 
     * @param index the index/
     * @return a LinkedHashMap<String, Object> instance
     */
    LinkedHashMap<String, Object> getMetrics(String index, LinkedHashMap<String,String> metricId);
    
    /**
     * Gets all metrics within a given index starting from a given id
     * 
     * @param index
     *            the index
     * @param lastId
     *            the id of the last metric that was fetched
     * @return a LinkedHashMap<String, Object> instance of recent metrics
     */
    LinkedHashMap<String, Object> getMetrics(String index, LinkedHashMap<String,String> metricId, String lastId);

    /**
     * Gets all metrics within a given index starting from a given timestamp
     * 
     * @param index
     *            the index
     * @param lastRunTimestamp
     *            the time to get the metrics from
     * @return a LinkedHashMap<String, Object> instance of recent metrics
     */
    LinkedHashMap<String, Object> getMetrics(String index, LinkedHashMap<String,String> metricId, Timestamp lastRunTimestamp);
    
    /**
     * Gets all metrics within a given index up to a specified count
     * 
     * @param index
     *            the index
     * @param metricId
     *            the id of the errors to return
     * @param maxCount
     *            the maximum number of metrics to return
     * @return a LinkedHashMap<String, Object> instance
     */
    LinkedHashMap<String, Object> getMetrics(String index, LinkedHashMap<String,String> metricId,int maxCount);
    
    /**
     * Shutdown the metrics storage
     * 
     */
    void shutdown() throws InterruptedException;
    
    /**
     * Checks if the metrics storage has been shutdown
     * 
     */
    boolean isShutdown();
}
