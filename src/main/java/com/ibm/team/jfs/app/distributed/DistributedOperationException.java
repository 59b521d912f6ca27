package com.ibm.team.jfs.app.distributed;

/**
 * An operation on a distributed data structure (map, value, signal) that failed: the grid or
 * the remote node could not be reached, or a value could not be converted.
 */
public class DistributedOperationException extends Exception {

	private static final long serialVersionUID = 1L;

	public DistributedOperationException(String message) {
		super(message);
	}

	public DistributedOperationException(Throwable cause) {
		super(cause);
	}

	public DistributedOperationException(String message, Throwable cause) {
		super(message, cause);
	}
}
