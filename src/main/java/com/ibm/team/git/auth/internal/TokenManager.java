package com.ibm.team.git.auth.internal;

import com.ibm.team.jfs.app.oauth.OAuthAccessToken;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton that keeps OAuth tokens keyed by lowercased local user name, an email-to-user index,
 * and an ordered list of admin tokens.
 */
public class TokenManager {

	private static TokenManager INSTANCE;

	private static Map<String,OAuthAccessToken> tokenMap = null; // Local user to oauth token hash map
	private static Map<String,String> emailMap = null;          // Map to look up local user using email address
	private static List<OAuthAccessToken> adminTokens = null;	// Tokens of users registered as admins

	private TokenManager() {}

	public static TokenManager getInstance() {
		// The maps and list are created together with the instance, so the static fields stay null
		// until getInstance is first called.
		if (INSTANCE==null) {
			INSTANCE = new TokenManager();
			tokenMap = new ConcurrentHashMap<String,OAuthAccessToken>();
			emailMap = new ConcurrentHashMap<String,String>();		
			adminTokens = new CopyOnWriteArrayList<OAuthAccessToken>();
		}
		return INSTANCE;
	}

	/*
	 * Register the users token
	 */
	public OAuthAccessToken saveToken( String currentUser, String email, OAuthAccessToken accessToken) {
		// Keys are lowercased so lookups ignore case. A later save for the same user or email
		// replaces the earlier entry, and the previous token is returned.
		emailMap.put(email.toLowerCase(), currentUser.toLowerCase());	
		return tokenMap.put(currentUser.toLowerCase(), accessToken);
	}

	/*
	 * Fetch a local user's access token
	 */
	public OAuthAccessToken fetchUserToken( String user) {
		return tokenMap.get(user.toLowerCase());
	}

	/*
	 * Fetch using the users email addresss
	 */
	public OAuthAccessToken fetchTokenFromEmail( String email) {
		// Remove all non ascii characters
		email = email.replaceAll("[^\\p{ASCII}]", "");
		String user = emailMap.get(email.toLowerCase());
		// An unknown email returns null here, because a ConcurrentHashMap rejects a null key.
		return user==null?null:tokenMap.get(user.toLowerCase());
	}

	/*
	 * Revoke access
	 */
	public boolean revokeAccess( String user) {
		OAuthAccessToken token = tokenMap.remove(user.toLowerCase());
		// The user and token mapping is dropped in any case and the email entry is kept. The
		// result is true only if the token was also an admin token.
		return adminTokens.remove(token);
	}

	/*
	 * Remove the user's token from the admin tokens. The user's token mapping is kept
	 */
	public boolean revokeAdminAccess( String user) {
		return adminTokens.remove(tokenMap.get(user.toLowerCase()));
	}

	/*
	 * Register the token of an admin user
	 */
	public OAuthAccessToken saveAdminToken( String currentUser, String email, OAuthAccessToken accessToken) {	
		// The list allows duplicates, so saving the same token twice adds it twice. A single
		// remove drops only one copy.
		adminTokens.add(accessToken);
		return saveToken( currentUser,  email, accessToken);
	}

	/*
	 * Fetch the first admin token to use
	 */
	public OAuthAccessToken fetchAdminToken() {
		// The earliest registered admin token still in the list is returned, or null when none
		// remain.
		if (adminTokens.size()>0)
			return adminTokens.get(0);
		else
			return null;
	}

}
