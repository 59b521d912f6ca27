// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.server;

/**
 * Decides whether a REST call may go ahead. By default a call that {@link #isRequestAllowed(RestRequest)}
 * refuses ends with a 403. A guard that overrides {@link #guard(RestRequest, RestResponse)} refuses either
 * by throwing a {@link RestException} or by returning false after writing the response itself.
 */
public abstract class RestGuard {

	public boolean guard(RestRequest req, RestResponse res) throws RestException {
		if (!isRequestAllowed(req))
			throw new RestException(403, "Access denied by guard {0}", getClass().getSimpleName());
		return true;
	}

	public abstract boolean isRequestAllowed(RestRequest req);
}
