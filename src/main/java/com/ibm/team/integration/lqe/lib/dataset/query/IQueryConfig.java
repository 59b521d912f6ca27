package com.ibm.team.integration.lqe.lib.dataset.query;

import com.ibm.team.integration.lqe.lib.utils.props.ConfigPropertyId;
import com.ibm.team.integration.lqe.lib.utils.props.IPropertiesConfig;

/**
 * Query, access-control, full-text search and load-limit settings, each a property key with a
 * value. Time units differ between entries: some are seconds and some milliseconds, as each key
 * name or note says, so check the unit before comparing or converting. The two ACP L2 cache TTLs
 * are 600000 ms, that is 10 * 60 * 1000, or ten minutes. LQE_ACP_METRICS_SLOW_THRESHOLD is in
 * milliseconds, so its value of 10 marks an ACP query slow after 10 ms.
 */
public interface IQueryConfig extends IPropertiesConfig {
    /**
     * Limit for the number of results in a select query
     */
    public static final ConfigPropertyId<Integer> LQE_SPARQL_RESULT_SET_LIMIT = new ConfigPropertyId<Integer>("lqe.sparql.resultSetLimit", 3000);
    
    /**
     * Whether or not to limit the number of results in a select query
     */
    public static final ConfigPropertyId<Boolean> LQE_SPARQL_RESULT_SET_LIMIT_ENABLED = new ConfigPropertyId<Boolean>("lqe.sparql.resultSetLimitEnabled", true);
    
    /**
     * Whether to validate the possible FTS values against the literal character 
     * set
     */
    public static final ConfigPropertyId<Boolean> LQE_SPARQL_VALIDATE_FTS_PATTERN = new ConfigPropertyId<Boolean>("lqe.sparql.validateFtsPattern", false);
    
    /**
     * number of seconds to wait for a SPARQL query to complete before timing out
     */
    public static final ConfigPropertyId<Integer> LQE_SPARQL_QUERY_TIMEOUT = new ConfigPropertyId<Integer>("lqe.sparql.queryTimeout", 600);
    
    /**
     * whether or not to stream SPARQL query results during evaluation
     */
    public static final ConfigPropertyId<Boolean> LQE_SPARQL_STREAM_RESULTS = new ConfigPropertyId<Boolean>("lqe.sparql.streamResults", false);
    
    /**
     * max number of string characters logged for a given query during debugging
     */
    public static final ConfigPropertyId<Integer> LQE_SPARQL_QUERY_LOG_STRING_LIMIT = new ConfigPropertyId<Integer>("lqe.sparql.queryLogStringLimit", 10240);
    
    /**
     * Amount of time in milliseconds to cache each result in
     * the access control cache.
     */
    public static final ConfigPropertyId<Long> LQE_ACP_L2_CACHE_TTL = new ConfigPropertyId<Long>("lqe.quadFilter.acpL2CacheTTL", 600000L); // 10 * 60 * 1000
    
    /**
     * Time to wait before allowing a new request to attempt to repair an
     * acp cache error based on a previously cached failed result.
     */
    public static final ConfigPropertyId<Long> LQE_ACP_L2_CACHE_ERROR_TTL = new ConfigPropertyId<Long>("lqe.quadFilter.acpL2CacheErrorTTL", 600000L); // 10 * 60 * 1000
    
    /**
     * Maximum number of slow queries to display in the messages section of
     * the acp metrics output.
     */
    public static final ConfigPropertyId<Integer> LQE_ACP_METRICS_MAX_SLOW_DETAILS = new ConfigPropertyId<Integer>("lqe.quadFilter.acpMetricsMaxSlowDetails", 10);
    
    /**
     * Time in milliseconds to consider an ACP query slow when collecting
     * acp metrics.
     */
    public static final ConfigPropertyId<Integer> LQE_ACP_METRICS_SLOW_THRESHOLD = new ConfigPropertyId<Integer>("lqe.quadFilter.acpMetricsSlowThreshold", 10);
    
    /**
     * Maximum number of error details to display in the messages section of
     * the acp metrics output.
     */
    public static final ConfigPropertyId<Integer> LQE_ACP_METRICS_MAX_ERROR_DETAILS = new ConfigPropertyId<Integer>("lqe.quadFilter.acpMetricsMaxErrorDetails", 10);

    /**
     * Minimum score to return from a FTS query.
     */
    public static final ConfigPropertyId<Float> LQE_FTS_MIN_SCORE = new ConfigPropertyId<Float>("lqe.fts.minScore",	0.0f);
    
    /**
     * Maximum number of bindings to return from a FTS query.
     */
    public static final ConfigPropertyId<Integer> LQE_FTS_MAX_BINDINGS = new ConfigPropertyId<Integer>("lqe.fts.maxBindings", 10000);
    
    /**
     * Boolean flag indicating whether or not HTTP responses support caching
     */
    public static final ConfigPropertyId<Boolean> LQE_QUERY_HTTP_RESPONSE_CACHING_ENABLED = new ConfigPropertyId<Boolean>("lqe.query.httpResponseCachingEnabled", true);
    
    /**
     * HTTP response max-age cache control value, in seconds
     */
    public static final ConfigPropertyId<Integer> LQE_QUERY_HTTP_RESPONSE_MAX_AGE_SECONDS = new ConfigPropertyId<Integer>("lqe.query.httpResponseMaxAgeSeconds", 120);

    /**
     * Boolean flag indicating whether or not SELECT query results will be cached
     */
    public static final ConfigPropertyId<Boolean> LQE_QUERY_RESULT_CACHING_ENABLED = new ConfigPropertyId<Boolean>("lqe.sparql.resultCachingEnabled", true);
    
