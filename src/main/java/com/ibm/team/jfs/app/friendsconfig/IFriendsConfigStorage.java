package com.ibm.team.jfs.app.friendsconfig;

import java.util.List;

/**
 * Where a {@link FriendsConfig} keeps its friends: a file read into memory, repository items, a
 * map shared across a cluster. Its methods throw no checked exceptions; a storage that fails
 * wraps the cause in a RuntimeException.
 */
public interface IFriendsConfigStorage {

	/** @return all friends held, internal ones included */
	List<IFriend> getFriends();

	/** @return the friends held, the internal ones only when includeInternal is true */
	List<IFriend> getFriends(boolean includeInternal);

	/** Adds a friend. */
	void addNewFriend(IFriend newFriend);

	/** Replaces the stored friend that has the id of the given one by it. */
	void applyUpdatesToFriend(IFriend updatedFriend);

	/** Removes the stored friend that has the id of the given one. */
	void removeFriend(IFriend friend);
}
