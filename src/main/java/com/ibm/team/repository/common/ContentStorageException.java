package com.ibm.team.repository.common;

/**
 * A content could not be stored in, or read from, the content store.
 */
public class ContentStorageException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public ContentStorageException(String message) {
		super(message);
	}

	public ContentStorageException(String message, Throwable cause) {
		super(message, cause);
	}

	public ContentStorageException(Throwable cause) {
		super(cause);
	}
}
