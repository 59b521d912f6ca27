/*
 * Holds the application-wide settings as 23 boxed fields and converts them to and from UTF-8 JSON
 * bytes, keyed by the string constants declared here. The no-argument constructor fills every
 * field with a hard-coded default. The byte-array constructor parses JSON and reads each key
 * through ConfigUtil, passing that same default. constructByteArray writes every field back
 * through ConfigUtil.put: toBytes passes true for includeDefaults and toStorageBytes passes false.
 * validateJSONKeys checks incoming JSON against the same key list before it is turned into an
 * AppConfig.
 */
package com.ibm.team.jis.lqe.config.pojo;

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
 * LQE app-wide configuration settings.
 */
public class AppConfig implements IAppConfig {

    /**
     *  The key used to retrieve this object in the kv store.
     */
    public static final String KEY =
            StorageKeyFactory.createStorageKey("appconfig",
                                               new LinkedHashMap<String, String>());


    // Json settings names

    public static final String KEY_IS_QUERY_SERVICE_ENABLED = "app.query.queryServiceEnabled";
    /**
     * These strings are the JSON property names used both when reading and when writing. Renaming
     * one means values already serialized under the old name are no longer read by that key, so a
     * stored setting would come back as its default.
     */
    public static final String KEY_MAX_USER_CACHE_SIZE = "app.maxUserCacheEntries";
    public static final String KEY_HTTP_CONNECTION_TIMEOUT = "app.http.connectionTimeout";
    public static final String KEY_HTTP_SOCKET_TIMEOUT = "app.http.socketTimetout";
    public static final String KEY_MAX_TOTAL_CONNECTIONS = "app.http.maxTotalConnections";
    public static final String KEY_MAX_CONNECTIONS_PER_ROUTE = "app.http.maxConnectionsPerRoute";
    public static final String KEY_PREAUTH_CONNECTION_TIMEOUT = "app.http.preauthConnectionTimeout";
    public static final String KEY_PREAUTH_SOCKET_TIMEOUT = "app.http.preauthSocketTimeout";
    public static final String KEY_IS_ANONYMOUS_FEED_ACCESS_ENABLED = "app.authorization.annonymousFeedAccessEnabled";
    public static final String KEY_METRICS_MAX_AGE = "app.metrics.maxAge";
    public static final String KEY_METRICS_SCRUBBER_PERIOD = "app.metrics.scrubberPeriod";
    public static final String KEY_MAX_QUERY_METRIC_COUNT = "app.metrics.maxQueryMetrics";
    public static final String KEY_HEARTBEAT_INTERVAL = "app.heartbeat.interval";
    public static final String KEY_HEARTBEAT_THRESHOLD = "app.heartbeat.threshold";
    public static final String KEY_ACL_REFRESH_RATE_MINUTES = "app.acl.refreshRateMinutes";
    public static final String KEY_IS_ACCESS_CONTROL_20_ENABLED = "app.useAccessControl20";
    public static final String KEY_LDAP_GROUP_SYNCH_INTERVAL_MINUTES = "app.ldap.group.synch.interval.minutes";
    public static final String KEY_USER_SEARCH_TIMEOUT_SECS = "app.user.search.timeout.secs";
    public static final String KEY_USER_SEARCH_MAX_RESULTS = "app.user.search.max.results";
    public static final String KEY_KVREADER_REFRESH_RATE = "app.kvreader.refreshRateMillis";
    public static final String KEY_MEMORY_DATASET_METRICS_PUSH_RATE = "app.memoryAndDatasetMetricsPushRateSeconds";
    public static final String KEY_HC_PORT = "app.hc.port";
    public static final String KEY_LOAD_REFRESH_RATE = "app.load.refreshRateSeconds";

