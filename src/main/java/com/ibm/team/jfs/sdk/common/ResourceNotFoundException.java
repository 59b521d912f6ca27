package com.ibm.team.jfs.sdk.common;

/**
 * There is no resource at the URI given.
 */
public class ResourceNotFoundException extends JfsException {

	private static final long serialVersionUID = 1L;

	public ResourceNotFoundException() {
		super();
	}

	public ResourceNotFoundException(Throwable cause) {
		super(cause);
	}
}
