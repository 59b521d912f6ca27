package com.ibm.team.jfs.sdk.common;

/**
 * The service cannot do the operation now.
 */
public class ServiceUnavailableException extends JfsException {

	private static final long serialVersionUID = 1L;

	public ServiceUnavailableException(String message) {
		super(message);
	}
}
