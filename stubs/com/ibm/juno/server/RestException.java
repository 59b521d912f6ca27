// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.server;

import java.text.MessageFormat;

/**
 * Ends a REST call with an HTTP status and a message.
 */
public class RestException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final int status;

	/** The message is a {@link MessageFormat} pattern when arguments are given. */
	public RestException(int status, String message, Object... args) {
		super(args == null || args.length == 0 ? message : MessageFormat.format(message, args));
		this.status = status;
	}

	public RestException(int status, Throwable cause) {
		super(cause == null ? null : cause.getLocalizedMessage(), cause);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
