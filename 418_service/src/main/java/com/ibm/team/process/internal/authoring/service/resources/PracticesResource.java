/*
 * Serves GET requests for process practices as XML. doGet asks getPractices for the XML, then
 * writes it with status 200 and no-cache headers. getPractices checks the read-shared license
 * first. It then either searches by title, when a searchString parameter is present, or lists all
 * shared practices, passing the If-Modified-Since header along. Both branches copy the views from
 * QueryHelper into a representation picked by client version, with URIs converted to front-side
 * form, and serialize it.
 */
package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.ServiceException;
import com.ibm.team.process.internal.authoring.common.views.ElementView;
import com.ibm.team.process.internal.authoring.common.views.PracticeView;
import com.ibm.team.process.internal.authoring.service.representations.presentation.PracticeShortRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.PracticesRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.compatibility.PracticesRepresentation30;
import com.ibm.team.process.internal.authoring.service.utils.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.JfsClientFactory;
import com.ibm.team.process.internal.authoring.service.utils.MigrationHelper;
import com.ibm.team.process.internal.authoring.service.utils.ProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.QueryHelper;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PracticesResource extends AuthoringResource {

	public PracticesResource() {
		super(JfsClientFactory.INSTANCE);
	}

	@Override
	public void doGet(String pathInfo, HttpServletRequest request, HttpServletResponse response, Object restCtx) throws ProcessAuthoringException {
		// The status is set before preventCache and the body write. A ServiceException thrown
		// anywhere in this chain is turned into a response by BaseResource.handleException; other
		// exceptions propagate to the caller.
		try {
			String practicesXml = getPractices(request, response, restCtx);
			response.setStatus(HttpServletResponse.SC_OK);
			preventCache(request, response);
			doWriteXmlResponse(response, practicesXml);
		} catch (ServiceException e) {
			BaseResource.handleException(e, request, response);
		}
	}

	protected String getPractices(HttpServletRequest request, HttpServletResponse response, Object restCtx) throws ProcessAuthoringException {
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, restCtx);
		// The license check runs before the request is read, so neither query path is reached
		// unless assertLicense returns normally.
		jfsClient.getLicenseHelper().assertLicense("com.ibm.team.processauthoring.readShared");
		final String searchString = request.getParameter("searchString");
		// Any present searchString, even an empty one, selects the title search; only an absent
		// parameter gives the full listing.
		if(searchString == null)
			return getPractices(request, response, restCtx, jfsClient);
		else
			return searchByTitle(searchString, jfsClient);
	}

	private PracticesRepresentation createRepresentation(HttpServletRequest request, ProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		String version = jfsClient.getAppVersion(request);
		// A client reporting a version one release older gets the compatibility representation;
		// any other version gets the current one.
		if (MigrationHelper.isOneVersionOlder(version)) {
			return new PracticesRepresentation30();
		} else {
			return new PracticesRepresentation();
		}
	}

	private String searchByTitle(String searchString, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		final List<ElementView> list = QueryHelper.searchPractices(searchString, jfsClient);
		// The cast requires the client from createJfsClient to be a ProcessAuthoringJfsClient,
		// because createRepresentation needs getAppVersion.
		PracticesRepresentation representation = createRepresentation(jfsClient.getRequest(), (ProcessAuthoringJfsClient) jfsClient);
		// When no practice matches, the practices array is left unassigned and the
		// representation's default is serialized.
		if(!list.isEmpty()) {
			int n = list.size();
			representation.practices = new PracticeShortRepresentation[n];
			for (int i = 0; i < n; i++) {
				ElementView view = list.get(i);
				PracticeShortRepresentation p = new PracticeShortRepresentation();
				// The element URI is rewritten to its front-side form, so clients receive
				// addresses they can follow.
				p.about = jfsClient.getURIConverter().toFrontSideURI(view.getUri());
				// Only search results carry a language; the shared listing below leaves it unset.
				p.language = view.getLanguage();
				
				
					p.title = view.getTitle();
				
					p.description = view.getDescription();
					
				representation.practices[i] = p;
			}
		}
		// The checked TeamRepositoryException from serialization is wrapped so callers deal with
		// one exception type.
		try {
			return representation.toXmlString();
		} catch (TeamRepositoryException e) {
			throw new ProcessAuthoringException(e); 
		}
	}
	
	protected String getPractices(HttpServletRequest request, HttpServletResponse response, Object restCtx, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		// The raw header is handed on unparsed and is null when the client sent none; QueryHelper
		// decides how it filters the listing.
		String ifModifiedSince = request.getHeader("If-Modified-Since");
		return retrieveAllSharedPractices(jfsClient, ifModifiedSince);
	}

	private String retrieveAllSharedPractices(AbstractProcessAuthoringJfsClient jfsClient, String ifModifiedSince) throws ProcessAuthoringException {
		final List<PracticeView> list = QueryHelper.getSharedPracticeViews(jfsClient, ifModifiedSince);
		PracticesRepresentation representation = createRepresentation(jfsClient.getRequest(), (ProcessAuthoringJfsClient) jfsClient);
		if(!list.isEmpty()) {
			int n = list.size();
			representation.practices = new PracticeShortRepresentation[n];
			for (int i = 0; i < n; i++) {
				PracticeView view = list.get(i);
				PracticeShortRepresentation p = new PracticeShortRepresentation();
				p.about = jfsClient.getURIConverter().toFrontSideURI(view.getUri());
				p.title = view.getTitle();
				p.description = view.getDescription();
				representation.practices[i] = p;
			}
		}
		try {
			return representation.toXmlString();
		} catch (TeamRepositoryException e) {
			throw new ProcessAuthoringException(e); 
		}
	}

}
