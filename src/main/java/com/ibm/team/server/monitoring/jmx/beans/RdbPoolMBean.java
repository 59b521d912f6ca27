/*
 * Interface for RDB pools that adds nothing to the common pool attributes.
 */
package com.ibm.team.server.monitoring.jmx.beans;

public interface RdbPoolMBean extends PoolMBean
{
}
