package com.ibm.team.server.monitoring.jmx.beans;

/**
 * A roll-up MBean
 *
 * <p>
 * Roll-up MBeans do not keep instance-specific information and only record their processing stats.
 *
 */
public interface RollupMBean
{
    long getMinimumResponseTime();

    long getMaximumResponseTime();

    long getAverageResponseTime();

    long getCount();

    /**
     * Exposed as an operation rather than an attribute, since it is neither a getter nor a setter.
     */
    void reset();

    long getDuration();

    long getTimeSinceLastReset();

    String getName();
}
