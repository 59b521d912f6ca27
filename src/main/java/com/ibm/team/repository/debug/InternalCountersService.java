/*
 * Answers every GET under this resource with a redirect to "/internalCounters" under the request's
 * context path, sending clients from this debug path to that location.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.server.Redirect;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;

@RestResource(
	path="/internalCounters",
	messages="nls/messages"
)
public class InternalCountersService extends DebugRestServlet {

	@RestMethod(
		name="GET", path="/*"
	)
	public Redirect redirect(RestRequest req) throws Throwable {
		return new Redirect(req.getContextPath() + "/internalCounters");
	}

}
