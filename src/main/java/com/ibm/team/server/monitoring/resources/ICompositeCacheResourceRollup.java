package com.ibm.team.server.monitoring.resources;

import com.ibm.team.server.monitoring.jmx.beans.cache.CompositeCacheRollupMBean;

/**
 * The tree cache implementation is based on access to the cache via paths.
 * 
 * For example - if you are caching the data for the path of node1 foo bar, and also node1 foo foo, you would have the
 * following statistics available:
 * 
 * Cache
 * - node1
 * - - foo
 * - - - bar
 * - - - foo
 */
public interface ICompositeCacheResourceRollup extends ICacheResourceRollup, CompositeCacheRollupMBean
{

}
