package com.ibm.team.internal.repository.rcp.dbhm;

import java.io.IOException;

/**
 * Thrown when a file opened as a heap is not one (no trailer, wrong magic number, lengths that
 * do not fit the file).
 */
public class BadHeapException extends IOException {
	private static final long serialVersionUID = 1L;

	public BadHeapException(String message) {
		super(message);
	}
}
