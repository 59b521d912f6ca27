package com.ibm.team.server.monitoring.management.request;

import com.ibm.team.server.monitoring.jmx.beans.RequestMBean;
import com.ibm.team.server.monitoring.management.ResourceMonitorMBean;

/**
 * MBean for request monitor threshold, request rollup statistics,
 * and enabled/disabled/rollup state of the monitor.
 * 
 *
 */
public interface RequestManagedMonitorMBean extends ResourceMonitorMBean,
		RequestMBean {

}
