package com.ibm.team.repository.common.transport;

/**
 * None of the media types the request accepts can be served (HTTP 406, see
 * {@link ServerHttpUtil#toHttpStatusCode(Throwable)}). Unchecked: it is thrown from methods
 * that declare only their I/O errors.
 */
public class UnacceptableMediaException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UnacceptableMediaException() {
		super("Not acceptable"); //$NON-NLS-1$
	}

	public UnacceptableMediaException(String message) {
		super(message);
	}
}
