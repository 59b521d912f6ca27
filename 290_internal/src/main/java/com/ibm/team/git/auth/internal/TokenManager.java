/*
 * Holds OAuth access tokens in memory, keyed by user, along with an email-to-user index and a list
 * of admin tokens. The static maps are created on the first getInstance call. Saving records both
 * mappings, and lookup by email goes through the user. The maps reject null keys and values, so
 * user, email and token must be non-null.
 */
package com.ibm.team.git.auth.internal;

import com.ibm.team.jfs.app.oauth.OAuthAccessToken;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TokenManager {
	private static TokenManager INSTANCE;
	private static Map<String, OAuthAccessToken> tokenMap;
	private static Map<String, String> emailMap;
	private static List<OAuthAccessToken> adminTokens;
	
	private TokenManager () {};
	
	public static TokenManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new TokenManager();
			tokenMap = new ConcurrentHashMap<String, OAuthAccessToken>();
			emailMap = new ConcurrentHashMap<String, String>();
			adminTokens = new CopyOnWriteArrayList<OAuthAccessToken>();
		}
		return INSTANCE;
	}
	
	public OAuthAccessToken saveToken(String currentUser, String email, OAuthAccessToken accessToken) {
		emailMap.put(email, currentUser);
		return tokenMap.put(currentUser, accessToken);
	}

	public OAuthAccessToken fetchUserToken(String user) {
		return tokenMap.get(user);
	}

	public OAuthAccessToken fetchTokenFromEmail(String email) {
		// strip non-ASCII characters before the lookup
		email = email.replaceAll("[^\\p{ASCII}]", "");
		String user = emailMap.get(email);
		return (user == null) ? null : tokenMap.get(user);
	}

	public boolean revokeAccess(String user) {
		// Returns whether the user's token was also an admin token; the email mapping is kept.
		OAuthAccessToken token = tokenMap.remove(user);
		return (adminTokens.remove(token));
	}

	public boolean revokeAdminAccess(String user) {
		// The user's token stays in tokenMap; list remove drops only one occurrence.
		return adminTokens.remove(tokenMap.get(user));
	}

	public OAuthAccessToken saveAdminToken(String currentUser, String email, OAuthAccessToken accessToken) {
		adminTokens.add(accessToken);
		return saveToken(currentUser, email, accessToken);
	}

	/**
	 * Returns the earliest-added admin token still present, or null.
	 */
	public OAuthAccessToken fetchAdminToken() {
		if (adminTokens.size() > 0) {
			return adminTokens.get(0);
		}
		return null;
	}
}
