/*
 * Pool interface extended with idle time, maximum connection age in milliseconds, and database
 * properties as a table.
 */
package com.ibm.team.server.monitoring.jmx.beans;

import javax.management.openmbean.TabularDataSupport;

public interface JDBCPoolMBean extends PoolMBean
{
    long getIdleTime();

    TabularDataSupport getDatabaseProperties();

    long getConnectionMaxAgeInMilliseconds();
}
