package com.ibm.team.process.internal.authoring.common.utils;

/**
 * A service exception telling that the server's licence does not grant the operation asked for;
 * its status code is the HTTP status to answer with.
 */
public class LicenseException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public LicenseException(String message, Throwable cause, int statusCode) {
		super(message, cause, statusCode);
	}
}
