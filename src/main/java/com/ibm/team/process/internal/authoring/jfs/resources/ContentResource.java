/*
 * Reads items from the content store by id, joining the id onto the content storage URL. GET
 * streams the stored bytes back with caching disabled, after the license and read-access checks.
 * HEAD fetches the same URL and forwards only its Last-Modified header. DELETE is refused with
 * 405.
 */
package com.ibm.team.process.internal.authoring.jfs.resources;

import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.jfs.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.jfs.IJfsClientFactory;
import com.ibm.team.process.internal.authoring.jfs.util.QueryHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * 
 * Handles content resources read from the content storage.
 *
 */
public class ContentResource extends BaseResource {

    public ContentResource(IJfsClientFactory jfsClientFactory) {
        super(jfsClientFactory);
    }

    @Override
    protected void doGet(String resourceId, HttpServletRequest request, HttpServletResponse response, Object context, AbstractProcessAuthoringJfsClient jfsClient)
            throws ProcessAuthoringException {
        String contentURL = jfsClient.getContentStorageURL() + '/' + resourceId;
        // Content owned by a library requires the shared-read license before anything else
        // happens.
        if (QueryHelper.isLibraryOwned(contentURL, jfsClient)) {
            jfsClient.getLicenseHelper().assertLicense("com.ibm.team.processauthoring.readShared"); //$NON-NLS-1$
        }
        // Read access is checked on the content URL before it is fetched, and the client's Accept
        // header is passed through to storage.
        jfsClient.checkReadAccess(contentURL);
        String accept = request.getHeader("Accept"); //$NON-NLS-1$
        HttpResponse httpResponse = jfsClient.getResponse(contentURL, accept);
        if (!isResponseOK(httpResponse, jfsClient, response)) {
            return;
        }

        response.setStatus(HttpServletResponse.SC_OK);
        // preventCache runs after the status is set and before the body is streamed.
        preventCache(request, response);
        try {
            writeResponse(response, httpResponse);
        } finally {
            // The storage response is released even if writing to the servlet response throws.
            jfsClient.finalizeResponse(httpResponse);
        }
    }

    /**
     * Answers HEAD by issuing a full GET to storage with the client's Accept header and copying
     * back only the status and Last-Modified.
     */
    @Override
    protected void doHead(String resourceId, HttpServletRequest request, HttpServletResponse response, Object context, AbstractProcessAuthoringJfsClient jfsClient)
            throws ProcessAuthoringException {
        String contentURL = jfsClient.getContentStorageURL() + '/' + resourceId;

        String accept = request.getHeader("Accept"); //$NON-NLS-1$
        HttpResponse httpResponse = jfsClient.getResponse(contentURL, accept);
        if (!isResponseOK(httpResponse, jfsClient, response)) {
            return;
        }

        response.setStatus(HttpServletResponse.SC_OK);
        Header lastModifiedHeader = httpResponse.getFirstHeader("Last-Modified"); //$NON-NLS-1$
        // When storage sends no Last-Modified header, the response simply omits it.
        if (lastModifiedHeader != null)
            response.setHeader("Last-Modified", lastModifiedHeader.getValue()); //$NON-NLS-1$
    }

    @Override
    public void delete(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
        response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }

}
