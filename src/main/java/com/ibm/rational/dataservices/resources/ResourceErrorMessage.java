package com.ibm.rational.dataservices.resources;

/**
 * An error of a data service adapter: a numbered message with a severity. The number is the key of
 * its text in the adapter's bundle.
 */
public class ResourceErrorMessage extends ResourceMessage {

	public enum Severity {
		Error
	}

	private final int messageNumber;
	private final Severity severity;

	public ResourceErrorMessage(ResourceBundleAccessor accessor, int messageID, Severity severity, Object... parms) {
		super(accessor, String.valueOf(messageID), parms);
		this.messageNumber = messageID;
		this.severity = severity;
	}

	public int getMessageNumber() {
		return messageNumber;
	}

	public Severity getSeverity() {
		return severity;
	}
}
