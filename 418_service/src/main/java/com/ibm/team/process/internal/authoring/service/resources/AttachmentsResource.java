/*
 * Handles a practice's attachment collection: POST uploads a new attachment, GET lists the
 * practice's attachments as XML, and HEAD, PUT and DELETE get 405. POST and GET take the practice
 * id from the second segment of relativeUri and build the owner's storage URL from it through a
 * JFS client created per request.
 */
package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.views.AttachmentView;
import com.ibm.team.process.internal.authoring.service.representations.ContentRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.CreatorRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.OwnerRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.AttachmentRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.AttachmentsRepresentation;
import com.ibm.team.process.internal.authoring.service.utils.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.JfsClientFactory;
import com.ibm.team.process.internal.authoring.service.utils.QueryHelper;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AttachmentsResource extends BaseResource {
    
    /**
     * This query parameter carries the service URL stored with a new attachment.
     */
    private static final String PARAMETER_SERVICE_URL = "service";
    
    public AttachmentsResource() {
        super(JfsClientFactory.INSTANCE);
    }

    @Override
    public void doPost(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
        String serviceUrl = request.getParameter(PARAMETER_SERVICE_URL);
        // A missing parameter becomes the empty string, so createAttachment never receives null
        // for the service.
        serviceUrl = serviceUrl == null ? "" : serviceUrl; //$NON-NLS-1$
        
        InputStream contentStream;
        try {
            contentStream = request.getInputStream();
        } catch (IOException e) {
            throw new ProcessAuthoringException(e);
        }
        String contentType = request.getContentType();
        // The servlet API returns -1 when the length is unknown, and that value is passed on
        // unchanged.
        int length = request.getContentLength();
        String path = request.getHeader("Path"); //$NON-NLS-1$
        // The Path header is required; without it the request fails with 400 before any client is
        // created or any permission is checked.
        if (path == null) {
            sendError(HttpServletResponse.SC_BAD_REQUEST, Messages.getClientString("AttachmentsResource.0"), response); //$NON-NLS-1$
            return;
        }
        
        String[] segments = relativeUri.split("/"); //$NON-NLS-1$
        
        AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
        // For a relativeUri such as "x/p1", segments[1] is "p1".
        String ownerURI = jfsClient.getPracticeStorageURL()+ '/' + segments[1];
        // Write permission on the owning practice is checked before any upload begins.
        jfsClient.checkWrite(ownerURI);
        
        Map<String,String> responseHeaders = new HashMap<String,String>();
        String securityContext = null;
        
        /*
         * do not assume content is consumed, close
         */
        AttachmentView view;
        try {
            // createAttachment fills responseHeaders, which is where the Last-Modified value below
            // comes from.
            view = jfsClient.createAttachment(path, serviceUrl, ownerURI, contentStream, contentType, length, securityContext, responseHeaders);
        } finally {
            try {
                // A failure on close is ignored so that it cannot hide the outcome of
                // createAttachment.
                contentStream.close();
            } catch (Exception closeException) {
                // ignore
            }
        }
        String lastModified = responseHeaders.get("Last-Modified"); //$NON-NLS-1$
        
        response.setStatus(HttpServletResponse.SC_CREATED);
        response.setHeader("Last-Modified", lastModified); //$NON-NLS-1$
        // The Location header gives the front-side URI of the new record, converted from its
        // storage URI.
        response.setHeader("Location", jfsClient.getURIConverter().toFrontSideURI(view.getUri())); //$NON-NLS-1$
    }
    
    @Override
    public void doGet(String relativeUri, final HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
        String[] segments = relativeUri.split("/"); //$NON-NLS-1$
        
        AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
        
        String practiceId = segments[1];
        String practiceURI = jfsClient.getPracticeStorageURL() + '/' + practiceId;
        
        String modifiedSince = request.getHeader("If-Modified-Since"); //$NON-NLS-1$
        // The If-Modified-Since header is passed to the owner query, so the listing holds only the
        // views that query returns.
        List<AttachmentView> views = QueryHelper.getAttachmentViewsByOwner(practiceURI, jfsClient, modifiedSince, -1, true);
        
        AttachmentsRepresentation attachments = new AttachmentsRepresentation();
        int size = views.size();
        // The array is sized to the view count, so an empty result still produces a valid, empty
        // collection document.
        attachments.attachments = new AttachmentRepresentation[size];
        for (int i = 0; i < size; ++i) {
            AttachmentRepresentation attachment = new AttachmentRepresentation();

            String resourceURI = jfsClient.getURIConverter().toFrontSideURI(views.get(i).getUri());
            // The owner link is the same front-side practice URL for every entry; it is built from
            // the request rather than read from each view.
            String ownerURI = jfsClient.getPracticeFrontSideURL() + '/' + practiceId;
            String contentURI = jfsClient.getURIConverter().toFrontSideURI(views.get(i).getContentURI());
            String serviceUrl = views.get(i).getService() == null ? "" : views.get(i).getService(); //$NON-NLS-1$
            String creatorUrl;
            try {
                // A failure to map any one creator aborts the whole listing.
                creatorUrl = jfsClient.getURIConverter().getMappingService().jpiToUrl(views.get(i).getCreator());
            } catch (TeamRepositoryException e) {
                throw new ProcessAuthoringException(e);
            }
            
            attachment.about = resourceURI;
            attachment.creator = new CreatorRepresentation();
            attachment.creator.resource = creatorUrl;
            attachment.content = new ContentRepresentation();
            attachment.content.resource = contentURI;
            attachment.service = serviceUrl;
            attachment.owner = new OwnerRepresentation();
            attachment.owner.resource = ownerURI;
            attachment.created = views.get(i).getDate();
            attachment.size = views.get(i).getSize();
            attachment.path = views.get(i).getPath();
            
            attachments.attachments[i] = attachment;
        }
        
        response.setStatus(HttpServletResponse.SC_OK);
        try {
            doWriteXmlResponse(response, attachments.toXmlString());
        } catch (TeamRepositoryException e) {
            throw new ProcessAuthoringException(e);
        }
    }
    
    @Override
    public void doHead(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
        // HEAD is not supported on the collection.
        response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }
    
    @Override
    public void doPut(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
        // Changes to individual attachments are made through the single-attachment resource, not
        // here.
        response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }
    
    @Override
    public void doDelete(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
        // Deleting the collection as a whole is refused; a practice's attachments are deleted
        // through the per-attachment handler.
        response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }
}
