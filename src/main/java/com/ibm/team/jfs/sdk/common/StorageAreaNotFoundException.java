package com.ibm.team.jfs.sdk.common;

/**
 * There is no storage area at the URI given.
 */
public class StorageAreaNotFoundException extends JfsException {

	private static final long serialVersionUID = 1L;

	public StorageAreaNotFoundException() {
		super();
	}
}
