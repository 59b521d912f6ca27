package com.ibm.team.workitem.service.internal.oslc;

/**
 * A request names a resource that can't be had: a malformed id or path.
 */
public class BadRequestException extends Exception {

	private static final long serialVersionUID= 1L;

	/**
	 * @param message what is wrong with the request
	 */
	public BadRequestException(String message) {
		super(message);
	}
}
