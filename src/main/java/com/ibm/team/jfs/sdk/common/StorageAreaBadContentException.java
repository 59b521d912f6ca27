package com.ibm.team.jfs.sdk.common;

/**
 * The content of a storage area does not have the form it must have.
 */
public class StorageAreaBadContentException extends JfsException {

	private static final long serialVersionUID = 1L;

	public StorageAreaBadContentException(String message) {
		super(message);
	}
}