    /**
     * Holds all 23 key constants and is used only by validateJSONKeys. Arrays.asList returns a
     * fixed-size list, so adding a setting means editing this literal. Any key left out here would
     * be rejected by validation even though the constructors read it.
     */
    private static final List<String> allowedKeys = Arrays.asList(new String[] {
        KEY_IS_QUERY_SERVICE_ENABLED,
        KEY_MAX_USER_CACHE_SIZE,
        KEY_HTTP_CONNECTION_TIMEOUT,
        KEY_HTTP_SOCKET_TIMEOUT,
        KEY_MAX_TOTAL_CONNECTIONS,
        KEY_MAX_CONNECTIONS_PER_ROUTE,
        KEY_PREAUTH_CONNECTION_TIMEOUT,
        KEY_PREAUTH_SOCKET_TIMEOUT,
        KEY_IS_ANONYMOUS_FEED_ACCESS_ENABLED,
        KEY_METRICS_MAX_AGE,
        KEY_METRICS_SCRUBBER_PERIOD,
        KEY_MAX_QUERY_METRIC_COUNT,
        KEY_HEARTBEAT_INTERVAL,
        KEY_HEARTBEAT_THRESHOLD,
        KEY_ACL_REFRESH_RATE_MINUTES,
        KEY_IS_ACCESS_CONTROL_20_ENABLED,
        KEY_LDAP_GROUP_SYNCH_INTERVAL_MINUTES,
        KEY_KVREADER_REFRESH_RATE,
        KEY_MEMORY_DATASET_METRICS_PUSH_RATE,
        KEY_USER_SEARCH_MAX_RESULTS,
        KEY_USER_SEARCH_TIMEOUT_SECS,
        KEY_HC_PORT,
        KEY_LOAD_REFRESH_RATE
    });

    /**
     * Every field is a boxed type, so a setter can store null. The getters return each field as
     * stored, with no fallback to a default.
     */
    private Integer preauthConnectionTimeout;
    private Integer preauthSocketTimeout;
    private Integer httpConnectionTimeout;
    private Integer httpSocketTimeout;
    private Integer maxTotalConnections;
    private Integer maxConnectionsPerRoute;
    private Boolean isQueryServiceEnabled;
    private Integer maxUserCacheSize;
    private Boolean isAnonymousFeedAccessEnabled;
    private Long metricsMaxAge;
    private Long metricsScrubberPeriod;
    private Integer maxQueryMetricCount;
    private Integer heartbeatInterval;
    private Integer heartbeatOfflineLimit;
    private Integer aclRefreshRateMinutes;
    private Boolean isAccessControl20Enabled;
    private Integer ldapGroupSynchIntervalMinutes;
    private Integer userSearchTimeoutSecs;
    private Integer userSearchMaxResults;
    private Integer kvreaderRefreshRateMillis;
    private Integer memoryDatasetMetricsPushRateSeconds;
    private Integer hcPort;
    private Integer loadRefreshRate;

    /**
     * Create a new AppConfig with default settings.
     */
    public AppConfig() {
        // Each default appears three times, here, in the byte-array constructor and in
        // constructByteArray. Changing one without the other two makes a fresh object, a parsed
        // one and the includeDefaults handling disagree.
        preauthConnectionTimeout = 20;
        preauthSocketTimeout = 20;
        httpConnectionTimeout = 60;
        httpSocketTimeout = 60;
        maxTotalConnections = 250;
        maxConnectionsPerRoute = 50;
        isQueryServiceEnabled = true;
        maxUserCacheSize = 250;
        isAnonymousFeedAccessEnabled = false;
        // The product is computed in long arithmetic: 7 × 24 × 60 × 60 × 1000 = 604,800,000, which
        // is seven days in milliseconds.
        metricsMaxAge = 7L*24L*60L*60L*1000L;
        // Works out to 2 × 60 × 60 × 1000 = 7,200,000, which is two hours in milliseconds.
        metricsScrubberPeriod = 2L*60L*60L*1000L;
        maxQueryMetricCount = 500;
        // Works out to 1 × 60 × 1000 = 60,000. The setter names its parameter ms, so this reads as
        // one minute in milliseconds.
        heartbeatInterval = 1*60*1000;
        // Backs getMissedHeartbeatsAllowed and is stored under KEY_HEARTBEAT_THRESHOLD, so the
        // field, key and accessor names all differ.
        heartbeatOfflineLimit = 5;
        aclRefreshRateMinutes = 15;
        isAccessControl20Enabled = true;
        ldapGroupSynchIntervalMinutes = 30;
        userSearchTimeoutSecs = 20;
        userSearchMaxResults = 100;
        kvreaderRefreshRateMillis = 1000;
        memoryDatasetMetricsPushRateSeconds = 60;
        hcPort = 1972;
        // The default is the product 60 × 1000 = 60,000, the same expression used in the other two
        // places.
        loadRefreshRate = 60 * 1000;
    }

