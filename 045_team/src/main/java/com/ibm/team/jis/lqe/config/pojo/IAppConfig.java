package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.utils.props.ConfigPropertyId;
import com.ibm.team.integration.lqe.lib.utils.props.IPropertiesConfig;

public interface IAppConfig extends IPropertiesConfig
{
  /** Valid values for  {@link #LQE_SELECTIONS_STORE_TYPE} */
  enum SelectionsStoreType 
  {
    /** Use a separate TDB store for selections. */
    TDB,
    /** Use a KVStore backed store for selections. */
    KVSTORE,
  }
  
  /**
   * Defaults to KVSTORE, so a separate TDB store is used only when this property names TDB.
   */
  ConfigPropertyId<SelectionsStoreType> LQE_SELECTIONS_STORE_TYPE = new ConfigPropertyId<SelectionsStoreType>("lqe.indexer.selectionsStoreType", SelectionsStoreType.KVSTORE);
  /**
   * Query enabled
   */
  ConfigPropertyId<Boolean> LQE_QUERY_SERVICE_ENABLED = new ConfigPropertyId<Boolean>("lqe.query.enabled", Boolean.TRUE);

  /**
   * Max number of users that we store individual user data for. Also referred to as UserPrefs
   * or User Client Data.
   */
  ConfigPropertyId<Integer> LQE_MAX_USER_CACHE = new ConfigPropertyId<Integer>("lqe.maxUserCache", 250);

  /**
   * The http connection timeout in seconds.  This only applies to master certificate enabled
   * connections, e.g. those connections used by LQE to pull data from Jazz.
   */
  ConfigPropertyId<Integer> LQE_CONNECTION_TIMEOUT = new ConfigPropertyId<Integer>("lqe.http.connectionTimeoutSeconds", 60);

  /**
   * The http socket timeout in seconds.  This only applies to master certificate enabled
   * connections, e.g. connections used by LQE to pull data from Jazz.
   */
  ConfigPropertyId<Integer> LQE_SOCKET_TIMEOUT = new ConfigPropertyId<Integer>("lqe.http.socketTimeoutSeconds", 60);

  
  /**
   * The http connection timeout in seconds for connections that are not master cert enabled, e.g.
   * connections that are used to pass on the user's credentials 
   */
  ConfigPropertyId<Integer> LQE_PREAUTH_CONNECTION_TIMEOUT = new ConfigPropertyId<Integer>("lqe.http.preauthConnectionTimeoutSeconds", 20);

  /**
   * The http socket timeout in seconds for connections that are not master cert enabled, e.g.
   * connections that are used to pass on the user's credentials 
   */
  ConfigPropertyId<Integer> LQE_PREAUTH_SOCKET_TIMEOUT = new ConfigPropertyId<Integer>("lqe.http.preauthSocketTimeoutSeconds", 20);
  
  /**
   * The max number of opened connections -- both idle and active.  
   */
  ConfigPropertyId<Integer> LQE_MAX_TOTAL_CONNECTIONS = new ConfigPropertyId<Integer>("lqe.http.maxTotalConnections", 250);

  /**
   * The max number of opened connections to the same route -- both idle and active.  
   * 
   * A route is defined by the hostname and port.
   */
  ConfigPropertyId<Integer> LQE_MAX_CONNECTIONS_PER_ROUTE = new ConfigPropertyId<Integer>("lqe.http.maxConnectionsPerRoute", 50);
  
  /** Maximum number of milliseconds to keep created metric data. Defaults to 7 days */
  ConfigPropertyId<Long> LQE_METRICS_MAX_AGE = new ConfigPropertyId<Long>("lqe.metrics.maxAge", 1000l*60*60*24*7);
  /** The interval between runs for the old metric data scrubbing service. Defaults to 2 hours */
  ConfigPropertyId<Long> LQE_METRICS_SCRUBBER_PERIOD = new ConfigPropertyId<Long>("lqe.metrics.scrubberPeriod", 1000l*60*60*2);
  
  /** The maximum number of query metrics that we will maintain. Defaults to 500. */
  ConfigPropertyId<Integer> LQE_METRICS_MAX_QUERY_METRIC_COUNT = new ConfigPropertyId<Integer>("lqe.metrics.maxQueryMetricCount", 500);
  /**
   * The java memory and seconds-since-last-update dataset metrics push rate in seconds.
   * 
   * Default value is 60 seconds.
   */
  ConfigPropertyId<Integer> LQE_MEMORY_DATASET_METRICS_PUSH_RATE = new ConfigPropertyId<Integer>("lqe.metrics.memoryAndDatasetMetricsPushRateSeconds", 60);
  
  
  /** Should anonymous access to the Transform service be enabled. Defaults to false (disabled). */
  ConfigPropertyId<Boolean> LQE_ANONYMOUS_FEED_ACCESS_ENABLED = new ConfigPropertyId<Boolean>("lqe.anonymousFeedAccessEnabled", Boolean.FALSE);
  
  /** How often (in minutes) to synch LDAP Groups **/
  ConfigPropertyId<Integer> LQE_LDAP_GROUP_SYNCH_INTERVAL_MINUTES = new ConfigPropertyId<Integer>("lqe.ldap.group.synch.interval.minutes", 30);
  
