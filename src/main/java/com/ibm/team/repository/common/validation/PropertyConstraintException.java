package com.ibm.team.repository.common.validation;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A property of an item breaks a constraint on its values.
 */
public class PropertyConstraintException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public PropertyConstraintException(String message) {
		super(message);
	}

	public PropertyConstraintException(String message, Throwable cause) {
		super(message, cause);
	}

	public PropertyConstraintException(Throwable cause) {
		super(cause);
	}
}
