package com.ibm.team.jis.lqe.history;

import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfig;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Builds partition configs whose default queries are read from SPARQL resources stored alongside
 * this class.
 */
public class PartitionConfigFactory {
	public static DataPartitionConfig newMetricsQueryPartitionConfig(String name) throws IOException
	{
		// The TDB takes the partition name unchanged and there is no text index. The partition
		// starts disabled with no full index.
		return new DataPartitionConfig(name,	// ID
		                               name,	// TDB name
		                               null,	// No text index
		                               IOUtils.toString(PartitionConfigFactory.class.getResourceAsStream("query.ask.sparql")),		// Default parameterized query
		                               IOUtils.toString(PartitionConfigFactory.class.getResource("query.construct.sparql")),	// Default parameterized construct query
		                               Boolean.valueOf(false),	// Disabled
		                               Boolean.valueOf(false));// No full index
	}
	
	/**
	 * Store names are derived by suffix, e.g. "metrics" gives TDB "metricsTdb" and text index
	 * "metricsText". There is no construct query, and the partition starts disabled.
	 */
	public static DataPartitionConfig newMetricsHistoryPartitionConfig(String name) throws IOException
	{
		return new DataPartitionConfig(name,			// ID
		                               name + "Tdb",	// TDB name
		                               name + "Text",	// text index name
		                               IOUtils.toString(PartitionConfigFactory.class.getResourceAsStream("result.ask.sparql")),		// Default parameterized query
		                               null,			// No construct query
		                               Boolean.valueOf(false),	// Disabled
		                               Boolean.valueOf(false));	// No full index
	}
}
