package com.ibm.team.jfs.app;

import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * Base of the REST services that the application container serves. For each request the
 * container first calls {@link #service(String, HttpRequest, HttpResponse)}; a service that
 * answers the request there (an authentication challenge, an error) returns true, and the
 * request goes no further. Otherwise the method's own handler of the subclass serves it.
 */
public abstract class RestService {

	/**
	 * Called before the request's method is handled.
	 *
	 * @param methodName the HTTP method of the request, such as "GET"
	 * @return true if this call has completed the response, false to go on to the method's
	 *         handler; this class completes nothing and returns false
	 */
	public boolean service(String methodName, HttpRequest request, HttpResponse response) throws IOException {
		return false;
	}

	/**
	 * Serves a GET request; a service that answers GET overrides this. This class answers 405
	 * (Method Not Allowed).
	 */
	public void doGet(HttpRequest request, HttpResponse response) throws IOException {
		response.setStatusCode(HttpStatus.SC_METHOD_NOT_ALLOWED);
	}
}
