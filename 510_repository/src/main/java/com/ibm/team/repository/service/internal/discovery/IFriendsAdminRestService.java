/*
 * Declares the admin REST operations for managing friends: create, test, update, delete, list,
 * warm up locally installed apps and several lookups keyed by a URL. Each operation takes one of
 * the nested parameter wrappers, plain classes with public fields and no behaviour.
 * IApplicationRegistrationFriendRestService reuses ParmsNewApp and ParmsTitle.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.FriendDTO;
import com.ibm.team.repository.service.internal.dto.StatusDTO;

import java.io.IOException;

public interface IFriendsAdminRestService extends	ITeamModelledRestService {

	/**
	 * Carries the single flag that getFriends receives as its only argument.
	 */
	public final class ParmsGetFriends implements IParameterWrapper {
		public boolean includeInternal;
	}
	/**
	 * Shared by postNewFriend, postTestNewFriend and postUpdateFriend. Fields are public and
	 * nothing here checks them, so rules on null or empty titles and keys live in the
	 * implementation.
	 */
	public final class ParmsNewFriend implements IParameterWrapper {
		public String title;
		public String rootServices;
		public String oauthConsumerKey;
		public String oauthConsumerSecret;
		public boolean internal;
		public String id;
	}
	/**
	 * Passed to postRegisterApp. Unlike ParmsNewFriend it carries an application id and an OAuth
	 * user id instead of an internal flag and an id.
	 */
	public final class ParmsNewApp implements IParameterWrapper {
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
	 * Names a friend or application by title alone. It is used by postDeleteFriend and
	 * postUnregisterApp.
	 */
	public final class ParmsTitle implements IParameterWrapper {
		public String title;
	}
	
	/**
	 * The one argument shared by the four URL-keyed lookups at the end of the interface.
	 */
	public final class ParamsURL implements IParameterWrapper {
		public String url;
	}
	
	public void 	 postNewFriend(ParmsNewFriend newFriend) throws TeamRepositoryException;
	/**
	 * Takes the same wrapper as postNewFriend but returns a StatusDTO instead of void.
	 */
	public StatusDTO postTestNewFriend(ParmsNewFriend newFriend) throws TeamRepositoryException;
	public void 	 postUpdateFriend(ParmsNewFriend newFriend) throws IOException, TeamRepositoryException;
	
	public void postDeleteFriend(ParmsTitle title) throws IOException,	TeamRepositoryException;
	public FriendDTO[] getFriends(ParmsGetFriends includeInternal)
			throws TeamRepositoryException, IOException;
	public FriendDTO[]  getLocallyInstalledApps() throws TeamRepositoryException, IOException;
	public void postWarmUpLocallyInstalledApps() throws TeamRepositoryException, IOException;

	
	
	public String getFriendsOAuthInfo(ParamsURL url) throws TeamRepositoryException;
	public String getFriendsOAuthApprovalModuleUrl(ParamsURL url) throws TeamRepositoryException;

	public FriendDTO getFriendMatchForOAuthDomain(ParamsURL url) throws TeamRepositoryException;

	public String getAboutServiceContent(ParamsURL url) throws TeamRepositoryException;

}
