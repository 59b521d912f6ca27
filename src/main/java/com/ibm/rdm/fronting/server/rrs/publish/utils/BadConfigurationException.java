package com.ibm.rdm.fronting.server.rrs.publish.utils;

/**
 * A report asked for a configuration (local or global) that cannot be resolved.
 */
public class BadConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public BadConfigurationException(String message) {
		super(message);
	}
}
