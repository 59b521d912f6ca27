package com.ibm.team.jfs.sdk.common;

/**
 * The storage area was deleted.
 */
public class StorageAreaGoneException extends JfsException {

	private static final long serialVersionUID = 1L;

	public StorageAreaGoneException() {
		super();
	}
}
