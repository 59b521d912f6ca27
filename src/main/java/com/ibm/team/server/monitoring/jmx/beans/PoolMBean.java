/*
 * Attributes shared by pools: name, allocated count, current size, maximum entries, maximum wait
 * in milliseconds, and semaphore statistics as composite data.
 */
package com.ibm.team.server.monitoring.jmx.beans;

import javax.management.openmbean.CompositeDataSupport;

public interface PoolMBean extends BaseMBean
{
    int getAllocatedCount();

    int getCurrentPoolSize();

    String getName();

    CompositeDataSupport getSemaphoreStats();

    int getMaxEntries();

    int getMaxWaitMilliseconds();
}
