package com.ibm.team.server.monitoring.jmx.beans;

/**
 * An MBean which groups roll-up stats based on HTTP request method executed on the server
 *
 */
public interface RequestMBean extends RollupMBean
{
    /**
     * Size stats sit alongside the inherited response-time minimum, maximum and average.
     */
    long getMinimumRequestSize();

    long getMaximumRequestSize();

    long getAverageRequestSize();
}
