package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.FriendDTO;

import java.io.IOException;

/**
 * Underlying service to support our admin UI administering the configuration information for
 * managing Jazz applications that are friends with this Jazz application
 */
public interface IFriendsAdminRestService extends ITeamModelledRestService {

	/**
	 * Fields for a new friend; all five must be non-blank and are trimmed before use, and
	 * rootServices must parse as a URI.
	 */
	public static final class ParmsNewFriend implements IParameterWrapper {
		public String title;
		public String rootServices;
		public String oauthDomain;
		public String oauthConsumerKey;
		public String oauthConsumerSecret;
	}

	/**
	 * Used by IApplicationRegistrationFriendRestService.postRegisterApp. Both booleans default to
	 * false, so notifications are sent and no implicit registration happens unless set.
	 */
	public static final class ParmsNewApp implements IParameterWrapper {
		public String title;
		public String applicationId;
		public String rootServices;
		public String oauthConsumerKey;
		public String oauthConsumerSecret;
		public String oauthUserId;
		public boolean noApplicationNotification; // Don't send notifications for the application creation
		public boolean registerIfNotRegistered; // Register the application if it isn't registered yet
	}

	/**
	 * Identifies the friend to delete by title, which must be non-blank and is trimmed.
	 */
	public static final class ParmsTitle implements IParameterWrapper {
		public String title;
	}

	/**
	 * Add new friend configuration
	 * 
	 * @param params
	 * @throws TeamRepositoryException
	 */
	public void postNewFriend(ParmsNewFriend params) throws TeamRepositoryException;

	/**
	 * Delete friend with given title
	 * 
	 * @param params
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	public void postDeleteFriend(ParmsTitle params) throws IOException, TeamRepositoryException;

	/**
	 * Return friends 
	 * 
	 * @return
	 * @throws TeamRepositoryException
	 * @throws IOException
	 */
	public FriendDTO[] getFriends() throws TeamRepositoryException, IOException;

}
