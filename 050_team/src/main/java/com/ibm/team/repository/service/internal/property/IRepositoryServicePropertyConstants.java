package com.ibm.team.repository.service.internal.property;

public interface IRepositoryServicePropertyConstants {
    /**
     * Every key below is this prefix plus a suffix, so editing it renames every property at once;
     * BLACKLIST, for example, becomes com.ibm.team.repository.service.internal.blacklist.
     */
    String PREFIX = "com.ibm.team.repository.service.internal."; //$NON-NLS-1$
    String BLACKLIST= PREFIX + "blacklist"; //$NON-NLS-1$
    /**
     * Ends with a dot so that keys built on it, such as CACHE_CONTROL_DEFAULT
     * (…internal.cache-control.default), share one namespace.
     */
    String CACHE_CONTROL_PREFIX = PREFIX + "cache-control."; //$NON-NLS-1$
    String CACHE_CONTROL_DEFAULT = CACHE_CONTROL_PREFIX + "default"; //$NON-NLS-1$
    
    String COLLECT_SQL_STATS = PREFIX + "collectSqlStats"; //$NON-NLS-1$
    String DB_SLOWDOWN = PREFIX + "db.slowdown"; //$NON-NLS-1$
    String SHOW_LEAK_ORIGIN = PREFIX + "db.jdbc.showLeakOrigin"; //$NON-NLS-1$
    String ENABLE_PROXY_CACHING = PREFIX + "enableProxyCaching"; //$NON-NLS-1$
    String FLUSH_ON_WRITE = PREFIX + "flushOnWrite"; //$NON-NLS-1$
    String IMMEDIATE_MODE = PREFIX + "immediateMode"; //$NON-NLS-1$
    String LOCAL_OPTIMIZED_ON = PREFIX + "local.optimized.on"; //$NON-NLS-1$
    String NON_SERVICE_PROXIES = PREFIX + "nonServiceProxies"; //$NON-NLS-1$
    String PROXY_CACHING_MAXAGE_DEFAULT = PREFIX + "proxyCaching.maxage.default"; //$NON-NLS-1$
    String REGISTER_SERVICE_PROXIES = PREFIX + "registerServiceProxies"; //$NON-NLS-1$

    // Migration related properties.
    String MIGRATING_REPOSITORY = PREFIX + "migratingRepository";
    String UPDATING_REPOSITORY_SCHEMAS = PREFIX + "updatingRepositorySchemas";
    String RUNNING_ONLINE_MIGRATION = PREFIX + "runningOnlineMigration";
    String EXECUTING_ADD_TABLES = PREFIX + "executingAddTables";
    String POPULATING_VERSION_TABLES = PREFIX + "populatingVersionTables";
    String EXECUTING_LOCAL_REPOTOOLS_COMMAND = PREFIX + "executingLocalRepotoolsCommand";
    String DO_NOT_START_SERVER_ON_VERSION_MISMATCH_ERRORS = PREFIX + "dontStartServerOnVersionMismatchErrors";

    // Migration properties to control migration
    String EXPORT_START_TIME = PREFIX + "migration.exportStartTime";
    String OVERLAP_INTERVAL = PREFIX + "migration.overlapInterval";
    
    /**
     * Adopts a tolerant mode for adoptions.
     */
    String TOLERANT_MODE_PROPERTY = PREFIX + "adoptions.tolerantMode";
    /**
     * Optimize transaction rollbacks.
     */
	String OPTIMIZE_TX_OPS = PREFIX + "optimize.commitRollbacks";
    /**
     * Copy items when they are fetched from the cache.
     */
	String MAKE_COPIES_OF_CACHE_ITEMS = PREFIX + "performance.copyItemOnCacheFetch";
    /**
     * Hidden property to request all properties to be retrieved on any item fetch
     */
	String IGNORE_PROPERTIES_ON_ITEM_FETCH = PREFIX + "performance.completeFetchedItems";
    /**
     * Hidden property to make the interface to teamService.<get> ignore properties not
     * requested by the call (incl. all properties if none requested).
     */
	String USE_ONLY_REQUESTED_PROPERTIES_DURING_CACHE_COPY = PREFIX + "performance.unsetUnusedPropertiesDuringCacheCopy";

	String REDACTION_ACTIVE = PREFIX + "redaction.active";
	String MANUALLY_PROCESS_HOST_HEADER = PREFIX + "manuallyProcessHostHeader";

	String USE_SERIALIZED_IN_MEMORY_MAP = PREFIX + "useSerializedInMemoryMap";
	/**
	 * Only the string value identifies a property: this key ends in db.repoLockId.skipCheck
	 * whatever the constant is called. Renaming a constant is harmless, but changing a suffix
	 * changes which setting is read.
	 */
	String DB_SCHEMA_LOCK_SKIP=PREFIX + "db.repoLockId.skipCheck";

	String VALID_JTS_STATE = PREFIX + "valid.jts.state";

	String DISABLE_SERVER_RENAME_POLLING_THREAD = PREFIX + "disableServerRenamePollingThread";

	String SP_deferredItemInsertsMode = PREFIX + "deferredItemInsertsMode";

	String SP_db_allowConcurrentAccess=PREFIX + "db.allowConcurrentAccess";
}
