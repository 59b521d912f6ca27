package com.ibm.team.repository.common;

/**
 * Data kept on another server was changed there since this server read it.
 */
public class UnsynchronizedDataException extends StaleDataException {

	private static final long serialVersionUID = 1L;

	public UnsynchronizedDataException(String message) {
		super(message);
	}
}
