/*
 * Turns every change to the friends configuration, whether a friend or pending friend is created,
 * removed or updated, into a full refresh of the JTS configuration state. The friend passed to
 * each of the six notifications is ignored; each one only asks the state service to recheck.
 */
package com.ibm.team.repository.service.compatibility.internal;

import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.discovery.IFriendsConfigObserver;

/**
 * When a friendsconfig change is detected then refresh the state of the Jts
 * configuration.
 */
public class JtsConfigurationStateFriendObserverService extends AbstractService implements IFriendsConfigObserver {

	@Override
	public void notifyFriendCreated(IFriend friend) throws TeamRepositoryException {
		getJtsConfigStateService().refreshState();
	}

	@Override
	public void notifyFriendRemoved(IFriend friend) throws TeamRepositoryException {
		getJtsConfigStateService().refreshState();
	}

	@Override
	public void notifyFriendUpdated(IFriend friend) throws TeamRepositoryException {
		getJtsConfigStateService().refreshState();
	}

	/**
	 * The state service is fetched through getService at each notification instead of being kept
	 * in a field, so this observer holds no state of its own.
	 */
	private IJtsConfigurationStateService getJtsConfigStateService() {
		return getService(IJtsConfigurationStateService.class);
	}

	@Override
	public void notifyPendingFriendAdded(IFriend pendingFriend) throws TeamRepositoryException {
		getJtsConfigStateService().refreshState();
	}

	@Override
	public void notifyPendingFriendRemoved(IFriend pendingFriend) throws TeamRepositoryException {
		getJtsConfigStateService().refreshState();
	}

	@Override
	public void notifyPendingFriendUpdated(IFriend pendingFriend) throws TeamRepositoryException {
		getJtsConfigStateService().refreshState();
	}

}
