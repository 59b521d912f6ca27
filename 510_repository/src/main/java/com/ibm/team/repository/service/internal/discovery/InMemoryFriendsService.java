/*
 * Implements the internal friends service by forwarding every call, with unchanged arguments, to
 * the IPendingFriendsService. It holds no fields, so all friend state lives in that service. The
 * delegate is looked up again on every call, and checked exceptions from it propagate to the
 * caller as they are.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.IPendingFriendsService;
import com.ibm.team.repository.service.internal.dto.FriendDTO;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

public class InMemoryFriendsService extends AbstractService implements
		IInternalFriendsService {

	/**
	 * There is no cached field. Each delegating method gets whatever instance getService returns
	 * at call time.
	 */
	private IPendingFriendsService pendingFriendsService() {
		return (IPendingFriendsService)getService(IPendingFriendsService.class);
	}


	@Override
	public void addNewFriend(IFriend friendDescription) throws IOException,
			TeamRepositoryException, URISyntaxException {
		pendingFriendsService().addNewFriend(friendDescription);
	}

	@Override
	public IFriend getFriendByHostConsumerKey(String hostConsumerKey)
			throws TeamRepositoryException {
		return pendingFriendsService().getFriendByHostConsumerKey(hostConsumerKey);
	}

	@Override
	public FriendDTO[] getFriends(boolean includeInternal)
			throws TeamRepositoryException, IOException {
		return pendingFriendsService().getFriends(includeInternal);
	}

	@Override
	public FriendsConfig getFriendsConfig() throws TeamRepositoryException {
		return pendingFriendsService().getFriendsConfig();
	}
	public List<IFriend> getFriendsWithFilter(String filter, boolean filterHostname,
			boolean includeInternal, boolean includeJts)
			throws TeamRepositoryException {
		return pendingFriendsService().getFriendsWithFilter(filter, filterHostname, includeInternal, includeJts);
	}

	@Override
	public void removeFriend(String title) throws IOException,
			TeamRepositoryException {
		pendingFriendsService().removeFriend(title);
	}

	@Override
	public void testAddFriend(IFriend newFriend) throws TeamRepositoryException,
			IOException {
		pendingFriendsService().testAddFriend(newFriend);
	}
	@Override
	public void updateFriend(IFriend friend) throws TeamRepositoryException,
			IOException {
		pendingFriendsService().updateFriend(friend);
	}

	public IFriend getFriendMatchForOauthDomain(String url) throws TeamRepositoryException {
		return pendingFriendsService().getFriendMatchForOauthDomain(url);
	}

}
