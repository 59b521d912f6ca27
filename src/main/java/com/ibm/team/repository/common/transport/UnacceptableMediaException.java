package com.ibm.team.repository.common.transport;

/**
 * None of the media types the request accepts can be served (HTTP 406).
 */
public class UnacceptableMediaException extends TeamServiceException {

	private static final long serialVersionUID = 1L;

	private static final int NOT_ACCEPTABLE = 406;

	public UnacceptableMediaException() {
		super("Not acceptable", NOT_ACCEPTABLE); //$NON-NLS-1$
	}

	public UnacceptableMediaException(String message) {
		super(message, NOT_ACCEPTABLE);
	}
}
