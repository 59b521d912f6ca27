package com.ibm.team.jfs.sdk.common;

/**
 * Another request created the resource at the same URI first.
 */
public class ConcurrentCreationException extends JfsException {

	private static final long serialVersionUID = 1L;

	public ConcurrentCreationException() {
		super();
	}
}
