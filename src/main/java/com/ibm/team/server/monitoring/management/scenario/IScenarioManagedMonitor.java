package com.ibm.team.server.monitoring.management.scenario;

import com.ibm.team.server.monitoring.management.IResourceManagedMonitor;

/**
 * ScenarioManagedMonitor interface that can be used to access ScenarioManagedMonitor without JMX.
 *
 */
public interface IScenarioManagedMonitor extends ScenarioManagedMonitorMBean,
		IResourceManagedMonitor {

}
