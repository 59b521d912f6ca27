/*
 * Cache monitor whose rollup is a CacheRollup and whose configuration is bound to the cacheMonitor
 * enabled, threshold and rollup properties. Each cache getter casts the stored rollup to
 * CacheRollup and returns one of its counters or its method table, so the stored rollup must
 * remain a CacheRollup.
 */
package com.ibm.team.server.monitoring.management.cache;

import com.ibm.team.server.monitoring.management.ManagedMonitorWithRollup;
import com.ibm.team.server.monitoring.management.TrackedResourceMonitorConfiguration;
import com.ibm.team.server.monitoring.rollup.CacheRollup;

import javax.management.openmbean.TabularDataSupport;

public class CacheMonitorWithRollup extends ManagedMonitorWithRollup implements
		CacheMonitorRollupMBean {

	public CacheMonitorWithRollup(String type) {
		// The CacheRollup passed here is what lets the casts in the getters succeed; the base
		// classes only store it.
		super(type, new CacheRollup(),
				new TrackedResourceMonitorConfiguration(
						"com.ibm.team.server.monitoring.cacheMonitor.enabled",
						"com.ibm.team.server.monitoring.cacheMonitor.threshold",
						"com.ibm.team.server.monitoring.cacheMonitor.rollup.enabled"
					)
				);
	}
	
	@Override
    public long getCacheInvalidated() {
        return ((CacheRollup) getRollup()).getCacheInvalidated();
    }

	@Override
    public long getCacheMiss() {
        return ((CacheRollup) getRollup()).getCacheMiss();
    }
    
	@Override
    public long getCacheHit() {
        return ((CacheRollup) getRollup()).getCacheHit();
    }

	@Override
    public long getCacheAdded() {
        return ((CacheRollup) getRollup()).getCacheAdded();
    }

	@Override
    public long getAutoUpdated() {
        return ((CacheRollup) getRollup()).getAutoUpdated();
    }

	@Override
    public TabularDataSupport getCacheMethodStats() {
        return ((CacheRollup) getRollup()).getCacheMethodStats();
    }
}