    /**
     * Create a new AppConfig by deserializing an existing serialized state.
     * @param serialized    The serialized version of the AppConfig
     * @throws JSONException    If the serialized string is not parsable.
     */
    public AppConfig(byte[] serialized) throws JSONException {
        // Rejects null with an IllegalArgumentException before any parsing starts, so a null input
        // never reaches JSONObject.
        if(serialized == null) {
            throw new IllegalArgumentException("serialized must not be null");
        }
        // Parses the whole byte array as one JSON object. Input that cannot be parsed surfaces as
        // the declared JSONException, and no field is set.
        JSONObject json = new JSONObject(new ByteArrayInputStream(serialized));
        // Each read passes the key and the same default the no-argument constructor uses. The
        // object is therefore fully populated whatever subset of keys the JSON holds.
        preauthConnectionTimeout = ConfigUtil.getInteger(json, KEY_PREAUTH_CONNECTION_TIMEOUT, 20);
        preauthSocketTimeout = ConfigUtil.getInteger(json, KEY_PREAUTH_SOCKET_TIMEOUT, 20);
        httpConnectionTimeout = ConfigUtil.getInteger(json, KEY_HTTP_CONNECTION_TIMEOUT, 60);
        httpSocketTimeout = ConfigUtil.getInteger(json, KEY_HTTP_SOCKET_TIMEOUT, 60);
        maxTotalConnections = ConfigUtil.getInteger(json, KEY_MAX_TOTAL_CONNECTIONS, 250);
        maxConnectionsPerRoute = ConfigUtil.getInteger(json, KEY_MAX_CONNECTIONS_PER_ROUTE, 50);
        isQueryServiceEnabled = ConfigUtil.getBoolean(json, KEY_IS_QUERY_SERVICE_ENABLED, true);
        maxUserCacheSize = ConfigUtil.getInteger(json, KEY_MAX_USER_CACHE_SIZE, 250);
        isAnonymousFeedAccessEnabled = ConfigUtil.getBoolean(json, KEY_IS_ANONYMOUS_FEED_ACCESS_ENABLED, false);
        metricsMaxAge = ConfigUtil.getLong(json, KEY_METRICS_MAX_AGE, 7L*24L*60L*60L*1000L);
        metricsScrubberPeriod = ConfigUtil.getLong(json, KEY_METRICS_SCRUBBER_PERIOD, 2L*60L*60L*1000L);
        maxQueryMetricCount = ConfigUtil.getInteger(json, KEY_MAX_QUERY_METRIC_COUNT, 500);
        heartbeatInterval = ConfigUtil.getInteger(json, KEY_HEARTBEAT_INTERVAL, 1*60*1000);
        // The stored key is the threshold name, but the value lands in heartbeatOfflineLimit and
        // is exposed as the missed-heartbeat count.
        heartbeatOfflineLimit = ConfigUtil.getInteger(json, KEY_HEARTBEAT_THRESHOLD, 5);
        aclRefreshRateMinutes = ConfigUtil.getInteger(json, KEY_ACL_REFRESH_RATE_MINUTES, 15);
        isAccessControl20Enabled = ConfigUtil.getBoolean(json, KEY_IS_ACCESS_CONTROL_20_ENABLED, true);
        ldapGroupSynchIntervalMinutes = ConfigUtil.getInteger(json, KEY_LDAP_GROUP_SYNCH_INTERVAL_MINUTES, 30);
        userSearchTimeoutSecs = ConfigUtil.getInteger(json, KEY_USER_SEARCH_TIMEOUT_SECS, 20);
        userSearchMaxResults = ConfigUtil.getInteger(json, KEY_USER_SEARCH_MAX_RESULTS, 100);
        kvreaderRefreshRateMillis = ConfigUtil.getInteger(json, KEY_KVREADER_REFRESH_RATE, 1000);
        memoryDatasetMetricsPushRateSeconds = ConfigUtil.getInteger(json, KEY_MEMORY_DATASET_METRICS_PUSH_RATE, 60);
        // Stored as app.hc.port and exposed through getHealthCenterPort and setHealthCenterPort.
        hcPort = ConfigUtil.getInteger(json, KEY_HC_PORT, 1972);
        // Stored under the load key and exposed through getMonitorRefreshRate and
        // setMonitorRefreshRate.
        loadRefreshRate = ConfigUtil.getInteger(json, KEY_LOAD_REFRESH_RATE, 60 * 1000);
    }

