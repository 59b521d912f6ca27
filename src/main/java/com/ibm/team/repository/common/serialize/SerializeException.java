package com.ibm.team.repository.common.serialize;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * An object could not be written to, or read from, its serialized form.
 */
public class SerializeException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public SerializeException(String message) {
		super(message);
	}

	public SerializeException(String message, Throwable cause) {
		super(message, cause);
	}

	public SerializeException(Throwable cause) {
		super(cause);
	}

	/**
	 * @return a serialize exception for a failure to read, parse or write the serialized form
	 */
	public static SerializeException from(Exception e) {
		return new SerializeException(e.getMessage(), e);
	}
}
