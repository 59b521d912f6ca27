/*
 * Manages the attachment collection of a practice, addressed as practices/{uuid}/attachments. POST
 * stores a new attachment from the request body, GET lists the existing ones as RDF, and HEAD and
 * DELETE always answer 405. In both POST and GET the practice uuid is the second slash-separated
 * segment of the relative URI and is joined onto the practice storage URL to form the owner URI.
 * POST waits on the index for the new attachment before replying with 201.
 */
package com.ibm.team.process.internal.authoring.jfs.resources;

import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.jfs.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.jfs.IJfsClientFactory;
import com.ibm.team.process.internal.authoring.jfs.util.QueryHelper;
import com.ibm.team.process.internal.authoring.jfs.views.AttachmentView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Handles attachments collections resources: /practices/{uuid}/attachments
 *
 */
public class AttachmentsResource extends BaseResource {

    /**
     * Name of the optional query parameter carrying the service URL stored with a new attachment.
     */
    private static final String PARAMETER_SERVICE_URL = "service"; //$NON-NLS-1$

    public AttachmentsResource(IJfsClientFactory jfsClientFactory) {
        super(jfsClientFactory);
    }

    /**
     * Requires a Path request header, checks write access on the owning practice, then streams the
     * body with its content type and length into createAttachment.
     */
    @Override
    public void post(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context)
            throws ProcessAuthoringException {

        // Start with getting the request parameters
        String serviceUrl = request.getParameter(PARAMETER_SERVICE_URL);
        // A missing service parameter becomes an empty string rather than null before it reaches
        // createAttachment.
        serviceUrl = serviceUrl == null ? "" : serviceUrl; //$NON-NLS-1$

        InputStream requestStream;
        try {
            requestStream = request.getInputStream();
        } catch (IOException ioe) {
            throw new ProcessAuthoringException(ioe);
        }
        String contentType = request.getContentType();
        // The servlet API gives -1 when the length is unknown, and that value is passed on as it
        // is.
        int contentLength = request.getContentLength();
        String path = request.getHeader("Path"); //$NON-NLS-1$

        // The Path header names the attachment within the practice; without it the request fails
        // with 400 before any client is created.
        if (path == null) {
            sendError(HttpServletResponse.SC_BAD_REQUEST, Messages.getClientString("AttachmentsResource.0"), response); //$NON-NLS-1$
            return;
        }

        // Get the owner URI
        final String[] queryPart = relativeUri.split("/"); //$NON-NLS-1$
        AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
        // For "practices/p1/attachments" the owner is the practice storage URL plus "/p1".
        String ownerURI = jfsClient.getPracticeStorageURL() + '/' + queryPart[1];
        jfsClient.checkWrite(ownerURI);

        // Make the call to jfs
        Map<String, String> responseHeaders = new HashMap<String, String>();
        String enhancedContext = null;
        AttachmentView view;
        // createAttachment fills responseHeaders, and Last-Modified is read from that map
        // afterwards.
        try {
            view = jfsClient.createAttachment(path, serviceUrl, ownerURI, requestStream, contentType, contentLength, enhancedContext, responseHeaders);
        } finally {
            // Closing the stream might not be necessary but won't hurt to do it
            try {
                // The input stream is closed whether or not creation succeeded, and close errors
                // are ignored so they cannot replace the original exception.
                requestStream.close();
            } catch (Exception e) {
                // Nothing to do
            }
        }

        String lastModified = responseHeaders.get("Last-Modified"); //$NON-NLS-1$
        // The index wait is keyed on the new attachment's URI and the storage Last-Modified value,
        // and it runs before the 201 is sent.
        QueryHelper.waitForIndexUpdate(view.getUri(), jfsClient, lastModified);

        response.setStatus(HttpServletResponse.SC_CREATED);
        response.setHeader("Last-Modified", lastModified); //$NON-NLS-1$
        // Location carries the front-side form of the new attachment URI.
        response.setHeader("Location", jfsClient.getURIConverter().toFrontSideURI(view.getUri())); //$NON-NLS-1$
    }

    /**
     * Queries the index for every attachment owned by the practice and wraps one
     * createAttachmentXML fragment per view in an rdf:RDF root, converting each URI to its
     * front-side form. An empty result still yields an empty rdf:RDF element with 200.
     */
    @Override
    public void get(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context)
            throws ProcessAuthoringException {
        final String[] queryPart = relativeUri.split("/"); //$NON-NLS-1$

        AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);

        String uuid = queryPart[1];
        String practiceURI = jfsClient.getPracticeStorageURL() + '/' + uuid;

        String ifModifiedSince = request.getHeader("If-Modified-Since"); //$NON-NLS-1$

        List<AttachmentView> attachments = QueryHelper.getAttachmentViewsByOwner(practiceURI, jfsClient, ifModifiedSince, -1, true);
        StringBuilder sb = new StringBuilder("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">\n"); //$NON-NLS-1$
        for (AttachmentView view : attachments) {
            String attachmentURI = jfsClient.getURIConverter().toFrontSideURI(view.getUri());
            // The owner URI is the same for every view and is built from the front-side practice
            // URL, not the storage one.
            String valueOwnerUri = jfsClient.getPracticeFrontSideURL() + '/' + uuid;
            String content = jfsClient.getURIConverter().toFrontSideURI(view.getContentURI());
            // A null service is written as an empty string.
            sb.append(
                    AbstractProcessAuthoringJfsClient.createAttachmentXML(attachmentURI, view.getPath(), view.getDate(), view.getService() == null ? "" : view.getService(), //$NON-NLS-1$
                            view.getCreator(), view.getSize(), content, valueOwnerUri)).append('\n');
        }
        sb.append("</rdf:RDF>"); //$NON-NLS-1$
        response.setStatus(HttpServletResponse.SC_OK);
        writeXmlResponse(response, sb.toString());
    }

    /**
     * The collection answers 405 to HEAD and DELETE whatever the URI.
     */
    @Override
    public void head(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context)
            throws ProcessAuthoringException {
        response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }

    @Override
    public void delete(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context)
            throws ProcessAuthoringException {
        response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }

}
