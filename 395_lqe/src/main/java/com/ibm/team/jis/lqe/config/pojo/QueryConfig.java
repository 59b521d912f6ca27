/*
 * Holds the query settings for row limits, timeouts, "acp" reporting and cache lifetimes, "fts"
 * thresholds, HTTP and result caching, and memory and CPU watermarks, each with a hard-coded
 * default. The settings round-trip through a JSON byte array: toBytes writes every field under its
 * key constant as UTF-8 text, and the byte-array constructor parses that text back, reading each
 * field by the same key. The no-argument constructor keeps only the field initializers. The static
 * KEY and validateJSON work without an instance. Setters change fields in place with no locking,
 * so one instance shared between threads needs outside coordination.
 */
package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.Consts;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Each default appears three times: in the field initializer, in the fallback passed to ConfigUtil
 * in the byte constructor, and in the value passed to ConfigUtil.put in toBytes. Keep all three in
 * step, or a default-built object and a deserialized one will disagree.
 */
public class QueryConfig implements IQueryConfig {
	/**
	 * Built once at class load from the name "queryconfig" and an empty parameter map, so every
	 * caller gets the same string to store or look up the serialized settings.
	 */
	public final static String KEY = StorageKeyFactory.createStorageKey("queryconfig", new LinkedHashMap<String, Object>());
	
	/**
	 * These strings are the JSON member names used by both the constructor and toBytes; renaming
	 * one changes the stored format, and bytes already written under the old name are no longer
	 * read into that field.
	 */
	public static final String KEY_RESULT_SET_LIMIT = "query.resultSetLimit";
	public static final String KEY_QUERY_TIMEOUT = "query.timeout";

	public static final String KEY_FTS_MIN_SCORE = "query.ftsMinScore";
	public static final String KEY_FTS_MAX_BINDINGS = "query.ftsMaxBindings";

	public static final String KEY_IS_STREAMING_RESULTS = "query.streamingResultsEnabled";
	public static final String KEY_QUERY_LOG_STRING_LIMIT = "query.logStringLimit";

	public static final String KEY_IS_IGNORING_ACCESS_CONTROL = "query.accessControlEnabled";
	public static final String KEY_ACP_SOCKET_TIMEOUT = "query.acp.socketTimeout";
	public static final String KEY_ACP_CONNECTION_TIMEOUT = "query.acp.httpConnectionTimeout";
	public static final String KEY_MAX_SLOW_ACP_REPORTS = "query.acp.maxSlowAcpReports";
	public static final String KEY_MAX_FAILED_ACP_REPORTS = "query.acp.maxFailedAcpReports";
	public static final String KEY_SLOW_ACP_THRESHOLD = "query.acp.slowAcpThreshold";
	public static final String KEY_ACP_CACHE_TTL = "query.acp.L2CacheTTL";
	public static final String KEY_ACP_CACHE_ERROR_TTL = "query.acp.L2CacheErrorTTL";

	public static final String KEY_QUERY_HTTP_RESPONSE_MAX_AGE_SECONDS = "query.httpResponseMaxAgeSeconds";
	public static final String KEY_QUERY_HTTP_RESPONSE_CACHING_ENABLED = "query.httpResponseCachingEnabled";
	public static final String KEY_QUERY_RESULT_CACHING_ENABLED = "query.resultCachingEnabled";
	public static final String KEY_QUERY_RESULT_CACHE_EXPIRATION_SECONDS = "query.resultCacheExpirationSeconds"; 
	
	public static final String KEY_MEM_LOW = "query.memoryLow"; 
	public static final String KEY_MEM_HIGH = "query.memoryHigh"; 
	public static final String KEY_CPU_LOW = "query.cpuLow"; 
	public static final String KEY_CPU_HIGH = "query.cpuHigh"; 
	public static final String KEY_LOAD_ENABLED = "query.loadEnabled"; 
	public static final String KEY_FAST_QUERY_LIMIT = "query.fastQueryLimitMilliseconds";
	
