/*
 * Serves a single process description over HTTP and leaves the actual loading of a description to
 * subclasses through loadProcessDescription. A POST creates a practice under the description. It
 * checks the client's ETag, resolves the description's storage URL, parses the XML body and
 * refuses shared descriptions. It then stamps the owner URL, creates the practice through doPost,
 * saves a reference to it in the description and returns the combined ETags. The other overrides
 * supply description-specific storage and front-side URLs, the icon, preview rendering, the list
 * of storage resources and the editor location to the hooks of BaseResource.
 */
package com.ibm.team.process.internal.authoring.jfs.resources;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.app.util.ServiceException;
import com.ibm.team.process.internal.authoring.app.util.StringUtils;
import com.ibm.team.process.internal.authoring.app.util.XmlUtil;
import com.ibm.team.process.internal.authoring.jfs.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.jfs.IJfsClientFactory;
import com.ibm.team.process.internal.authoring.jfs.util.AbstractProcessDescription;
import com.ibm.team.process.internal.authoring.jfs.util.Practice;
import com.ibm.team.process.internal.authoring.jfs.util.PracticeElement;
import com.ibm.team.process.internal.authoring.jfs.util.PreviewBuilder;
import com.ibm.team.process.internal.authoring.jfs.util.QueryHelper;
import com.ibm.team.process.internal.authoring.jfs.util.ResourceUtil;
import com.ibm.team.process.internal.authoring.jfs.views.HierarchyView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class ProcessDescriptionResource extends BaseResource {

	/**
	 * Context-relative icon path; getIconURL puts the server domain and the servlet context path
	 * in front of it.
	 */
	private static final String PROCESS_DESCRIPTION_GIF_PATH = "/web/com.ibm.team.process.authoring.web/graphics/icons/process_description_obj.gif";

	public ProcessDescriptionResource(IJfsClientFactory jfsClientFactory) {
		super(jfsClientFactory);
	}

	/**
	 * Loads the process description with the id <code>resourceId</code>
	 */
	protected abstract AbstractProcessDescription loadProcessDescription(String resourceId,
			AbstractProcessAuthoringJfsClient jfsClient, String lang) throws ProcessAuthoringException;

	/**
	 * Returns null for any relative URI that does not start with "descriptions", and post then
	 * returns without setting a status of its own. Otherwise it joins the storage URL and the id
	 * from getResourceId with a slash, e.g. storage ".../descriptions" and id "abc" give
	 * ".../descriptions/abc".
	 */
	protected String getDescriptionURL(String relativeUri, HttpServletRequest request, HttpServletResponse response,
			Object context, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		if (!relativeUri.startsWith("descriptions")) //$NON-NLS-1$
			return null;
		String resourceId = getResourceId(relativeUri, jfsClient);
		return getStorageURL(jfsClient) + '/' + resourceId;
	}

	@Override
	public void post(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context)
			throws ProcessAuthoringException {
		// Builds a client for this request from the factory and delegates, so callers that already
		// hold a client can use the five-argument overload directly.
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
		post(relativeUri, request, response, context, jfsClient);
	}

	public void post(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context,
			AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		// Get the ETag sent by the client

		String eTag = request.getHeader("ETag"); //$NON-NLS-1$
		// A missing or empty ETag header ends the request with 400 before the body is read or any
		// storage is touched.
		if (eTag == null || StringUtils.isEmpty(eTag)) {
			// Return an error if no tag is provided.
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			writePlainTextResponse(response, Messages.getClientString("BaseResource.1")); //$NON-NLS-1$
			return;
		}

		// Get the URL of the process description resource to which the practice
		// is going to reference.
		String descriptionURL = getDescriptionURL(relativeUri, request, response, context, jfsClient);
		if (descriptionURL == null)
			return;

		// Convert practice representation send by the client from XML to
		// Document
		Document doc = null;
		try {
			// Any exception while parsing, not only malformed XML, becomes a 400 response whose
			// text includes the exception message.
			doc = XmlUtil.getXmlDocument(request.getInputStream());
		} catch (Exception exception) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			writePlainTextResponse(response,
					NLS.bind(Messages.getClientString("ProcessDescriptionResource.2"), exception.getMessage())); //$NON-NLS-1$
			return;
		}

		// Don't allow modifying a shared process description
		Element sharedElement = XmlUtil.getElement(doc.getDocumentElement().getChildNodes(), "shared"); //$NON-NLS-1$
		// Only a direct child of the root named shared whose text parses as true
		// (case-insensitive) blocks the request; a missing element or any other text lets it
		// through.
		if (sharedElement != null && Boolean.parseBoolean(sharedElement.getTextContent())) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			writePlainTextResponse(response, Messages.getClientString("ProcessDescriptionResource.3")); //$NON-NLS-1$
			return;
		}

		// Set the ownerURL attribute of the practice element
		PracticeElement.setOwnerURL(doc, descriptionURL);

		// Get the security context of the process description
		String securityContext = QueryHelper.getSecurityContext(descriptionURL, jfsClient);

		// Do the POST request to create the practice resource
		List<ResourceInfo> createdResourceInfos = doPost(relativeUri, request, response, context, jfsClient, doc,
				securityContext);
		// A null result from doPost ends the method here, without a status or headers set by this
		// method.
		if (createdResourceInfos == null)
			return;

		// The first created resource is treated as the practice model. Its URL is what the
		// description will reference, and its UUID map is what goes back to the client.
		ResourceInfo modelResourceInfo = createdResourceInfos.get(0);

		// Now create a reference to the new practice in the process description
		// resource
		String newPracticeURL = modelResourceInfo.getUrl();
		// Saving the reference returns the description's new response headers. Their ETag replaces
		// the client's ETag, which is not used after the check above.
		Map<String, String> headers = ResourceUtil.savePracticeReference(descriptionURL, newPracticeURL, jfsClient);
		eTag = headers.get("ETag"); //$NON-NLS-1$
		String lastModified = headers.get("Last-Modified"); //$NON-NLS-1$
		if (lastModified != null) {
			// set resource's new LastModified time
			response.setHeader("Last-Modified", lastModified); //$NON-NLS-1$
		}

		// Send all tags back to the client
		StringBuilder eTags = new StringBuilder();
		// The ETag header lists each created resource's ETag and then the description's, separated
		// by spaces, e.g. two created resources give "e1 e2 d".
		for (ResourceInfo resourceInfo : createdResourceInfos)
			eTags.append(resourceInfo.getETag()).append(' ');
		eTags.append(eTag);
		createdResourceInfos.clear();
		response.setStatus(HttpServletResponse.SC_CREATED);
		response.setHeader("Location", jfsClient.getURIConverter().toFrontSideURI(newPracticeURL)); //$NON-NLS-1$
		response.setHeader("ETag", eTags.toString()); //$NON-NLS-1$
		// The UUIDs are written after the status and headers are set, because a servlet ignores
		// headers once the body is committed.
		writeNewUUIDsToResponse(modelResourceInfo.getNewUuidMap(), response);
	}

	@Override
	protected String getStorageURL(AbstractProcessAuthoringJfsClient jfsClient) {
		return jfsClient.getProcessDescriptionStorageURL();
	}

	/**
	 * Collects, in order, the description URL, its text content resources, every storage resource
	 * of each of its practices and, if present, the template association.
	 */
	@Override
	protected List<String> getStorageResourceURLs(String resourceId, HttpServletRequest request,
			HttpServletResponse response, Object context, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		List<String> URLs = new ArrayList<String>();
		// add process description url
		String descriptionURL = getStorageURL(jfsClient) + '/' + resourceId;
		URLs.add(descriptionURL);
		// add all text content resources
		URLs.addAll(QueryHelper.getAllTextContentResourceURLs(descriptionURL, jfsClient));
		// add all URLs of all practices of the process description
		List<String> practiceURLs = QueryHelper.getPracticeURLs(resourceId, jfsClient);
		for (String practiceURL : practiceURLs) {
			// The practice id is the last path segment, e.g. ".../practices/p1" gives "p1".
			String practiceId = practiceURL.substring(practiceURL.lastIndexOf('/') + 1);
			try {
				URLs.addAll(QueryHelper.getAllStorageResourceURLsOfPractice(practiceId, jfsClient));
			} catch (HttpResponseException e) {
				// A failed HTTP query for one practice aborts the whole collection instead of
				// skipping that practice.
				throw new ProcessAuthoringException(e);
			}
		}
		// add referencing process template association
		String descriptionFrontURL = jfsClient.getProcessDescriptionFrontSideURL() + '/' + resourceId;
		String associationURL = QueryHelper.getAssociationURL(descriptionFrontURL, jfsClient);
		if (associationURL != null)
			URLs.add(associationURL);
		return URLs;
	}

	@Override
	protected void doHead(String resourceId, HttpServletRequest request, HttpServletResponse response, Object context,
			AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		super.doHead(resourceId, request, response, context, jfsClient);
		String storageURL = getStorageURL(jfsClient);
		// The Location header is added after the base HEAD handling, and only when a storage URL
		// is configured.
		if (storageURL != null) {
			String resourceUrl = storageURL + '/' + resourceId;
			response.setHeader("Location", //$NON-NLS-1$
					jfsClient.getURIConverter().toFrontSideURI(resourceUrl));
		}
	}

	@Override
	protected String getIconURL(HttpServletRequest request, Object context) {
		return getServerDomain(request) + request.getContextPath()
				+ PROCESS_DESCRIPTION_GIF_PATH;
	}

	@Override
	protected String getFrontSideURL(AbstractProcessAuthoringJfsClient jfsClient) {
		return jfsClient.getProcessDescriptionFrontSideURL();
	}

	@Override
	protected void renderPreview(HttpServletResponse response, PracticeElement element, String type)
			throws ProcessAuthoringException {
		// The element's XML is rendered to HTML and sent as UTF-8 text/html with status 200.
		String renderedHTML = PreviewBuilder.renderProcessDescriptionPreview(element.toXML(), type);
		response.setStatus(200);
		writeXmlResponse(response, renderedHTML, "text/html;charset=UTF-8"); //$NON-NLS-1$
	}

	@Override
	protected PracticeElement loadPracticeElement(String resourceId, AbstractProcessAuthoringJfsClient jfsClient,
			String lang) throws ProcessAuthoringException {
		// Lets the generic practice-element operations in the base class work on a process
		// description through the subclass loader.
		return loadProcessDescription(resourceId, jfsClient, lang);
	}

	@Override
	public void put(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context)
			throws ProcessAuthoringException {
		// PUT goes straight to the base class's doPut.
		super.doPut(relativeUri, request, response, context);
	}

	@Override
	protected PracticeElement createPracticeElementForPOST(Document doc, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		try {
			return new Practice(doc, jfsClient);
		} catch (HttpResponseException e) {
			// Keeps the HTTP status code of the failed request in the ServiceException.
			throw new ServiceException(e.getMessage(), e, e.getStatusCode());
		}
	}

	@Override
	protected String getResourcePresentation(String resourceId, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		try {
			// Returns null if the description has no hierarchy. If it is shared or owned by the
			// practice library, returns an editor URL on the fronting application. Otherwise it
			// asks the owner, and only a 307 redirect gives a location.
			HierarchyView hierarchy = QueryHelper.getProcessDescriptionHierarchy(resourceId, jfsClient);
			String location = null;
			if (hierarchy == null)
				return location;
			// Verify if it's a shared or private process description
			if (hierarchy.isShared() || jfsClient.isPracticeLibrary(hierarchy.getDescriptionOwner())) {
				String frontingApplicationBaseURL = jfsClient.getFrontingApplicationBaseURL();
				if (frontingApplicationBaseURL == null)
					throw new ProcessAuthoringException(Messages.getClientString("PracticeElementResource.0")); //$NON-NLS-1$
				String processDescriptionURL = frontingApplicationBaseURL + "/" //$NON-NLS-1$
						+ "process-authoring" + "/" //$NON-NLS-1$ //$NON-NLS-2$
						+ "descriptions"; //$NON-NLS-1$
				// For base "B" and id "x" this yields
				// "B/authoring#action=...editProcessDescription&resource=B/process-authoring/descriptions/x".
				location = frontingApplicationBaseURL
						+ "/authoring#action=com.ibm.team.process.authoring.editProcessDescription&resource=" //$NON-NLS-1$
						+ processDescriptionURL + "/" + resourceId; //$NON-NLS-1$
			} else {
				// The process description is private, send a request and get
				// the presentation from the owner
				HttpResponse response = jfsClient.getOrHeadResource(hierarchy.getDescriptionOwner(),
						"*/*", null, HttpConstants.HttpMethod.GET); //$NON-NLS-1$
				// Any status other than 307 leaves location null, so the method returns null.
				if (response.getStatusLine().getStatusCode() == HttpServletResponse.SC_TEMPORARY_REDIRECT) {
					Header header = response.getFirstHeader("Location"); //$NON-NLS-1$
					location = header.getValue()
							+ "&tabId=com.ibm.team.process.authoring.jfs.web.ProcessDescriptionEditor"; //$NON-NLS-1$
				}
			}
			return location;
		} catch (Exception e) {
			// Every failure, including the ones raised in this method, reaches the caller as a
			// ProcessAuthoringException.
			throw new ProcessAuthoringException(e);
		}
	}

	@Override
	protected void writeNewUUIDs(Map<String, List<String>> newUuidMap, JSONObject json) {
		super.writeNewUUIDs(newUuidMap, json);
		List<String> uuidList = newUuidMap.get("grouping"); //$NON-NLS-1$
		if (uuidList != null) {
			JSONArray jsonArray = new JSONArray();
			jsonArray.addAll(uuidList);
			json.put("newGroupings", jsonArray); //$NON-NLS-1$
		}
	}
}
