package com.ibm.team.filesystem.client;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A failure while working with the files and folders of a sandbox.
 */
public class FileSystemException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public FileSystemException(String message) {
		super(message);
	}

	public FileSystemException(Throwable cause) {
		super(cause);
	}

	public FileSystemException(String message, Throwable cause) {
		super(message, cause);
	}
}
