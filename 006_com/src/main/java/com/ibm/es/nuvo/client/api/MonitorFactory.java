/*
 * Supplies monitor service clients: SystemManager gets the shared factory, whose getService builds
 * a MonitorServiceImpl for the given host, port and credentials.
 */
package com.ibm.es.nuvo.client.api;

import com.ibm.es.nuvo.client.util.Credentials;

public class MonitorFactory extends BaseFactory {

	private static MonitorFactory factory;
	
	private MonitorFactory () {
	}
	
	/**
	 * Builds the instance on the first call and returns that same one afterward.
	 */
	static MonitorFactory getInstance () {
		if (factory == null) {
			factory = new MonitorFactory();
		}
		return factory;
	}

	public MonitorService getService (String host, int port, Credentials creds) throws UnauthorizedException, ConnectionException {
		return new MonitorServiceImpl (host, port, creds);
	}

}
