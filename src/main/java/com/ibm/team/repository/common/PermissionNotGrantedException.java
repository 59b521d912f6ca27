package com.ibm.team.repository.common;

/**
 * An operation needs a permission that the user has not been granted.
 */
public class PermissionNotGrantedException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public PermissionNotGrantedException(String message) {
		super(message);
	}

	public PermissionNotGrantedException(String message, Throwable cause) {
		super(message, cause);
	}
}
