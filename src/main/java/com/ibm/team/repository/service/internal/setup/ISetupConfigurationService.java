package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.repository.common.transport.services.IService;

import java.io.IOException;

/**
 * Exposes setup state: whether setup has already run, and the pending JTS friend and OAuth
 * consumer updates kept under the two registration property keys below.
 */
public interface ISetupConfigurationService extends IService {
	/**
	 * Property Key for Pending JTS friend update
	 */
	public static final String PENDING_JTS_FRIEND_PROPERTY = "registration.pendingJtsFriend";
	/**
	 * Property Key for Pending OauthConsumer update
	 */
	public static final String PENDING_OAUTH_CONSUMER_PROPERTY = "registration.pendingOauthConsumer";

	/**
	 * Retrieve information about pending jts friend update
	 * @return string containing info about pending jts friend update
	 */
	public String getPendingJtsFriendInfo();
	
	/**
	 * @return An IFriend representing the remote JTS
	 * @throws IOException
	 */
	IFriend getPendingJtsFriend() throws IOException;
	
	/**
	 * @return true if setup has already been run
	 */
	boolean hasSetupBeenRun();
		
	/**
	 * @return the pending OauthConsumer
	 */
	public SetupModelSerializer.OauthConsumer getPendingOauthConsumer() throws IOException;
	
	/**
	 * Retrieve information about pending Oauth consumer update
	 * @return string containing info about pending Oauth consumer update
	 */
	public String getPendingOauthConsumerInfo();
}
