package com.ibm.team.jfs.app.oauth;

import com.ibm.team.jfs.app.http.JfsHttpException;

/**
 * An OAuth request that the provider refused; the subclasses name the OAuth problem
 * (oauth_problem) that it gave.
 */
public class OAuthRequestException extends JfsHttpException {

	private static final long serialVersionUID = 1L;

	public OAuthRequestException(int statusCode) {
		super(statusCode);
	}

	public OAuthRequestException(int statusCode, String message) {
		super(statusCode, message);
	}
}
