/*
 * Declares typed configuration keys for query handling, covering SPARQL result limits and
 * timeouts, access-control caching and metrics, full-text search, HTTP and result caching, and
 * load thresholds. Each key couples a property name string with a default value, and its generic
 * type fixes the type of that value. The interface extends IPropertiesConfig, so anything
 * implementing it also takes on that contract.
 */
package com.ibm.team.integration.lqe.lib.dataset.query;

import com.ibm.team.integration.lqe.lib.utils.props.ConfigPropertyId;
import com.ibm.team.integration.lqe.lib.utils.props.IPropertiesConfig;

/**
 * Defines common properties used to configure Query Contributions.
 * @see IPropertiesConfig
 */
public interface IQueryConfig extends IPropertiesConfig {
    /**
     * Fields declared in an interface are implicitly public, static and final, so the mixed use of
     * public final and public static final in this interface makes no difference. Each default
     * must box to the type argument, as 3000 boxes to Integer here.
     */
    public final ConfigPropertyId<Integer> LQE_SPARQL_RESULT_SET_LIMIT = new ConfigPropertyId<Integer>("lqe.sparql.resultSetLimit", 3000);
    public final ConfigPropertyId<Boolean> LQE_SPARQL_RESULT_SET_LIMIT_ENABLED = new ConfigPropertyId<Boolean>("lqe.sparql.resultSetLimitEnabled", true); 
    public final ConfigPropertyId<Boolean> LQE_SPARQL_VALIDATE_FTS_PATTERN = new ConfigPropertyId<Boolean>("lqe.sparql.validateFtsPattern", false);    
    public final ConfigPropertyId<Integer> LQE_SPARQL_QUERY_TIMEOUT = new ConfigPropertyId<Integer>("lqe.sparql.queryTimeout", 60);
    public final ConfigPropertyId<Boolean> LQE_SPARQL_STREAM_RESULTS = new ConfigPropertyId<Boolean>("lqe.sparql.streamResults", false);
    public final ConfigPropertyId<Integer> LQE_SPARQL_QUERY_LOG_STRING_LIMIT = new ConfigPropertyId<Integer>("lqe.sparql.queryLogStringLimit", 10240);
    /**
     * 10 * 60 * 1000L evaluates to 600,000. The L suffix makes the product a long, so it boxes to
     * Long as the type argument requires; a plain int product would not compile against Long.
     */
    public final ConfigPropertyId<Long> LQE_ACP_L2_CACHE_TTL = new ConfigPropertyId<Long>("lqe.quadFilter.acpL2CacheTTL", 10 * 60 * 1000L);
    public final ConfigPropertyId<Long> LQE_ACP_L2_CACHE_ERROR_TTL = new ConfigPropertyId<Long>("lqe.quadFilter.acpL2CacheErrorTTL", 10 * 60 * 1000L);
    public final ConfigPropertyId<Integer> LQE_ACP_METRICS_MAX_SLOW_DETAILS = new ConfigPropertyId<Integer>("lqe.quadFilter.acpMetricsMaxSlowDetails", 10);
    public final ConfigPropertyId<Integer> LQE_ACP_METRICS_SLOW_THRESHOLD = new ConfigPropertyId<Integer>("lqe.quadFilter.acpMetricsSlowThreshold", 10);
    public final ConfigPropertyId<Integer> LQE_ACP_METRICS_MAX_ERROR_DETAILS = new ConfigPropertyId<Integer>("lqe.quadFilter.acpMetricsMaxErrorDetails", 10);
    /**
     * The 0f literal is a float, so it boxes to Float; an int literal such as 0 would not match
     * this type argument.
     */
    public final ConfigPropertyId<Float> LQE_FTS_MIN_SCORE = new ConfigPropertyId<Float>("lqe.fts.minScore", 0f);
    public final ConfigPropertyId<Integer> LQE_FTS_MAX_BINDINGS = new ConfigPropertyId<Integer>("lqe.fts.maxBindings", 10000);
    public final ConfigPropertyId<Boolean> LQE_QUERY_HTTP_RESPONSE_CACHING_ENABLED = new ConfigPropertyId<Boolean>("lqe.query.httpResponseCachingEnabled", true);
    public final ConfigPropertyId<Integer> LQE_QUERY_HTTP_RESPONSE_MAX_AGE_SECONDS = new ConfigPropertyId<Integer>("lqe.query.httpResponseMaxAgeSeconds", 120);
    public final ConfigPropertyId<Boolean> LQE_QUERY_RESULT_CACHING_ENABLED = new ConfigPropertyId<Boolean>("lqe.sparql.resultCachingEnabled", true);
    public final ConfigPropertyId<Integer> LQE_QUERY_RESULT_CACHE_EXPIRATION_SECONDS = new ConfigPropertyId<Integer>("lqe.sparql.resultCacheExpirationSeconds", 120);

