package com.ibm.team.workitem.service.internal.oslc;

/**
 * A resource has no representation in any of the content types a request accepts.
 */
public class UnacceptableMediaTypeException extends Exception {

	private static final long serialVersionUID= 1L;

	/**
	 * @param message the content types that were asked for
	 */
	public UnacceptableMediaTypeException(String message) {
		super(message);
	}
}
