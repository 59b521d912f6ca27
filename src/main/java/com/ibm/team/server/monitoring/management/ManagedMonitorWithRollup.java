/*
 * Exposes the response-time and count statistics of its rollup as MBean getters, each a direct
 * pass-through to getRollup(). The monitor's name is its type.
 */
package com.ibm.team.server.monitoring.management;

import com.ibm.team.server.monitoring.rollup.Rollup;

public class ManagedMonitorWithRollup extends AbstractManagedMonitorWithRollup 
{
	/**
	 * Creates a new plain Rollup for each monitor, so collected statistics are not shared between
	 * instances.
	 */
	public ManagedMonitorWithRollup(String type, IManagedMonitorConfiguration config) {
		this(type, new Rollup(), config);
	}
	
	/**
	 * Overloaded constructor to support subclasses of MonitorWithRollup and its rollup's.
	 */
	protected ManagedMonitorWithRollup(String type, Rollup rollup, IManagedMonitorConfiguration config) {
		super(type, rollup, config);
	}
	
	public long getMinimumResponseTime() {
		return getRollup().getMinimumResponseTime();
	}
	
	public long getMaximumResponseTime() {
		return getRollup().getMaximumResponseTime();
	}

	public long getAverageResponseTime() {
		return getRollup().getAverageResponseTime();
	}

	public long getCount() {
		return getRollup().getCount();
	}
	
	/**
	 * Clears only the rollup's collected statistics; the configuration is left as it is.
	 */
	public void reset() {
		getRollup().reset();
	}

	public long getDuration() {		
		return getRollup().getDuration();
	}

	public long getTimeSinceLastReset() {
		return getRollup().getTimeSinceLastReset();
	}

	public String getName() {
		return getType();
	}
}
