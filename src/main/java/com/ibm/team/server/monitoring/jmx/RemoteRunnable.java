package com.ibm.team.server.monitoring.jmx;

import javax.management.MBeanServer;

/**
 * Used to run code in the remote context
 */
public interface RemoteRunnable <T> {
	
	/**
	 * Run the runnable in the remote context
	 * @param connection - the remote mbean server
	 * @return an object to return, or null if nothing needs to be returned
	 * @throws Exception
	 */
	public T runWithRemoteServer(MBeanServer connection) throws Exception;
}
