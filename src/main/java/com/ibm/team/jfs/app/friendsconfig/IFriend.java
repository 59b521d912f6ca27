package com.ibm.team.jfs.app.friendsconfig;

import java.net.URI;
import java.util.List;

/**
 * A friend: another server (or application) that this one trusts, known by its root services
 * document and the OAuth consumer through which the two talk.
 */
public interface IFriend {

	/** @return the id of the friend, unique among the friends */
	String getId();

	/** @return the title shown for the friend */
	String getTitle();

	/** @return the location of the friend's root services document */
	URI getRootServicesLocation();

	/** @return the key of the OAuth consumer with which this server calls the friend */
	String getOauthConsumerKey();

	/** @return the secret of that consumer */
	String getOauthConsumerSecret();

	/** @return whether the friend is an application of the same installation */
	boolean isInternal();

	/** @return whether the friend's consumer is trusted (its users need not authorize it) */
	boolean isTrustedConsumer();

	/** @return the URIs of the OAuth domains of the friend, as stored */
	List<String> getOauthDomainURIs();

	/** @return the URIs of the OAuth domains of the friend, each ending with a slash */
	List<String> getOAuthDomainUris();
}
