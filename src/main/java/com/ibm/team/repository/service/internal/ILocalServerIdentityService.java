package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * This service provides a way for a server to identify itself among multiple servers.
 */
public interface ILocalServerIdentityService {
	/**
	 * @return The server id, if any.
	 * @throws TeamRepositoryException
	 */
	public String getServerId() throws TeamRepositoryException;
}
