/*
 * Serves single attachments by forwarding each HTTP request through a JFS client that is created
 * per request to a backing storage service. GET either turns a stored attachment record into a
 * front-side XML representation with its creation properties added, or, for a practice-scoped
 * path, finds the attachment by owner and path and streams its content. HEAD relays Last-Modified
 * and a public ETag for a record, and PUT is refused. DELETE lets JazzAdmins delete directly; a
 * non-shared attachment whose description owner is not a practice library goes through a
 * permission check that reaches performDelete by way of the resource action, and every other case
 * deletes directly.
 */
package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.ServiceException;
import com.ibm.team.process.internal.authoring.common.views.AttachmentView;
import com.ibm.team.process.internal.authoring.common.views.HierarchyView;
import com.ibm.team.process.internal.authoring.service.operations.AbstractResourceAction;
import com.ibm.team.process.internal.authoring.service.operations.ActionType;
import com.ibm.team.process.internal.authoring.service.representations.ContentRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.CreatorRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.OwnerRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.AttachmentRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.AttachmentModelRepresentation;
import com.ibm.team.process.internal.authoring.service.utils.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.IURIConverter;
import com.ibm.team.process.internal.authoring.service.utils.JfsClientFactory;
import com.ibm.team.process.internal.authoring.service.utils.QueryHelper;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpResponse;

public class AttachmentResource extends BaseResource {
    
    public AttachmentResource() {
        super(JfsClientFactory.INSTANCE);
    }
    
