package com.ibm.team.jfs.app.util.oauth;

import com.ibm.team.jfs.app.friendsconfig.IFriend;

import java.util.Set;

import org.apache.http.HttpRequest;

/**
 * The names of the cookies that carry the OAuth access token issued by a friend (another server
 * that this one trusts) for a request, and the path they are set on.
 */
public class OAuthCookieNames {

	private final String cookiePath;

	/**
	 * @param request the request the cookies come with
	 * @param friend the friend that issued the token
	 * @param cookiePath the path the cookies are set on (the application's context path), or null
	 * @param friends all the friends whose tokens may be held, or null when only this friend counts
	 */
	public OAuthCookieNames(HttpRequest request, IFriend friend, String cookiePath, Set<IFriend> friends) {
		this.cookiePath = cookiePath;
	}

	/**
	 * @return the path the cookies are set on, or null when none was given
	 */
	public String getCookiePath() {
		return cookiePath;
	}
}
