/*
 * Gives a pool resource the JDBCPoolMBean attributes and adds no members.
 */
package com.ibm.team.server.monitoring.resources;

import com.ibm.team.server.monitoring.jmx.beans.JDBCPoolMBean;

public interface IJDBCPoolResource extends JDBCPoolMBean, IPoolResource
{

}