    /**
     * Produces the form that passes includeDefaults as true for every field. Its bytes can be fed
     * straight back into the byte-array constructor.
     */
    public byte[] toBytes() throws JSONException {
        return constructByteArray(true);
    }

    /**
     * Same construction as toBytes, except that every ConfigUtil.put call receives includeDefaults
     * false. The kv-store copy can therefore differ from toBytes output for fields that hold their
     * default.
     */
    public byte[] toStorageBytes() throws JSONException {
        return constructByteArray(false);
    }

    /**
     * Builds a fresh JSONObject on each call, so repeated calls never share state. Each put
     * receives the field, its key, the same default as the constructors and the includeDefaults
     * flag.
     */
    private byte[] constructByteArray(boolean includeDefaults) throws JSONException {
        JSONObject json = new JSONObject();

        ConfigUtil.put(json, KEY_PREAUTH_CONNECTION_TIMEOUT, preauthConnectionTimeout, 20, includeDefaults);
        ConfigUtil.put(json, KEY_PREAUTH_SOCKET_TIMEOUT, preauthSocketTimeout, 20, includeDefaults);
        ConfigUtil.put(json, KEY_HTTP_CONNECTION_TIMEOUT, httpConnectionTimeout, 60, includeDefaults);
        ConfigUtil.put(json, KEY_HTTP_SOCKET_TIMEOUT, httpSocketTimeout, 60, includeDefaults);
        ConfigUtil.put(json, KEY_MAX_TOTAL_CONNECTIONS, maxTotalConnections, 250, includeDefaults);
        ConfigUtil.put(json, KEY_MAX_CONNECTIONS_PER_ROUTE, maxConnectionsPerRoute, 50, includeDefaults);
        ConfigUtil.put(json, KEY_IS_QUERY_SERVICE_ENABLED, isQueryServiceEnabled, true, includeDefaults);
        ConfigUtil.put(json, KEY_MAX_USER_CACHE_SIZE, maxUserCacheSize, 250, includeDefaults);
        ConfigUtil.put(json, KEY_IS_ANONYMOUS_FEED_ACCESS_ENABLED, isAnonymousFeedAccessEnabled, false, includeDefaults);
        // The default here must match the long literal used in both constructors. The L suffixes
        // keep the expression a long, matching the Long field type.
        ConfigUtil.put(json, KEY_METRICS_MAX_AGE, metricsMaxAge, 7L*24L*60L*60L*1000L, includeDefaults);
        ConfigUtil.put(json, KEY_METRICS_SCRUBBER_PERIOD, metricsScrubberPeriod, 2L*60L*60L*1000L, includeDefaults);
        ConfigUtil.put(json, KEY_MAX_QUERY_METRIC_COUNT, maxQueryMetricCount, 500, includeDefaults);
        ConfigUtil.put(json, KEY_HEARTBEAT_INTERVAL, heartbeatInterval, 1*60*1000, includeDefaults);
        ConfigUtil.put(json, KEY_HEARTBEAT_THRESHOLD, heartbeatOfflineLimit, 5, includeDefaults);
        ConfigUtil.put(json, KEY_ACL_REFRESH_RATE_MINUTES, aclRefreshRateMinutes, 15, includeDefaults);
        ConfigUtil.put(json, KEY_IS_ACCESS_CONTROL_20_ENABLED, isAccessControl20Enabled, true, includeDefaults);
        ConfigUtil.put(json, KEY_LDAP_GROUP_SYNCH_INTERVAL_MINUTES, ldapGroupSynchIntervalMinutes, 30, includeDefaults);
        ConfigUtil.put(json, KEY_USER_SEARCH_MAX_RESULTS, userSearchMaxResults, 100, includeDefaults);
        ConfigUtil.put(json, KEY_USER_SEARCH_TIMEOUT_SECS, userSearchTimeoutSecs, 20, includeDefaults);
        ConfigUtil.put(json, KEY_KVREADER_REFRESH_RATE, kvreaderRefreshRateMillis, 1000, includeDefaults);
        ConfigUtil.put(json, KEY_MEMORY_DATASET_METRICS_PUSH_RATE, memoryDatasetMetricsPushRateSeconds, 60, includeDefaults);
        ConfigUtil.put(json, KEY_HC_PORT, hcPort, 1972, includeDefaults);
        ConfigUtil.put(json, KEY_LOAD_REFRESH_RATE, loadRefreshRate, 60 *1000, includeDefaults);

        // Encodes explicitly as UTF-8 rather than the platform charset, so the bytes do not depend
        // on the JVM's default encoding.
        return json.toString().getBytes(Consts.UTF_8);
    }

