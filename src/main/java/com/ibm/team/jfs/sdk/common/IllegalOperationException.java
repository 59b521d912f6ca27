package com.ibm.team.jfs.sdk.common;

/**
 * The operation is not allowed in the state the service or resource is in.
 */
public class IllegalOperationException extends JfsException {

	private static final long serialVersionUID = 1L;

	public IllegalOperationException(String message) {
		super(message);
	}
}
