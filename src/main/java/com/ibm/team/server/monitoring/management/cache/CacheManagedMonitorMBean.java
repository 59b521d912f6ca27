package com.ibm.team.server.monitoring.management.cache;

import com.ibm.team.server.monitoring.jmx.beans.cache.CompositeCacheRollupMBean;
import com.ibm.team.server.monitoring.management.ResourceMonitorMBean;

/**
 * MBean interface for the jmx bean that provides cache statistics 
 * and control over enabled/disabled/rollup state of the cache monitor.
 *
 */
public interface CacheManagedMonitorMBean extends
		ResourceMonitorMBean,
		CompositeCacheRollupMBean {

}
