package com.ibm.team.workitem.service.internal.oslc;

/**
 * The query parameters of a request for a resource.
 */
public class RequestParameters {

	/**
	 * A request without parameters.
	 */
	public static final RequestParameters EMPTY= new RequestParameters();
}
