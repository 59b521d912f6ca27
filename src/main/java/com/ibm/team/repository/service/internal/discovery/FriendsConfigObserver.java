/*
 * Keeps discovery service contributions in step with friend create, update and remove
 * notifications. It acts only when the server mode provides core integration services. Internal
 * friends are updated or removed at once through IDiscoveryUpdateService. Other friends get a
 * single FriendsConfigUpdateTask parameter, queued from inside a transaction to run after the
 * current outermost transaction. Pending-friend notifications are accepted and ignored.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.friendsconfig.internal.IFriendEx;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IPrimitiveTransactionService;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.discovery.IFriendsConfigObserver;

import java.net.URI;

import org.apache.commons.logging.Log;
import org.eclipse.emf.ecore.EObject;

public class FriendsConfigObserver extends AbstractService implements
		IFriendsConfigObserver {
	private static final Log log = LogFactory.getLog(FriendsConfigObserver.class.getName());

	/**
	 * Checked at the start of each of the three friend notifications. When it is false, they
	 * return without logging or touching discovery.
	 */
	private boolean providesCoreIntegrationServices() {
		return serverModeService().providesCoreIntegrationServices();
	}
	private IDiscoveryUpdateService discoveryUpdateService() {
		return (IDiscoveryUpdateService)getService(IDiscoveryUpdateService.class);
	}
	private ITransactionService transactionService() {
		return (ITransactionService)getService(ITransactionService.class);
	}
	private IServerModeService serverModeService() {
		return (IServerModeService)getService(IServerModeService.class);
	}
	private IPrimitiveTransactionService getPrimitiveTransactionService() {
		return (IPrimitiveTransactionService)getService(IPrimitiveTransactionService.class);
	}
	@Override
	public void notifyFriendCreated(IFriend friend) throws TeamRepositoryException {
		if (!providesCoreIntegrationServices()) {
			// we don't intend to use it
			return;
		}
		if (log.isDebugEnabled()) {
		    log.debug("Add services contributions for new friend "+friend.getTitle());
		}
		updateFriendServiceContributions(friend);
	}

	@Override
	public void notifyFriendUpdated(IFriend friend)	throws TeamRepositoryException {
		if (!providesCoreIntegrationServices()) {
			// we don't intend to use it
			return;
		}
		if (log.isDebugEnabled()) {
		    log.debug("Updating services contributions for modified friend "+friend.getTitle());
		}
		updateFriendServiceContributions(friend);
	}

	@Override
	public void notifyFriendRemoved(IFriend friend) throws TeamRepositoryException {
		if (!providesCoreIntegrationServices()) {
			// we don't intend to use it
			return;
		}
		if (log.isDebugEnabled()) {
		    log.debug("Removing services contributions for deleted friend "+friend.getTitle());
		}
		removeFriendsServiceContribution(friend);
	}
	/**
	 * Internal friends are removed by id right away. Others get a TaskParam with remove set and no
	 * scrUrl or appName, queued after the current outermost transaction.
	 */
	private void removeFriendsServiceContribution(final IFriend friend) throws TeamRepositoryException {
		if (friend.isInternal()) {
			discoveryUpdateService().removeServiceContributions(friend.getId());
		} else {
			// run as a task after the current outermost transaction
			getPrimitiveTransactionService().runInTransaction(true, new ITransactionRunnable() {
				@Override
				public Object run() throws TeamRepositoryException {
					FriendsConfigUpdateTask.TaskParam param = new FriendsConfigUpdateTask.TaskParam();
					param.appId = friend.getId();
					// This branch is reached only when isInternal was false at the check above.
					param.internal = friend.isInternal();
					param.remove = true;
					// The array carries exactly one param and is cast through Object to the
					// declared EObject[] parameter type.
					transactionService().executeTaskAfterCurrentOutermostTransaction(getComponentId(), FriendsConfigUpdateTask.TASKID,
							(EObject[]) (Object) new FriendsConfigUpdateTask.TaskParam[]{param});
					return null;
				}
			});
		}

	}
	/**
	 * Prefers the IFriendEx SCR location and falls back to the root services location. A plain
	 * IFriend with only root services therefore uses that URI. With neither, the friend's
	 * contributions are removed instead of updated.
	 */
	private void updateFriendServiceContributions(final IFriend friend) throws TeamRepositoryException {
		URI scrUri = null;
		if (friend instanceof IFriendEx) {
			scrUri = ((IFriendEx)friend).getScrLocation();
		}
		if (scrUri == null) {
			scrUri = friend.getRootServicesLocation();
		}
		if (scrUri == null) {
			// no URI any more!
			removeFriendsServiceContribution(friend);
		} else if (friend.isInternal()){
			// just do it right now
			discoveryUpdateService().updateServiceContributions(scrUri.toString(), friend.getId(), friend.getTitle(), friend.isInternal(), false);
		} else {
			// run as a task after the current outermost transaction
			final String scrUriLocation = scrUri.toString();
			runInTransaction(true, new ITransactionRunnable() {
				@Override
				public Object run() throws TeamRepositoryException {
					FriendsConfigUpdateTask.TaskParam param = new FriendsConfigUpdateTask.TaskParam();
					param.scrUrl = scrUriLocation;
					param.appId = friend.getId();
					param.appName = friend.getTitle();
					// Always false on this branch, as of the isInternal check that selected it.
					param.internal = friend.isInternal();
					transactionService().executeTaskAfterCurrentOutermostTransaction(getComponentId(), FriendsConfigUpdateTask.TASKID,
							(EObject[]) (Object) new FriendsConfigUpdateTask.TaskParam[]{param});
					return null;
				}
			});
		}
	}

	/**
	 * Pending-friend changes leave discovery contributions untouched. The same holds for the two
	 * methods below.
	 */
	@Override
	public void notifyPendingFriendAdded(IFriend friend) throws TeamRepositoryException {
		// not implemented
	}

	@Override
	public void notifyPendingFriendRemoved(IFriend friend) throws TeamRepositoryException {
		// not implemented

	}
	@Override
	public void notifyPendingFriendUpdated(IFriend friend) throws TeamRepositoryException {
		// not implemented

	}


}
