package com.ibm.team.lpa.common.auth;

import java.text.MessageFormat;

public class MissingCredentialsException extends AuthenticationException{
	private static final long serialVersionUID = 1L;

	/**
	 * {0} is replaced by the auth domain, so "myRealm" gives "Missing credentials: myRealm".
	 * MessageFormat writes a null argument as "null".
	 */
	protected static final String DEFAULT_MESSAGE = "Missing credentials: {0}";

	/**
	 * creates an instance with 'Missing credentials: <name>'.
	 * 
	 * @param authDomain
	 *            Name of credentials that are missing.
	 */
	public MissingCredentialsException(String authDomain) {
		super(MessageFormat.format(DEFAULT_MESSAGE, authDomain));
	}

	/**
	 * creates an instance with 'Missing credentials: <name>'.
	 * 
	 * @param authDomain
	 *            Name of credentials that are missing.
	 * @param cause The cause
	 */
	public MissingCredentialsException(String authDomain, Throwable cause) {
		super(MessageFormat.format(DEFAULT_MESSAGE, authDomain), cause);
	}


}
