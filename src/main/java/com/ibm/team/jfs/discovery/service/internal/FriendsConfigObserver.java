package com.ibm.team.jfs.discovery.service.internal;

import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.friendsconfig.internal.IFriendEx;
import com.ibm.team.jfs.discovery.service.IDiscoveryService;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.discovery.IFriendsConfigObserver;

import java.net.URI;

import org.apache.commons.logging.Log;

/**
 * Keeps discovery contributions in step with friend configuration changes. Every notification is
 * ignored unless this server provides core integration services.
 */
public class FriendsConfigObserver extends AbstractService implements IFriendsConfigObserver {

	public void notifyFriendCreated(IFriend friend) throws TeamRepositoryException {
		if (!serverDescriptionService().providesCoreIntegrationServices()) {
			return;
		}
		if (log.isDebugEnabled()) {
			log.debug("Add services contributions for new friend " + friend.getTitle());
		}
		updateFriendServiceContributions(friend);
	}

	public void notifyFriendUpdated(IFriend friend) throws TeamRepositoryException {
		if (!serverDescriptionService().providesCoreIntegrationServices()) {
			return;
		}
		if (log.isDebugEnabled()) {
			log.debug("Updating services contributions for modified friend " + friend.getTitle());
		}
		updateFriendServiceContributions(friend);
	}

	public void notifyFriendRemoved(IFriend friend) throws TeamRepositoryException {
		if (!serverDescriptionService().providesCoreIntegrationServices()) {
			return;
		}
		if (log.isDebugEnabled()) {
			log.debug("Removing services contributions for deleted friend " + friend.getTitle());
		}
		removeFriendsServiceContribution(friend);
	}

	/**
	 * A pending friend is not a friend yet and contributes no services, so pending-friend
	 * notifications leave the contributions as they are.
	 */
	public void notifyPendingFriendAdded(IFriend friend) throws TeamRepositoryException {
		// pending friends give no service contributions
	}

	public void notifyPendingFriendRemoved(IFriend friend) throws TeamRepositoryException {
		// pending friends give no service contributions
	}

	public void notifyPendingFriendUpdated(IFriend friend) throws TeamRepositoryException {
		// pending friends give no service contributions
	}

	/**
	 * Internal friends are removed at once, in the caller's flow. For other friends, the removal
	 * is queued to run after the outermost transaction, and FriendsConfigUpdateTask acts only when
	 * that transaction succeeds.
	 */
	private void removeFriendsServiceContribution(final IFriend friend) throws TeamRepositoryException {
		if (friend.isInternal()) {
			final IDiscoveryService discoveryService = (IDiscoveryService) getService(IDiscoveryService.class);
			discoveryService.removeServiceContributions(friend.getId());
		} else {
			runInTransaction(true, new ITransactionRunnable() {
				public Object run() throws TeamRepositoryException {
					// Defer the removal until the outermost transaction has completed
					FriendsConfigUpdateTask.TaskParam taskParam = new FriendsConfigUpdateTask.TaskParam();
					taskParam.appId = friend.getId();
					// This branch only handles non-internal friends, so this is always false here.
					taskParam.internal = friend.isInternal();
					taskParam.remove = true;
					transactionService().executeTaskAfterCurrentOutermostTransaction(getComponentId(),
							FriendsConfigUpdateTask.TASKID, new FriendsConfigUpdateTask.TaskParam[] { taskParam });
					return null;
				}
			});
		}
	}

	private void updateFriendServiceContributions(final IFriend friend) throws TeamRepositoryException {
		// The catalog location is the SCR location when the friend is an IFriendEx that has one;
		// otherwise it is the root services location. ServiceRegistrationTask uses the same order.
		URI scrUri = null;
		if (friend instanceof IFriendEx) {
			scrUri = ((IFriendEx) friend).getScrLocation();
		}
		if (scrUri == null) {
			scrUri = friend.getRootServicesLocation();
		}
		// A friend with neither location has its contributions removed instead of updated.
		if (scrUri == null) {
			removeFriendsServiceContribution(friend);
		} else {
			if (friend.isInternal()) {
				IDiscoveryService discoveryService = (IDiscoveryService) getService(IDiscoveryService.class);
				discoveryService.updateServiceContributions(scrUri.toString(), friend.getId(), friend.getTitle(),
						friend.isInternal(), false);

			} else {
				final String scrUriLocation = scrUri.toString();
				runInTransaction(true, new ITransactionRunnable() {
					public Object run() throws TeamRepositoryException {
						// Defer the update until the outermost transaction has completed
						FriendsConfigUpdateTask.TaskParam taskParam = new FriendsConfigUpdateTask.TaskParam();
						// remove is left at its default false, so the queued task performs an
						// update.
						taskParam.scrUrl = scrUriLocation;
						taskParam.appId = friend.getId();
						taskParam.appName = friend.getTitle();
						taskParam.internal = friend.isInternal();
						transactionService().executeTaskAfterCurrentOutermostTransaction(getComponentId(),
								FriendsConfigUpdateTask.TASKID, new FriendsConfigUpdateTask.TaskParam[] { taskParam });
						return null;
					}
				});
			}
		}
	}

	private ITransactionService transactionService() {
		return (ITransactionService) getService(ITransactionService.class);
	}

	private IServerDescriptionService serverDescriptionService() {
		return (IServerDescriptionService) getService(IServerDescriptionService.class);
	}

	private static final Log log = LogFactory.getLog(FriendsConfigObserver.class.getName());

}
