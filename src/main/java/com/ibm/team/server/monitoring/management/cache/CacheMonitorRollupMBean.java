/*
 * Bean contract for a cache monitor: monitor settings, rollup switch and statistics, plus
 * cache-specific rollup attributes.
 */
package com.ibm.team.server.monitoring.management.cache;

import com.ibm.team.server.monitoring.jmx.beans.cache.CompositeCacheRollupMBean;
import com.ibm.team.server.monitoring.management.MonitorRollupMBean;

public interface CacheMonitorRollupMBean extends MonitorRollupMBean, CompositeCacheRollupMBean {
}
