/*
 * Serves HTTP DELETE, POST, PUT and HEAD requests for stored process descriptions, and adds new
 * practices to them. Each write handler first loads the target element. It then either acts
 * directly or calls doOperationWithPermissionCheck with an ActionType. That ActionType is the one
 * the anonymous action from createResourceAction maps back to performPost, the five-argument doPut
 * or performDelete. A direct call happens for the JazzAdmins role, shared or library-owned
 * resources, and owners that are neither process areas nor templates. Storage URLs are built as
 * the client's storage root, a '/', and the resource id. getResourcePresentation picks the editor
 * page according to who owns the description.
 */
package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.process.internal.authoring.common.utils.LicenseException;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.StringUtils;
import com.ibm.team.process.internal.authoring.common.utils.XmlUtil;
import com.ibm.team.process.internal.authoring.common.views.HierarchyView;
import com.ibm.team.process.internal.authoring.service.operations.AbstractResourceAction;
import com.ibm.team.process.internal.authoring.service.operations.ActionType;
import com.ibm.team.process.internal.authoring.service.representations.ISharable;
import com.ibm.team.process.internal.authoring.service.representations.presentation.AbstractAuthoringRepresentation;
import com.ibm.team.process.internal.authoring.service.utils.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.AbstractProcessDescription;
import com.ibm.team.process.internal.authoring.service.utils.JfsClientFactory;
import com.ibm.team.process.internal.authoring.service.utils.MigrationHelper;
import com.ibm.team.process.internal.authoring.service.utils.PermissionHelper;
import com.ibm.team.process.internal.authoring.service.utils.Practice;
import com.ibm.team.process.internal.authoring.service.utils.PracticeElement;
import com.ibm.team.process.internal.authoring.service.utils.ProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.ProcessDescription;
import com.ibm.team.process.internal.authoring.service.utils.QueryHelper;
import com.ibm.team.process.internal.authoring.service.utils.ResourceUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProcessDescriptionResource extends BaseResource {

	/** 
	 * relative to web application, i.e., WebRoot of jfs web module
	 */
	private static final String PROCESS_DESCRIPTION_GIF_PATH = "/web/com.ibm.team.process.authoring.web.common/graphics/icons/process_description_obj.gif"; //$NON-NLS-1$

	/**
	 * Hands the shared JfsClientFactory.INSTANCE to the base resource.
	 */
	public ProcessDescriptionResource()
	{
		super(JfsClientFactory.INSTANCE);
	}

	@Override
	public void doDelete(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		// Each request builds its own client from the request, response and context, so no client
		// state is kept between requests.
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
		PracticeElement element = getResourceElement(relativeUri, request, response, context, jfsClient);
		// A null element ends the request here, and this method writes nothing to the response.
		if (element == null) {
			return;
		}
		// Members of the JazzAdmins role delete without any ownership or permission check.
		if(request.isUserInRole("JazzAdmins")){
			deleteResource(relativeUri, request, response, context, jfsClient);  
			return;
		}
		// The storage form of the description URL is what QueryHelper uses to decide library
		// ownership.
		String url = getDescriptionURL(relativeUri, request, response, context, jfsClient);
		// No need to check permission of owner if it is library-owned
		boolean libraryOwned = QueryHelper.isLibraryOwned(url, jfsClient);
		if (libraryOwned) {
			deleteResource(relativeUri, request, response, context, jfsClient);
		} else {
			String ownerUrl = element.getOwnerUrl();
			boolean isProcessArea = PermissionHelper.isProcessArea(ownerUrl);
			boolean isProcessTemplate = PermissionHelper.isProcessTemplate(ownerUrl);
			// Only owners that PermissionHelper classifies as a process area or a process template
			// go through the permission check; any other owner falls to the direct delete below.
			if(isProcessArea || isProcessTemplate){
				try {
					// A delete has no body, so no document is passed; DELETE_PROCESS_DESCRIPTION
					// is the case the action from createResourceAction maps to performDelete.
					doOperationWithPermissionCheck(relativeUri, request, response, context, null, null, ownerUrl, ActionType.DELETE_PROCESS_DESCRIPTION);
				} catch (TeamRepositoryException e) {
					// The wrap keeps this method within its declared ProcessAuthoringException.
					throw new ProcessAuthoringException(e);
				}
			}else{
				deleteResource(relativeUri, request, response, context, jfsClient);  
			}

		}
	}

	/**
	 * Hook for loading a description by id and language; loadPracticeElement routes through it, so
	 * an override changes what every load returns.
	 */
	protected AbstractProcessDescription loadProcessDescription(String resourceId, AbstractProcessAuthoringJfsClient jfsClient, String lang) throws ProcessAuthoringException {
		return new ProcessDescription(resourceId, jfsClient, lang);			
	}

	@Override
	protected PracticeElement createPracticeElementForPUT(Document doc, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		// PUT bodies parse into a ProcessDescription, whereas POST bodies parse into a Practice,
		// because a POST adds a practice to the description.
		return new ProcessDescription(doc, jfsClient);
	}

	protected String getDescriptionURL(String relativeUri,
			HttpServletRequest request, HttpServletResponse response,
			Object context, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		// get the id of the process description from the relative uri
		String resourceId = getResourceId(relativeUri, jfsClient);
		// With a storage root of ".../descriptions" and the id "abc", this gives
		// ".../descriptions/abc"; String.valueOf turns a null root into the text "null" instead of
		// throwing.
		return new StringBuilder(String.valueOf(getStorageURL(jfsClient))).append('/').append(resourceId).toString();

	}

	@Override
	public void doPost(String relativeUri, HttpServletRequest request,
			HttpServletResponse response, Object context) throws ProcessAuthoringException {
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
		// No element means the resource is not accessible, so nothing more is done.
		PracticeElement element = getResourceElement(relativeUri, request, response, context, jfsClient);
		// no element means the resource is not accessible, so just return
		if (element == null) {
			return;
		}
		// A shared description is posted into with no role or owner check at all.
		boolean isShared = isSharedResource(element);
		if(isShared){
			post(relativeUri, request, response, context, jfsClient);
		}else{
			// if user is JazzAdmins then allow add practice to any process description
			if(request.isUserInRole("JazzAdmins")){
				post(relativeUri, request, response, context, jfsClient);
				return;
			}
			String ownerUri = element.getOwnerUrl();
			// With no owner URL there is nothing to classify, so the practice is posted directly.
			if(ownerUri != null){
				boolean isProcessArea = PermissionHelper.isProcessArea(ownerUri);
				boolean isProcessTemplate = PermissionHelper.isProcessTemplate(ownerUri);
				if(isProcessArea || isProcessTemplate){
					try {
						// POST_PRACTICE_INTO_PROCESS_DESCRIPTION maps to performPost in the
						// action, and performPost builds a fresh client before calling post.
						doOperationWithPermissionCheck(relativeUri, request, response, context, null, null, ownerUri, ActionType.POST_PRACTICE_INTO_PROCESS_DESCRIPTION);
					} catch (TeamRepositoryException e) {
						throw new ProcessAuthoringException(e);
					}
				}else{
					post(relativeUri, request, response, context, jfsClient);	
				}
			}else{
				post(relativeUri, request, response, context, jfsClient);	
			}
		}
	}

	protected void performPost(String relativeUri, HttpServletRequest request,
			HttpServletResponse response, Object context) throws ProcessAuthoringException {
		// The action only carries the request, response and context, so the client is rebuilt
		// here.
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
		post(relativeUri, request, response, context, jfsClient);
	}
	/**
	 * Add references to the newly created practice into the process description.
	 * 
	 */
	public void post(String relativeUri, HttpServletRequest request,
			HttpServletResponse response, Object context, AbstractProcessAuthoringJfsClient jfsClient)
	throws ProcessAuthoringException {
		// The client must send a non-empty ETag header; without one the reply is 400 and the body
		// is never read.
		String eTag = request.getHeader("ETag"); //$NON-NLS-1$
		if(eTag == null || StringUtils.isEmpty(eTag)){
			// client needs to specify ETag
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			doWritePlainTextResponse(response, Messages.getClientString("BaseResource.1")); //$NON-NLS-1$
			return;
		}
		// The description URL is resolved before the body is read, so a null URL stops the request
		// without parsing.
		String descriptionURL = getDescriptionURL(relativeUri, request, response, context, jfsClient);
		if(descriptionURL == null) {
			return;
		}

		// parse the practice from the message body
		Document doc = null;
		try {
			// Any parse failure, whatever its kind, becomes a 400 carrying the exception message.
			doc = XmlUtil.getXmlDocument(request.getInputStream());
		} catch (Exception exception) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			doWritePlainTextResponse(response, NLS.bind(Messages.getClientString("BaseResource.0"),exception.getMessage()));
			return;
		}
		// The new practice is created under the description's security context, not one of its
		// own.
		String securityContext = QueryHelper.getSecurityContext(descriptionURL, jfsClient);
		// This call passes the parsed document; a null list means no resources were created, and
		// no Location, ETag or status is set here.
		List<ResourceInfo> createdResourceInfos = doPost(relativeUri, request, response, context, jfsClient, doc, securityContext);
		if (createdResourceInfos == null){
			return;
		}
		// The first created resource is taken as the practice model; its URL is the one saved as a
		// reference in the description.
		ResourceInfo modelResourceInfo = createdResourceInfos.get(0);
		String newPracticeURL = modelResourceInfo.getUrl();
		// The returned headers belong to the updated description, so eTag is reused here for the
		// description's new ETag.
		Map<String, String> headers = ResourceUtil.savePracticeReference(descriptionURL, newPracticeURL, jfsClient);
		eTag = headers.get("ETag"); //$NON-NLS-1$
		String lastModified = headers.get("Last-Modified"); //$NON-NLS-1$
		if (lastModified != null){
			response.setHeader("Last-Modified", lastModified); //$NON-NLS-1$
		}

		// ETags are kept in creation order with the description's ETag appended last; for example,
		// two created resources give three entries to combine.
		List<String> eTags = new ArrayList<String>();
		for (ResourceInfo resourceInfo : createdResourceInfos) {
			eTags.add(resourceInfo.getETag());
		}
		eTags.add(eTag); //eTag of the updated process description.
		// The ETags were copied out above, so the list returned by doPost is emptied once they are
		// no longer needed.
		createdResourceInfos.clear();

		response.setStatus(HttpServletResponse.SC_CREATED);
		// Location carries the front-side form of the practice's storage URL.
		response.setHeader("Location", jfsClient.getURIConverter().toFrontSideURI(newPracticeURL)); //$NON-NLS-1$

		// Create composite eTag and send back.
		String compositeETag = PracticeElement.toETag(eTags,jfsClient);
		response.setHeader("ETag", compositeETag); //$NON-NLS-1$

		// The body reports the UUIDs assigned while the practice model was created.
		writeNewUUIDsToResponse(modelResourceInfo.getNewUuidMap(), response);
	}

	@Override
	protected List<ResourceInfo> doPost(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context, AbstractProcessAuthoringJfsClient jfsClient, PracticeElement element, String securityContext)
			throws ProcessAuthoringException {
		// A practice flagged as shared is refused with 400 before anything is stored.
		AbstractAuthoringRepresentation representation = element.getPublicRepresentation();
		// test if the practice is editable
		if (representation instanceof ISharable) {
			ISharable sharable = (ISharable) representation;
			// getShared returns a Boolean, and a null value counts as not shared; the null check
			// avoids unboxing null.
			if (sharable.getShared() != null && sharable.getShared()) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				doWritePlainTextResponse(response, Messages.getClientString("ProcessDescriptionResource.3"));
				return null;
			}
		}

		// get the id of the process description from the relative uri
		String descriptionURL = getDescriptionURL(relativeUri, request, response, context, jfsClient);
		if(descriptionURL == null) {
			return null;
		}
		// Pointing the owner storage URL at the description makes the created practice owned by it
		// before the base creates the resources.
		element.setOwnerStorageURL(descriptionURL);

		return super.doPost(relativeUri, request, response, context, jfsClient, element, securityContext);
	}

	@Override
	protected String getStorageURL(AbstractProcessAuthoringJfsClient jfsClient)
	{
		return jfsClient.getProcessDescriptionStorageURL();
	}

	@Override
	protected List<String> getStorageResourceURLs(String resourceId,
			AbstractProcessAuthoringJfsClient jfsClient)
	throws ProcessAuthoringException {
		// Collects the description URL and its text-content resources, then the storage resources
		// of each practice listed for the id. An association URL is added too when one exists.
		List<String> URLs = new ArrayList<String>();
		String descriptionURL = new StringBuilder(String.valueOf(getStorageURL(jfsClient))).append('/').append(resourceId).toString();

		URLs.add(descriptionURL);
		URLs.addAll(QueryHelper.getAllTextContentResourceURLs(descriptionURL, jfsClient));
		List<String> practiceURLs = QueryHelper.getPracticeURLs(resourceId, jfsClient, true);
		for (String practiceURL : practiceURLs) {
			// The practice id is the last path segment; for example, ".../practices/p1" gives
			// "p1".
			String practiceId = practiceURL.substring(practiceURL.lastIndexOf('/') + 1);
			URLs.addAll(QueryHelper.getAllStorageResourceURLsOfPractice(practiceId, jfsClient, true));
		}
		// The association is looked up by the description's front-side URL, not its storage URL.
		String descriptionFrontURL = new StringBuilder(String.valueOf(jfsClient.getProcessDescriptionFrontSideURL())).append('/').
		append(resourceId).toString();
		String associationURL = QueryHelper.getAssociationURL(descriptionFrontURL, jfsClient);
		if (associationURL != null){
			URLs.add(associationURL);
		}
		return URLs;
	}	

	@Override
	protected void doHead(String resourceId, HttpServletRequest request,
			HttpServletResponse response, Object context, AbstractProcessAuthoringJfsClient jfsClient)
	throws ProcessAuthoringException {
		// The base writes the usual HEAD headers first; Location is then added only when a storage
		// root exists.
		super.doHead(resourceId, request, response, context, jfsClient);
		
		//Set the location header
		String storageURL = getStorageURL(jfsClient);
		if(storageURL != null){
			String resourceUrl = new StringBuilder(storageURL).append('/').append(resourceId).toString();
			response.setHeader("Location", jfsClient.getURIConverter().toFrontSideURI(resourceUrl)); //$NON-NLS-1$
		}
		
	}

	@Override
	protected String getIconURL(HttpServletRequest request, Object context){
		// The icon URL joins the server domain, the servlet context path and the fixed icon path,
		// in that order.
		return new StringBuilder(String.valueOf(getServerDomain(request))).append(request
				.getContextPath()).append(PROCESS_DESCRIPTION_GIF_PATH).
				toString();
	}

	@Override
	protected String getFrontSideURL(AbstractProcessAuthoringJfsClient jfsClient) {
		return jfsClient.getProcessDescriptionFrontSideURL();
	}

	@Override
	protected PracticeElement loadPracticeElement(String resourceId,
			AbstractProcessAuthoringJfsClient jfsClient, String lang) throws ProcessAuthoringException {
		return  loadProcessDescription(resourceId, jfsClient, lang);		
	}
	
	/**
	 * Counts only element children, so text and whitespace nodes are ignored. The body is a lock
	 * request only when its one element is "locked-by", compared without case. For example,
	 * locked-by plus a title element gives a count of 2, which returns false.
	 */
	private boolean isLockRequest(NodeList nodes){
		int eleCount = 0;
		boolean isLockReq = false;
		for(int i = 0 ; i <nodes.getLength(); i++){
			Node node = nodes.item(i);
			if(node instanceof Element){
				eleCount++;
				if(node.getLocalName().equalsIgnoreCase("locked-by"))
					isLockReq = true;
			}
		}
			if(isLockReq && eleCount == 1){
				return true;
			}
					
		return false;
	}
	
	@Override
	public void doPut(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
		// The element is loaded before the body is parsed, because its owner URL drives the
		// permission branch below.
		PracticeElement element = getResourceElement(relativeUri, request, response, context, jfsClient);

		Document doc = null;
		try {
			// A body that does not parse is answered with 400 through sendError, and nothing is
			// stored.
			doc = getXmlDocument(request.getInputStream());
		} catch (Exception e) {
			sendError(HttpServletResponse.SC_BAD_REQUEST, NLS.bind(Messages.getClientString("BaseResource.0"),e.getMessage()), response);
			return;
		}
		
		NodeList children = doc.getDocumentElement().getChildNodes();
        boolean isLockReq = isLockRequest(children);
        
		// A body holding nothing but locked-by is put without looking at the owner or the caller's
		// role.
		if(isLockReq){
			// lock requests are not permission-checked
			doPut(relativeUri, request, response, context, doc);	
		}else{
			String ownerUri = element.getOwnerUrl();
			boolean isProcessArea = PermissionHelper.isProcessArea(ownerUri);
			boolean isProcessTemplate = PermissionHelper.isProcessTemplate(ownerUri);
			// Owners outside process areas and templates need no permission check.
			if(!isProcessArea && !isProcessTemplate){
				doPut(relativeUri, request, response, context, doc);
			}else{
				if(request.isUserInRole("JazzAdmins"))
					doPut(relativeUri, request, response, context, doc);
				else {
					try {
						// The parsed document travels with PUT_PROCESS_DESCRIPTION so that the
						// action can hand it to doPut.
						doOperationWithPermissionCheck(relativeUri, request, response, context, doc, null, ownerUri, ActionType.PUT_PROCESS_DESCRIPTION);
					} catch (TeamRepositoryException e) {
						throw new ProcessAuthoringException(e);
					}
				}
			}
		}
	}

	@Override
	protected PracticeElement createPracticeElementForPOST(Document doc, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		return new Practice(doc, jfsClient);
	}

	@Override
	protected String getResourcePresentation(String resourceId, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		// When no hierarchy is found, the method returns null.
		final HierarchyView hierarchy = QueryHelper.getProcessDescriptionHierarchy(resourceId, jfsClient);
		String location = null;
		if (hierarchy != null) {
			// This front-side URL is what the editor links receive as their resource parameter.
			String processDescriptionUrl = new StringBuilder(String.valueOf(jfsClient.getProcessDescriptionFrontSideURL())).append('/').append(resourceId).toString();
			// processDescriptionUrl is a front-side url
			boolean isLibraryOwned = hierarchy.isShared() || jfsClient.isPracticeLibrary(hierarchy.getDescriptionOwner());
			if (isLibraryOwned) {
				String plmBaseUrl = jfsClient.getPracticeLibraryApplicationURL();
				// A library-owned description cannot be linked without the practice library
				// application URL, so a missing one throws.
				if (plmBaseUrl == null) {
					throw new ProcessAuthoringException(Messages.getClientString("PracticeResource.4"));
				}
				// Here the client must be the ProcessAuthoringJfsClient implementation, or the
				// cast throws ClassCastException.
				ProcessAuthoringJfsClient internalJfsClient = (ProcessAuthoringJfsClient) jfsClient; //impl class
				String version = internalJfsClient.getAppVersion(plmBaseUrl);
				// The path alias depends on the practice library's version: "/authoring" when
				// MigrationHelper reports it as one version older, otherwise "/web".
				String alias = MigrationHelper.isOneVersionOlder(version) ? "/authoring" : "/web";
				location = new StringBuilder(plmBaseUrl).append(alias).append("#action=com.ibm.team.process.authoring.editProcessDescription").append("&")
				.append("resource=").append(processDescriptionUrl).toString();
			} else {
				// Team-owned Process Description, we need to find out whether the owner is a template or a project area
				ProcessAuthoringJfsClient internalJfsClient = (ProcessAuthoringJfsClient)jfsClient;
				String descriptionOwnerPublicUrl;
				String appUriRoot;
				try {
					// The owner in the hierarchy is converted to its public URL, and that URL
					// decides the application root used for the prefix tests below.
					descriptionOwnerPublicUrl = internalJfsClient.getURIConverter().getMappingService().jpiToUrl(hierarchy.getDescriptionOwner());
					appUriRoot = internalJfsClient.getAppUriRoot(descriptionOwnerPublicUrl);
				} catch (TeamRepositoryException e) {
					throw new ProcessAuthoringException(e);
				}
				// Owners under appUriRoot plus "/process/templates/" are templates, and those
				// under "/process/project-areas/" are project areas; any other owner makes the
				// method throw.
				if (descriptionOwnerPublicUrl.startsWith(new StringBuilder(String.valueOf(appUriRoot)).append("/process/templates/").toString())) { //$NON-NLS-1$
					// JBE
					//first check if we are on a jbe server or not.
					if (internalJfsClient.isJTS() && internalJfsClient.isLocal(descriptionOwnerPublicUrl)) {
						// A template owned on this same JTS server gets its presentation URL from
						// the client directly.
						location = internalJfsClient.getPresentationUrl(descriptionOwnerPublicUrl, processDescriptionUrl);
					}
					else {
						//if we get here then we have a remote JBE server and processDescriptionUrl gives a front side url.
						location = new StringBuilder(String.valueOf(appUriRoot)).append("/admin#").append("action=com.ibm.team.process.templateAction").append("&")
						.append("actionId=com.ibm.team.process.authoring.manageTemplateDescription").append("&")
						.append("resource=").append(processDescriptionUrl).toString(); //$NON-NLS-1$
					}
				} else if (descriptionOwnerPublicUrl.startsWith(new StringBuilder(String.valueOf(appUriRoot)).append("/process/project-areas/").toString())) { //$NON-NLS-1$
					// PA
					String presentationUrl = internalJfsClient.getProcessAreaPresentationUrl(descriptionOwnerPublicUrl);
					// With no presentation URL for the project area, location stays null and null
					// is returned.
					if (presentationUrl != null) {
						location = new StringBuilder(presentationUrl).append("&")
								.append("tabId=com.ibm.team.process.authoring.jfs.web.ProcessDescriptionEditor").toString(); //$NON-NLS-1$
					}
				} else {
					throw new ProcessAuthoringException(NLS.bind(Messages.getClientString("ProcessDescriptionResource.4"), descriptionOwnerPublicUrl)); //$NON-NLS-1$
				}
			}
		}
		return location;
	}

	@Override
	protected AbstractResourceAction createResourceAction() {
		// The action reads actionType, relativeUri, request, response, context and document from
		// AbstractResourceAction; each ActionType routes to the matching operation of this
		// resource.
		return new AbstractResourceAction(){
			@Override
			public void run() throws TeamRepositoryException{
				try {
					switch(actionType){
					case POST_PRACTICE_INTO_PROCESS_DESCRIPTION:
						performPost(relativeUri, request, response, context);
						break;
					case PUT_PROCESS_DESCRIPTION:
						// The qualified call reaches this resource's five-argument doPut with the
						// document stored on the action.
						ProcessDescriptionResource.this.doPut(relativeUri, request, response, context, document);
						break;
					case DELETE_PROCESS_DESCRIPTION:
						performDelete(relativeUri, request, response, context);
					default:
						break;

					}
				} catch (ProcessAuthoringException e) {
					// run may only throw TeamRepositoryException, so the authoring exception is
					// wrapped; the calling handlers wrap it back into a ProcessAuthoringException.
					throw new TeamRepositoryException(e);
				}
			}
		};
	}


	@Override
	protected void writeNewUUIDs(Map<String, List<String>> newUuidMap, JSONObject json) {
		// After the base entries, any UUIDs under "grouping" are added as the array
		// "newGroupings"; with no such key, the JSON gets no such array.
		super.writeNewUUIDs(newUuidMap, json);
		List<String> uuidList = newUuidMap.get("grouping"); //$NON-NLS-1$
		if(uuidList != null){
			JSONArray jsonArray = new JSONArray();
			jsonArray.addAll(uuidList);
			json.put("newGroupings", jsonArray);
		}
	}

	@Override
	public void deleteResource(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		// Boolean.parseBoolean is true only for "true" in any letter case, so a missing or other
		// "deferred" value takes the full base delete.
		if(Boolean.parseBoolean(request.getParameter("deferred"))){ //$NON-NLS-1$
			String resourceId = getResourceId(relativeUri, jfsClient);
			if(resourceId == null){
				// An id that cannot be resolved gives 404 and nothing is changed.
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			String storageResourceUri = new StringBuilder(String.valueOf(getStorageURL(jfsClient))).append('/').append(resourceId).toString();
			try {
				// The delete check runs on the storage URL before the owner is removed; a
				// LicenseException is handed to handleException and the owner is left in place.
				jfsClient.checkDelete(storageResourceUri);
			} catch (LicenseException e) {
				handleException(e, request, response);
				return;
			}
			String url = getDescriptionURL(relativeUri, request, response, context, jfsClient);
			// A deferred delete only removes the description's owner link through ResourceUtil.
			// The stored resource stays, and the Last-Modified value from that update is returned
			// with 200.
			String lastModified = ResourceUtil.removeOwner(url, jfsClient);
			response.setHeader("Last-Modified", lastModified); //$NON-NLS-1$
			response.setStatus(HttpServletResponse.SC_OK);
		}else{
			super.deleteResource(relativeUri, request, response, context, jfsClient);  
		}
	}


}
