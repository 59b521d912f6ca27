package com.ibm.team.jfs.app.friendsconfig;

import com.ibm.team.jfs.app.friendsconfig.internal.FriendFactory;

import java.net.URI;
import java.util.List;

/**
 * Makes friends. A null id is replaced by a new unique one.
 */
public interface IFriendFactory {

	IFriendFactory INSTANCE = FriendFactory.INSTANCE;

	/** A friend whose consumer is not trusted. */
	IFriend createFriend(String id, String title, List<String> oauthDomains, URI rootServicesLocation,
			String oauthConsumerKey, String oauthConsumerSecret, boolean internal);

	IFriend createFriend(String id, String title, List<String> oauthDomains, URI rootServicesLocation,
			String oauthConsumerKey, String oauthConsumerSecret, boolean internal, boolean trustedConsumer);
}
