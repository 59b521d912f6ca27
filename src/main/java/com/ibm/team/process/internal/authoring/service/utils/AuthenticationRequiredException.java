package com.ibm.team.process.internal.authoring.service.utils;

import java.io.IOException;

/**
 * Thrown by the HTTP clients of process authoring when a request to another server cannot be sent
 * because the user is not logged in there. The authoring resources leave the response to the
 * login handling when the failure they catch is caused by this exception.
 */
public class AuthenticationRequiredException extends IOException {

	private static final long serialVersionUID = 1L;

	public AuthenticationRequiredException(String message, Throwable cause) {
		super(message, cause);
	}
}
