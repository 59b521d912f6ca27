/*
 * Supplies index service clients: SystemManager gets the shared factory here, and getService
 * builds an IndexServiceImpl from the given host, port and credentials.
 */
package com.ibm.es.nuvo.client.api;

import com.ibm.es.nuvo.client.util.Credentials;

public class IndexFactory extends BaseFactory {

	private static IndexFactory factory;
	
	private IndexFactory () {
	}
	
	static IndexFactory getInstance () {
		if (factory == null) {
			factory = new IndexFactory();
		}
		return factory;
	}

	/**
	 * Each call creates a new service object; nothing is cached or reused.
	 */
	public IndexService getService (String host, int port, Credentials creds) throws UnauthorizedException, ConnectionException {
		return new IndexServiceImpl (host, port, creds);
	}

}
