/*
 * Per-cache roll-up that adds the cache name and redeclares the inherited name attribute.
 */
package com.ibm.team.server.monitoring.jmx.beans.cache;

/**
 *
 * Specific rollup for cache
 *
 */
public interface CacheRollupMBean extends CompositeCacheRollupMBean
{
    String getCacheName();

    @Override
    String getName();
}
