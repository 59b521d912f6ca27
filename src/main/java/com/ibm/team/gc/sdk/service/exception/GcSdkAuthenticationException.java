/*
 * Unchecked exception for authentication failures; each constructor only passes its message and/or
 * cause to RuntimeException, so callers need no throws clause.
 */
package com.ibm.team.gc.sdk.service.exception;

public class GcSdkAuthenticationException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	public GcSdkAuthenticationException(String msg) {
		super(msg);
	}
	public GcSdkAuthenticationException() {
	}
	public GcSdkAuthenticationException(Throwable cause) {
		super(cause);
	}
	public GcSdkAuthenticationException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
