package com.ibm.es.nuvo.client.api;

import com.ibm.es.nuvo.client.util.Credentials;

/**
 * The Class SearchFactory.
 */
public class SearchFactory extends BaseFactory {

	/** The factory. */
	private static SearchFactory factory;
	
	/**
	 * Instantiates a new search factory.
	 */
	private SearchFactory () {
	}
	
	/**
	 * Package-private, so callers reach it through SystemManager.getSearchFactory. Created on
	 * first use; later calls return the same factory.
	 */
	static SearchFactory getInstance () {
		if (factory == null) {
			factory = new SearchFactory();
		}
		return factory;
	}

	/**
	 * Gets the service.
	 * 
	 * @param host the host
	 * @param port the port
	 * @param creds the creds
	 * @return the service
	 * @throws UnauthorizedException the unauthorized exception
	 * @throws ConnectionException the connection exception
	 */
	public SearchService getService (String host, int port, Credentials creds) throws UnauthorizedException, ConnectionException {
		// Each call builds a new service for the given host, port and credentials; nothing is
		// cached.
		return new SearchServiceImpl (host, port, creds);
	}

}
