package com.ibm.team.server.monitoring.jmx.beans;

/**
 *
 * A roll-up stats mbean covering the HTTP client operations.
 *
 */
public interface HTTPClientRollupMBean extends RollupMBean
{
}
