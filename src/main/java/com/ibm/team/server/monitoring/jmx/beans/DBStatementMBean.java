/*
 * Empty marker interface for database statements, with no attributes or operations.
 */
package com.ibm.team.server.monitoring.jmx.beans;

public interface DBStatementMBean
{
}
