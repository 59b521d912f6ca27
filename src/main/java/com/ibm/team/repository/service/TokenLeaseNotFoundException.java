/*
 * TeamRepositoryException subtype that only passes a message, with or without a cause, to the
 * matching superclass constructor.
 */
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;

public class TokenLeaseNotFoundException extends TeamRepositoryException {

	private static final long serialVersionUID = 4069209011751350567L;

	public TokenLeaseNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public TokenLeaseNotFoundException(String message) {
		super(message);
	}

}
