package com.ibm.team.datawarehouse.service;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Contributes attributes of project areas that the data warehouse takes from outside the
 * repository, such as the classification of a project area by the artifacts it manages.
 */
public interface IProjectAreaExternalAttributesContributor {

	/**
	 * The classification the contributor gives the project area, or null when it gives none.
	 */
	public String getProjectClassification(IProjectAreaHandle projectArea) throws TeamRepositoryException;
}
