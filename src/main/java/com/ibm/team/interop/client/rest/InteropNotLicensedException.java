package com.ibm.team.interop.client.rest;

/**
 * Thrown by the interop REST client when the server reports that the user holds no licence for
 * the requested operation.
 */
public class InteropNotLicensedException extends InteropClientException {

	private static final long serialVersionUID = 1L;

	public InteropNotLicensedException(String message) {
		super(message);
	}
}
