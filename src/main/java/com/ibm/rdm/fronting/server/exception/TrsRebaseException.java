package com.ibm.rdm.fronting.server.exception;

import org.apache.http.HttpStatus;

/**
 * A rebase of the tracked resource set (its base pages) failed (HttpStatus.SC_INTERNAL_SERVER_ERROR).
 */
public class TrsRebaseException extends RRSException {

	private static final long serialVersionUID = 1L;

	public TrsRebaseException(String message) {
		super(HttpStatus.SC_INTERNAL_SERVER_ERROR, message);
	}
}
