/*
 * Declares typed configuration property identifiers on top of IPropertiesConfig, each pairing a
 * dotted property key string with a default value. The generic parameter of ConfigPropertyId ties
 * the default's type to the setting's type, so Integer, Long, Boolean and enum settings cannot be
 * mixed up at compile time. Interface fields are implicitly public, static and final, so every
 * constant here is a shared identifier rather than per-implementation state.
 */
package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.utils.props.ConfigPropertyId;
import com.ibm.team.integration.lqe.lib.utils.props.IPropertiesConfig;

public interface IAppConfig extends IPropertiesConfig {

   /**
    * Choices for the selections store; the LQE_SELECTIONS_STORE_TYPE default picks KVSTORE, so TDB
    * has to be chosen explicitly.
    */
   public enum SelectionsStoreType {
      TDB ,
      KVSTORE
   }

   /** The type of data store to use for saved queries and queryAs selections */
   public static final ConfigPropertyId<SelectionsStoreType> LQE_SELECTIONS_STORE_TYPE = new ConfigPropertyId<SelectionsStoreType>( "lqe.indexer.selectionsStoreType", SelectionsStoreType.KVSTORE );

   /** The flag for enabling/disabling the query service */
   public static final ConfigPropertyId<Boolean> LQE_QUERY_SERVICE_ENABLED = new ConfigPropertyId<Boolean>("lqe.query.enabled", true);
   
   /**
    * The first argument is the property key string and the second the default, as the commented
    * entries above show. Changing a key string changes which setting supplies the value.
    */
   public static final ConfigPropertyId<Integer> LQE_MAX_USER_CACHE = new ConfigPropertyId<Integer>( "lqe.maxUserCache", 250 );
   
   /**
    * The key names give these timeouts in seconds: a 60 second default for ordinary connections
    * and sockets, and the shorter 20 second pair below for preauth requests.
    */
   public static final ConfigPropertyId<Integer> LQE_CONNECTION_TIMEOUT = new ConfigPropertyId<Integer>( "lqe.http.connectionTimeoutSeconds", 60 );
   public static final ConfigPropertyId<Integer> LQE_SOCKET_TIMEOUT = new ConfigPropertyId<Integer>( "lqe.http.socketTimeoutSeconds", 60 );

   public static final ConfigPropertyId<Integer> LQE_PREAUTH_CONNECTION_TIMEOUT = new ConfigPropertyId<Integer>( "lqe.http.preauthConnectionTimeoutSeconds", 20 );
   public static final ConfigPropertyId<Integer> LQE_PREAUTH_SOCKET_TIMEOUT = new ConfigPropertyId<Integer>( "lqe.http.preauthSocketTimeoutSeconds", 20 );

   /**
    * The default total of 250 is five times the per-route default of 50.
    */
   public static final ConfigPropertyId<Integer> LQE_MAX_TOTAL_CONNECTIONS = new ConfigPropertyId<Integer>( "lqe.http.maxTotalConnections", 250 );
   public static final ConfigPropertyId<Integer> LQE_MAX_CONNECTIONS_PER_ROUTE = new ConfigPropertyId<Integer>( "lqe.http.maxConnectionsPerRoute", 50 );
   /**
    * 7 * 24 * 60 * 60 * 1000L is 604,800,000, the milliseconds in seven days. The trailing L makes
    * the last multiplication long, which the Long type parameter needs, because an int product
    * would not box to Long.
    */
   public static final ConfigPropertyId<Long> LQE_METRICS_MAX_AGE = new ConfigPropertyId<Long>( "lqe.metrics.maxAge", 7 * 24 * 60 * 60 * 1000L );
   /**
    * 2 * 60 * 60 * 1000L is 7,200,000, the milliseconds in two hours, again kept long for the Long
    * type parameter.
    */
   public static final ConfigPropertyId<Long> LQE_METRICS_SCRUBBER_PERIOD = new ConfigPropertyId<Long>( "lqe.metrics.scrubberPeriod", 2 * 60 * 60 * 1000L );
   public static final ConfigPropertyId<Integer> LQE_METRICS_MAX_QUERY_METRIC_COUNT = new ConfigPropertyId<Integer>( "lqe.metrics.maxQueryMetricCount", 500 );
   public static final ConfigPropertyId<Integer> LQE_MEMORY_DATASET_METRICS_PUSH_RATE = new ConfigPropertyId<Integer>( "lqe.metrics.memoryAndDatasetMetricsPushRateSeconds", 60 );

