package com.ibm.rational.dataservices.resources;

/**
 * An error of a data service adapter: a numbered message, given with its severity. The number is
 * the key of its text in the adapter's bundle.
 */
public class ResourceErrorMessage extends ResourceMessage {

	public enum Severity {
		Error
	}

	public ResourceErrorMessage(ResourceBundleAccessor accessor, int messageID, Severity severity, Object... parms) {
		super(accessor, String.valueOf(messageID), parms);
	}
}