	/**
	 * The list of names that validateJSON hands to ConfigUtil.validateJSONKeys; Arrays.asList
	 * gives a fixed-size list, so it cannot be added to at run time.
	 */
	private static final List<String> allowedKeys =
			Arrays.asList(new String [] {KEY_ACP_CONNECTION_TIMEOUT,
										KEY_ACP_SOCKET_TIMEOUT,
										KEY_IS_IGNORING_ACCESS_CONTROL, 
										KEY_RESULT_SET_LIMIT,
										KEY_IS_STREAMING_RESULTS,
										KEY_QUERY_TIMEOUT,
										KEY_QUERY_LOG_STRING_LIMIT,
										KEY_MAX_SLOW_ACP_REPORTS,
										KEY_SLOW_ACP_THRESHOLD,
										KEY_MAX_FAILED_ACP_REPORTS,
										KEY_ACP_CACHE_TTL,
										KEY_ACP_CACHE_ERROR_TTL,
										KEY_FTS_MIN_SCORE,
										KEY_FTS_MAX_BINDINGS,
										KEY_MEM_LOW,
										KEY_MEM_HIGH,
										KEY_CPU_LOW,
										KEY_CPU_HIGH,
										KEY_QUERY_HTTP_RESPONSE_MAX_AGE_SECONDS,
										KEY_QUERY_RESULT_CACHING_ENABLED,
										KEY_QUERY_RESULT_CACHE_EXPIRATION_SECONDS,
										KEY_LOAD_ENABLED,
										KEY_FAST_QUERY_LIMIT});

	/**
	 * Fields use boxed types, so the setters can store null; the initializers here are the
	 * defaults that the no-argument constructor leaves in place.
	 */
	private Integer acpConnectionTimeout = 5;
	private Integer acpSocketTimeout = 5;
	private Boolean isIgnoringAccessControl = false;
	private Integer resultSetLimit = 1000;
	private Boolean isStreamingResults = false;
	private Integer queryTimeout = 60;
	private Integer queryLogStringLimit = 10240;
	/**
	 * The trailing l makes the product a long: 10 * 60 * 1000 gives 600000, the same literal
	 * toBytes passes for this key.
	 */
	private Long acpCacheTTL = 10 * 60 * 1000l;
	private Long acpCacheErrorTTL = 10 * 60 * 1000l;
	private Integer maxSlowAcpReports = 10;
	private Integer slowAcpThreshold = 100;
	private Integer maxFailedAcpReports = 10;
	private Float ftsMinScore = 0f;
	private Integer ftsMaxBindings = 10000;
	private Integer httpResponseMaxAgeSeconds = 120;
	private Boolean isResultCachingEnabled = false;
	private Boolean isResponseCachingEnabled = true;
	private Integer resultCacheExpirationSeconds = 120;
	private Integer memoryLow = 50;
	private Integer memoryHigh = 75;
	private Integer cpuLow = 50;
	private Integer cpuHigh = 75;
	private Boolean loadEnabled = false;
	/**
	 * Stored as a boxed Long, but the accessors for it take and return a primitive long.
	 */
	private Long fastQueryLimitMS = 3000l;

	/**
	 * Nothing to set here; every field already holds its initializer value.
	 */
	public QueryConfig() {
		//defaults are set above
	}

