package com.ibm.team.repository.client;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Thrown when a password saved for a repository cannot be read from where it was saved.
 */
public class SavedPasswordNotObtainedException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public SavedPasswordNotObtainedException(String message, Throwable cause) {
		super(message, cause);
	}
}