   /** Default is to not allow anonymous access to feeds */
   public static final ConfigPropertyId<Boolean> LQE_ANONYMOUS_FEED_ACCESS_ENABLED = new ConfigPropertyId<Boolean>( "lqe.anonymousFeedAccessEnabled", false );
   /** The number of minutes between LDAP group synchronizations */
   public static final ConfigPropertyId<Integer> LQE_LDAP_GROUP_SYNCH_INTERVAL_MINUTES = new ConfigPropertyId<Integer>( "lqe.ldap.group.synch.interval.minutes", 30 );
   /** The number of minutes between ACL cache refreshes */
   public static final ConfigPropertyId<Integer> LQE_ACL_REFRESH_RATE_MINUTES = new ConfigPropertyId<Integer>( "lqe.acl.refreshRateMinutes", 15 );
   public static final ConfigPropertyId<Integer> LQE_ACL_SYNCHRONIZE_REFRESH_RATE_MINUTES = new ConfigPropertyId<Integer>( "lqe.acl.synch.refreshRateMinutes", 10 );

   /**
    * The defaults cap a user search at 100 results and, going by the key name, at 20 seconds.
    */
   public static final ConfigPropertyId<Integer> LQE_USER_SEARCH_MAX_RESULTS = new ConfigPropertyId<Integer>( "lqe.user.search.max.results", 100 );
   public static final ConfigPropertyId<Integer> LQE_USER_SEARCH_TIMEOUT_SECS = new ConfigPropertyId<Integer>( "lqe.user.search.timeout.secs", 20 );

   public static final ConfigPropertyId<Integer> LQE_HEARTBEAT_INTERVAL = new ConfigPropertyId<Integer>( "lqe.heartbeat.interval", 60000 );
   public static final ConfigPropertyId<Integer> LQE_HEARTBEAT_LIMIT = new ConfigPropertyId<Integer>( "lqe.heartbeat.limit", 5 );

   /**
    * The key names give these rates in milliseconds. The general, state and temp readers use 1000
    * (one second), the cache reader 10000, and user preferences and vocabularies 60000 (one
    * minute).
    */
   public static final ConfigPropertyId<Integer> LQE_KVREADER_REFRESH_RATE = new ConfigPropertyId<Integer>( "lqe.kvreader.refreshRateMillis", 1000 );
   public static final ConfigPropertyId<Integer> LQE_KVREADER_USERPREFS_REFRESH_RATE = new ConfigPropertyId<Integer>( "lqe.kvreader.userprefs.refreshRateMillis", 60000 );
   public static final ConfigPropertyId<Integer> LQE_KVREADER_VOCAB_REFRESH_RATE = new ConfigPropertyId<Integer>( "lqe.kvreader.vocab.refreshRateMillis", 60000 );
   public static final ConfigPropertyId<Integer> LQE_KVREADER_CACHE_REFRESH_RATE = new ConfigPropertyId<Integer>( "lqe.kvreader.cache.refreshRateMillis", 10000 );
   public static final ConfigPropertyId<Integer> LQE_KVREADER_STATE_REFRESH_RATE = new ConfigPropertyId<Integer>( "lqe.kvreader.state.refreshRateMillis", 1000 );
   public static final ConfigPropertyId<Integer> LQE_KVREADER_TEMP_REFRESH_RATE = new ConfigPropertyId<Integer>( "lqe.kvreader.temp.refreshRateMillis", 1000 );

   public static final ConfigPropertyId<Integer> LQE_HC_PORT = new ConfigPropertyId<Integer>( "lqe.hc.port", 1972 );

   public static final ConfigPropertyId<Integer> LQE_LOAD_REFRESH_RATE = new ConfigPropertyId<Integer>( "lqe.load.refreshRateInSeconds", 60000 );
   public static final ConfigPropertyId<Boolean> LQE_ACCESS_CONTROL_20_Enabled = new ConfigPropertyId<Boolean>( "lqe.useAccessControl20", true );

   /**
    * The defaults keep the low threshold, 75, below the high one, 90; changing one default without
    * the other can invert that order.
    */
   public static final ConfigPropertyId<Integer> LQE_DISK_LOW_THRESHOLD = new ConfigPropertyId<Integer>( "lqe.query.diskLowThreshold", 75 );
   public static final ConfigPropertyId<Integer> LQE_DISK_HIGH_THRESHOLD = new ConfigPropertyId<Integer>( "lqe.query.diskHighThreshold", 90 );

   /**
    * 4 * 1024 is 4096, which by the key name is four gigabytes of heap expressed in megabytes.
    */
   public static final ConfigPropertyId<Integer> LQE_COMPACTION_MAX_HEAP_MB = new ConfigPropertyId<Integer>( "lqe.compaction.maxHeapMB", 4 * 1024 );

   // Number of toolkit-specific History jobs that can run in parallel.
   public static final ConfigPropertyId<Integer> LQE_HISTORY_JOB_THREADS = new ConfigPropertyId<Integer>( "lqe.history.numberThreads", 1 );

}
