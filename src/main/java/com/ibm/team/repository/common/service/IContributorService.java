package com.ibm.team.repository.common.service;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The service that keeps the contributors (users) of the repository and their records.
 */
public interface IContributorService {

	/**
	 * @return the contributor with the user id
	 * @throws TeamRepositoryException if there is none (ItemNotFoundException) or the lookup
	 *             fails
	 */
	IContributorHandle fetchContributorByUserId(String userId) throws TeamRepositoryException;

	/**
	 * Saves a new or changed contributor.
	 *
	 * @return the saved state
	 */
	IContributor saveContributor(IContributor contributorWorkingCopy) throws TeamRepositoryException;

	void deleteContributor(IContributorHandle contributorHandle) throws TeamRepositoryException;

	/**
	 * Saves the details of a contributor.
	 *
	 * @return the saved details
	 */
	IContributorDetails setContributorDetails(IContributorHandle contributorHandle, IContributorDetails detailsWorkingCopy) throws TeamRepositoryException;

	/**
	 * @return the URI that names the contributor
	 */
	String getURIForContributor(IContributorHandle contributorHandle) throws TeamRepositoryException;

	/**
	 * @return the URI that names the contributor with the user id
	 */
	String getURIForUserId(String userId) throws TeamRepositoryException;

	/**
	 * @return the contributor the URI names
	 */
	IContributorHandle getContributorForURI(String uri) throws TeamRepositoryException;

	IContributorRecordHandle fetchContributorRecordByUserId(IContributorUserId userId) throws TeamRepositoryException;

	IContributorRecordHandle fetchContributorRecordByIdentity(IContributorIdentity identity) throws TeamRepositoryException;

	IContributorRecordHandle[] fetchContributorRecordsByIdentities(IContributorIdentity[] identities) throws TeamRepositoryException;

	/**
	 * Saves the records of the working copies and deletes the others.
	 *
	 * @param contributorRecordWorkingCopiesToSave records to save, or null
	 * @param contributorRecordsToDelete records to delete, or null
	 * @return the saved states
	 */
	IContributorRecord[] updateContributorRecords(IContributorRecord[] contributorRecordWorkingCopiesToSave, IContributorRecordHandle[] contributorRecordsToDelete) throws TeamRepositoryException;

	/**
	 * Saves the details of a contributor record.
	 *
	 * @return the saved details
	 */
	IContributorDetails setContributorRecordDetails(IContributorRecordHandle contributorRecordHandle, IContributorDetails detailsWorkingCopy) throws TeamRepositoryException;

	/**
	 * @return whether user ids are told apart by case when logging in
	 */
	boolean isCaseSensitiveLoginSupported();
}
