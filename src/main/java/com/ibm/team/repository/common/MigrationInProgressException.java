package com.ibm.team.repository.common;

/**
 * A migration of the data in question is under way, so the request can't be served now. It is the
 * exception of the read-only lock that the migration holds while it runs.
 */
public class MigrationInProgressException extends ReadOnlyModeException {

	private static final long serialVersionUID = 1L;

	public MigrationInProgressException(String message) {
		super(message);
	}
}
