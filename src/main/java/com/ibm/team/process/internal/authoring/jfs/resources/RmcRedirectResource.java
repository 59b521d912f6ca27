package com.ibm.team.process.internal.authoring.jfs.resources;

import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.jfs.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.jfs.IJfsClientFactory;
import com.ibm.team.process.internal.authoring.jfs.util.HttpHelper;
import com.ibm.team.process.internal.authoring.jfs.util.QueryHelper;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Redirects an RMC GUID to the front side URL of its resource.
 */
public class RmcRedirectResource extends ResourceAdapter {

    public RmcRedirectResource(IJfsClientFactory jfsClientFactory) {
        super(jfsClientFactory);
    }

    /**
     * Sends a redirect to the resource for the RMC GUID, or Not Found if there is none.
     *
     * @throws ProcessAuthoringException
     */
    @Override
    public void get(String relativeUri, HttpServletRequest request, 
            HttpServletResponse response, Object context) throws ProcessAuthoringException {
        // The GUID is the segment after the last '/' of relativeUri, or null when there is no '/'
        // or the URI ends with one.
        String rmcGuid = HttpHelper.getResourceId(relativeUri);

        AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
        String resourceUrl = QueryHelper.getRmcResourceUrl(rmcGuid, jfsClient);
        
        // A missing resource sets only the 404 status, with no body and no redirect.
        if (resourceUrl == null) {
            // No RMC resource page for this guid.
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        
        // Redirect.
        String redirectUrl = jfsClient.getURIConverter().toFrontSideURI(resourceUrl);
        try {
            response.sendRedirect(redirectUrl);
        } catch (IOException e) {
            throw new ProcessAuthoringException(e);
        }
    }
}
