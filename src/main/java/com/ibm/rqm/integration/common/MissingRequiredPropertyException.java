package com.ibm.rqm.integration.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Thrown where a resource sent to the integration service lacks a property it must have.
 */
public class MissingRequiredPropertyException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public MissingRequiredPropertyException(String message) {
		super(message);
	}
}
