package com.ibm.team.jfs.app.oauth;

/**
 * An OAuth request token and its secret, before or after the user authorized it.
 */
public class OAuthRequestToken {

	public final String token;
	public final String secret;

	public OAuthRequestToken(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}
}
