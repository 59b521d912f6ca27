/*
 * Joins the Jena query bean with a rollup typed over IActiveJenaQuery instances.
 */
package com.ibm.team.server.monitoring.resources;

import com.ibm.team.server.monitoring.jmx.beans.JenaQueryMBean;

public interface IActiveJenaQueryRollup extends JenaQueryMBean, IActiveResourceRollup<IActiveJenaQuery>
{

}
