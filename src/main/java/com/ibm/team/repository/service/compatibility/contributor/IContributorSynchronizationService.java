package com.ibm.team.repository.service.compatibility.contributor;

import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Keeps the contributors of an application in step with those of the Jazz
 * Team Server it uses for its users.
 */
public interface IContributorSynchronizationService {

	/**
	 * Starts the initial synchronization of all contributors.
	 */
	public void performSynchronization() throws TeamRepositoryException;

	/**
	 * Fetches the user from the Jazz Team Server and stores it locally when it
	 * is missing or has changed.
	 */
	public void synchronizeContributor(String userId) throws TeamRepositoryException;

	/**
	 * Pushes the local contributor record and its details to the Jazz Team
	 * Server, saving nothing locally.
	 */
	public void refreshContribRecordToJts(IContributorRecord contrib) throws TeamRepositoryException;
}
