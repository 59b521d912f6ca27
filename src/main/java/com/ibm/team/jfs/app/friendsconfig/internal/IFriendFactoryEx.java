package com.ibm.team.jfs.app.friendsconfig.internal;

import com.ibm.team.jfs.app.friendsconfig.IFriend;

import java.net.URI;
import java.util.List;

/**
 * Makes friends with what only the server's own friend handling needs ({@link IFriendEx}): the
 * service registration location and the host consumer key. The friends made are IFriendEx.
 */
public interface IFriendFactoryEx {

	IFriendFactoryEx FACTORY = FriendFactory.FACTORY;

	IFriend createFriend(String id, String title, List<String> oauthDomains, URI rootServicesLocation,
			URI scrLocation, String oauthConsumerKey, String oauthConsumerSecret, boolean internal,
			String hostConsumerKey, boolean trustedConsumer);
}
