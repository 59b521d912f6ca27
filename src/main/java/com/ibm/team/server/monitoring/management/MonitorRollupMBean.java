/*
 * Combines monitor settings and rollup statistics in one management contract and adds a switch for
 * rollup collection.
 */
package com.ibm.team.server.monitoring.management;

import com.ibm.team.server.monitoring.jmx.beans.MonitorMBean;
import com.ibm.team.server.monitoring.jmx.beans.RollupMBean;

public interface MonitorRollupMBean extends MonitorMBean, RollupMBean  {
	
	public boolean isRollupEnabled();
	
	public void setRollupEnabled(boolean enabled);

}
