/*
 * Declares the contributor calls of a repository client; each takes a progress monitor and reports
 * failure by throwing TeamRepositoryException, and the untyped List of updateContributorRecords
 * means callers cast its elements.
 */
package com.ibm.team.repository.client;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Finds, saves and deletes the contributors (users) of a repository.
 */
public interface IContributorManager {
	/**
	 * Looks the contributor up by a plain string user id, whereas the record lookup below takes a
	 * typed IContributorUserId.
	 */
	public IContributor fetchContributorByUserId(String userId, IProgressMonitor monitor) throws TeamRepositoryException;

	public IContributorRecord fetchContributorRecordByUserId(IContributorUserId userId, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Keep the returned contributor; the interface does not say whether the argument itself is
	 * updated.
	 */
	public IContributor saveContributor(IContributor contributor, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Takes only a handle, so the full contributor need not be fetched before its details are set.
	 */
	public IContributorDetails setContributorDetails(IContributorHandle contributor, IContributorDetails details, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Saves the contributor records and deletes the others given; gives the records as saved.
	 */
	public List updateContributorRecords(List contributorRecords, List deletedContributorRecords, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Deletes by handle with no result, so a failure shows only as the exception.
	 */
	public void deleteContributor(IContributorHandle contributor, IProgressMonitor monitor) throws TeamRepositoryException;
}
