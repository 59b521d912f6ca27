// Stand-in for com.brinonix.services.common.ServiceException of the build server's client API, which
// no registry serves.
package com.brinonix.services.common;

/**
 * The build server refused a request (not signed in, unknown object, bad value).
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}
}
