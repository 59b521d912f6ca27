/*
 * Single operation that lets a monitored item be dismissed through management.
 */
package com.ibm.team.server.monitoring.jmx.beans;

public interface DismissibleMBean
{
    void dismiss();
}
