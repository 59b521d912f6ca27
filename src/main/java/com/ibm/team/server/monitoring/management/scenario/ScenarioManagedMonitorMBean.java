package com.ibm.team.server.monitoring.management.scenario;

import com.ibm.team.server.monitoring.resources.IUserScenario;
import com.ibm.team.server.monitoring.rollup.IRollup;

/**
 * MBean interface for scenario monitoring.
 *
 */
public interface ScenarioManagedMonitorMBean extends IRollup<IUserScenario> {

	/**
	 * @return longest scenario time in milliseconds before the scenario is logged.
	 */
	public long getThreshold();

	/**
	 * Sets the longest scenario time in milliseconds that will not get logged.
	 * @param value
	 */
	public void setThreshold(long value);
	
	/**
	 * @return true iff the rollup is enabled
	 */
	public boolean isRollupEnabled();

	/**
	 * If and only if enabled, the rollup for this monitored resource type is collected.
	 * @param enable
	 */
	public void setRollupEnabled(boolean enable);

}
