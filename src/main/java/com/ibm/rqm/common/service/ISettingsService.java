package com.ibm.rqm.common.service;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The service that answers questions about the settings of project areas.
 */
public interface ISettingsService {

	/**
	 * @return <code>true</code> if configuration management (product line engineering) is enabled
	 *         in the project area
	 */
	public boolean isPLEEnabledInProject(IProjectAreaHandle projectArea) throws TeamRepositoryException;
}
