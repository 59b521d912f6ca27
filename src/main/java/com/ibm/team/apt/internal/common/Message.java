package com.ibm.team.apt.internal.common;

/**
 * A message to show to the user, with its severity.
 */
public class Message implements IMessage {

	private final String fMessage;

	private final Severity fSeverity;

	public Message(String message, Severity severity) {
		fMessage = message;
		fSeverity = severity;
	}

	public String getMessage() {
		return fMessage;
	}

	public Severity getSeverity() {
		return fSeverity;
	}

	@Override
	public String toString() {
		return fSeverity + ": " + fMessage; //$NON-NLS-1$
	}
}
