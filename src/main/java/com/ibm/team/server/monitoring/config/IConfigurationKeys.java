/*
 * Defines the property key strings for monitoring settings; every key after the first is built by
 * appending a dotted suffix to the shared namespace prefix. Most monitors follow one pattern of
 * three keys, enabled, threshold and rollup.enabled: SQL_MONITOR_THRESHOLD resolves to
 * com.ibm.team.server.monitoring.sqlMonitor.threshold. Other keys cover cache sizing and the disk
 * store, call-tree collection, problem retention and scrubbing, the dump directory and a switch
 * for all monitors.
 */
package com.ibm.team.server.monitoring.config;

public interface IConfigurationKeys {

  /**
   * Interface fields are implicitly public static final. Because these are compile-time constants,
   * classes that use them copy the string in, so a changed value only reaches them once they are
   * rebuilt.
   */
  String MONITORING_PREFIX = "com.ibm.team.server.monitoring."; //$NON-NLS-1$

  /**
   * Cache keys share the cache.config. segment with ENABLE_CACHING and CACHE_DISK_STORE_DIR, so
   * getPattern with the regex com\.ibm\.team\.server\.monitoring\.cache\.config\..* returns all
   * four. It does not return the problemCache keys.
   */
  String MAX_ENTRIES_LOCAL_HEAP = MONITORING_PREFIX
      + "cache.config.maxEntriesLocalHeap"; //$NON-NLS-1$
  String MAX_BYTES_LOCAL_DISK = MONITORING_PREFIX
      + "cache.config.maxBytesLocalDisk"; //$NON-NLS-1$

  String ENABLE_CACHING = MONITORING_PREFIX + "cache.config.enable"; //$NON-NLS-1$
  String CACHE_DISK_STORE_DIR = MONITORING_PREFIX
      + "cache.config.diskstore.dir"; //$NON-NLS-1$
  
  // Flag to indicate whether the monitors are actually collecting data
  String REQUEST_MONITOR_ENABLED = MONITORING_PREFIX
      + "requestMonitor.enabled"; //$NON-NLS-1$
  /**
   * Threshold keys use the same suffix for every monitor and differ only in the monitor segment,
   * so a new monitor needs the same three suffixes under a new segment.
   */
  String REQUEST_MONITOR_THRESHOLD = MONITORING_PREFIX
      + "requestMonitor.threshold"; //$NON-NLS-1$
  String REQUEST_MONITOR_ROLLUP_ENABLED = MONITORING_PREFIX
      + "requestMonitor.rollup.enabled"; //$NON-NLS-1$
  
  String SQL_MONITOR_ENABLED = MONITORING_PREFIX
      + "sqlMonitor.enabled"; //$NON-NLS-1$
  String SQL_MONITOR_THRESHOLD = MONITORING_PREFIX
      + "sqlMonitor.threshold"; //$NON-NLS-1$
  String SQL_MONITOR_ROLLUP_ENABLED = MONITORING_PREFIX
      + "sqlMonitor.rollup.enabled"; //$NON-NLS-1$
  
  String CACHE_MONITOR_ENABLED = MONITORING_PREFIX
      + "cacheMonitor.enabled"; //$NON-NLS-1$
  String CACHE_MONITOR_THRESHOLD = MONITORING_PREFIX
      + "cacheMonitor.threshold"; //$NON-NLS-1$
  String CACHE_MONITOR_ROLLUP_ENABLED = MONITORING_PREFIX
      + "cacheMonitor.rollup.enabled"; //$NON-NLS-1$
  
  String HTTP_CLIENT_MONITOR_ENABLED = MONITORING_PREFIX
      + "httpClientMonitor.enabled"; //$NON-NLS-1$
  String HTTP_CLIENT_MONITOR_THRESHOLD = MONITORING_PREFIX
      + "httpClientMonitor.threshold"; //$NON-NLS-1$
  String HTTP_CLIENT_MONITOR_ROLLUP_ENABLED = MONITORING_PREFIX
      + "httpClientMonitor.rollup.enabled"; //$NON-NLS-1$
  
  String JENA_MONITOR_ENABLED = MONITORING_PREFIX
      + "jenaMonitor.enabled"; //$NON-NLS-1$
  String JENA_MONITOR_THRESHOLD = MONITORING_PREFIX
      + "jenaMonitor.threshold"; //$NON-NLS-1$
  String JENA_MONITOR_ROLLUP_ENABLED = MONITORING_PREFIX
      + "jenaMonitor.rollup.enabled"; //$NON-NLS-1$
  
  String JNDI_MONITOR_ENABLED = MONITORING_PREFIX
      + "jndiMonitor.enabled"; //$NON-NLS-1$
  String JNDI_MONITOR_THRESHOLD = MONITORING_PREFIX
      + "jndiMonitor.threshold"; //$NON-NLS-1$
  String JNDI_MONITOR_ROLLUP_ENABLED = MONITORING_PREFIX
      + "jndiMonitor.rollup.enabled"; //$NON-NLS-1$
  
