package com.ibm.team.integration.lqe.lib.trspatch;

/**
 * An RDF patch that can't be read or written.
 */
public class RDFPatchException extends Exception {

	private static final long serialVersionUID = 1L;

	public RDFPatchException(String message) {
		super(message);
	}

	public RDFPatchException(Throwable cause) {
		super(cause);
	}
}
