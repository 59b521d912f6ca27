/*
 * Defines the string keys of internal repository service properties. Each key is built by
 * appending a suffix to the shared PREFIX, so all of them live under one namespace, and changing
 * PREFIX renames every key at once. Suffixes may themselves be dotted paths, which forms
 * sub-namespaces such as db., migration. and cache-control. Fields in an interface are implicitly
 * public, static and final, so any class can read them as compile-time constants without
 * implementing the interface.
 */
package com.ibm.team.repository.service.internal.property;

public interface IRepositoryServicePropertyConstants
{
    /**
     * The trailing dot is required because each key appends its suffix directly. For example,
     * BLACKLIST becomes com.ibm.team.repository.service.internal.blacklist.
     */
    String PREFIX = "com.ibm.team.repository.service.internal."; //$NON-NLS-1$

    String BLACKLIST = PREFIX + "blacklist"; //$NON-NLS-1$
    /** prefix for HTTP cache-control properties */
    String CACHE_CONTROL_PREFIX = PREFIX + "cache-control."; //$NON-NLS-1$
    /** default HTTP cache setting */
    String CACHE_CONTROL_DEFAULT = CACHE_CONTROL_PREFIX + "default"; //$NON-NLS-1$
    /**
     * Keys from here on are flat constants. Only the cache-control pair above derives from a
     * second prefix: CACHE_CONTROL_DEFAULT is PREFIX plus cache-control.default.
     */
    String COLLECT_SQL_STATS = PREFIX + "collectSqlStats"; //$NON-NLS-1$
    String DB_SLOWDOWN = PREFIX + "db.slowdown"; //$NON-NLS-1$
    /**
     * Dotted suffixes nest under PREFIX. This gives
     * com.ibm.team.repository.service.internal.db.jdbc.showLeakOrigin, next to DB_SLOWDOWN's
     * db.slowdown.
     */
    String SHOW_LEAK_ORIGIN = PREFIX + "db.jdbc.showLeakOrigin"; //$NON-NLS-1$
    String ENABLE_PROXY_CACHING = PREFIX + "enableProxyCaching"; //$NON-NLS-1$
    String FLUSH_ON_WRITE = PREFIX + "flushOnWrite"; //$NON-NLS-1$
    String IMMEDIATE_MODE = PREFIX + "immediateMode"; //$NON-NLS-1$
    String LOCAL_OPTIMIZED_ON = PREFIX + "local.optimized.on"; //$NON-NLS-1$
    String NON_SERVICE_PROXIES = PREFIX + "nonServiceProxies"; //$NON-NLS-1$
    String PROXY_CACHING_MAXAGE_DEFAULT = PREFIX + "proxyCaching.maxage.default"; //$NON-NLS-1$
    String REGISTER_SERVICE_PROXIES = PREFIX + "registerServiceProxies"; //$NON-NLS-1$
    String MIGRATING_REPOSITORY = PREFIX + "migratingRepository"; //$NON-NLS-1$
    String UPDATING_REPOSITORY_SCHEMAS = PREFIX + "updatingRepositorySchemas"; //$NON-NLS-1$
    String RUNNING_ONLINE_MIGRATION = PREFIX + "runningOnlineMigration"; //$NON-NLS-1$
    String EXECUTING_ADD_TABLES = PREFIX + "executingAddTables"; //$NON-NLS-1$
    String POPULATING_VERSION_TABLES = PREFIX + "populatingVersionTables"; //$NON-NLS-1$
    String EXECUTING_LOCAL_REPOTOOLS_COMMAND = PREFIX + "executingLocalRepotoolsCommand"; //$NON-NLS-1$
    String DO_NOT_START_SERVER_ON_VERSION_MISMATCH_ERRORS = PREFIX + "dontStartServerOnVersionMismatchErrors"; //$NON-NLS-1$
    /**
     * These two keys share the migration. segment, for example
     * com.ibm.team.repository.service.internal.migration.overlapInterval.
     */
    String EXPORT_START_TIME = PREFIX + "migration.exportStartTime"; //$NON-NLS-1$
    String OVERLAP_INTERVAL = PREFIX + "migration.overlapInterval"; //$NON-NLS-1$
    String TOLERANT_MODE_PROPERTY = PREFIX + "adoptions.tolerantMode"; //$NON-NLS-1$
    String OPTIMIZE_TX_OPS = PREFIX + "optimize.commitRollbacks"; //$NON-NLS-1$
    String MAKE_COPIES_OF_CACHE_ITEMS = PREFIX + "performance.copyItemOnCacheFetch"; //$NON-NLS-1$
    String REDACTION_ACTIVE = PREFIX + "redaction.active"; //$NON-NLS-1$
    String MANUALLY_PROCESS_HOST_HEADER = PREFIX + "manuallyProcessHostHeader"; //$NON-NLS-1$
    String USE_SERIALIZED_IN_MEMORY_MAP = PREFIX + "useSerializedInMemoryMap"; //$NON-NLS-1$

    /**
     * The suffix db.repoLockId.skipCheck places this key under the db. segment as well.
     */
    String DB_SCHEMA_LOCK_SKIP = PREFIX + "db.repoLockId.skipCheck"; //$NON-NLS-1$
    
    String VALID_JTS_STATE = PREFIX + "valid.jts.state"; //$NON-NLS-1$

    String DISABLE_SERVER_RENAME_POLLING_THREAD = PREFIX + "disableServerRenamePollingThread"; //$NON-NLS-1$

    /**
     * These names use an SP_ prefix and mixed case unlike the rest, but they are built the same
     * way from PREFIX.
     */
    String SP_deferredItemInsertsMode = PREFIX + "deferredItemInsertsMode";
    String SP_db_allowConcurrentAccess = PREFIX + "db.allowConcurrentAccess";
}
