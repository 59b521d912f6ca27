/*
 * Management interface exposing a database connection's name and identifier.
 */
package com.ibm.team.server.monitoring.jmx.beans;

public interface DBConnectionMBean extends BaseMBean
{
    public String getName();

    public String getIdentifier();
}
