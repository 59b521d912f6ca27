package com.ibm.team.repository.client.tests.login;

import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.tests.IContextSyncTestHelperService;
import com.ibm.team.repository.common.tests.IContributorSyncTestHelperService;
import com.ibm.team.repository.common.tests.IScheduledTaskControllerService;

/**
 * Client library giving tests access to the test helper services.
 * 
 * @see TestClientLibraryFactory
 */
public class TestClientLibrary {

	/**
	 * Every helper service is looked up through this context on each call. Nothing is cached
	 * between calls.
	 */
	private final IClientLibraryContext context;

	/**
	 * The context is not checked here. A null context fails at the first service lookup.
	 */
	public TestClientLibrary(IClientLibraryContext context) {
		this.context = context;
	}

	public IClientLibraryContext getContext() {
		return context;
	}

	/**
	 * Throws a TeamRepositoryException that names the interface when the lookup returns null.
	 * Callers therefore never call a method on a null service. The two lookups below follow the
	 * same rule.
	 */
	private IScheduledTaskControllerService getScheduledTaskControllerService()
			throws TeamRepositoryException {
		IScheduledTaskControllerService service = (IScheduledTaskControllerService) context
				.getServiceInterface(IScheduledTaskControllerService.class);
		if (service == null) {
			throw new TeamRepositoryException(
					"Unable to retrieve IScheduledTaskControllerService"); //$NON-NLS-1$
		}
		return service;
	}

	private IContextSyncTestHelperService getContextSyncTestHelperService()
			throws TeamRepositoryException {
		IContextSyncTestHelperService service = (IContextSyncTestHelperService) context
				.getServiceInterface(IContextSyncTestHelperService.class);
		if (service == null) {
			throw new TeamRepositoryException(
					"Unable to retrieve IContextSyncTestHelperService"); //$NON-NLS-1$
		}
		return service;
	}

	private IContributorSyncTestHelperService getContributorSyncTestHelperService()
			throws TeamRepositoryException {
		IContributorSyncTestHelperService service = (IContributorSyncTestHelperService) context
				.getServiceInterface(IContributorSyncTestHelperService.class);
		if (service == null) {
			throw new TeamRepositoryException(
					"Unable to retrieve IContributorSyncTestHelperService"); //$NON-NLS-1$
		}
		return service;
	}

	/**
	 * Add a user to the given context
	 * 
	 * @param userId
	 *            the user's userid
	 * @param contextUUID
	 *            the UUID of the context to add the user to
	 * @throws TeamRepositoryException
	 */
	public void addUserToContext(String userId, UUID contextUUID)
			throws TeamRepositoryException {
		// Each public method does a single delegation. A missing helper service is reported before
		// the call is made.
		getContextSyncTestHelperService().addUserToContext(userId, contextUUID);
	}

	/**
	 * Remove a user from the given context
	 * 
	 * @param userId
	 *            the user's userid
	 * @param contextUUID
	 *            the UUID of the context to remove the user from
	 * @throws TeamRepositoryException
	 */
	public void removeUserFromContext(String userId, UUID contextUUID)
			throws TeamRepositoryException {
		getContextSyncTestHelperService().removeUserFromContext(userId,
				contextUUID);
	}

	/**
	 * Checks if a user is in a context
	 * 
	 * @param userId
	 *            the user's userid
	 * @param contextUUID
	 *            the UUID of the context to check
	 * @return true if the user is in the context
	 * @throws TeamRepositoryException
	 */
	public boolean isUserInContext(String userId, UUID contextUUID)
			throws TeamRepositoryException {
		return getContextSyncTestHelperService().isUserInContext(userId,
				contextUUID);
	}

	/**
	 * Add a context URL mapping entry
	 * 
	 * @param url
	 *            the url
	 * @param contextId
	 *            the context id
	 * @throws TeamRepositoryException
	 */
	public void addContextURLMapping(String url, UUID contextId)
			throws TeamRepositoryException {
		getContextSyncTestHelperService().addContextURLMapping(url, contextId);
	}

	/**
	 * Sync contexts
	 * 
	 * @throws TeamRepositoryException
	 */
	public void syncContexts() throws TeamRepositoryException {
		getContextSyncTestHelperService().syncContexts();
	}

	/**
	 * Force a 'full' sync of all users in the repository
	 * 
	 * @throws TeamRepositoryException
	 */
	public void syncContributors() throws TeamRepositoryException {
		// Covers all users. syncSingleContributor limits the sync to one user id.
		getContributorSyncTestHelperService().syncContributors();
	}

	/**
	 * Force a sync of a given user in the repository
	 * 
	 * @param userId
	 *            the user's userid
	 * @throws TeamRepositoryException
	 */
	public void syncSingleContributor(String userId)
			throws TeamRepositoryException {
		getContributorSyncTestHelperService().syncSingleContributor(userId);
	}

	/**
	 * Fetch a user in a read-only transaction.
	 * 
	 * @param userId
	 *            the user id
	 * @return the result reported by the helper service
	 * @throws TeamRepositoryException
	 */
	public boolean fetchUserInReadOnlyTxn(String userId)
			throws TeamRepositoryException {
		// Returns whatever the helper service reports, without changing it.
		return getContributorSyncTestHelperService().fetchUserInReadOnlyTxn(
				userId);
	}

	/**
	 * Save a contributor record together with its details.
	 * 
	 * @param contributorRecordWorkingCopy
	 *            the contributor record working copy
	 * @param detailsWorkingCopy
	 *            the details working copy
	 * @return the saved contributor record
	 * @throws TeamRepositoryException
	 */
	public IContributorRecord saveContributorRecordAndDetails(
			IContributorRecord contributorRecordWorkingCopy,
			IContributorDetails detailsWorkingCopy)
			throws TeamRepositoryException {
		// Both working copies are passed in one service call. The returned record is the one the
		// service saved.
		return getContributorSyncTestHelperService()
				.saveContributorRecordAndDetails(contributorRecordWorkingCopy,
						detailsWorkingCopy);
	}

	/**
	 * Resume a scheduled task
	 * 
	 * @param componentId
	 *            the component id
	 * @param taskId
	 *            the task id
	 * 
	 * @throws TeamRepositoryException
	 */
	public void scheduleTask(String componentId,
			String taskId) throws TeamRepositoryException {
		// Reverses unscheduleTask for the same pair of component id and task id.
		// ScheduledTaskControlTest uses the pair "com.ibm.team.repository" and "ItemCleanupTask".
		getScheduledTaskControllerService().schedule(
				componentId, taskId);
	}

	/**
	 * Unschedule a scheduled task
	 * 
	 * @param componentId
	 *            the component id
	 * @param taskId
	 *            the task id
	 * 
	 * @throws TeamRepositoryException
	 */
	public void unscheduleTask(String componentId,
			String taskId) throws TeamRepositoryException {
		getScheduledTaskControllerService().unschedule(
				componentId, taskId);
	}

}
