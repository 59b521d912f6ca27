package com.ibm.team.repository.service.internal.property;

/**
 * Configuration properties for the repository service.
 */
public interface IRepositoryServicePropertyConstants
{
    /**
     * Every key below is this prefix plus a suffix, so changing the prefix renames all of them.
     * The only exception is DO_NOT_START_SERVER_ON_VERSION_MISMATCH_ERRORS, which spells the same
     * prefix out literally and would not follow a change here.
     */
    public static final String PREFIX = "com.ibm.team.repository.service.internal."; //$NON-NLS-1$

    // List of fully-qualified repository resource URIs that must be removed from any generated link factories
    public static final String BLACKLIST = PREFIX + "blacklist"; //$NON-NLS-1$
    
    /**
     * Cache-Control keys are formed under this sub-prefix. For example, the default entry resolves
     * to "com.ibm.team.repository.service.internal.cache-control.default".
     */
    public static final String CACHE_CONTROL_PREFIX = PREFIX + "cache-control."; //$NON-NLS-1$
    
    // The default Cache-Control header applied to GET responses that don't have an entry in the Cache-Control preferences
    public static final String CACHE_CONTROL_DEFAULT = CACHE_CONTROL_PREFIX + "default"; //$NON-NLS-1$
    
    // If true, turn on sql statistics collection for the purpose of logging
    public static final String COLLECT_SQL_STATS = PREFIX + "collectSqlStats"; //$NON-NLS-1$
    
    // Artificially slow down the database
    public static final String DB_SLOWDOWN = PREFIX + "db.slowdown"; //$NON-NLS-1$
    
    /*
     * Used to disable permission checks on operations and attribute values.  Enabled in development
     * mode, or using an API from development mode.
     */
    public static final String DISABLE_PERMISSIONS = PREFIX + "disable.permissions"; //$NON-NLS-1$
    
    /**
     * The full key is "com.ibm.team.repository.service.internal.doNotWrapJDBCConnection".
     */
    public static final String DO_NOT_WRAP_JDBC_CONNECTION = PREFIX + "doNotWrapJDBCConnection"; //$NON-NLS-1$
    
    public static final String ENABLE_PROXY_CACHING = PREFIX + "enableProxyCaching"; //$NON-NLS-1$

    // Flush all database modifications to the database
    public static final String FLUSH_ON_WRITE = PREFIX + "flushOnWrite"; //$NON-NLS-1$
    
    // Do we want immediate validation to be performed inside the save method?
    public static final String IMMEDIATE_MODE = PREFIX + "immediateMode"; //$NON-NLS-1$

    public static final String LOCAL_OPTIMIZED_ON = PREFIX + "local.optimized.on"; //$NON-NLS-1$
    
    public static final String NON_SERVICE_PROXIES = PREFIX + "nonServiceProxies"; //$NON-NLS-1$
    
    // The default value for the maxage parameter applied to all resources
    public static final String PROXY_CACHING_MAXAGE_DEFAULT = PREFIX + "proxyCaching.maxage.default"; //$NON-NLS-1$

    public static final String REGISTER_SERVICE_PROXIES = PREFIX + "registerServiceProxies"; //$NON-NLS-1$
    
    /*
     * Specifies if the server is in 'migrating' mode. In this mode,
     * modifications of last-modified attributes get special treatment. When
     * special treatment of such attributes is not desired (this can be the
     * case for some migration scenarios), this setting can be turned off.
     */
    public static final String MIGRATING_REPOSITORY = PREFIX + "migratingRepository"; //$NON-NLS-1$

	/*
	 * For testing purposes only.  If false, then server stop requests are ignored when requesting server to stop because of
	 * a version mismatch. Note, however, that when a client requests the server to stop 5 times, the server will stop 
	 * itself, no matter what this setting is.
	 */
	public static final String DO_NOT_START_SERVER_ON_VERSION_MISMATCH_ERRORS = "com.ibm.team.repository.service.internal.dontStartServerOnVersionMismatchErrors"; //$NON-NLS-1$

	/**
	 * Both migration keys sit under the "migration." sub-prefix, for example
	 * "com.ibm.team.repository.service.internal.migration.exportStartTime".
	 */
	public static final String EXPORT_START_TIME = PREFIX + "migration.exportStartTime"; //$NON-NLS-1$
	
	public static final String OVERLAP_INTERVAL = PREFIX + "migration.overlapInterval"; //$NON-NLS-1$
	
	/*
	 * This property enables a tolerant processing mode for adoption operations. 
	 * Errors caused by problems with one resource during batch processing of adoptions 
	 * will not cause the transaction to be rolled back any longer. 
	 * This means that all problematic elements will be reported in the response if this property is set to 'true'. 
	 * If it is set to 'false' (the default), only the first error will be reported in the response.
	 */
	public static final String TOLERANT_MODE_PROPERTY = PREFIX + "adoptions.tolerantMode"; //$NON-NLS-1$

}
