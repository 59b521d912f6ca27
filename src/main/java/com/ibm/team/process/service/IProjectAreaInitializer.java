package com.ibm.team.process.service;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A service that runs when a project area is initialized, to set up what its component needs
 * for the new project area.
 */
public interface IProjectAreaInitializer {

	/**
	 * Runs for the project area being initialized.
	 *
	 * @param projectArea the project area being initialized
	 * @throws TeamRepositoryException if the set-up fails; the initialization fails with it
	 */
	void run(IProjectAreaHandle projectArea) throws TeamRepositoryException;
}
