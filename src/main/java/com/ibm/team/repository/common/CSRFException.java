package com.ibm.team.repository.common;

/**
 * A request was refused because it may have been forged by another web site (cross-site request
 * forgery): the user may do the operation, but the request did not prove it came from the user's
 * own session.
 */
public class CSRFException extends PermissionDeniedException {

	private static final long serialVersionUID = 1L;

	public CSRFException(String message) {
		super(message);
	}
}