	/**
	 * Expects the bytes produced by toBytes; the JSON text is parsed into a JSONObject, then each
	 * field is read from it by its key constant.
	 */
	public QueryConfig(byte[] serialized) throws JSONException {
		// A null array is rejected with IllegalArgumentException before any parsing, so callers
		// see that instead of a JSONException.
		if (serialized == null) throw new IllegalArgumentException("serialized must not be null");

		// Parsing reads the whole stream; input that is not valid JSON makes the constructor throw
		// JSONException and no object is created.
		JSONObject jsonObject = new JSONObject(
				new ByteArrayInputStream(serialized));
		// Each lookup passes the same fallback as the field initializer, so any fallback
		// ConfigUtil applies gives the default-built value.
		this.acpConnectionTimeout = ConfigUtil.getInteger(jsonObject, KEY_ACP_CONNECTION_TIMEOUT, 5);
		this.acpSocketTimeout = ConfigUtil.getInteger(jsonObject,KEY_ACP_SOCKET_TIMEOUT, 5);
		this.isIgnoringAccessControl = ConfigUtil.getBoolean(jsonObject, KEY_IS_IGNORING_ACCESS_CONTROL, false);
		this.resultSetLimit = ConfigUtil.getInteger(jsonObject, KEY_RESULT_SET_LIMIT, 1000);
		this.isStreamingResults = ConfigUtil.getBoolean(jsonObject, KEY_IS_STREAMING_RESULTS, false);
		this.queryTimeout = ConfigUtil.getInteger(jsonObject, KEY_QUERY_TIMEOUT, 60);
		this.queryLogStringLimit = ConfigUtil.getInteger(jsonObject, KEY_QUERY_LOG_STRING_LIMIT, 10240);
		// This one and the next are read as long; values stored through toBytes came from Long
		// fields.
		this.acpCacheTTL = ConfigUtil.getLong(jsonObject, KEY_ACP_CACHE_TTL, 10 * 60 * 1000l);
		this.acpCacheErrorTTL = ConfigUtil.getLong(jsonObject, KEY_ACP_CACHE_ERROR_TTL, 10 * 60 * 1000l);
		this.maxSlowAcpReports = ConfigUtil.getInteger(jsonObject, KEY_MAX_SLOW_ACP_REPORTS, 10);
		this.slowAcpThreshold = ConfigUtil.getInteger(jsonObject, KEY_SLOW_ACP_THRESHOLD, 100);
		this.maxFailedAcpReports= ConfigUtil.getInteger(jsonObject, KEY_MAX_FAILED_ACP_REPORTS, 10);
		this.ftsMinScore = ConfigUtil.getFloat(jsonObject, KEY_FTS_MIN_SCORE, 0f);
		this.ftsMaxBindings = ConfigUtil.getInteger(jsonObject, KEY_FTS_MAX_BINDINGS, 10000);
		this.httpResponseMaxAgeSeconds = ConfigUtil.getInteger(jsonObject, KEY_QUERY_HTTP_RESPONSE_MAX_AGE_SECONDS, 120);
		this.isResultCachingEnabled =  ConfigUtil.getBoolean(jsonObject, KEY_QUERY_RESULT_CACHING_ENABLED, false);
		this.resultCacheExpirationSeconds =  ConfigUtil.getInteger(jsonObject, KEY_QUERY_RESULT_CACHE_EXPIRATION_SECONDS, 120);
		// The order of these reads has no effect, because each value is found by name in the
		// parsed object; toBytes writes these two caching keys in the opposite order.
		this.isResponseCachingEnabled =  ConfigUtil.getBoolean(jsonObject, KEY_QUERY_HTTP_RESPONSE_CACHING_ENABLED, true);
		this.memoryLow = ConfigUtil.getInteger(jsonObject, KEY_MEM_LOW, 50);
		this.memoryHigh = ConfigUtil.getInteger(jsonObject, KEY_MEM_HIGH, 75);
		this.cpuLow = ConfigUtil.getInteger(jsonObject, KEY_CPU_LOW, 50);
		this.cpuHigh= ConfigUtil.getInteger(jsonObject, KEY_CPU_HIGH, 75);
		this.loadEnabled = ConfigUtil.getBoolean(jsonObject, KEY_LOAD_ENABLED, false);
		// The fallback 3000l matches the field initializer and the value toBytes passes for this
		// key.
		this.fastQueryLimitMS = ConfigUtil.getLong(jsonObject, KEY_FAST_QUERY_LIMIT, 3000l);
	}