    /**
     * Each low/high pair from here down defaults to 75 and 95, so with the defaults unchanged
     * every low value is the smaller of its pair.
     */
    public static final ConfigPropertyId<Boolean> LQE_QUERY_LOAD_ENABLED = new ConfigPropertyId<Boolean>("lqe.query.loadEnabled", true);
    public static final ConfigPropertyId<Integer> LQE_MEMORY_LOW_THRESHOLD = new ConfigPropertyId<Integer>("lqe.query.memoryLowThreshold", 75);
    public static final ConfigPropertyId<Integer> LQE_MEMORY_HIGH_THRESHOLD = new ConfigPropertyId<Integer>("lqe.query.memoryHighThreshold", 95);
    public static final ConfigPropertyId<Integer> LQE_CPU_LOW_THRESHOLD = new ConfigPropertyId<Integer>("lqe.query.cpuLowThreshold", 75);
    public static final ConfigPropertyId<Integer> LQE_CPU_HIGH_THRESHOLD = new ConfigPropertyId<Integer>("lqe.query.cpuHighThreshold", 95);
    public static final ConfigPropertyId<Integer> LQE_PHY_LOW_THRESHOLD = new ConfigPropertyId<Integer>("lqe.query.phyLowThreshold", 75);
    public static final ConfigPropertyId<Integer> LQE_PHY_HIGH_THRESHOLD = new ConfigPropertyId<Integer>("lqe.query.phyHighThreshold", 95);
    public static final ConfigPropertyId<Integer> LQE_SYS_LOW_THRESHOLD = new ConfigPropertyId<Integer>("lqe.query.sysLowThreshold", 75);
    public static final ConfigPropertyId<Integer> LQE_SYS_HIGH_THRESHOLD = new ConfigPropertyId<Integer>("lqe.query.sysHighThreshold", 95);
    /**
     * The property name gives the unit as milliseconds: 3L * 1000L is 3000 ms, or three seconds,
     * and it is a long so it boxes to Long.
     */
    public static final ConfigPropertyId<Long> LQE_FAST_QUERY_LIMIT = new ConfigPropertyId<Long>("lqe.query.fastQueryLimitMs", 3L * 1000L);

    /**
     * Both timeouts are named in seconds and default to 5.
     */
    public final ConfigPropertyId<Integer> LQE_ACP_CONNECTION_TIMEOUT = new ConfigPropertyId<Integer>("lqe.http.acpConnectionTimeoutSeconds", 5);
    public final ConfigPropertyId<Integer> LQE_ACP_SOCKET_TIMEOUT = new ConfigPropertyId<Integer>("lqe.http.acpSocketTimeoutSeconds", 5);
    public final ConfigPropertyId<Boolean> LQE_IGNORE_ACCESS_CONTROL = new ConfigPropertyId<Boolean>("lqe.query.ignoreAccessControl", false);
    /**
     * The property name gives the unit as seconds: 3 * 60 is 180 seconds, or three minutes. Unlike
     * the Long keys above, this int product boxes straight to Integer.
     */
    public static final ConfigPropertyId<Integer> LQE_ROGUE_QUERY_LIMIT = new ConfigPropertyId<Integer>("lqe.query.rogueQueryLimitSeconds", 3 * 60);

}
