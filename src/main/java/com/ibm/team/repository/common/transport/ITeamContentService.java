package com.ibm.team.repository.common.transport;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;

/**
 * A service that stores contents and gives them back by their URI.
 */
public interface ITeamContentService {

	/**
	 * @param uri the URI of the content (below the service)
	 * @return the content, with its stream
	 */
	TeamContent get(String uri) throws IOException, TeamRepositoryException;

	/**
	 * Stores the content read from its stream.
	 */
	void put(TeamContent teamContent) throws IOException, TeamRepositoryException;
}
