/*
 * Checked exception used by the policies for login, protocol and connection failures, carrying
 * either a message or the underlying cause.
 */
package com.ibm.rational.dataservices.client.auth;

public class AuthenticationException extends Exception {

	private static final long serialVersionUID = 4476688388841482925L;

	public AuthenticationException(String message) {
		super(message);
	}

	public AuthenticationException(Throwable cause) {
		super(cause);
	}
}
