/*
 * Gives a pool resource the RdbPoolMBean attributes and adds no members.
 */
package com.ibm.team.server.monitoring.resources;

import com.ibm.team.server.monitoring.jmx.beans.RdbPoolMBean;

public interface IRdbPoolResource extends RdbPoolMBean, IPoolResource
{

}
