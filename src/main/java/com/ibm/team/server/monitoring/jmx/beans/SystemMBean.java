/*
 * Exposes the system start time and all application properties as tabular data.
 */
package com.ibm.team.server.monitoring.jmx.beans;

import java.util.Date;

import javax.management.openmbean.TabularDataSupport;

public interface SystemMBean
{
    Date getStartTime();

    TabularDataSupport getAllApplicationProperties();
}
