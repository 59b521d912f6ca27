/*
 * Counters for cache invalidations, misses, hits, additions and automatic updates.
 */
package com.ibm.team.server.monitoring.jmx.beans.cache;

public interface CacheMBean
{
    long getCacheInvalidated();

    long getCacheMiss();

    long getCacheHit();

    long getCacheAdded();

    long getAutoUpdated();
}
