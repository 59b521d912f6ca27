package com.ibm.team.build.logging.client;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Signals that an Exception related to the live build log messaging API has
 * occurred.
 * 
 */
public class LiveLogClientException extends TeamRepositoryException {

	/**
	 * Keep this value fixed; changing it stops earlier serialized instances from deserializing.
	 */
	private static final long serialVersionUID = -1191004364360034620L;

	public LiveLogClientException(String message, Throwable cause) {
		super(message, cause);
	}

	public LiveLogClientException(String message) {
		super(message);
	}

	public LiveLogClientException(Throwable cause) {
		super(cause);
	}
}
