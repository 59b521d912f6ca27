package com.ibm.team.repository.transport.client;

import com.ibm.team.repository.common.transport.TeamServiceException;

/**
 * Thrown when a request was sent to the server but no response came back from it.
 */
public class NoResponseException extends TeamServiceException {

	private static final long serialVersionUID = 1L;

	public NoResponseException(String message, Throwable cause) {
		super(message, cause);
	}
}
