/*
 * Settings for a resource-managed monitor: whether it is enabled, its threshold, and whether
 * rollup is enabled.
 */
package com.ibm.team.server.monitoring.management;

public interface IResourceManagedMonitorConfiguration {

	public boolean isEnabled();
	public void setEnabled(boolean enabled);

	public long getThreshold();
	public void setThreshold(long threshold);

	public boolean isRollupEnabled();
	public void setRollupEnabled(boolean rollupEnabled);

}
