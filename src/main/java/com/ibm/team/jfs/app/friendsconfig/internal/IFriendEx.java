package com.ibm.team.jfs.app.friendsconfig.internal;

import com.ibm.team.jfs.app.friendsconfig.IFriend;

import java.net.URI;

/**
 * A friend with what only the server's own friend handling needs: the location of its service
 * registration and the consumer key with which the friend calls this server.
 */
public interface IFriendEx extends IFriend {

	/** @return the location of the friend's service registration, or null */
	URI getScrLocation();

	/** @return the key of the consumer with which the friend calls this server, or null */
	String getHostConsumerKey();
}
