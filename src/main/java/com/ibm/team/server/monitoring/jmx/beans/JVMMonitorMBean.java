/*
 * Exposes an operation that forces a dump, and the current CPU percentage.
 */
package com.ibm.team.server.monitoring.jmx.beans;

public interface JVMMonitorMBean extends BaseMBean
{
    String forceDump() throws Throwable;

    Float getPercentOfCpu();
}
