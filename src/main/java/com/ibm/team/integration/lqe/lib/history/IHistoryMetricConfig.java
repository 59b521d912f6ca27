/*
 * Describes one history metric, its id, name, SPARQL text, resource shape and query kind, plus a
 * marker meaning no global configuration.
 */
package com.ibm.team.integration.lqe.lib.history;

public interface IHistoryMetricConfig {

	public final static String GC_NONE = "http://galbenia.net/ns/lqe/metrics/gensym/no-configuration";

	public String getId();

	public String getName();

	public String getSparql();

	public String getResourceShape();

	public static enum MetricConfigType {
		METRIC_QUERY ,
	    ENUMERATION_QUERY
	};

	public MetricConfigType getType();

}
