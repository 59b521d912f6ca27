package com.ibm.team.interop.client.rest;

/**
 * A connection to an external repository, read and saved through the interop REST client.
 */
public interface IRestExternalRepositoryConnection {
	/**
	 * Returns the connection information of the external repository
	 */
	String getConnectionInfo();

	/**
	 * Returns the user id used to log in to the external repository
	 */
	String getUserId();
}
