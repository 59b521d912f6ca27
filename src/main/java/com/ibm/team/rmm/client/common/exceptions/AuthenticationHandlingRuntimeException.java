/*
 * Unchecked exception that can only be created without a message or cause.
 */
package com.ibm.team.rmm.client.common.exceptions;

public class AuthenticationHandlingRuntimeException extends RuntimeException {
	private static final long serialVersionUID = -8550985950035658684L;


}
