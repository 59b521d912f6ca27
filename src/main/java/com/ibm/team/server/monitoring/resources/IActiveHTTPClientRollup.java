/*
 * Joins the HTTP client rollup bean with a rollup typed over IActiveHTTPClient instances.
 */
package com.ibm.team.server.monitoring.resources;

import com.ibm.team.server.monitoring.jmx.beans.HTTPClientRollupMBean;

public interface IActiveHTTPClientRollup extends HTTPClientRollupMBean, IActiveResourceRollup<IActiveHTTPClient>
{

}
