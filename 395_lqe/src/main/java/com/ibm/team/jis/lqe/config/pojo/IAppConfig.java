/*
 * Declares the application configuration contract: compile-time default values as constants,
 * followed by getter and setter pairs for HTTP client timeouts and connection limits, heartbeat,
 * metrics retention, access control refresh, LDAP group sync, user search, key-value reader
 * refresh, health center port and monitor refresh. Accessors use wrapper types (Integer, Long,
 * Boolean), so null is a legal value, and any caller that unboxes one needs a fallback such as the
 * matching DEFAULT_ constant.
 */
package com.ibm.team.jis.lqe.config.pojo;

public interface IAppConfig {

    public static final int DEFAULT_CONNECTION_TIMEOUT = 60;
    public static final int DEFAULT_SOCKET_TIMEOUT = 60;
    /**
     * Preauth timeouts default to 20, a third of the 60 used for the regular connection and socket
     * timeouts; no unit is stated for any of the four, so compare them only with each other.
     */
    public static final int DEFAULT_PREAUTH_CONNECTION_TIMEOUT = 20;
    public static final int DEFAULT_PREAUTH_SOCKET_TIMEOUT = 20;
    /**
     * With 250 total and 50 per route, five routes can each hold their full per-route share before
     * the total limit is reached.
     */
    public static final int DEFAULT_MAX_TOTAL_CONNECTIONS = 250;
    public static final int DEFAULT_MAX_CONNECTIONS_PER_ROUTE = 50;
    public static final boolean DEFAULT_QUERY_SERVICE_ENABLED = true;
    public static final boolean DEFAULT_ANONYMOUS_FEED_ACCESS_ENABLED = false;
    /**
     * 604800000 equals the number of milliseconds in seven days and 7200000 the number in two
     * hours; the names carry no unit, so check how the value is consumed before changing either.
     */
    public static final long DEFAULT_METRICS_MAX_AGE = 604800000L;
    public static final long DEFAULT_METRICS_SCRUBBER_PERIOD = 7200000L;
    public static final int DEFAULT_MAX_QUERY_METRIC_COUNT = 500;
    public static final int DEFAULT_MAX_USER_CACHE_SIZE = 250;

    /**
     * Full-text search defaults: the standard tokenizer is off and the Porter stem filter is on.
     */
    public static final boolean DEFAULT_USE_FTS_STANDARD_TOKENIZER = false;
    public static final boolean DEFAULT_USE_FTS_PORTER_STEM_FILTER = true;

    public static final int DEFAULT_HEARTBEAT_INTERVAL = 60000;
    public static final int DEFAULT_HEARTBEAT_THRESHOLD = 5;
    public static final int DEFAULT_VOCAB_INTERVAL = 60000;

    /**
     * Only constants whose names end in MINUTES, SECS or MILLIS state their unit: the ACL refresh
     * and LDAP sync defaults are minutes, the user search timeout is seconds and the KV reader
     * refresh is milliseconds.
     */
    public static final int DEFAULT_ACL_REFRESH_RATE_MINUTES = 15;
    public static final boolean DEFAULT_IS_ACCESS_CONTROL_20_ENABLED = true;
    public static final int DEFAULT_LDAP_GROUP_SYNCH_INTERVAL_MINUTES = 30;

    public static final int DEFAULT_USER_SEARCH_TIMEOUT_SECS = 20;
    public static final int DEFAULT_USER_SEARCH_MAX_RESULTS = 100;

    public static final int DEFAULT_KVREADER_REFRESH_RATE_MILLIS = 1000;

    public static final int DEFAULT_MEMORY_DATASET_METRICS_PUSH_RATE = 60;

    public static final int DEFAULT_HC_PORT = 1972;
    public static final int DEFAULT_LOAD_REFRESH_RATE = 60000;

    Integer getHeartbeatInterval();
    Integer getMissedHeartbeatsAllowed();
    void setHeartbeatInterval(Integer timeout);
    void setMissedHeartbeatsAllowed(Integer timeoutIntegers);

    Integer getPreauthConnectionTimeout();
    Integer getPreauthSocketTimeout();
    Integer getConnectionTimeout();
    Integer getSocketTimeout();
    Integer getMaxTotalConnections();
    Integer getMaxConnectionsPerRoute();
    Boolean isQueryServiceEnabled();
    Integer getMaxUserCacheSize();
    Boolean isAnonymousFeedAccessEnabled();
    Long getMetricsMaxAge();
    Long getMetricsScrubberPeriod();
    Integer getMaxQueryMetricCount();
    Integer getMemoryAndDatasetMetricsPushRate();
    void setPreauthConnectionTimeout(Integer timeout);
    void setPreauthSocketTimeout(Integer timeout);
    void setConnectionTimeout(Integer timeout);
    void setSocketTimeout(Integer timeout);
    void setMaxTotalConnections(Integer maxConnections);
    void setMaxConnectionsPerRoute(Integer maxConnections);
    void setQueryServiceEnabled(Boolean enabled);
    void setMaxUserCacheSize(Integer size);
    void setAnonymousFeedAccessEnabled(Boolean enabled);
    void setMetricsMaxAge(Long maxAge);
    void setMetricsScrubberPeriod(Long period);
    void setMaxQueryMetricCount(Integer count);

    public void setAclRefreshRateMinutes(Integer refreshRate);
    public Integer getAclRefreshRateMinutes();
    public Boolean isAccessControl20Enabled();
    public void setAccessControl20Enabled(Boolean isAccessControl20Enabled);
    public Integer getLdapGroupSynchIntervalMinutes();
    public void setLdapGroupSynchIntervalMinutes(Integer ldapGroupSynchIntervalMins);

    public Integer getUserSearchMaxResults();
    public void setUserSearchMaxResults(Integer maxSearchResults);
    public Integer getUserSearchTimeoutSecs();
    public void setUserSearchTimeoutSecs(Integer searchTimeoutSeconds);

    Integer getKVReaderRefreshRate();
    public void setKVReaderRefreshRate(Integer refreshRate);

    public void setMemoryAndDatsetMetricsPushRate(Integer pushRate);

    public Integer getHealthCenterPort();
    public void setHealthCenterPort(Integer port);

    public Integer getMonitorRefreshRate();
    public void setMonitorRefreshRate(Integer monitorRefreshRate);
}