    @Override
    public void doGet(String relativeUri, final HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
        // "attachments/abc" splits into two segments and takes the first branch;
        // "practices/p1/attachments/img/a.png" gives more than two segments and takes the second
        // branch.
        String[] segments = relativeUri.split("/"); //$NON-NLS-1$
        
        if (segments.length == 2 && segments[0].equals("attachments")) { //$NON-NLS-1$
            String resourceId = segments[1];
            
            AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
            String url = jfsClient.getAttachmentStorageURL() + '/' + resourceId;
            
            // Only an attachment owned by a library also needs the shared-read license; other
            // attachments skip this check.
            if (QueryHelper.isLibraryOwned(url, jfsClient)) {
                jfsClient.getLicenseHelper().assertLicense("com.ibm.team.processauthoring.readShared"); //$NON-NLS-1$
            }
            
            HttpResponse internalResponse = jfsClient.getResponse(url);
            // When isResponseOK reports a failure, the handler returns without writing an XML
            // body.
            if (!isResponseOK(internalResponse, jfsClient, response))
                return;
            
            String xml = jfsClient.getResponseString(internalResponse);
            // The body is read into a string before the internal response is finalized, because
            // only the string is used after this point.
            jfsClient.finalizeResponse(internalResponse);
            
            IURIConverter converter = jfsClient.getURIConverter();
            
            AttachmentModelRepresentation attachmentModel = new AttachmentModelRepresentation();
            try {
                attachmentModel.fromXml(xml);
            } catch (TeamRepositoryException e) {
                throw new ProcessAuthoringException(e);
            }
            
            AttachmentRepresentation attachment = new AttachmentRepresentation();
            // The about link uses the front-side attachments URL and not the storage URL, and the
            // content and owner links are translated through the converter, so the client sees
            // public addresses only.
            attachment.about = jfsClient.getAttachmentsFrontSideURL() + '/' + resourceId;
            attachment.content = new ContentRepresentation();
            attachment.content.resource = converter.toFrontSideURI(attachmentModel.content.resource);
            attachment.owner = new OwnerRepresentation();
            attachment.owner.resource = converter.toFrontSideURI(attachmentModel.owner.resource);
            attachment.path = attachmentModel.path;
            attachment.service = attachmentModel.service;
            attachment.size = attachmentModel.size;
            
            // The created and creator values come from a property query keyed by the storage URL,
            // not from the record XML, so the result must be looked up with that same url key.
            Map<String, Map<String, String>> results = QueryHelper.getProperties(new String[] {
                    "created", "creator" }, Collections.singletonList(url), jfsClient); //$NON-NLS-1$ //$NON-NLS-2$
            
            Map<String, String> propMap = results.get(url);
            // A missing property map, or a missing property, leaves the field unset instead of
            // failing the request.
            if (propMap != null) {
                String creationTime = propMap.get("created"); //$NON-NLS-1$
                if (creationTime != null) 
                    attachment.created = creationTime;
                String creator = propMap.get("creator"); //$NON-NLS-1$
                if (creator != null) {
                    try {
                        // The creator property holds an internal identifier, which the mapping
                        // service turns into a URL; a mapping failure aborts the whole GET.
                        creator = jfsClient.getURIConverter().getMappingService().jpiToUrl(creator);
                    } catch (TeamRepositoryException e) {
                        throw new ProcessAuthoringException(e);
                    }
                    attachment.creator = new CreatorRepresentation();
                    attachment.creator.resource = creator;
                }
            }
            
            try {
                xml = attachment.toXmlString();
            } catch (TeamRepositoryException e) {
                throw new ProcessAuthoringException(e);
            }
            
            response.setStatus(HttpServletResponse.SC_OK);
            doWriteXmlResponse(response, xml);
        } else if (segments.length > 2 && segments[0].equals("practices")) { //$NON-NLS-1$
            // The path is everything after "attachments/"; for
            // "practices/p1/attachments/img/a.png", indexOf gives 13, then 13 + 11 + 1 = 25, so
            // the path is "img/a.png". Only the first occurrence of "attachments" is used.
            int index = relativeUri.indexOf("attachments") + "attachments".length() + 1; //$NON-NLS-1$ //$NON-NLS-2$
            String path = relativeUri.substring(index);
            AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
            
            String modifiedSince = request.getHeader("If-Modified-Since"); //$NON-NLS-1$
            String practiceId = segments[1];
            String ownerURI = jfsClient.getPracticeStorageURL() + '/' + practiceId;
    
            // Only the first matching view's content is served, and an empty result gives 404.
            List<AttachmentView> list = QueryHelper.getAttachmentViews(ownerURI, path, jfsClient, modifiedSince, -1, false);
            String contentURL = !list.isEmpty() ? list.get(0).getContentURI() : null;
            if (contentURL == null) {
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            String accept = request.getHeader("Accept"); //$NON-NLS-1$
            // The client's Accept header is passed on so the content request carries the same
            // preference.
            HttpResponse internalResponse = jfsClient.getResponse(contentURL, accept);
            if (!isResponseOK(internalResponse, jfsClient, response))
                return;
            
            response.setStatus(HttpServletResponse.SC_OK);
            // finalizeResponse runs in finally so the internal response is released even when
            // copying the body throws.
            try { writeResponse(response, internalResponse); } finally { jfsClient.finalizeResponse(internalResponse); }
        } else {
            // Any URI shape other than the two above gets 400.
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        }
    }
    
    @Override
    public void doHead(String relativeUri, final HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
        String[] segments = relativeUri.split("/"); //$NON-NLS-1$
        
        if (segments.length == 2 && segments[0].equals("attachments")) { //$NON-NLS-1$
            String resourceId = segments[1];
            
            AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
            
            String url = jfsClient.getAttachmentStorageURL() + '/' + resourceId;
            
            // HEAD fetches headers only, so no record XML is parsed here.
            HttpResponse internalResponse = jfsClient.headResponse(url);
            if (!isResponseOK(internalResponse, jfsClient, response))
                return;
            
            response.setHeader("Last-Modified", internalResponse.getFirstHeader("Last-Modified").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
            // The storage ETag is converted to its public form before it is returned, matching the
            // front-side addresses used elsewhere.
            String publicETag = jfsClient.getPublicETag(internalResponse.getFirstHeader("ETag").getValue()); //$NON-NLS-1$
            jfsClient.finalizeResponse(internalResponse);
            response.setHeader("ETag", publicETag); //$NON-NLS-1$
            response.setStatus(HttpServletResponse.SC_OK);
        } else {
            // Unlike GET, HEAD answers any other URI shape, including practice paths, with 405.
            response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
        }
    }
    
    @Override
    public void doPut(String relativeUri, final HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
        response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }

	@Override
	public void doDelete(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {

		// JazzAdmins skip the hierarchy lookup and the permission check entirely.
		if (request.isUserInRole("JazzAdmins")) { //$NON-NLS-1$

			performDelete(relativeUri, request, response, context);
			return;
		}
		
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
		String attachmentUri = getResourceId(relativeUri, jfsClient);

		String ownerURI = null;
		HierarchyView hierarchyView = QueryHelper.getAttachmentHierarchy(attachmentUri, jfsClient);
		// ownerURI is set only when the hierarchy exists, is not shared, has a description owner,
		// and that owner is not a practice library; every other case deletes without the owner
		// permission check.
		if((hierarchyView != null) && !hierarchyView.isShared() && (hierarchyView.getDescriptionOwner() != null) && !jfsClient.isPracticeLibrary(hierarchyView.getDescriptionOwner())) {
			ownerURI = hierarchyView.getDescriptionOwner();
		}

		if(ownerURI != null){
			try {
				// The check runs with action DELETE_ATTACHMENT, which the action built in
				// createResourceAction handles by calling performDelete.
				doOperationWithPermissionCheck(relativeUri, request, response, context, null, null, ownerURI, ActionType.DELETE_ATTACHMENT);
			} catch (TeamRepositoryException e) {
				throw new ProcessAuthoringException(e);
			}
		} else {
			performDelete(relativeUri, request, response, context);
		}
	}

	@Override
	protected void performDelete(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {

		// A new client is created here rather than reused, because callers reach this method from
		// several paths with only the request context.
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
		
		try {
			delete(relativeUri, request, response, context, jfsClient);
		} catch (ServiceException e) {
			// A ServiceException raised while deleting is passed to handleException instead of
			// propagating to the caller.
			handleException(e, request, response);
		}
	}

	/**
	 * Collects the storage URLs to remove, namely each attachment record together with its content
	 * resource, and then deletes them in one call; if nothing is collected the response is 404.
	 */
	public void delete(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {

		List<String> resourceURLs = new ArrayList<String>();
		
		String[] segments = relativeUri.split("/"); //$NON-NLS-1$

		if (segments.length == 2 && segments[0].equals("attachments")) { //$NON-NLS-1$
			
			String resourceId = segments[1];

			String url = jfsClient.getAttachmentStorageURL() + '/' + resourceId;
			// The delete permission on the record is checked before the record is fetched.
			jfsClient.checkDelete(url);
			
			HttpResponse internalResponse = jfsClient.getResponse(url);
			if (!isResponseOK(internalResponse, jfsClient, response))
				return;
			
			resourceURLs.add(url);
			String xml = jfsClient.getResponseString(internalResponse);
			AttachmentModelRepresentation attachmentModel = new AttachmentModelRepresentation();
			try {
				attachmentModel.fromXml(xml);
			} catch (TeamRepositoryException e) {
				throw new ProcessAuthoringException(e);
			}
			
			// The content URL comes from the stored record, so the content resource is deleted
			// together with its record.
			String contentURI = attachmentModel.content.resource;
			resourceURLs.add(contentURI);

		} else if (segments.length > 2 && segments[0].equals("practices")) { //$NON-NLS-1$
			
			// Without the extra +1 used in doGet, "practices/p1/attachments/img/a.png" gives index
			// 24 and path "/img/a.png", which keeps the leading slash.
			int index = relativeUri.indexOf("attachments") + "attachments".length(); //$NON-NLS-1$ //$NON-NLS-2$
			String path = relativeUri.substring(index);
			String modifiedSince = request.getHeader("If-Modified-Since"); //$NON-NLS-1$
			String practiceId = segments[1];
			String ownerURI = jfsClient.getPracticeStorageURL() + '/' + practiceId;
			// Here the delete permission is checked on the owning practice, not on each
			// attachment.
			jfsClient.checkDelete(ownerURI);
			
			List<AttachmentView> list = QueryHelper.getAttachmentViews(ownerURI, path, jfsClient, modifiedSince, -1, false);
			for(AttachmentView attachmentView: list) {
				// Each matching view adds two URLs: its record and its content.
				resourceURLs.add(attachmentView.getUri());
				resourceURLs.add(attachmentView.getContentURI());
			}

		}
		
		// An unrecognised URI shape also leaves the list empty and so gets 404.
		if (!resourceURLs.isEmpty()) {
			deleteResources(null, resourceURLs, request, response, context, jfsClient);
		} else {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}
	
	@Override
	protected AbstractResourceAction createResourceAction() {
		// actionType, relativeUri, request, response and context are read from the inherited
		// action state; only DELETE_ATTACHMENT does anything, and any other type is a no-op.
		return new AbstractResourceAction() {

			@Override
			public void run() throws TeamRepositoryException {
				try {
					switch(actionType) {
					case DELETE_ATTACHMENT:
						AttachmentResource.this.performDelete(relativeUri, request, response, context);
						break;
						
					default:
					}
				} catch (ProcessAuthoringException e) {
					// run may only throw TeamRepositoryException, so a ProcessAuthoringException
					// is wrapped.
					throw new TeamRepositoryException(e);
				}
			}
		};
	}
	
}
