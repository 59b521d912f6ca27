package com.ibm.team.repository.common;

/**
 * The user registry cannot be written (users or groups can't be added, changed or removed).
 */
public class UnmodifiableUserRegistryException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public UnmodifiableUserRegistryException(String message) {
		super(message);
	}
}
