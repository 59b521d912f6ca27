package com.ibm.team.jfs.app.util.oauth;

import java.io.IOException;

import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;

/**
 * Keeps the OAuth access tokens a user holds for the servers this one is friends with. The
 * application installs its implementation with {@link #setInstance(OAuthAccessTokenStorageService)}
 * while it runs (and clears it on stop); callers reach it through {@link #instance()}.
 */
public abstract class OAuthAccessTokenStorageService {

	private static volatile OAuthAccessTokenStorageService instance;

	/**
	 * @return the installed implementation, or null while none is installed
	 */
	public static OAuthAccessTokenStorageService instance() {
		return instance;
	}

	/**
	 * Installs the implementation; null removes it.
	 */
	public static void setInstance(OAuthAccessTokenStorageService service) {
		instance = service;
	}

	/**
	 * @param consumer the friend the token is for
	 * @param friendId the user the token is held for
	 * @param appId the application the token is held for, or null
	 * @param oauth_verifier the verifier of an authorized request token, to exchange it for an
	 *            access token
	 * @return the user's access token for the friend, or null if there is none (yet)
	 */
	public abstract OAuthAccessToken getOAuthAccess(IFriend consumer, String friendId, String appId, String oauth_verifier)
			throws IOException;

	/**
	 * Forgets the tokens held for the user.
	 * @return whether the tokens were cleared
	 */
	public abstract boolean removeOauthAccess(String friendId);

	/**
	 * @param appUrl the base URL of the application the user is sent back to
	 * @return the URL at which the user authorizes a new request token at the friend
	 */
	public abstract String requestAuthenticationURL(IFriend consumer, String friendId, String appId, String appUrl)
			throws IOException;
}
