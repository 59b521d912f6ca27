package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Keeps the discovery data of the server in step with its friends: reads the
 * service contributions an application publishes in its root services
 * document, or forgets them.
 */
public interface IDiscoveryUpdateService {

	/**
	 * Reads the service contributions of an application from its root
	 * services document and records them.
	 *
	 * @param scrUrl the address of the application's root services document
	 * @param appId the id of the application
	 * @param appName the name of the application
	 * @param isInternal whether the application is the server itself
	 * @param refresh whether to read the document again when contributions are
	 *        recorded already
	 */
	public void updateServiceContributions(String scrUrl, String appId, String appName, boolean isInternal, boolean refresh)
			throws TeamRepositoryException;

	/**
	 * Does the same for the friend application whose consumer key is given.
	 */
	public void updateServiceContributionsForApplication(String consumerKey, boolean refresh) throws TeamRepositoryException;

	/**
	 * Forgets the service contributions of the application.
	 *
	 * @throws IllegalArgumentException if the id is empty
	 */
	public void removeServiceContributions(String appId) throws TeamRepositoryException;

	/**
	 * Reads the service contributions of this server, when it is the JTS, from
	 * its own root services document and records them. Requires JazzAdmins.
	 *
	 * @param refresh whether to read the document again when contributions are
	 *        recorded already
	 */
	public void updateJtsServiceContributions(boolean refresh) throws TeamRepositoryException;

	/**
	 * @return the ids of the applications whose service contributions are
	 *         recorded, the JTS's own left out
	 */
	public String[] getAllApplicationIdentifiers() throws TeamRepositoryException;
}
