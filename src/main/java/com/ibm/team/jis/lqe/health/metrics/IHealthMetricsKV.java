package com.ibm.team.jis.lqe.health.metrics;

import com.ibm.team.integration.lqe.lib.health.HealthMetricType;

import java.sql.Timestamp;
import java.util.LinkedHashMap;

/**
 * Read access to stored health metrics. Each returned map goes from a full storage key to the
 * decoded payload string, and is limited to the implementation's own node.
 */
public interface IHealthMetricsKV {
		
	/**
	 * Gets this host's metrics from KV Store.
	 * @param type
	 * @param params
	 * @return The map of metrics.
	 */
	LinkedHashMap<String, Object> getMetrics(HealthMetricType type, LinkedHashMap<String,String> params);
	
	/**
	 * Gets this host's metrics from KV Store up to requested number (limited by <code>resultLimit</code>).
	 * @param type
	 * @param params
	 * @param resultLimit
	 * @return The map of metrics.
	 */
	LinkedHashMap<String, Object> getMetrics(HealthMetricType type, LinkedHashMap<String,String> params, int resultLimit);
	
	/**
	 * Retrieve metrics which are newer than the given metric.
	 * @param type
	 * @param params
	 * @param newerThanMetricOrder
	 * @return The map of metrics.
	 */
	LinkedHashMap<String, Object> getMetrics(HealthMetricType type, LinkedHashMap<String,String> params, String newerThanMetricOrder);
	
	
	/**
	 * Get metrics newer than given timestamp
	 */
	LinkedHashMap<String, Object> getMetrics(HealthMetricType type, LinkedHashMap<String,String> params, Timestamp since);
	
	/**
	 * Metrics between two timestamps. since is required.
	 */
	LinkedHashMap<String, Object> getMetrics(HealthMetricType type, LinkedHashMap<String,String> params, Timestamp since, Timestamp olderThan);
	
	/**
	 * Gets metrics, newer than given time, for all metric types. just a variation of {@link #getMetrics(HealthMetricType, LinkedHashMap, Timestamp)}
	 */
	LinkedHashMap<String, Object> getMetrics(LinkedHashMap<String,String> params, Timestamp since);
	
	/**
	 * Takes a full storage key, as found in the maps returned above.
	 */
	Object getMetric(String order);

}
