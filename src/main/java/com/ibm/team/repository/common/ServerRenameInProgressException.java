package com.ibm.team.repository.common;

/**
 * The server is being renamed and refuses the request until the rename is done.
 */
public class ServerRenameInProgressException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public ServerRenameInProgressException(String message) {
		super(message);
	}
}
