/*
 * Answers a GET by taking a resource id from the relative URI, looking up that resource's URL with
 * QueryHelper, and redirecting to the front-side form of that URL. When the lookup finds no URL
 * the response is a plain 404 with no redirect.
 */
package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.service.utils.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.HttpHelper;
import com.ibm.team.process.internal.authoring.service.utils.JfsClientFactory;
import com.ibm.team.process.internal.authoring.service.utils.QueryHelper;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RmcRedirectResource extends AuthoringResource {
	
	public RmcRedirectResource() {
		// Clients for this resource come from the shared JfsClientFactory instance.
		super(JfsClientFactory.INSTANCE);
	}	
	
    @Override
    public void doGet(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {

    	String rmcGuid = HttpHelper.getResourceId(relativeUri);

        AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
    	/**
    	 * Get the URL
    	 */
        String url = QueryHelper.getRmcResourceUrl(rmcGuid, jfsClient);
        if (url == null) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
        // sendRedirect receives the front-side form of the URL, not the URL the query returned; an
        // IOException from the redirect is wrapped as ProcessAuthoringException.
        String location = jfsClient.getURIConverter().toFrontSideURI(url);
        try {
        	/*
        	 * Redirect to the front-side URI
        	 */
        	response.sendRedirect(location);
		} catch (IOException e) {
		    throw new ProcessAuthoringException(e);
		}
      }
}