	/**
	 * Builds a fresh JSONObject on each call, so the result shows the fields as they are when the
	 * method runs.
	 */
	public byte[] toBytes() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// The third argument is the field; the fourth repeats its default, the same value the
		// constructor passes as its fallback for that key.
		ConfigUtil.put(jsonObject, KEY_ACP_CONNECTION_TIMEOUT, acpConnectionTimeout, 5);
		ConfigUtil.put(jsonObject, KEY_ACP_SOCKET_TIMEOUT, acpSocketTimeout, 5);
		ConfigUtil.put(jsonObject, KEY_IS_IGNORING_ACCESS_CONTROL, isIgnoringAccessControl, false);
		ConfigUtil.put(jsonObject, KEY_RESULT_SET_LIMIT, resultSetLimit, 1000);
		ConfigUtil.put(jsonObject, KEY_IS_STREAMING_RESULTS, isStreamingResults, false);
		ConfigUtil.put(jsonObject, KEY_QUERY_TIMEOUT, queryTimeout, 60);
		ConfigUtil.put(jsonObject, KEY_QUERY_LOG_STRING_LIMIT, queryLogStringLimit, 10240);
		ConfigUtil.put(jsonObject, KEY_ACP_CACHE_TTL, acpCacheTTL, 600000l);
		ConfigUtil.put(jsonObject, KEY_ACP_CACHE_ERROR_TTL, acpCacheErrorTTL, 600000l);
		ConfigUtil.put(jsonObject, KEY_MAX_SLOW_ACP_REPORTS, maxSlowAcpReports, 10);
		ConfigUtil.put(jsonObject, KEY_SLOW_ACP_THRESHOLD, slowAcpThreshold, 100);
		ConfigUtil.put(jsonObject, KEY_MAX_FAILED_ACP_REPORTS, maxFailedAcpReports, 10);
		ConfigUtil.put(jsonObject, KEY_FTS_MIN_SCORE, ftsMinScore, 0f);
		ConfigUtil.put(jsonObject, KEY_FTS_MAX_BINDINGS, ftsMaxBindings, 10000);
		ConfigUtil.put(jsonObject, KEY_QUERY_HTTP_RESPONSE_MAX_AGE_SECONDS, httpResponseMaxAgeSeconds, 120);
		ConfigUtil.put(jsonObject, KEY_QUERY_HTTP_RESPONSE_CACHING_ENABLED, isResponseCachingEnabled, true);
		ConfigUtil.put(jsonObject, KEY_QUERY_RESULT_CACHING_ENABLED, isResultCachingEnabled, false);
		ConfigUtil.put(jsonObject, KEY_QUERY_RESULT_CACHE_EXPIRATION_SECONDS, resultCacheExpirationSeconds, 120);
		ConfigUtil.put(jsonObject, KEY_MEM_LOW, memoryLow, 50);
		ConfigUtil.put(jsonObject, KEY_MEM_HIGH, memoryHigh, 75);
		ConfigUtil.put(jsonObject, KEY_CPU_LOW, cpuLow, 50);
		ConfigUtil.put(jsonObject, KEY_CPU_HIGH, cpuHigh, 75);
		ConfigUtil.put(jsonObject, KEY_LOAD_ENABLED, loadEnabled, false);
		ConfigUtil.put(jsonObject, KEY_FAST_QUERY_LIMIT, fastQueryLimitMS, 3000l);
		// Consts.UTF_8 is a Charset object, so getBytes cannot throw UnsupportedEncodingException
		// here.
		return jsonObject.toString().getBytes(Consts.UTF_8);
	}

	/**
	 * Getters return the stored boxed value as it is, which can be null after a setter was given
	 * null.
	 */
	@Override
	public Integer getAcpConnectionTimeout() {
		return acpConnectionTimeout;	}

	@Override
	public Integer getAcpSocketTimeout() {
		return acpSocketTimeout;	}

	@Override
			public Boolean isIgnoringAccessControl() {
		return isIgnoringAccessControl;
	}

	@Override
	public Integer getResultSetLimit() {
		return resultSetLimit;
	}

	@Override
	public Boolean isStreamingResults() {
		return isStreamingResults;
	}

	@Override
	public Integer getQueryTimeout() {
		return queryTimeout;
	}

	@Override
	public Integer getQueryLogStringLimit() {
		return queryLogStringLimit;
	}
	
	@Override
	public Long getAcpCacheTTL() {
		return acpCacheTTL;
	}

	@Override
	public Long getAcpCacheErrorTTL() {
		return acpCacheErrorTTL;
	}

	@Override
	public Integer getMaxSlowAcpReports() {
		return maxSlowAcpReports;
	}

	@Override
	public Integer getSlowAcpThreshold() {
		return slowAcpThreshold;
	}
	@Override
	public Integer getMaxFailedAcpReports() {
		return maxFailedAcpReports;
	}
	@Override
	public Float getFtsMinScore() {
		return ftsMinScore;
	}

	@Override
	public Integer getFtsMaxBindings() {
		return ftsMaxBindings;
	}
	/**
	 * Setters store the argument without range or null checks; a value set here reaches storage
	 * only when toBytes is called and its bytes are saved.
	 */
	@Override
	public void setAcpConnectionTimeout(Integer acpConnectionTimeout) {
		this.acpConnectionTimeout = acpConnectionTimeout;
	}

	@Override
	public void setAcpSocketTimeout(Integer acpSocketTimeout) {
		this.acpSocketTimeout = acpSocketTimeout;
	}

	@Override
	public void setIgnoringAccessControl(Boolean isIgnoringAccessControl) {
		this.isIgnoringAccessControl = isIgnoringAccessControl;
	}

	@Override
	public void setResultSetLimit(Integer resultSetLimit) {
		this.resultSetLimit = resultSetLimit;
	}

	@Override
	public void setStreamingResults(Boolean isStreamingResults) {
		this.isStreamingResults = isStreamingResults;
	}

	@Override
	public void setQueryTimeout(Integer queryTimeout) {
		this.queryTimeout = queryTimeout;
	}
	
	@Override
	public void setQueryLogStringLimit(Integer queryLogStringLimit) {
		this.queryLogStringLimit = queryLogStringLimit;
	}

	@Override
	public void setAcpCacheTTL(Long acpCacheTTL) {
		this.acpCacheTTL = acpCacheTTL;
	}

	@Override
	public void setAcpCacheErrorTTL(Long acpCacheErrorTTL) {
		this.acpCacheErrorTTL = acpCacheErrorTTL;
	}

	@Override
	public void setMaxSlowAcpReports(Integer maxSlowAcpReports) {
		this.maxSlowAcpReports = maxSlowAcpReports;
	}

	@Override
	public void setSlowAcpThreshold(Integer slowAcpThreshold) {
		this.slowAcpThreshold = slowAcpThreshold;
	}
	@Override
	public void setMaxFailedAcpReports(Integer maxFailedAcpReports) {
		this.maxFailedAcpReports = maxFailedAcpReports;
	}
	@Override
	public void setFtsMinScore(Float minScore) {
		this.ftsMinScore = minScore;
	}

	@Override
	public void setFtsMaxBindings(Integer maxBindings) {
		this.ftsMaxBindings = maxBindings;
	}

	/**
	 * Static and independent of any instance: it passes the caller's JSON, the allowed-key list
	 * and the validate flag straight to ConfigUtil.validateJSONKeys and lets any JSONException
	 * from it propagate.
	 */
	public static void validateJSON(JSONObject json, boolean validate) throws JSONException{
		ConfigUtil.validateJSONKeys(json, allowedKeys, validate);
	}

	@Override
	public Integer getHttpResponseMaxAgeSeconds() {
		return httpResponseMaxAgeSeconds;
	}

	@Override
	public void setHttpResponseMaxAgeSeconds(Integer maxAgeSeconds) {
		this.httpResponseMaxAgeSeconds = maxAgeSeconds;
	}

	@Override
	public Boolean isResultCachingEnabled() {
		return isResultCachingEnabled;
	}

	@Override
	public void setResultCachingEnabled(Boolean enabled) {
		this.isResultCachingEnabled = enabled;
	}

	@Override
	public Integer getQueryResultCacheExpirationSeconds() {
		return resultCacheExpirationSeconds;
	}

	@Override
	public void setQueryResultCacheExpirationSeconds(Integer expirationSeconds) {
		this.resultCacheExpirationSeconds = expirationSeconds;
	}

	@Override
	public Integer getMemoryLowWatermark() {
		return this.memoryLow;
	}

	/**
	 * The watermark setters take a value named percentage and do not check that the low value
	 * stays below the high one; with the defaults, memory and CPU are both 50 low and 75 high.
	 */
	@Override
	public void setMemoryLowWatermark(Integer percentage) {
		this.memoryLow = percentage;
		
	}

	@Override
	public Integer getCpuLowWatermark() {
		return this.cpuLow;
	}

	@Override
	public void setCpuLowWatermark(Integer percentage) {
		this.cpuLow = percentage;
	}

	@Override
	public Integer getMemoryHighWatermark() {
		return this.memoryHigh;
	}

	@Override
	public void setMemoryHighWatermark(Integer percentage) {
		this.memoryHigh = percentage;
	}

	@Override
	public Integer getCpuHighWatermark() {
		return this.cpuHigh;
	}

	@Override
	public void setCpuHighWatermark(Integer percentage) {
		this.cpuHigh = percentage;
	}

	@Override
	public Boolean isLoadEnabled() {
		return this.loadEnabled;
	}

	@Override
	public void setLoadEnabled(Boolean enabled) {
		this.loadEnabled = enabled;
	}

	@Override
	public Boolean isHttpResponseCachingEnabled() {
		return this.isResponseCachingEnabled;
	}

	@Override
	public void setHttpResponseCachingEnabled(Boolean enabled) {
		this.isResponseCachingEnabled = enabled;
	}

	/**
	 * The parameter is a primitive long that is autoboxed on assignment, so this setter can never
	 * store null.
	 */
	@Override
	public void setFastQueryLimit(long timeInMilliseconds) {
		this.fastQueryLimitMS = timeInMilliseconds;
	}

	/**
	 * Auto-unboxes the stored Long; if the field were null this would throw NullPointerException,
	 * which the setter above cannot cause.
	 */
	@Override
	public long getFastQueryLimit() {
		return this.fastQueryLimitMS;
	}
}
