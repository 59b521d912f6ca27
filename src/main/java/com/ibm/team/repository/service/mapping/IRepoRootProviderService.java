package com.ibm.team.repository.service.mapping;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/**
 * {@link IRepoRootProviderService} is the interface for the repository root provider service.
 */
public interface IRepoRootProviderService {

	/**
	 * Gets the id of the root for the repository.
	 * 
	 * @return the id of the root.
	 * @throws TeamRepositoryException
	 */
	public UUID getRepoRootId() throws TeamRepositoryException;
}
