package com.ibm.team.server.monitoring.management.request;

import com.ibm.team.server.monitoring.jmx.beans.RequestMBean;
import com.ibm.team.server.monitoring.management.MonitorRollupMBean;

/**
 * MBean interface for the RequestRollup
 */
public interface RequestMonitorRollupMBean extends MonitorRollupMBean, RequestMBean {
	// Extend the base rollup bean with the Request Bean interface
}
