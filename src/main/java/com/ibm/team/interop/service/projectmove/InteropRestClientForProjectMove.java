/*
 * Read-only interop REST client that sends item requests through a TargetServerAccessor instead of
 * its own connection and returns the response body parsed as a JSONArray.
 */
package com.ibm.team.interop.service.projectmove;

import com.ibm.team.interop.client.rest.InteropClientException;
import com.ibm.team.interop.client.rest.internal.InteropItem;
import com.ibm.team.interop.client.rest.internal.InteropRestClient;
import com.ibm.team.interop.client.rest.json.JSONArray;
import com.ibm.team.serversplit.util.ServerResponse;
import com.ibm.team.projectmove.util.TargetServerAccessor;

import java.io.StringReader;
import java.net.URI;

public class InteropRestClientForProjectMove extends InteropRestClient implements IInteropRestClientForProjectMove {

    private TargetServerAccessor fTargetServerAccessor;

	public InteropRestClientForProjectMove(String serverRootUrl, TargetServerAccessor tsa) {
    	super(serverRootUrl, null);
    	fTargetServerAccessor = tsa;
    }
	
	@Override
	protected JSONArray doItemMethodInternal(String methodName, String path, InteropItem item, int expectedStatus) throws InteropClientException {
		
		// Only GET is supported, so any other method fails before a request is made.
		if (!methodName.equals("GET")) {
			throw new InteropClientException("Cannot use method type: " + methodName);//$NON-NLS-1$
		}

		try {
			URI prefix = new URI(fServerRootUrl);
			// Only the scheme, host and port of the root URL are kept, and the given path is
			// appended; any path, query or user info in the root URL is dropped.
			URI prefixUri = new URI(prefix.getScheme(), null, prefix.getHost(), prefix.getPort(), path, null, null);

			ServerResponse sr = fTargetServerAccessor.performGet(prefixUri.toString(), ITEM_REST_SERVICE_HEADERS);
			
			JSONArray ret = JSONArray.parse(new StringReader(sr.getContent()));
			return ret;
		} catch (Exception e) {
			throw new InteropClientException(e);
		}
	}

}
