package com.ibm.team.jis.lqe.metrics;

import com.ibm.team.integration.lqe.lib.metrics.IMetrics;

import java.sql.Timestamp;
import java.util.LinkedHashMap;

/**
 * Generic interface to store and access the last metrics.
 */
public interface IMetricsKV extends IMetrics {

	/**
	 * Gets the latest set of metrics for a given metric name.
	 * @param name String
	 * @param params Map<String,String>
	 * @returns LinkedHashMap<String,Object> Map of keys/raw metrics values
	 */
	LinkedHashMap<String,Object> getMetrics(String name, LinkedHashMap<String,String> params);


	/**
	 * Gets the latest set of metrics for a given metric name.
	 * @param name String
	 * @param params Map<String,String>
	 * @param resultLimit int
	 * @returns LinkedHashMap<String,Object> Map of keys/raw metrics values
	 */
	LinkedHashMap<String,Object> getMetrics(String name, LinkedHashMap<String,String> params, int resultLimit);


	/**
	 * Gets a set of metrics newer than reference metric for a given metric name.
	 * @param name String
	 * @param params Map<String,String>
	 * @param newerThanMetric String
	 * @returns LinkedHashMap<String,Object> Map of keys/raw metrics values
	 */
	LinkedHashMap<String,Object> getMetrics(String name, LinkedHashMap<String,String> params, String newerThanMetric);


	/**
	 * Gets the latest set of metrics since a given date for a given metric name.
	 * @param name String
	 * @param params Map<String,String>
	 * @param since Timestamp
	 * @returns LinkedHashMap<String,Object> Map of keys/raw metrics values
	 */
	LinkedHashMap<String,Object> getMetrics(String name, LinkedHashMap<String,String> params, Timestamp since);


	/**
	 * Gets the raw payload contents for the specified metrics key.
 	 * This method simply applies a case sensitive 'equals' match, no wildcards.
 	 *
	 * @param suffix Metrics key or suffix for a key made of single metrics.
	 * @returns Object metric payload or null if the metrics key wasn't found.
	 */
	Object getMetric(String suffix);

	
}
