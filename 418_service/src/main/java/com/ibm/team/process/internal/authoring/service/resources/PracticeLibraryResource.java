/*
 * Serves practice libraries over HTTP, where a POST stores a new practice or process description
 * under the library named in the URI and DELETE, HEAD and PUT are always refused. doPost parses
 * the request body as XML, then hands the document to the inherited doPost. The overridden
 * seven-argument doPost sets the new element's owner to this library before storing it.
 * createPracticeElementForPOST picks the element type from the document's root, and writeNewUUIDs
 * adds grouping UUIDs to the response data.
 */
package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.XmlUtil;
import com.ibm.team.process.internal.authoring.service.representations.ISharable;
import com.ibm.team.process.internal.authoring.service.utils.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.AbstractProcessDescription;
import com.ibm.team.process.internal.authoring.service.utils.JfsClientFactory;
import com.ibm.team.process.internal.authoring.service.utils.Practice;
import com.ibm.team.process.internal.authoring.service.utils.PracticeElement;
import com.ibm.team.process.internal.authoring.service.utils.PracticeLibrary;
import com.ibm.team.process.internal.authoring.service.utils.ProcessDescription;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PracticeLibraryResource extends BaseResource {

	public PracticeLibraryResource() {
		super(JfsClientFactory.INSTANCE);
	}

	/**
	using HTTP DELETE on practice libraries is not allowed
	 */
	@Override
	public void doDelete(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		// Only the status is set, with no body, and nothing is deleted.
		response.setStatus(HttpServletResponse.SC_FORBIDDEN);
	}

	@Override
	public void doPost(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException{
		
		/* if content extraction fails this is a client error since the sent parameters couldn't be processed */
		Document doc;
		try {
			// The body is parsed before any client is created, so any parse failure ends the
			// request with 400 and the exception message appended to the localized text.
			doc = XmlUtil.getXmlDocument(request.getInputStream());
		} catch (Exception e) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			doWritePlainTextResponse(response, Messages.getClientString("PracticeLibraryResource.0")+e.getMessage()); //$NON-NLS-1$
			return;
		}
		
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);

		List<ResourceInfo> generatedResourceInfos = doPost(relativeUri, request, response, context, jfsClient, doc);
		
		// A null result sets no status or Location header here.
		if (generatedResourceInfos != null) {
			/* access resource locations for response */
			ResourceInfo mainResourceInfo = generatedResourceInfos.get(0);
			response.setStatus(HttpServletResponse.SC_CREATED);
			response.setHeader("Location", jfsClient.getURIConverter().toFrontSideURI(mainResourceInfo.getUrl())); //$NON-NLS-1$
			writeNewUUIDsToResponse(mainResourceInfo.getNewUuidMap(), response);
		}
		
	}

	@Override
	protected List<ResourceInfo> doPost(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context, AbstractProcessAuthoringJfsClient jfsClient, PracticeElement practiceElement, String securityContext) throws ProcessAuthoringException {
		/* set owner URL to this practice library */
		String practiceLibraryName = getResourceId(relativeUri, jfsClient);
		// The owner URL is the library storage URL plus '/' plus the resource id from the URI, for
		// example an id of "shared" gives the storage URL followed by "/shared".
		String ownerURL = getStorageURL(jfsClient)+'/'+practiceLibraryName;
		// The owner is set before the sharing check and before the inherited doPost stores the
		// element.
		practiceElement.setOwnerStorageURL(ownerURL);
		// mark this as shared if necessary
		if (practiceLibraryName.equals("shared") //$NON-NLS-1$
				&&  practiceElement.getPublicRepresentation() instanceof ISharable) {
			((ISharable) practiceElement.getPublicRepresentation()).setShared(Boolean.TRUE);
		}
		
		// The security context and the now-owned element are passed unchanged to the base
		// implementation.
		return super.doPost(relativeUri, request, response, context, jfsClient, practiceElement, securityContext);
	}

	
	@Override
	protected void writeNewUUIDs(Map<String, List<String>> newUUIDs, JSONObject sdataObject) {

		super.writeNewUUIDs(newUUIDs, sdataObject);
		
		// Only a "grouping" key adds "newGroupings"; when it is absent the object keeps what the
		// base method wrote.
		List<String> newGroupingUuids = newUUIDs.get("grouping"); //$NON-NLS-1$ 
		if(newGroupingUuids != null){
			JSONArray groupingUuids = new JSONArray();
			groupingUuids.addAll(newGroupingUuids);
			sdataObject.put("newGroupings", groupingUuids); //$NON-NLS-1$
		}		
	}
	

	/**
	 * getNodeName returns the qualified name, so a prefixed root such as "p:Practice" does not
	 * match even in the right namespace, and a null namespace never matches.
	 */
	private boolean checkElement(Element targetElement, String expectedNameSpace, String expectedLocalName){
		if(expectedNameSpace.equals(targetElement.getNamespaceURI()) && targetElement.getNodeName().equals(expectedLocalName))
			return true;
		else
			return false;
	}


	@Override
	protected String getStorageURL(AbstractProcessAuthoringJfsClient jfsClient) {
		return jfsClient.getPracticeLibraryStorageURL();
	}

	/**
	 * Creates a new {@link PracticeLibrary} to be retrieved from the specified
	 * URL and handles specifics for practice libraries.
	 * @param uuid UUID of the practice library to be loaded.
	 * @param client The {@link AbstractProcessAuthoringJfsClient} used in further processing.
	 * @throws ProcessAuthoringException 
	 */
	@Override
	protected PracticeElement loadPracticeElement(String uuid, AbstractProcessAuthoringJfsClient client, String lang) throws ProcessAuthoringException {
		// The language is passed through so the library loads in the requested locale.
		return new PracticeLibrary(uuid, client, lang);
	}

	/**
	 * Create practice element instance suitable for POST requests.
	 * 
	 * @param doc Document parsed from request content.
	 * @param jfsClient The {@link AbstractProcessAuthoringJfsClient} to be used in further
	 *            processing.
	 * @throws ProcessAuthoringException
	 */
	@Override
	protected PracticeElement createPracticeElementForPOST(Document doc, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		// Only a root element named Practice in this namespace yields a Practice; any other
		// document, including an unknown root, is treated as a process description.
		if(checkElement(doc.getDocumentElement(), "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/", "Practice")) { //$NON-NLS-1$ //$NON-NLS-2$
			return new Practice(doc, jfsClient);
		} else {
			return createProcessDescription(doc, jfsClient);
		}
	}

	/**
	 * Being protected, a subclass can return another AbstractProcessDescription type for
	 * non-practice documents.
	 */
	protected AbstractProcessDescription createProcessDescription(Document doc, AbstractProcessAuthoringJfsClient jfsClient)
			throws ProcessAuthoringException {
		return new ProcessDescription(doc, jfsClient);
	}


	@Override
	public void doHead(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		// HEAD is refused with 405 and no body.
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	@Override
	protected String getFrontSideURL(AbstractProcessAuthoringJfsClient jfsClient) {
		return jfsClient.getPracticeLibraryFrontSideURL();
	}

	@Override
	public void doPut(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		// Replacing a whole library with PUT is refused with 405, so libraries change only through
		// POST here.
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}
	
}
