package com.ibm.rqm.integration.common;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Reads and writes one kind of settings of a project area, as text, for the integration
 * service's settings export and import.
 */
public interface ISettingsHandler {

	/**
	 * @return the settings of the project area as text
	 */
	String getSettings(IProjectAreaHandle projectArea) throws TeamRepositoryException;

	/**
	 * Replaces the settings of the project area by those of the text.
	 */
	void saveSettings(IProjectAreaHandle projectArea, String settings) throws TeamRepositoryException;
}