  String POOL_MONITOR_ENABLED = MONITORING_PREFIX
      + "poolMonitor.enabled"; //$NON-NLS-1$
  String POOL_MONITOR_THRESHOLD = MONITORING_PREFIX
      + "poolMonitor.threshold"; //$NON-NLS-1$
  String POOL_MONITOR_ROLLUP_ENABLED = MONITORING_PREFIX
      + "poolMonitor.rollup.enabled"; //$NON-NLS-1$
  
  String SERVICE_MONITOR_ENABLED = MONITORING_PREFIX
      + "serviceMonitor.enabled"; //$NON-NLS-1$
  String SERVICE_MONITOR_THRESHOLD = MONITORING_PREFIX
      + "serviceMonitor.threshold"; //$NON-NLS-1$
  String SERVICE_MONITOR_ROLLUP_ENABLED = MONITORING_PREFIX
      + "serviceMonitor.rollup.enabled"; //$NON-NLS-1$
  
  String CORBA_MONITOR_ENABLED = MONITORING_PREFIX
      + "corbaMonitor.enabled"; //$NON-NLS-1$
  String CORBA_MONITOR_THRESHOLD = MONITORING_PREFIX
      + "corbaMonitor.threshold"; //$NON-NLS-1$
  String CORBA_MONITOR_ROLLUP_ENABLED = MONITORING_PREFIX
      + "corbaMonitor.rollup.enabled"; //$NON-NLS-1$

  String ALL_MONITORS_ENABLED = MONITORING_PREFIX + "allMonitors.enabled"; //$NON-NLS-1$
  
  /**
   * systemMonitor has only an enabled key, with no threshold or rollup counterpart.
   */
  String SYSTEM_MONITOR_ENABLED = MONITORING_PREFIX
      + "systemMonitor.enabled"; //$NON-NLS-1$
  
  String DIAGNOSTICS_ENABLED = MONITORING_PREFIX
      + "diagnostics.enabled"; //$NON-NLS-1$
  
  String CALL_TREE_ENABLED = MONITORING_PREFIX
      + "callTree.collection.enabled"; //$NON-NLS-1$
  String CALL_TREE_BUFFER_SIZE = MONITORING_PREFIX
      + "callTree.buffer.size"; //$NON-NLS-1$
  
  /**
   * These reuse the config.maxEntriesLocalHeap and config.maxBytesLocalDisk suffixes of the cache
   * keys and differ only in the problemCache segment.
   */
  String PROBLEM_CACHE_MAX_HEAP = MONITORING_PREFIX
      + "problemCache.config.maxEntriesLocalHeap"; //$NON-NLS-1$
  String PROBLEM_CACHE_MAX_BYTES = MONITORING_PREFIX
      + "problemCache.config.maxBytesLocalDisk"; //$NON-NLS-1$
  
  String CALL_TREE_DURATION_THRESHOLD = MONITORING_PREFIX +
      "callTree.duration.threshold"; //$NON-NLS-1$
  
  String REGISTER_ACTIVITY_WITH_SESSION = MONITORING_PREFIX + 
  	  "register.activity.with.session"; //$NON-NLS-1$
  
  String MAX_PROBLEMS_TO_KEEP = MONITORING_PREFIX + 
	  "max.problemsToKeep"; //$NON-NLS-1$
  
  String PROBLEM_SCRUBBER_INTERVAL = MONITORING_PREFIX + 
	  "problem.scrubber.interval"; //$NON-NLS-1$
  String PROBLEM_SCRUBBER_STRATEGY = MONITORING_PREFIX +
	  "problem.scrubber.strategy"; //$NON-NLS-1$
  String DUMP_DIRECTORY = MONITORING_PREFIX + "dump.directory"; //$NON-NLS-1$
  
  /**
   * The scenario monitor has threshold and rollup keys but no enabled key of its own.
   */
  String SCENARIO_MONITOR_THRESHOLD = MONITORING_PREFIX
  + "scenarioMonitor.threshold"; //$NON-NLS-1$
  String SCENARIO_MONITOR_ROLLUP_ENABLED = MONITORING_PREFIX
  + "scenarioMonitor.rollup.enabled"; //$NON-NLS-1$
  
  String ACTIVE_RESOURCE_PROBLEM_CHECK_INTERVAL = MONITORING_PREFIX
  + "activeResource.problem.check.interval"; //$NON-NLS-1$
  
  String ASYNCH_TASK_MONITOR_ENABLED = MONITORING_PREFIX
  + "asynchTaskMonitor.enabled"; //$NON-NLS-1$
  String ASYNCH_TASK_MONITOR_THRESHOLD = MONITORING_PREFIX
  + "asynchTaskMonitor.threshold"; //$NON-NLS-1$
  String ASYNCH_TASK_MONITOR_ROLLUP_ENABLED = MONITORING_PREFIX
  + "asynchTaskMonitor.rollup.enabled"; //$NON-NLS-1$
  
  String PROTOTYPE_ENABLED = MONITORING_PREFIX + "prototype.enabled"; //$NON-NLS-1$
  
  


}
