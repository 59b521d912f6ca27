package com.ibm.team.repository.common.tests;

import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Lets tests trigger contributor synchronization directly, for all changed contributors or for one
 * user ID, and set up or remove contributor records around it. fetchUserInReadOnlyTxn reads in its
 * own read-only transaction, so tests use it to check what has been committed.
 */
public interface IContributorSyncTestHelperService {
	
	/**
	 * Synchronize contributors that have changed
	 * 
	 * @throws TeamRepositoryException
	 */
	public void syncContributors() throws TeamRepositoryException;
	
	/**
	 * Synchronize a single contributor ID. 
	 * 
	 * @param userId The user to synchronize, may or may not previously exist
	 * @throws TeamRepositoryException
	 */
	public void syncSingleContributor(String userId) throws TeamRepositoryException;
	
	/**
	 * Call IContributorRegistry.fetchUser in a readOnly transaction and return the status of the user's
	 * enabled state. This is a way to test if things have been committed.
	 * 
	 * @param userId
	 * @return the user's enabled state
	 * @throws TeamRepositoryException
	 */
	public boolean fetchUserInReadOnlyTxn(String userId) throws TeamRepositoryException;
	
	/**
	 * Save the specified contributor record & details into the storage.
	 * 
	 * @param record Must be a valid record to save to the registry
	 * @param details These must be a valid set of details for this contributor record
	 * @return the saved contributor record
	 * @throws TeamRepositoryException
	 */
	public IContributorRecord saveContributorRecordAndDetails(IContributorRecord record, IContributorDetails details) throws TeamRepositoryException;
	
	/**
	 * Delete the specified contributor record and its details
	 * 
	 * @param userId
	 * @throws TeamRepositoryException
	 */
	public void deleteContributor(String userId) throws TeamRepositoryException;
	
}
