package com.ibm.team.repository.common;

/**
 * A migration of the data in question is under way, so the request can't be served now.
 */
public class MigrationInProgressException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public MigrationInProgressException(String message) {
		super(message);
	}
}
