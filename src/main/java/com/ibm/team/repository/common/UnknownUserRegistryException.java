package com.ibm.team.repository.common;

/**
 * The configured user registry type is not one the server knows.
 */
public class UnknownUserRegistryException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public UnknownUserRegistryException(String message) {
		super(message);
	}
}
