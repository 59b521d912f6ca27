package com.ibm.team.integration.lqe.lib.indexer;

import com.ibm.team.integration.lqe.lib.utils.props.ConfigPropertyId;
import com.ibm.team.integration.lqe.lib.utils.props.IPropertiesConfig;

/**
 * Configuration properties for configuring LQE indexers.
 */
public interface IIndexerConfig extends IPropertiesConfig {
	
	/**
	 * Property: The size of the Queue used to coordinate between data fetcher and data writer threads <br>
	 * property name: lqe.batchDescriptorQueueSize <br>
	 * default: 25
	 **/
	public static final ConfigPropertyId<Integer> LQE_BATCH_DESCRIPTOR_QUEUE_SIZE = new ConfigPropertyId<Integer>("lqe.batchDescriptorQueueSize", 25);
	
	/**
	 * Property: The number of items to fetch from a data source at one time <br>
	 * property name: lqe.batchSize <br>
	 * default: 2500 
	 */
	public static final ConfigPropertyId<Integer> LQE_BATCH_SIZE = new ConfigPropertyId<Integer>("lqe.batchSize", 2500);
	
	/**
	 * Property: The size of the queue used to coordinate between quad update and data fetcher tasks <br>
	 * property name: lqe.namedGraphUpdateQueueSize <br>
	 * default: 500
	 */
	public static final ConfigPropertyId<Integer> LQE_NAMED_GRAPH_UPDATE_QUEUE_SIZE = new ConfigPropertyId<Integer>("lqe.namedGraphUpdateQueueSize", 500);
	
	/**
	 * Property: The query limit used by deletion tasks <br>
	 * property name: lqe.deletionTaskQueryLimit <br>
	 * default: 1000
	 */
	public static final ConfigPropertyId<Integer> LQE_DELETION_TASK_QUERY_LIMIT = new ConfigPropertyId<Integer>("lqe.deletionTaskQueryLimit", 1000);
	
	/**
	 * Property: Controls how many batch writes go by between status updates.  <br>
	 * property name: lqe.batchesBetweenStatusWrites <br>
	 * default: 0
	 */
	public static final ConfigPropertyId<Integer> LQE_BATCHES_BETWEEN_STATUS_WRITES = new ConfigPropertyId<Integer>("lqe.batchesBetweenStatusWrites", 0);

	/**
	 * Property: The size of the queue used to coordinate between the graph query producer and the fetcher task worker consumer thread
	 * pool. <br>
	 * property name: lqe.fetcherTaskQueueSize <br>
	 * default: 100 
	 */
	public static final ConfigPropertyId<Integer> LQE_FETCHER_TASK_QUEUE_SIZE = new ConfigPropertyId<Integer>("lqe.fetcherTaskQueueSize", 100);

	/**
	 * Property: Use strict syntax for the fetcher. <br>
	 * property name: lqe.fetcherStrictSyntax <br>
	 * default: false
	 */
	public static final ConfigPropertyId<Boolean> LQE_FETCHER_STRICT_SYNTAX = new ConfigPropertyId<Boolean>("lqe.fetcherStrictSyntax", false);

	/**
	 * Property: Controls whether the data fetcher tries to find the optimal number of threads to use automatically. <br>
	 * property name: lqe.useDynamicThreadCount <br>
	 * default: false
	 */
	public static final ConfigPropertyId<Boolean> LQE_USE_DYNAMIC_THREAD_COUNT = new ConfigPropertyId<Boolean>("lqe.useDynamicThreadCount",
			Boolean.FALSE);

	/**
	 * Property: Whether HTTP responses for TRS are cached. <br>
	 * property name: lqe.trsHttpResponseCacheEnabled <br>
	 * default: true
	 */
	public static final ConfigPropertyId<Boolean> LQE_TRS_HTTP_RESPONSE_CACHE_ENABLED = new ConfigPropertyId<Boolean>(
	        "lqe.trsHttpResponseCacheEnabled", Boolean.TRUE);

	/**
	 * Property: Maximum number of entries kept in the HTTP response cache for TRS. If LQE_TRS_HTTP_RESPONSE_CACHE_ENABLED is false,
	 * this setting has no effect. <br>
	 * property name: lqe.trsHttpResponseCacheMaxEntries <br>
	 * default: 100
	 */
	public static final ConfigPropertyId<Integer> LQE_TRS_HTTP_RESPONSE_CACHE_MAX_ENTRIES = new ConfigPropertyId<Integer>(
	        "lqe.trsHttpResponseCacheMaxEntries", 100);
}
