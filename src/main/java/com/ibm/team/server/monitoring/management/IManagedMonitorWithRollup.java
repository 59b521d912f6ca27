/*
 * Joins the rollup MBean view with the managed monitor contract, adding no members.
 */
package com.ibm.team.server.monitoring.management;

public interface IManagedMonitorWithRollup extends MonitorRollupMBean,
		IManagedMonitor {
}
