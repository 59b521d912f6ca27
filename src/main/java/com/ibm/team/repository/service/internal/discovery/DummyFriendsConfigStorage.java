/*
 * Provides a friends-configuration storage that keeps nothing: adding, updating and removing
 * friends are ignored, and the friend list stays empty.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.jfs.app.friendsconfig.AbstractFriendsConfigStorage;
import com.ibm.team.jfs.app.friendsconfig.IFriend;

import java.util.Collections;
import java.util.List;

public class DummyFriendsConfigStorage extends AbstractFriendsConfigStorage {

	@Override
	public void addNewFriend(IFriend newfriend) {
		// do nothing
	}

	@Override
	public void applyUpdatesToFriend(IFriend updatedfriend) {
		// do nothing
	}

	@Override
	public List<IFriend> getFriends() {
		// The list from Collections.emptyList is immutable, so callers must not try to add to it.
		return Collections.<IFriend>emptyList();
	}

	@Override
	public void removeFriend(IFriend friendToBeRemoved) {
		// do nothing
	}
}
