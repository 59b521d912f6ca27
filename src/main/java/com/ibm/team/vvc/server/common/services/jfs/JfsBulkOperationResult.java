package com.ibm.team.vvc.server.common.services.jfs;

import org.apache.http.HttpResponse;

/**
 * The result of a bulk operation executed on an {@link JfsBulkOperation}
 */
public interface JfsBulkOperationResult {

	boolean isSuccessful();

	/**
	 * Responses are recorded per queued location with any trailing slash trimmed. A POST is
	 * recorded under the collection URL with the name appended.
	 */
	HttpResponse[] getAllResponses();

	/**
	 * @param location
	 *            the location (URI) for which a response should be obtained.
	 * @return Returns the HTTP response of the operation to the location, if such a response exists. Returns a {@code null}
	 *         if no response to a given location exists.
	 */
	HttpResponse getResponseForLocation(String location);

	/**
	 * @param location
	 *            the location for which the response will be checked.
	 * @return Returns {@code true} if the response to the operation that was performed at the {@code location}, is an error
	 *         response and {@code false} otherwise.
	 */
	boolean isResponseAnError(String location);

	Exception getErrorForResponse(String location);

	Exception[] getAllErrors();

}
