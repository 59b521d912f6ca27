/*
 * Settings a managed monitor hands off to: enabled flag, threshold, and whether rollup statistics
 * are enabled.
 */
package com.ibm.team.server.monitoring.management;

public interface IManagedMonitorConfiguration {
	
	public boolean isEnabled();

	public void setEnabled(boolean enabled);

	public long getThreshold();

	public void setThreshold(long threshold);

	public boolean isRollupEnabled();

	public void setRollupEnabled(boolean rollupEnabled);
}
