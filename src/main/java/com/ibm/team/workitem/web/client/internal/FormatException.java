/*
 * Unchecked exception whose reason is kept apart from the message, because super() receives no
 * text.
 */
package com.ibm.team.workitem.web.client.internal;

public class FormatException extends RuntimeException {
	private final Object _reason;

	public FormatException(String reason) {
		super();
		_reason = reason;
	}

	protected Object getReason() {
		return _reason;
	}
}
