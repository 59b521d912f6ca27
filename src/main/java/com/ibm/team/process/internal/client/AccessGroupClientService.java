/*
 * Client-side access to access groups: queries and saves run inside the context's cancelable
 * service calls against a server service interface that is looked up once and then cached. Every
 * returned item is passed through the repository item manager, so callers receive the repository's
 * shared copies, and any item the manager fails to share raises a TeamRepositoryException. Saving
 * goes through the process client's execute with a ProcessRunnable that stores the server's saved
 * copy, and save reads that copy back only after execute returns.
 */
package com.ibm.team.process.internal.client;

import com.ibm.team.process.client.IAccessGroupClientService;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.process.internal.common.service.IAccessGroupService;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class AccessGroupClientService implements IAccessGroupClientService {

	private final IClientLibraryContext fContext;
	private IAccessGroupService fAccessGroupService;
	/**
	 * Passed as the maximum count in each getAvailableAccessGroups query.
	 */
	private static final int MAX_GROUPS_TO_FETCH = 250;

	public AccessGroupClientService(IClientLibraryContext context) {
		fContext = context;
	}

	public IAccessGroup[] getAccessGroups(final String filter,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return (IAccessGroup[]) fContext
				.callCancelableService(
						new IClientLibraryContext.IServiceRunnable() {
							public Object run(IProgressMonitor monitor)
									throws TeamRepositoryException {
								IAccessGroup[] accessGroups = getService()
										.getAvailableAccessGroups(null,
												filter, MAX_GROUPS_TO_FETCH);
								// The array is sized to the shared list, and shareList has already
								// thrown if any group failed to share.
								List shared = shareList(Arrays
										.asList(accessGroups));
								return (IAccessGroup[]) shared
										.toArray(new IAccessGroup[shared.size()]);
							}
						}, monitor);
	}

	public IAccessGroup getAccessGroupForGroupContextId(
			final UUID groupContextId, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return (IAccessGroup) fContext
				.callCancelableService(
						new IClientLibraryContext.IServiceRunnable() {
							public Object run(IProgressMonitor monitor)
									throws TeamRepositoryException {
								IAccessGroup group = getService()
										.getAccessGroupForGroupContextId(
												groupContextId);
								// A null group from the server stays null, because shareSingle
								// skips the item manager for null.
								return shareSingle(group);
							}
						}, monitor);
	}

	public IAccessGroup save(IAccessGroup accessGroup, IProgressMonitor monitor)
			throws TeamRepositoryException {
		AccessGroupSaveRunnable runnable = new AccessGroupSaveRunnable(
				accessGroup);
		IProcessClientService processClient = (IProcessClientService) fContext
				.teamRepository()
				.getClientLibrary(IProcessClientService.class);
		// execute drives the runnable's run, which replaces its stored group with the server's
		// saved copy, so getAccessGroup must be read after this call.
		processClient.execute(runnable,
				Messages.getString("AccessGroupClientService.2"), monitor); //$NON-NLS-1$
		// shareSingle returns null when the stored group is null.
		return (IAccessGroup) shareSingle(runnable.getAccessGroup());
	}

	/**
	 * Looks up the service interface on first use and reuses the cached reference afterwards.
	 */
	private IAccessGroupService getService() {
		if (fAccessGroupService == null)
			fAccessGroupService = (IAccessGroupService) fContext
					.getServiceInterface(IAccessGroupService.class);
		return fAccessGroupService;
	}

	/**
	 * Uses the same index in both lists, so the item manager's result is treated as parallel to
	 * the input, and a null at position i throws with the text of the i-th input item.
	 */
	private List shareList(List items) throws TeamRepositoryException {
		List sharedItems = fContext.teamRepository().itemManager()
				.applyItemUpdates(items);
		for (int i = 0; i < sharedItems.size(); i++) {
			Object shared = sharedItems.get(i);
			if (shared == null) {
				throw new TeamRepositoryException(NLS.bind(Messages
						.getString("AccessGroupClientService.0"), //$NON-NLS-1$
						items.get(i).toString()));
			}
		}

		return sharedItems;
	}

	/**
	 * Shares one item the same way through a singleton list, and returns null without touching the
	 * item manager when the item is null.
	 */
	protected IItem shareSingle(IItem item) throws TeamRepositoryException {
		if (item != null) {
			List items = fContext.teamRepository().itemManager()
					.applyItemUpdates(Collections.singletonList(item));

			Object shared = items.get(0);
			if (shared == null) {
				throw new TeamRepositoryException(NLS.bind(Messages
						.getString("AccessGroupClientService.1"),//$NON-NLS-1$
						item));
			}
			return (IItem) shared;
		}
		return null;
	}

	/**
	 * Holds the group to save and, once run finishes, the copy returned by the server, which save
	 * then shares.
	 */
	private class AccessGroupSaveRunnable extends ProcessRunnable {

		private IAccessGroup fAccessGroup;

		public AccessGroupSaveRunnable(IAccessGroup accessGroup) {
			fAccessGroup = accessGroup;
		}

		public IAccessGroup getAccessGroup() {
			return fAccessGroup;
		}

		public IOperationReport run(IProgressMonitor monitor)
				throws TeamRepositoryException {
			// Runs the server save inside a cancelable service call and hands its operation report
			// back to the process framework.
			return (IOperationReport) fContext.callCancelableService(
					new IClientLibraryContext.IServiceRunnable() {
						public Object run(IProgressMonitor monitor)
								throws TeamRepositoryException {
							IItemsResponse itemsResponse = getService()
									.saveAccessGroup(fAccessGroup);
							// Overwrites the field, so afterwards getAccessGroup returns the
							// response's item and not the caller's original object.
							fAccessGroup = (IAccessGroup) itemsResponse
									.getFirstClientItem();
							return itemsResponse.getOperationReport();
						}
					}, monitor);
		}

	}

}