  /** rate to refresh cached ACL map in minutes **/
  ConfigPropertyId<Integer> LQE_ACL_REFRESH_RATE_MINUTES = new ConfigPropertyId<Integer>("lqe.acl.refreshRateMinutes", 15); 
  
  /** rate to synchronize and clean up ACL map in minutes **/
  ConfigPropertyId<Integer> LQE_ACL_SYNCHRONIZE_REFRESH_RATE_MINUTES = new ConfigPropertyId<Integer>("lqe.acl.synch.refreshRateMinutes", 10);
  
  /**
   * The maximum number of results returned from a user search.
   * 
   * Default: 100
   */
  ConfigPropertyId<Integer> LQE_USER_SEARCH_MAX_RESULTS = new ConfigPropertyId<Integer>("lqe.user.search.max.results", 100);
  
  /**
   * The maximum number of seconds that a user search will run in the background
   * before returning.
   * 
   * Default: 20
   */
  ConfigPropertyId<Integer> LQE_USER_SEARCH_TIMEOUT_SECS = new ConfigPropertyId<Integer>("lqe.user.search.timeout.secs", 20);
  
  /**
   * The rate, in milliseconds, that LQE will update its
   * heartbeat.
   */
  ConfigPropertyId<Integer> LQE_HEARTBEAT_INTERVAL = new ConfigPropertyId<Integer>("lqe.heartbeat.interval", 60000);
  
  /**
   * The number of heartbeat update failures that LQE can handle
   * before declaring itself unhealthy.
   */
  ConfigPropertyId<Integer> LQE_HEARTBEAT_LIMIT = new ConfigPropertyId<Integer>("lqe.heartbeat.limit", 5);
  
  /**
   * Rate of refresh for base LQE properties from KV store.
   */
  ConfigPropertyId<Integer> LQE_KVREADER_REFRESH_RATE = new ConfigPropertyId<Integer>("lqe.kvreader.refreshRateMillis", 1000);
  /**
   * Rate of refresh for User prefs from KV store.
   */
  ConfigPropertyId<Integer> LQE_KVREADER_USERPREFS_REFRESH_RATE = new ConfigPropertyId<Integer>("lqe.kvreader.userprefs.refreshRateMillis", 60000);
  /**
   * Rate of refresh for the vocabulary from the KV store.
   */
  ConfigPropertyId<Integer> LQE_KVREADER_VOCAB_REFRESH_RATE = new ConfigPropertyId<Integer>("lqe.kvreader.vocab.refreshRateMillis", 60000);
  /**
   * Rate of refresh for the cache from the KV store.
   */
  ConfigPropertyId<Integer> LQE_KVREADER_CACHE_REFRESH_RATE = new ConfigPropertyId<Integer>("lqe.kvreader.cache.refreshRateMillis", 10000);
  /**
   * Rate of refresh for incremental state from the KV store.
   */
  ConfigPropertyId<Integer> LQE_KVREADER_STATE_REFRESH_RATE = new ConfigPropertyId<Integer>("lqe.kvreader.state.refreshRateMillis", 1000);

  /**
   * Rate of refresh for temporary properties from the KV store.
   */
  ConfigPropertyId<Integer> LQE_KVREADER_TEMP_REFRESH_RATE = new ConfigPropertyId<Integer>("lqe.kvreader.temp.refreshRateMillis", 1000);
  
  /**
   * Offsite Health Center binding port
   */
  ConfigPropertyId<Integer> LQE_HC_PORT = new ConfigPropertyId<Integer>("lqe.hc.port", 1972);
  /**
   * The rate at which we check the known projects list for changes
   */
  ConfigPropertyId<Integer> LQE_LOAD_REFRESH_RATE = new ConfigPropertyId<Integer>("lqe.load.refreshRateInSeconds", 60000);
  /**
   * Is AccessControl 2.0 Enabled?
   */
  ConfigPropertyId<Boolean> LQE_ACCESS_CONTROL_20_Enabled = new ConfigPropertyId<Boolean>("lqe.useAccessControl20", Boolean.TRUE);
  
  /**
   * Low water threshold for disk usage in percent
   */
  ConfigPropertyId<Integer> LQE_DISK_LOW_THRESHOLD = new ConfigPropertyId<Integer>("lqe.query.diskLowThreshold", 75);

  /**
   * High water threshold for disk usage in percent
   */
  ConfigPropertyId<Integer> LQE_DISK_HIGH_THRESHOLD = new ConfigPropertyId<Integer>("lqe.query.diskHighThreshold", 90);

  /**
   * Maximum heap (in MB) to use for RDF compactions
   */
  ConfigPropertyId<Integer> LQE_COMPACTION_MAX_HEAP_MB = new ConfigPropertyId<Integer>("lqe.compaction.maxHeapMB", 4*1024);
  
  /**
   * Number of threads to use for historical processing.
   */
  ConfigPropertyId<Integer> LQE_HISTORY_JOB_THREADS = new ConfigPropertyId<Integer>("lqe.history.numberThreads", 1);
}
