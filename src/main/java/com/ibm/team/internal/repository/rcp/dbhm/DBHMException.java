package com.ibm.team.internal.repository.rcp.dbhm;

/**
 * Unchecked failure of a disk-backed hash map or its heap, carrying the I/O (or other) failure
 * that caused it. The map's {@link java.util.Map} methods cannot throw checked exceptions, so
 * heap failures reach callers in this form.
 */
public class DBHMException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public DBHMException(Throwable cause) {
		super(cause);
	}
}
