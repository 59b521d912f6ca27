/*
 * Exposes cache statistics as an MBean by forwarding every getter to getRollup(), whose rollup the
 * constructor hands to the ResourceManagedMonitor base as a new CacheRollup. The getters keep no
 * state of their own, so each read reports what the rollup holds at the moment of the call.
 */
package com.ibm.team.server.monitoring.management.cache;

import com.ibm.team.server.monitoring.management.ResourceManagedMonitor;
import com.ibm.team.server.monitoring.management.ResourceManagedMonitorConfiguration;
import com.ibm.team.server.monitoring.resources.IActiveCache;
import com.ibm.team.server.monitoring.rollup.CacheRollup;

import javax.management.openmbean.TabularDataSupport;

/**
 * MBean implementation providing current cache statistics.
 *
 */
public class CacheManagedMonitor extends ResourceManagedMonitor<IActiveCache, CacheRollup> implements CacheManagedMonitorMBean {

	private static final long serialVersionUID = 1L;
	/**
	 * Constructor
	 * @param type
	 */
	public CacheManagedMonitor(String type) {
		// Each instance gets its own new CacheRollup, and the configuration names three
		// cache-monitor property keys in the order enabled, threshold, rollup enabled.
		super(type, new CacheRollup(),
				new ResourceManagedMonitorConfiguration("com.ibm.team.server.monitoring.cacheMonitor.enabled",
						"com.ibm.team.server.monitoring.cacheMonitor.threshold",
						"com.ibm.team.server.monitoring.cacheMonitor.rollup.enabled"));
	}

	/** {@inheritDoc} */
	public long getCacheInvalidated() {
		return getRollup().getCacheInvalidated();
	}

	/** {@inheritDoc} */
	public long getCacheMiss() {
		return getRollup().getCacheMiss();
	}

	/** {@inheritDoc} */
	public long getCacheHit() {
		return getRollup().getCacheHit();
	}

	/** {@inheritDoc} */
	public long getCacheAdded() {
		return getRollup().getCacheAdded();
	}

	/** {@inheritDoc} */
	public long getAutoUpdated() {
		return getRollup().getAutoUpdated();
	}

	/** {@inheritDoc} */
	public TabularDataSupport getCacheMethodStats() {
		// Unlike the scalar getters, this returns the rollup's open-MBean table data rather than a
		// single counter.
		return getRollup().getCacheMethodStats();
	}

}
