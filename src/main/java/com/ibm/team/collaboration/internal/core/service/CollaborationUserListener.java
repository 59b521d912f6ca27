package com.ibm.team.collaboration.internal.core.service;

import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.core.CollaborationMessages;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IExtensibleItem;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * The {@link CollaborationUserListener} class listens for
 * contributor details and {@link IContributor} user
 * property change events.  If a user's property has changed,
 * this indicated that a user property value was edited by
 * a team repository administrator.
 * <p>
 * If any of the user's property values have changed, this
 * class will ensure that the proper user property change
 * events are fired for that user.
 *
 */
final class CollaborationUserListener implements ISharedItemChangeListener {
	
	/**
	 * Detects changes in the {@link CollaborationUser} properties, firing
	 * property change events as necessary.
	 * @param beforeState The {@link IContributor} before the change.  Cannot be <code>null</code>.
	 * @param afterState The {@link IContributor} after the change.  Cannot be <code>null</code>.
	 * @param user The {@link CollaborationUser} to which any property change events will be associated.
	 * Cannot be <code>null</code>.
	 */
	void fireUserChanged(IContributor beforeState, IContributor afterState, CollaborationUser user) {
		Assert.isNotNull(beforeState);
		Assert.isNotNull(afterState);
		Assert.isNotNull(user);
		final DefaultCollaborationService service = DefaultCollaborationService.getInstance();
		// Property kinds: 0 name, 1 e-mail address, 2 user identifier
		if (!beforeState.getName().equals(afterState.getName())) {
			service.fireUserChanged(user, 0);
		}
		if (!beforeState.getEmailAddress().equals(afterState.getEmailAddress())) {
			service.fireUserChanged(user, 1);
		}
		if (!beforeState.getUserId().equals(afterState.getUserId())) {
			service.fireUserChanged(user, 2);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.repository.client.ISharedItemChangeListener#itemsChanged(java.util.List)
	 */
	public void itemsChanged(List events) {
		Assert.isNotNull(events);
		for (Iterator iterator = events.iterator(); iterator.hasNext();) {
			final Object object = iterator.next();
			if (object instanceof ISharedItemChangeEvent) {
				final ISharedItemChangeEvent event = (ISharedItemChangeEvent)object;
				final IItem beforeState = event.getBeforeState();
				final IItem afterState = event.getAfterState();
				// A details change signals a possible user image change. A details removal has a
				// null after state and is skipped.
				if (beforeState instanceof IContributorDetailsHandle) {
					final IContributorDetailsHandle handle = (IContributorDetailsHandle)beforeState;
					// For IContributorDetails handles, any removed event will also have a
					// an IContributor removed event.  If this is an IContributorDetails
					// removed event, no action is necessary and can be safely ignored.
					if (event.getAfterState() != null) {
						final Job job = new FoundationJob(CollaborationMessages.CollaborationProvider_4) {

							protected IStatus runProtected(final IProgressMonitor monitor) throws TeamRepositoryException {
								try {
									final IItemManager itemManager = event.getItemManager();
									// The details are fetched again when the job runs, reading
									// only the state extensions.
									final IAuditable item = (IAuditable) itemManager.fetchPartialState(handle, Collections.singleton("com.ibm.team.repository.item.allStateExtensions"), monitor); //$NON-NLS-1$
									if (item instanceof IExtensibleItem) {
										final IExtensibleItem extensibleItem = (IExtensibleItem)item;
										final String userIdentifier = extensibleItem.getStringExtension("com.ibm.team.collaboration.rcp.core"); //$NON-NLS-1$
										// A missing or empty identifier in the extension fires no
										// event. Otherwise it must parse as a UUID.
										if (userIdentifier != null && !("".equals(userIdentifier))) { //$NON-NLS-1$
											final DefaultCollaborationService service = DefaultCollaborationService.getInstance();
											final CollaborationUser user = service.getUser(itemManager.teamRepository(), UUID.valueOf(userIdentifier));
											// Property kind 3: user image
											service.fireUserChanged(user, 3);
										}
									}
								} catch (ItemNotFoundException exception) {
									// No op - ignore
								}
								return Status.OK_STATUS;
							}
							
						};
						// Image refreshes run at a lower priority than contributor property
						// changes, which use Job.SHORT. The job is a system job, so it stays out
						// of the progress UI.
						job.setPriority(Job.LONG);
						job.setSystem(true);
						job.schedule();
					}
				} else if (beforeState instanceof IContributorHandle && afterState instanceof IContributorHandle) {
					final Job job = new FoundationJob(CollaborationMessages.CollaborationProvider_4) {

						protected IStatus runProtected(IProgressMonitor monitor) throws TeamRepositoryException {
							// The results are read in the order the handles were added: before
							// first, then after.
							final List<IContributorHandle> states = new ArrayList<IContributorHandle>(2);
							states.add((IContributorHandle)beforeState);
							states.add((IContributorHandle)afterState);
							try {
								final Iterator<IItem> iterator = event.getItemManager().fetchPartialStates(states, CollaborationUser.CONTRIBUTOR_PROPERTIES, monitor).iterator();
								if (iterator.hasNext()) {
									final IContributor beforeContributor = (IContributor)iterator.next();
									// If either state cannot be fetched, no event fires.
									if (beforeContributor != null && iterator.hasNext()) {
										final IContributor afterContributor = (IContributor)iterator.next();
										if (afterContributor != null) {
											final DefaultCollaborationService service = DefaultCollaborationService.getInstance();
											// The user is resolved from the before state.
											final CollaborationUser user = service.getUser(beforeContributor);
											fireUserChanged(beforeContributor, afterContributor, user);
										}
									}
								}
							} catch (ItemNotFoundException exception) {
								// No op - ignore
							}
							return Status.OK_STATUS;
						}
						
					};
					job.setPriority(Job.SHORT);
					job.setSystem(true);
					job.schedule();
				}
			}
		}
	}

}