    /**
     * The period of time for which SELECT query results cached can be re-used instead of re-executing the SPARQL query
     */
    public static final ConfigPropertyId<Integer> LQE_QUERY_RESULT_CACHE_EXPIRATION_SECONDS = new ConfigPropertyId<Integer>("lqe.sparql.resultCacheExpirationSeconds", 120);
    
    /**
     * Enables the query load utility, which rejects queries under resource pressure.
     * If this is set to true a query is rejected if the cpu/memory/phy/sys usage is above the configured threshold
     */
    public static final ConfigPropertyId<Boolean> LQE_QUERY_LOAD_ENABLED = new ConfigPropertyId<Boolean>("lqe.query.loadEnabled", true);
    
    /**
     * The memory low resource threshold for the LQE query load utility.
     * When the host's memory is below this threshold the query is accepted for processing
     */
    public static final ConfigPropertyId<Integer> LQE_MEMORY_LOW_THRESHOLD = new ConfigPropertyId<Integer>("lqe.query.memoryLowThreshold", 75);
    
    /**
     * The memory high resource threshold for the LQE query load utility.
     * When the host's memory is above this threshold the query is rejected for processing
     */
    public static final ConfigPropertyId<Integer> LQE_MEMORY_HIGH_THRESHOLD = new ConfigPropertyId<Integer>("lqe.query.memoryHighThreshold", 95);
    
    /**
     * The cpu low resource threshold for the LQE query load utility.
     * When the host's cpu is below this threshold the query is accepted for processing
     */
    public static final ConfigPropertyId<Integer> LQE_CPU_LOW_THRESHOLD = new ConfigPropertyId<Integer>("lqe.query.cpuLowThreshold", 75);
    
    /**
     * The cpu high resource threshold for the LQE query load utility.
     * When the host's cpu is above this threshold the query is rejected for processing
     */
    public static final ConfigPropertyId<Integer> LQE_CPU_HIGH_THRESHOLD = new ConfigPropertyId<Integer>("lqe.query.cpuHighThreshold", 95);
    
    /**
     * The physical resource low threshold for the LQE query load utility.
     * When the physical resource is below this threshold the query is accepted for processing
     */
    public static final ConfigPropertyId<Integer> LQE_PHY_LOW_THRESHOLD = new ConfigPropertyId<Integer>("lqe.query.phyLowThreshold", 75);
    
    /**
     * The physical resource high threshold for the LQE query load utility.
     * When the phy resource is above this threshold the query is rejected for processing
     */
    public static final ConfigPropertyId<Integer> LQE_PHY_HIGH_THRESHOLD = new ConfigPropertyId<Integer>("lqe.query.phyHighThreshold", 95);
    
    /**
     * The sys resource low threshold for the LQE query load utility.
     * When the sys resource is below this threshold the query is accepted for processing
     */
    public static final ConfigPropertyId<Integer> LQE_SYS_LOW_THRESHOLD = new ConfigPropertyId<Integer>("lqe.query.sysLowThreshold", 75);
    
    /**
     * The sys resource high threshold for the LQE query load utility.
     * When the sys resource is above this threshold the query is rejected for processing
     */
    public static final ConfigPropertyId<Integer> LQE_SYS_HIGH_THRESHOLD = new ConfigPropertyId<Integer>("lqe.query.sysHighThreshold", 95);
    
    /**
     * Limit in milliseconds below which the query load utility treats a query as fast.
     */
    public static final ConfigPropertyId<Long> LQE_FAST_QUERY_LIMIT = new ConfigPropertyId<Long>("lqe.query.fastQueryLimitMs", 3000L);
    
    /**
     * The ACP connect timeout used by the ACP http client.
     */
    public static final ConfigPropertyId<Integer> LQE_ACP_CONNECTION_TIMEOUT = new ConfigPropertyId<Integer>("lqe.http.acpConnectionTimeoutSeconds", 5);
    
    /**
     * The ACP socket timeout used by the ACP http client.
     */
    public static final ConfigPropertyId<Integer> LQE_ACP_SOCKET_TIMEOUT = new ConfigPropertyId<Integer>("lqe.http.acpSocketTimeoutSeconds", 5);
    
    /**
     * If true, ignore all access control.
     */
    public static final ConfigPropertyId<Boolean> LQE_IGNORE_ACCESS_CONTROL = new ConfigPropertyId<Boolean>("lqe.query.ignoreAccessControl",  false);
    
    /**
     * True to indicate that case-insensitive comparison of user names should be
     * used when comparing with response from ACP.
     */
    public static final ConfigPropertyId<Boolean> LQE_CASE_INSENSITIVE_USER_COMPARISON = new ConfigPropertyId<Boolean>("lqe.case.insensitive.user",  false);
    
    /**
     * Seconds to allow a query to run before considering it to be a rogue query
     */
    public static final ConfigPropertyId<Integer> LQE_ROGUE_QUERY_LIMIT = new ConfigPropertyId<Integer>("lqe.query.rogueQueryLimitSeconds", 180);

    /**
     * True if rogue queries should be terminated and the aggregator thread pool should be restarted
     * in response to a rogue query; otherwise false
     */
    public static final ConfigPropertyId<Boolean> LQE_ROGUE_QUERY_RESTART = new ConfigPropertyId<Boolean>("lqe.query.rogueQueryRestart", true);
    
    /**
     * Flag to disable creation of stream filters for metrics data accesses.
     * Turning on the flag bypasses filters for all data accesses to metrics data.
     */
    public static final ConfigPropertyId<Boolean> LQE_METRIC_DISABLE_ALL_DATA_FILTER = new ConfigPropertyId<Boolean>("lqe.query.metricDisableFilter", false);
    
}
