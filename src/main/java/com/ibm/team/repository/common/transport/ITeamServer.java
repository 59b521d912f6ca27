package com.ibm.team.repository.common.transport;

/**
 * A connection to a team server at one repository URL: it holds the credentials its requests
 * carry, and hands out its services.
 */
public interface ITeamServer {

	/**
	 * @return the URL of the server's repository
	 */
	String getRepositoryURL();

	/**
	 * Sets the user id and password that requests carry from now on.
	 */
	void setCredentials(String userid, String password);

	/**
	 * @return the user id requests carry, or <code>null</code>
	 */
	String getUserid();

	/**
	 * @return the service of the server with that interface, or <code>null</code>
	 */
	ITeamService getService(Class serviceClass);

	/**
	 * @return the service of the server whose interface has that name, or <code>null</code>
	 */
	ITeamService getServiceByName(String serviceName);

	/**
	 * Closes the connections the server holds open.
	 */
	void closeConnections();
}
