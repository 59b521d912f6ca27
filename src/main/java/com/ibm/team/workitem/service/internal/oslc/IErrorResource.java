package com.ibm.team.workitem.service.internal.oslc;

/**
 * The resource answered in place of the one requested when the request fails.
 */
public interface IErrorResource extends IResource {

	/**
	 * @return the HTTP status of the failure
	 */
	int getStatusCode();

	/**
	 * @return what went wrong
	 */
	String getMessage();
}
