/*
 * Roll-up statistics for Jena queries, adding nothing to the generic roll-up attributes.
 */
package com.ibm.team.server.monitoring.jmx.beans;

public interface JenaQueryMBean extends RollupMBean
{
}
