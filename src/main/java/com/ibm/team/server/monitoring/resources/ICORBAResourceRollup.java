package com.ibm.team.server.monitoring.resources;

import com.ibm.team.server.monitoring.jmx.beans.CORBAMBean;

/**
 * A rollup over CORBA servants
 * 
 */
public interface ICORBAResourceRollup extends CORBAMBean, IActiveResourceRollup<ICORBAResource>
{

}