    /**
     * The getters and setters below are plain field accesses with no validation or range checks. A
     * zero, negative or null value is stored and returned as given.
     */
    @Override
    public Integer getPreauthConnectionTimeout() {
        return preauthConnectionTimeout;
    }
    @Override
    public Integer getPreauthSocketTimeout() {
        return preauthSocketTimeout;
    }
    /**
     * Reads httpConnectionTimeout; the interface name drops the http prefix.
     */
    @Override
    public Integer getConnectionTimeout() {
        return httpConnectionTimeout;
    }
    @Override
    public Integer getSocketTimeout() {
        return httpSocketTimeout;
    }
    @Override
    public Integer getMaxTotalConnections() {
        return maxTotalConnections;
    }
    @Override
    public Integer getMaxConnectionsPerRoute() {
        return maxConnectionsPerRoute;
    }
    @Override
    public Boolean isQueryServiceEnabled() {
        return isQueryServiceEnabled;
    }
    @Override
    public Integer getMaxUserCacheSize() {
        return maxUserCacheSize;
    }
    @Override
    public Boolean isAnonymousFeedAccessEnabled() {
        return isAnonymousFeedAccessEnabled;
    }
    @Override
    public Long getMetricsMaxAge() {
        return metricsMaxAge;
    }
    @Override
    public Long getMetricsScrubberPeriod() {
        return metricsScrubberPeriod;
    }
    @Override
    public Integer getMaxQueryMetricCount() {
        return maxQueryMetricCount;
    }
    @Override
    public Integer getHeartbeatInterval() {
        return heartbeatInterval;
    }
    /**
     * Returns heartbeatOfflineLimit, the value read from and written to KEY_HEARTBEAT_THRESHOLD.
     */
    @Override
    public Integer getMissedHeartbeatsAllowed() {
        return heartbeatOfflineLimit;
    }
    
    @Override
    public Integer getAclRefreshRateMinutes() {
        return aclRefreshRateMinutes;
    }

    @Override
    public Boolean isAccessControl20Enabled() {
        return isAccessControl20Enabled;
    }

    /**
     * Get the interval in minutes between LDAP group membership synchs.
     * 
     * @return The interval between LDAP group synchs
     */
    @Override
    public Integer getLdapGroupSynchIntervalMinutes() {
        return ldapGroupSynchIntervalMinutes;
    }
    
    @Override
    public Integer getUserSearchMaxResults() {
        return userSearchMaxResults;
    }

    @Override
    public Integer getUserSearchTimeoutSecs() {
        return userSearchTimeoutSecs;
    }

    /**
     * Returns the value stored under KEY_KVREADER_REFRESH_RATE, whose key and field name give the
     * unit as milliseconds.
     */
    @Override
    public Integer getKVReaderRefreshRate() {
        return kvreaderRefreshRateMillis;
    }

    @Override
    public Integer getMemoryAndDatasetMetricsPushRate() {
        return memoryDatasetMetricsPushRateSeconds;
    }

