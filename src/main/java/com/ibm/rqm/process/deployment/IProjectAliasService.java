package com.ibm.rqm.process.deployment;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Names project areas by their aliases, the short names that the integration service's URIs
 * carry.
 */
public interface IProjectAliasService {

	/**
	 * @return the alias of the project area
	 */
	String getProjectAreaAlias(IProjectAreaHandle projectArea) throws TeamRepositoryException;

	/**
	 * @return the project area of that alias
	 * @throws TeamRepositoryException where no project area has that alias
	 */
	IProjectAreaHandle getProjectAreaByAlias(String alias) throws TeamRepositoryException;
}
