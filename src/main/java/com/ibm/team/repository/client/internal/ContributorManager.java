/*
 * Gives a repository's contributor operations. Each method wraps one call to the repository's
 * contributor service in an IServiceRunnable, run through callCancelableService with the caller's
 * monitor, and then brings the item manager in step with the answer. A fetch by user id turns the
 * handle the service returns into the complete item through the item manager, and turns a null
 * handle into ItemNotFoundException. A save or delete hands the server's result to the item
 * manager's update or delete methods, so the item manager changes only after the service call
 * returns without failing. setContributorDetails returns the service's answer as it is.
 */
package com.ibm.team.repository.client.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.client.IContributorManager;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.util.IClientLibraryContext.IServiceRunnable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;

/**
 * The contributor manager of a {@link TeamRepository}: calls the repository's contributor service
 * and keeps the item manager's shared copies of the contributors it saves and deletes.
 */
public class ContributorManager implements IContributorManager {

	/**
	 * The repository whose contributor service, item manager and service-call wrapper every method
	 * uses.
	 */
	private final TeamRepository teamRepository;

	ContributorManager(TeamRepository teamRepository) {
		this.teamRepository = teamRepository;
	}

	/**
	 * Looked up on each call rather than kept in a field.
	 */
	private IContributorService service() {
		return (IContributorService) teamRepository.getServiceInterface(IContributorService.class);
	}

	/**
	 * @throws ItemNotFoundException
	 *             where no contributor has the user id
	 */
	public IContributor fetchContributorByUserId(final String userId, IProgressMonitor monitor) throws TeamRepositoryException {
		// The runnable ignores the monitor it is given; the caller's monitor goes to
		// callCancelableService instead.
		IContributorHandle handle = teamRepository.callCancelableService(new IServiceRunnable<IContributorHandle>() {
			public IContributorHandle run(IProgressMonitor m) throws TeamRepositoryException {
				return service().fetchContributorByUserId(userId);
			}
		}, monitor);
		// The service answers a user id nobody has with a null handle, which becomes
		// ItemNotFoundException here.
		if (handle == null) {
			throw new ItemNotFoundException("No contributor has the user id " + userId); //$NON-NLS-1$
		}
		// The handle holds no contributor state, so a second step through the item manager fetches
		// the full item with the DEFAULT flags.
		return (IContributor) teamRepository.itemManager().fetchCompleteItem(handle, IItemManager.DEFAULT, monitor);
	}

	/**
	 * @throws ItemNotFoundException
	 *             where no contributor record has the user id
	 */
	public IContributorRecord fetchContributorRecordByUserId(final IContributorUserId userId, IProgressMonitor monitor) throws TeamRepositoryException {
		IContributorRecordHandle handle = teamRepository.callCancelableService(new IServiceRunnable<IContributorRecordHandle>() {
			public IContributorRecordHandle run(IProgressMonitor m) throws TeamRepositoryException {
				return service().fetchContributorRecordByUserId(userId);
			}
		}, monitor);
		// The message is built from the user id object's string form.
		if (handle == null) {
			throw new ItemNotFoundException("No contributor record has the user id " + userId); //$NON-NLS-1$
		}
		return (IContributorRecord) teamRepository.itemManager().fetchCompleteItem(handle, IItemManager.DEFAULT, monitor);
	}

	public IContributor saveContributor(final IContributor contributor, IProgressMonitor monitor) throws TeamRepositoryException {
		IContributor saved = teamRepository.callCancelableService(new IServiceRunnable<IContributor>() {
			public IContributor run(IProgressMonitor m) throws TeamRepositoryException {
				return service().saveContributor(contributor);
			}
		}, monitor);
		// The service's copy goes through the item manager as a one-element list, and the first
		// element of the answer is returned in its place.
		return (IContributor) teamRepository.itemManager().applyItemUpdates(Collections.singletonList(saved)).get(0);
	}

	/**
	 * Nothing is passed to the item manager, because the answer is details and not an item.
	 */
	public IContributorDetails setContributorDetails(final IContributorHandle contributor, final IContributorDetails details, IProgressMonitor monitor) throws TeamRepositoryException {
		return teamRepository.callCancelableService(new IServiceRunnable<IContributorDetails>() {
			public IContributorDetails run(IProgressMonitor m) throws TeamRepositoryException {
				return service().setContributorDetails(contributor, details);
			}
		}, monitor);
	}

	public List updateContributorRecords(List contributorRecords, List deletedContributorRecords, IProgressMonitor monitor) throws TeamRepositoryException {
		// A list element that is not of the array's type makes toArray throw ArrayStoreException
		// before the service is called.
		final IContributorRecord[] toSave = (IContributorRecord[]) contributorRecords.toArray(new IContributorRecord[contributorRecords.size()]);
		final IContributorRecordHandle[] toDelete = (IContributorRecordHandle[]) deletedContributorRecords.toArray(new IContributorRecordHandle[deletedContributorRecords.size()]);
		IContributorRecord[] saved = teamRepository.callCancelableService(new IServiceRunnable<IContributorRecord[]>() {
			public IContributorRecord[] run(IProgressMonitor m) throws TeamRepositoryException {
				return service().updateContributorRecords(toSave, toDelete);
			}
		}, monitor);
		// A null answer counts as no saved records. The array is copied into its own ArrayList and
		// not handed over as the fixed-size Arrays.asList view.
		List savedList = saved == null ? new ArrayList() : new ArrayList(Arrays.asList(saved));
		// The deleted handles are passed exactly as the caller gave them.
		return teamRepository.itemManager().applyItemUpdatesAndDeletes(savedList, deletedContributorRecords);
	}

	public void deleteContributor(final IContributorHandle contributor, IProgressMonitor monitor) throws TeamRepositoryException {
		teamRepository.callCancelableService(new IServiceRunnable<Object>() {
			public Object run(IProgressMonitor m) throws TeamRepositoryException {
				service().deleteContributor(contributor);
				return null;
			}
		}, monitor);
		// Runs only after the service call returns, so if the delete fails the item manager's
		// copies stay as they were.
		teamRepository.itemManager().applyItemDeletes(Collections.singletonList(contributor));
	}
}
