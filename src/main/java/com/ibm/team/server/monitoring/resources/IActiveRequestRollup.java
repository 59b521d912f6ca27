/*
 * Joins the request bean with a rollup typed over IActiveRequest instances.
 */
package com.ibm.team.server.monitoring.resources;

import com.ibm.team.server.monitoring.jmx.beans.RequestMBean;

public interface IActiveRequestRollup extends RequestMBean, IActiveResourceRollup<IActiveRequest>
{

}
