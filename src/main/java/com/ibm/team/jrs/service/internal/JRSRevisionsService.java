/*
 * Answers a GET with an Atom feed that holds, for each requested resource, the state that was in
 * effect at the "timestamp" query parameter. The resource URIs and collection URIs named by the
 * request are resolved into one shared map of handles inside a transaction. The current states are
 * then fetched in that same transaction. For each one, the predecessor chain is walked back until
 * a state modified at or before the timestamp is found. Resources with no such state, or whose
 * matching state is archived, are left out. buildFeed then writes a header, one revision entry per
 * kept state, and a footer.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.internal.http.Formatter;
import com.ibm.team.jrs.IResourceHandle;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSRevisionsService;
import com.ibm.team.jrs.service.internal.util.Atom;
import com.ibm.team.jrs.service.internal.util.JRSConstants;
import com.ibm.team.jrs.service.resource.IJRSResourceService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handler for the JRS Revisions service: answers with an Atom feed of the
 * states of the requested resources that were in effect at a given timestamp.
 */
public class JRSRevisionsService extends AbstractTimeService implements
		IJRSRevisionsService {

	@Override
	public void perform_GET(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		String[] resourceUris = getResourceUris(request);
		String[] collectionUris = getCollectionUris(request);
		final String date = request.getParameter("timestamp");
		// The request is served only when a timestamp is present, a query string exists, and
		// either that query string is empty or at least one resource or collection URI was given.
		// Every other request gets 400.
		if (date != null && request.getQueryString() != null && (request.getQueryString().length() <= 0 || resourceUris.length != 0 || collectionUris.length != 0)) {
			try {
                        ITransactionRunnable<List<Resource>> txRunnable = new ITransactionRunnable<List<Resource>>() {
                            public List<Resource> run() throws TeamRepositoryException {
                            	// fetch the requested resources...
                            	HashMap<String,IResourceHandle> resourceHandles = new HashMap<String,IResourceHandle>();
                            	// Both lookups fill the same map, so a handle added by the URI
                            	// lookup and again under the same key by the collection lookup
                            	// appears only once in the feed.
                            	retrieveResourcesByUri(resourceUris, resourceHandles);
                            	retrieveReourcesByCollection(collectionUris, resourceHandles);
                            	// The states are fetched inside the same transaction that resolved
                            	// the handles.
                            	return fetchEffectiveStates(resourceHandles.values(), date);
                            }
                        };
                        ITransactionService txService = (ITransactionService) getService(ITransactionService.class);
                        // The list may be shorter than the number of handles, because states that
                        // cannot be found or are archived are dropped.
                        List<Resource> effectiveStates = txService.runInTransaction(true, txRunnable);
                        
                        // Build the response...
                        buildFeed(effectiveStates, response, new StringBuilder(
                                String.valueOf(request.getRequestURI())).append(
                                "?").append(request.getQueryString()).toString());
                        response.getOutputStream().flush();
                        response.setStatus(HttpServletResponse.SC_OK);
			} catch (TeamRepositoryException e) {
                getLog().error(
                        "An error occurred retrieving resources by their parent collections",
                        e);
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
	        response.setStatus(HttpServletResponse.SC_OK);
		} else {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
		}
	}

	private void buildFeed(List<Resource> effectiveStates,
			HttpServletResponse response, String originalUri)
			throws TeamRepositoryException, IOException {
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        response.setContentType(ContentTypes.CT_APP_ATOM_FEED);
        response.setCharacterEncoding(JRSConstants.DEFAULT_ENCODING);
        ServletOutputStream outputStream = response.getOutputStream();

		// For the Atom feed header...
        
		Atom.buildFeedHeader(outputStream,
                originalUri.replaceAll("&", "&amp;"),
		new Date(System.currentTimeMillis()),
		originalUri);
		
		// For each resource found in the states compiled...
		for(Resource state : effectiveStates) {
			Atom.buildRevisionEntry(outputStream, itemService, state, null, false);
		}
		
		// For the Atom feed footer...
		Atom.buildFeedFooter(outputStream);
        
	}
 
	// Helper methods...
	// ===============================================================
    private List<Resource> fetchEffectiveStates(Collection<IResourceHandle> values, String date) throws TeamRepositoryException {
        // The capacity is an upper bound, since handles that yield no effective state add nothing.
        List<Resource> result = new ArrayList<Resource>(values.size());
        IJRSResourceService resourceService = (IJRSResourceService) getService(IJRSResourceService.class);
        for(IResourceHandle handle : values) {
        	Resource resource = null;
        	try {
				// If the resource is not found, the error is logged and resource stays null;
				// findEffectiveState then returns null and the handle is skipped.
				resource = (Resource) resourceService.getResourceByHandle(handle);
			} catch (HttpNotFoundException e) {
				getLog().error("Could not retrieve resource", e);
			}
        	Resource effectiveState = findEffectiveState(resource, date);
        	if(effectiveState != null) {
        		result.add(effectiveState);
        	}
        }
        return result;
    }
    private Resource findEffectiveState(Resource resource, String date) throws TeamRepositoryException {
    	Resource auditable = resource;
        IJRSResourceService resourceService = (IJRSResourceService) getService(IJRSResourceService.class);
    	while(auditable != null) {
    		String modified = Formatter.toXmlString(auditable.modified());
    		// The timestamps are compared as strings, so the order only holds when the timestamp
    		// parameter uses the same XML date format and zone that Formatter.toXmlString
    		// produces.
    		if(modified.compareTo(date) <= 0) {
    			// A state that matches but is archived counts as "not present at that time", so
    			// the resource is left out of the feed.
    			if(auditable.isArchived()) {
	        		return null;
	        	} else {
	        		return auditable;
	        	}
    		} else {
    			// A state that is newer than the timestamp sends the walk back to its predecessor;
    			// with no predecessor, the loop ends and null is returned.
    			if(auditable.getPredecessorState() != null) {
    				try {
						auditable = (Resource) resourceService.getResourceStateByHandle(auditable.getPredecessorState());
					} catch (HttpNotFoundException e) {
						getLog().error("Could not retrieve state", e);
						// the history cannot be followed any further
						auditable = null;
					}
    			} else {
    				auditable = null;
    			}
    		}
    		
    	}
    	return null;
    }

}