    /**
     * A setter only replaces the field in this object. The change reaches storage only when
     * toStorageBytes or toBytes is called afterwards and the result is written.
     */
    @Override
    public void setPreauthConnectionTimeout(Integer timeout) {
        preauthConnectionTimeout = timeout;
    }
    @Override
    public void setPreauthSocketTimeout(Integer timeout) {
        preauthSocketTimeout = timeout;
    }
    @Override
    public void setConnectionTimeout(Integer timeout) {
        httpConnectionTimeout = timeout;
    }
    @Override
    public void setSocketTimeout(Integer timeout) {
        httpSocketTimeout = timeout;
    }
    @Override
    public void setMaxTotalConnections(Integer connections) {
        maxTotalConnections = connections;
    }
    @Override
    public void setMaxConnectionsPerRoute(Integer connections) {
        maxConnectionsPerRoute = connections;
    }
    @Override
    public void setQueryServiceEnabled(Boolean enabled) {
        isQueryServiceEnabled = enabled;
    }
    @Override
    public void setMaxUserCacheSize(Integer size) {
        maxUserCacheSize = size;
    }
    @Override
    public void setAnonymousFeedAccessEnabled(Boolean enabled) {
        isAnonymousFeedAccessEnabled = enabled;
    }
    @Override
    public void setMetricsMaxAge(Long maxAge) {
        metricsMaxAge = maxAge;
    }
    @Override
    public void setMetricsScrubberPeriod(Long period) {
        metricsScrubberPeriod = period;
    }
    @Override
    public void setMaxQueryMetricCount(Integer count) {
        maxQueryMetricCount = count;
    }

    @Override
    public void setHeartbeatInterval(Integer ms) {
        heartbeatInterval = ms;
    }
    /**
     * Sets the field that is serialized under KEY_HEARTBEAT_THRESHOLD.
     */
    @Override
    public void setMissedHeartbeatsAllowed(Integer numberHeartbeats) {
        heartbeatOfflineLimit = numberHeartbeats;
    }

    /**
     * Writes aclRefreshRateMinutes, which is stored under the minutes key. The default of 15 is
     * read back in that unit.
     */
    @Override
    public void setAclRefreshRateMinutes(Integer ms) {
        aclRefreshRateMinutes = ms;
    }

    @Override
    public void setAccessControl20Enabled(Boolean enabled) {
        isAccessControl20Enabled = enabled;
    }

    @Override
    public void setLdapGroupSynchIntervalMinutes(Integer interval) {
        ldapGroupSynchIntervalMinutes = interval;
    }

    @Override
    public void setUserSearchMaxResults(Integer max) {
        userSearchMaxResults = max;
    }

    @Override
    public void setUserSearchTimeoutSecs(Integer timeout) {
        userSearchTimeoutSecs = timeout;
    }

    /**
     * Uses this. because the parameter shares the field's name; without it the assignment would
     * target the parameter and leave the field unchanged.
     */
    @Override
    public void setKVReaderRefreshRate(Integer kvreaderRefreshRateMillis) {
        this.kvreaderRefreshRateMillis = kvreaderRefreshRateMillis;
    }

    /**
     * Same shadowing as the setter above: this. is what makes the assignment reach the field.
     */
    @Override
    public void setMemoryAndDatsetMetricsPushRate(Integer memoryDatasetMetricsPushRateSeconds) {
        this.memoryDatasetMetricsPushRateSeconds = memoryDatasetMetricsPushRateSeconds;
    }

    /**
     * Ensure that all keys in the JSON object are acceptable to this
     * object. If any keys are found that are not allowed, throw a
     * JSONException.
     * 
     * @param json The JSON object to validate
     * @param requireAllFields if true, then it is an error if json 
     * is missing any allowable field
     * @throws JSONException If json contains fields that are not allowed by this object
     */
    public static void validateJSONKeys(JSONObject json, boolean requireAllFields) throws JSONException {
        // Static so incoming JSON can be checked against allowedKeys before an AppConfig is built
        // from it. The keys list and the requireAllFields flag are passed unchanged to ConfigUtil.
        ConfigUtil.validateJSONKeys(json, allowedKeys, requireAllFields);
    }

	/**
	 * Returns hcPort, whose default is 1972 in all three default sites.
	 */
	@Override
	public Integer getHealthCenterPort() {
		return hcPort;
	}

	@Override
	public void setHealthCenterPort(Integer port) {
		hcPort = port;
	}

    /**
     * Returns loadRefreshRate, whose default is 60,000 in all three default sites.
     */
    @Override
    public Integer getMonitorRefreshRate() {
        return loadRefreshRate;
    }
    /**
     * Replaces loadRefreshRate directly. The value is serialized under KEY_LOAD_REFRESH_RATE with
     * 60,000 as its default.
     */
    @Override
    public void setMonitorRefreshRate(Integer refreshRateSeconds) {
        loadRefreshRate = refreshRateSeconds;
    }
}
