/*
 * Checked base exception for back-link failures; each constructor only forwards its message and
 * cause to Exception.
 */
package com.ibm.team.vvc.server.core.internal.clm;

public class BackLinkException extends Exception {

	private static final long serialVersionUID = 3328737221193538988L;

	public BackLinkException() {
	}

	public BackLinkException(String message, Throwable cause) {
		super(message, cause);
	}

	public BackLinkException(String message) {
		super(message);
	}

	public BackLinkException(Throwable cause) {
		super(cause);
	}

}
