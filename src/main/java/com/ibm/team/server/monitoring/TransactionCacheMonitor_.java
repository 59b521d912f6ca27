package com.ibm.team.server.monitoring;

/**
 * Carries the {@link TransactionCacheMonitor} bound to an object that creates transaction caches
 * (the monitor is a per-object aspect): the woven class implements it, and
 * {@link TransactionCacheMonitor#aspectOf(Object)} reads the monitor through it.
 */
public interface TransactionCacheMonitor_ {

	TransactionCacheMonitor ajc$com_ibm_team_server_monitoring_TransactionCacheMonitor$perObjectGet();

	void ajc$com_ibm_team_server_monitoring_TransactionCacheMonitor$perObjectSet(TransactionCacheMonitor monitor);
}
