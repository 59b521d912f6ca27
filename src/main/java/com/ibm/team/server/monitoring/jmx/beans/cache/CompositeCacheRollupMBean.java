package com.ibm.team.server.monitoring.jmx.beans.cache;

import com.ibm.team.server.monitoring.jmx.beans.RollupMBean;

import javax.management.openmbean.TabularDataSupport;

/**
 *
 * Wrapper for generic Cache and Cache method rollup information
 *
 */
public interface CompositeCacheRollupMBean extends CacheMBean, RollupMBean
{
    /**
     * Per-method stats as an open-type table, alongside the cache counters and roll-up times.
     */
    TabularDataSupport getCacheMethodStats();
}
