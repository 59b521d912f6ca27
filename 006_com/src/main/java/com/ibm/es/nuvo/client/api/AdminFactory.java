/*
 * Supplies admin service clients: SystemManager gets the shared factory here, and getService wraps
 * host, port and credentials in an AdminServiceImpl.
 */
package com.ibm.es.nuvo.client.api;

import com.ibm.es.nuvo.client.util.Credentials;

public class AdminFactory extends BaseFactory {

	private static AdminFactory factory;
	
	private AdminFactory () {
	}
	
	/**
	 * Builds the instance on the first call and returns that same one afterward.
	 */
	static AdminFactory getInstance () {
		if (factory == null) {
			factory = new AdminFactory();
		}
		return factory;
	}

	public AdminService getService (String host, int port, Credentials creds) throws UnauthorizedException, ConnectionException {
		return new AdminServiceImpl (host, port, creds);
	}
}
