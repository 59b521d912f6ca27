/*
 * Checked exception for interop failures whose four constructors mirror Exception's, taking a
 * message, a cause, both or neither.
 */
package com.ibm.team.interop.service.managers.clearquest.common;

public class InteropException extends Exception {

	private static final long serialVersionUID = 460412330203535146L;

	public InteropException() {
		super();
	}

	public InteropException(String msg) {
		super(msg);
	}
	
	public InteropException(Throwable cause) {
		super(cause);
	}
	
	public InteropException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
}
