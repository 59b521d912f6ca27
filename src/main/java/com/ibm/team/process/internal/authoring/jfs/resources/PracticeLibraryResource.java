/*
 * Base for a single practice library resource, leaving subclasses to build process descriptions
 * from posted XML. A POST parses the body, stamps the document with the owner URL of the library
 * named in the path, and marks Practice documents sent to the library with id shared. It then
 * passes the document to the inherited doPost, which calls createPracticeElementForPOST to build
 * either a Practice or a process description. Success answers 201 with the first created
 * resource's front-side URI and its new UUIDs, to which writeNewUUIDs adds new grouping ids.
 * Loading an existing library uses PracticeLibrary, and HEAD is refused.
 */
package com.ibm.team.process.internal.authoring.jfs.resources;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.app.util.ServiceException;
import com.ibm.team.process.internal.authoring.app.util.XmlUtil;
import com.ibm.team.process.internal.authoring.jfs.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.jfs.IJfsClientFactory;
import com.ibm.team.process.internal.authoring.jfs.util.AbstractProcessDescription;
import com.ibm.team.process.internal.authoring.jfs.util.Practice;
import com.ibm.team.process.internal.authoring.jfs.util.PracticeElement;
import com.ibm.team.process.internal.authoring.jfs.util.PracticeLibrary;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.client.HttpResponseException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handle operations on practice library.
 * <pre>
 * POST: Create a practice or a process description in the library from the posted document.
 *         Practices posted to the shared library are marked as shared.
 * HEAD: Not allowed.
 * </pre>
 */
public abstract class PracticeLibraryResource extends BaseResource {

	public PracticeLibraryResource(IJfsClientFactory jfsClientFactory) {
		super(jfsClientFactory);
	}

	/**
	 * The body is parsed before the JFS client is created, so malformed XML answers 400 with the
	 * parser message appended to a localized text and never reaches the client.
	 */
	public void post(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		Document doc;
		try {
			doc = XmlUtil.getXmlDocument(request.getInputStream());
		} catch (Exception e) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			writePlainTextResponse(response, new StringBuilder().append(Messages.getClientString("PracticeLibraryResource.0")).append(e.getMessage()).toString());
			return;
		}
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
		String libraryId = getResourceId(relativeUri, jfsClient);
		// The owner URL is the library storage URL, a slash and the library id, so base S and id
		// shared give S/shared; it is set on every posted document whatever its root element.
		PracticeElement.setOwnerURL(doc, new StringBuilder(String.valueOf(jfsClient.getPracticeLibraryStorageURL())).append('/').append(libraryId).toString());
		// An existing shared child is reused rather than duplicated, and its text is overwritten
		// with true.
		if (libraryId.equals("shared") && checkElement(doc.getDocumentElement(), "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/", "Practice")) {
			Element sharedElement = XmlUtil.getElement(doc.getDocumentElement().getChildNodes(), "shared");
			if (sharedElement == null) {
				sharedElement = doc.createElement("shared");				
				doc.getDocumentElement().appendChild(sharedElement);
			}
			sharedElement.setTextContent(String.valueOf(true));
		}

		// doPost receives the document as modified above; a null result leaves the response
		// without a 201 or Location.
		List<ResourceInfo> createdResourceInfos = doPost(relativeUri, request, response, context, jfsClient, doc);
		if (createdResourceInfos != null) {
			ResourceInfo modelResourceInfo = createdResourceInfos.get(0);
			response.setStatus(HttpServletResponse.SC_CREATED);
			response.setHeader("Location", jfsClient.getURIConverter().toFrontSideURI(modelResourceInfo.getUrl()));
			// The UUIDs newly assigned within that first resource are written to the response
			// through writeNewUUIDs.
			writeNewUUIDsToResponse(modelResourceInfo.getNewUuidMap(), response);
		}
	}
	
	@Override
	protected void writeNewUUIDs(Map<String, List<String>> newUuidMap, JSONObject json) {
		super.writeNewUUIDs(newUuidMap, json);
		List<String> uuidList = newUuidMap.get("grouping");
		if (uuidList != null) {
			JSONArray jsonArray = new JSONArray();
			jsonArray.addAll(uuidList);
			json.put("newGroupings", jsonArray);
		}
	}
	
	/**
	 * True only when both the namespace URI and the node name match; getNodeName returns the
	 * qualified name, so a prefixed root such as p:Practice does not match, and a null namespace
	 * never does.
	 */
	private boolean checkElement(Element element, String namespaceURI, String nodeName) {
		if (namespaceURI.equals(element.getNamespaceURI()) && element.getNodeName().equals(nodeName)) {
			return true;
		}
		return false;
	}
	
	protected String getStorageURL(AbstractProcessAuthoringJfsClient jfsClient) {
		return jfsClient.getPracticeLibraryStorageURL();
	}
	
	/**
	 * HTTP errors from loading the library are rethrown as a ServiceException carrying the same
	 * status code.
	 */
	@Override
	protected PracticeElement loadPracticeElement(String resourceId, AbstractProcessAuthoringJfsClient jfsClient, String lang) throws ProcessAuthoringException {
		try {
			return new PracticeLibrary(resourceId, jfsClient, lang);
		} catch (HttpResponseException e) {
			throw new ServiceException(e.getMessage(), e, e.getStatusCode());
		}
	}
	
	@Override
	protected PracticeElement createPracticeElementForPOST(Document doc, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		try {
			if (checkElement(doc.getDocumentElement(), "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/", "Practice")) {
				return new Practice(doc, jfsClient);
			}
			return createProcessDescription(doc, jfsClient);
		} catch (HttpResponseException e) {
			throw new ServiceException(e.getMessage(), e, e.getStatusCode());
		}
	}
	
	/**
	 * Implemented by subclasses to build the process description for a posted document whose root
	 * is not a Practice.
	 */
	protected abstract AbstractProcessDescription createProcessDescription(Document doc, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException;

	/**
	 * HEAD always answers 405 with no body.
	 */
	public void head(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}
	
	@Override
	protected String getFrontSideURL(AbstractProcessAuthoringJfsClient jfsClient) {
		return jfsClient.getPracticeLibraryFrontSideURL();
	}
}
