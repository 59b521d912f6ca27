package com.ibm.team.server.monitoring.jmx.beans.cache;

/**
 *
 * Specific MBean for the Transaction Cache
 *
 */
public interface TransactionCacheMBean
{}
