package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.dto.FriendDTO;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * Internal service for extensions to the friends service to support our admin UI
 */
public interface IInternalFriendsService {
	/**
	 * Configuration property for an alternative location for the friends configuration resource
	 */
	public static final String LOCATION_PROPERTY = "friends.config.location"; //$NON-NLS-1$

	/**
	 * Add a new friend
	 * 
	 * @param newFriend
	 * @throws IOException
	 * @throws TeamRepositoryException
	 * @throws URISyntaxException
	 */
	public void addNewFriend(IFriend newFriend) throws IOException, TeamRepositoryException, URISyntaxException;

	/**
	 * Requires JazzAdmins; returns an empty array when there are no friends.
	 */
	public FriendDTO[] getFriends() throws TeamRepositoryException, IOException;

	/**
	 * Requires JazzAdmins; an unknown title leaves the list unchanged without error.
	 */
	public void removeFriend(String title) throws IOException, TeamRepositoryException;

	public FriendsConfig getFriendsConfig() throws IOException;

	/**
	 * Returns the configured property value, not the default location used when it is unset.
	 */
	public String getFriendsConfigLocation();
}
