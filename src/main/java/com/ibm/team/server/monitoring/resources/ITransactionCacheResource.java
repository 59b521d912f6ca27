package com.ibm.team.server.monitoring.resources;

import com.ibm.team.server.monitoring.jmx.beans.cache.CompositeCacheRollupMBean;
import com.ibm.team.server.monitoring.management.IManagedItem;
import com.ibm.team.server.monitoring.rollup.IRollup;

/**
 * Rollup over active caches with composite, path-based cache statistics. It is managed as an item,
 * not a resource.
 */
public interface ITransactionCacheResource extends CompositeCacheRollupMBean, IRollup<IActiveCache>, IManagedItem
{
    /**
     * @return the name of the transaction cache resource - it doesn't necessarily coincide with the transaction name,
     *         but in some frameworks it may
     */
    @Override
    public String getName();

}
