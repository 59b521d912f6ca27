package com.ibm.team.workitem.common.expression;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Thrown when a query's expression cannot be written to or read from its stored form.
 */
public class SerializationException extends TeamRepositoryException {

	private static final long serialVersionUID= 1L;

	public SerializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
