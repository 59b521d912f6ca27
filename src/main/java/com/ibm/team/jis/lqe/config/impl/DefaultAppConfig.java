/*
 * Supplies the built-in default settings as an in-memory Commons Configuration map. Keys are
 * "lqe." property names, and every value is stored as a string. instance() lazily builds one
 * shared copy under a lock. create() returns a new, separate copy on each call, so changes to a
 * created copy do not reach the shared one.
 */
package com.ibm.team.jis.lqe.config.impl;

import java.util.HashMap;

import org.apache.commons.configuration.MapConfiguration;

public class DefaultAppConfig extends MapConfiguration {

	private static DefaultAppConfig instance = null;
	private static Object instanceLock = new Object();

	private DefaultAppConfig() {
		// The map starts empty and is filled only by the setProperty calls below.
		super(new HashMap<String, Object>()); 
		setProperty("lqe.authType", "lqe.auth.type.jtsdelegated");
		setProperty("lqe.http.connectionTimeoutSeconds", "60");
		setProperty("lqe.http.acpConnectionTimeoutSeconds", "5");
		setProperty("lqe.http.preauthConnectionTimeoutSeconds", "20");
		setProperty("lqe.quadFilter.ignoreAccessControl", "false");
		setProperty("lqe.http.socketTimeoutSeconds", "60");
		setProperty("lqe.http.acpSocketTimeoutSeconds", "5");
		setProperty("lqe.http.preauthSocketTimeoutSeconds", "20");
		setProperty("lqe.sparql.queryTimeout", "60"); // seconds
		setProperty("lqe.sparql.streamResults", "false");
		// 10*1024 gives a limit of 10240 characters.
		setProperty("lqe.sparql.queryLogStringLimit", Integer.toString(10*1024)); // characters
		setProperty("lqe.http.maxTotalConnections", "250");
		setProperty("lqe.http.maxConnectionsPerRoute", "50");
		setProperty("lqe.sparql.resultSetLimit", "1000");
		// The boxed values are turned into strings, here "25", so these entries take the same
		// string form as the literal ones.
		setProperty("lqe.batchDescriptorQueueSize", new Integer(25).toString());
		setProperty("lqe.batchSize", new Integer(50).toString());
		setProperty("lqe.deletionTaskQueryLimit", new Integer(1000).toString());
		setProperty("lqe.fetcherTaskQueueSize", new Integer(100).toString());
		// Boolean.toString gives "false", the same text as the literal flags nearby.
		setProperty("lqe.fetcherStrictSyntax", new Boolean(false).toString());
		setProperty("lqe.useDynamicThreadCount", "false");
		setProperty("lqe.namedGraphUpdateQueueSize", new Integer(500).toString());
		setProperty("lqe.query.enabled", "true");
		setProperty("lqe.anonymousFeedAccessEnabled", "false");

		// metrics related		
		setProperty("lqe.metrics.maxAge", "604800000"); // one week in milliseconds
		setProperty("lqe.metrics.scrubberPeriod", "7200000"); // two hours in milliseconds
		setProperty("lqe.metrics.graphCountPeriod", "60000"); // one minute in milliseconds

		setProperty("lqe.metrics.maxQueryMetricCount", "500"); 
		
		setProperty("lqe.quadFilter.acpL2CacheTTL", "600000"); // ten minutes
		setProperty("lqe.quadFilter.acpL2CacheErrorTTL",  "600000"); // ten minutes
		setProperty("lqe.maxUserCache", "250");

		setProperty("lqe.quadFilter.acpMetricsMaxSlowDetails", "10");
		setProperty("lqe.quadFilter.acpMetricsSlowThreshold", "100"); // in milliseconds
		setProperty("lqe.quadFilter.acpMetricsMaxErrorDetails", "10");
		
		setProperty("lqe.fts.minScore", "0.0");
		setProperty("lqe.fts.maxBindings", "10000");
		setProperty("lqe.fts.maxClauses", "1024");
		setProperty("lqe.fts.useStandardTokenizer", "false");
		setProperty("lqe.fts.usePorterStemFilter", "true");

		setProperty("lqe.tdb.maxPendingWritebacks", "200");
		setProperty("lqe.tdb.suspendTimeoutSeconds", "90");
		setProperty("lqe.tdb.heapUsageThreshold", "0.85");
		setProperty("lqe.tdb.heapSuspensionEnabled", "false");
		setProperty("lqe.tdb.stackSuspensionEnabled", "false");
	}
	
	public static DefaultAppConfig create() {
		// Not cached, so two calls give two independent maps.
		return new DefaultAppConfig();
	}
	
	public static DefaultAppConfig instance() {
		synchronized(instanceLock)
    	{
    		// The null check runs under instanceLock, so concurrent first calls still create only
    		// one shared instance.
    		if(instance == null) {
    			instance = new DefaultAppConfig();
    		}
    	}
    	return instance;
	}
}
