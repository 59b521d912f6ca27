/*
 * Serves HTTP delete, put and post requests for practices kept in JFS storage. Requests from
 * non-admins against a practice whose owner is a process area or a process template are routed
 * through a permission-checked action; all others run directly. getOwnerURI decides the route, and
 * a null owner URL means no owner check is made. A post creates a new practice element through the
 * base class, appends a reference to it in the practice's structure presentation or in a named
 * grouping, and writes the practice back under the ETag it read. The action built by
 * createResourceAction runs the same operations again after the check, without the ownership
 * routing.
 */
package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.StringUtils;
import com.ibm.team.process.internal.authoring.common.utils.XmlUtil;
import com.ibm.team.process.internal.authoring.common.views.HierarchyView;
import com.ibm.team.process.internal.authoring.service.operations.AbstractResourceAction;
import com.ibm.team.process.internal.authoring.service.operations.ActionType;
import com.ibm.team.process.internal.authoring.service.representations.storage.GroupModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.ModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.PracticeElementModelReferenceRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.PracticeModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.PresentationsModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.StructureViewModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.ViewModelRepresentation;
import com.ibm.team.process.internal.authoring.service.utils.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.HttpHelper;
import com.ibm.team.process.internal.authoring.service.utils.JfsClientFactory;
import com.ibm.team.process.internal.authoring.service.utils.MappingHelper;
import com.ibm.team.process.internal.authoring.service.utils.MigrationHelper;
import com.ibm.team.process.internal.authoring.service.utils.PermissionHelper;
import com.ibm.team.process.internal.authoring.service.utils.Practice;
import com.ibm.team.process.internal.authoring.service.utils.PracticeElement;
import com.ibm.team.process.internal.authoring.service.utils.ProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.QueryHelper;
import com.ibm.team.process.internal.authoring.service.utils.RepresentationUtil;
import com.ibm.team.process.internal.authoring.service.utils.ResourceUtil;
import com.ibm.team.process.internal.authoring.service.utils.StructureModelPresentationIterator;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;

/**
 * Supplies BaseResource with the practice-specific storage URL, front-side URL, icon, element
 * loading and model merge rules. It also overrides the HTTP handlers to add owner-based permission
 * routing.
 */
public class PracticeResource extends BaseResource {

	/**
	 * Relative icon path that getIconURL appends to the server domain and the request context
	 * path.
	 */
	private static final String PRACTICE_GIF_PATH = "/web/com.ibm.team.process.authoring.web.common/graphics/icons/practice_obj.gif"; //$NON-NLS-1$

	public PracticeResource() {
		super(JfsClientFactory.INSTANCE);
	}
	
	@Override
	public void doDelete(String resourceId, final HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
		String ownerURL = getOwnerURI(resourceId, jfsClient);
		// The owner lookup runs before the role test, so the hierarchy is queried even for
		// JazzAdmins.
		if (ownerURL == null || request.isUserInRole("JazzAdmins")) { //$NON-NLS-1$
			deleteResource(resourceId, request, response, context, jfsClient);
		} else {
			try {
				// No document and no element are passed, because the action reruns the whole
				// delete from the request.
				doOperationWithPermissionCheck(resourceId, request, response, context, null, null,
						ownerURL, ActionType.DELETE_PRACTICE);
			} catch (TeamRepositoryException t) {
				throw new ProcessAuthoringException(t);
			}
		}
	}
	
	@Override
	public void doPut(String resourceId, final HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
		Document doc;
		try {
			doc = XmlUtil.getXmlDocument(request.getInputStream());
		} catch (Exception e) {
			response.setStatus(400);
			doWritePlainTextResponse(response, NLS.bind(Messages.getClientString("BaseResource.0"), e.getMessage())); //$NON-NLS-1$
			return;
		}
		String storageResourceUri = getStorageURL(jfsClient) + '/' +  HttpHelper.getResourceId(resourceId);
		jfsClient.checkUpdate(storageResourceUri, doc);
		PracticeElement element;
		try {
			element = createPracticeElementForPUT(doc, jfsClient);
		} catch (Exception exception) {
			response.setStatus(400);
			doWritePlainTextResponse(response, NLS.bind(Messages.getClientString("BaseResource.0"), exception.getMessage())); //$NON-NLS-1$
			return;
		}
		try {
			// Admins skip the owner lookup entirely and update directly.
			if (request.isUserInRole("JazzAdmins")) { //$NON-NLS-1$
				doPut(resourceId, request, response, context, element, jfsClient);
			} else {
				String ownerURL = getOwnerURI(resourceId, jfsClient);
				// Only owners that are process areas or process templates need the PUT_PRACTICE
				// check. A null owner, or an owner of any other kind, falls through to a direct
				// put.
				if (ownerURL != null && (PermissionHelper.isProcessArea(ownerURL) || PermissionHelper.isProcessTemplate(ownerURL))) {
					doOperationWithPermissionCheck(resourceId, request, response, context, null, element,
							ownerURL, ActionType.PUT_PRACTICE);
				} else {
					doPut(resourceId, request, response, context, element, jfsClient);
				}
			}
		} catch (TeamRepositoryException e) {
			throw new ProcessAuthoringException(e);
		} finally {
			// The element is disposed whichever branch ran, including when the permission check or
			// the put throws.
			element.dispose();
		}
	}
	
	/**
	 * Returns null when the hierarchy is missing, is shared, has no description owner, or is owned
	 * by a practice library. Otherwise it maps the description owner to a URL with the client's
	 * mapping service. Callers treat null as "no owner permission check".
	 */
	private String getOwnerURI(String resourceId, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		String id = getResourceId(resourceId, jfsClient);
		HierarchyView hierarchyView = QueryHelper.getPracticeHierarchy(id, jfsClient);
		if (hierarchyView == null || hierarchyView.isShared() || hierarchyView.getDescriptionOwner() == null || jfsClient.isPracticeLibrary(hierarchyView.getDescriptionOwner()))
			return null;
		return MappingHelper.toUrl(hierarchyView.getDescriptionOwner(), jfsClient.getURIConverter().getMappingService());
	}
	
	@Override
	public void doPost(String resourceId, final HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
		String ownerURL = getOwnerURI(resourceId, jfsClient);
		// Mirrors doPut: the check applies only to non-admins acting on a practice owned by a
		// process area or template; every other case posts directly.
		if (ownerURL != null && (PermissionHelper.isProcessArea(ownerURL) || PermissionHelper.isProcessTemplate(ownerURL))
				&& !request.isUserInRole("JazzAdmins")) { //$NON-NLS-1$
			try {
				doOperationWithPermissionCheck(resourceId, request, response, context, null, null,
						ownerURL, ActionType.POST_ELEMENT_INTO_PRACTICE);
			} catch (TeamRepositoryException t) {
				throw new ProcessAuthoringException(t);
			}
		} else {
			post(resourceId, request, response, context, jfsClient);
		}
	}

	/**
	 * Entry used by the permission-checked action. It calls post directly, so the owner check in
	 * doPost is not repeated.
	 */
	protected void performPost(String resourceId, final HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
		post(resourceId, request, response, context, jfsClient);
	}

	/**
	 * @param resourceId
	 * @param request
	 * @param response
	 * @param context
	 * @throws ProcessAuthoringException 
	 */
	public void post(String resourceId, final HttpServletRequest request, HttpServletResponse response,
			Object context, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		// A post must carry an ETag header; a missing or empty one gets a 400 before anything is
		// read or written.
		String eTagStr = request.getHeader("ETag"); //$NON-NLS-1$
		if (eTagStr == null || StringUtils.isEmpty(eTagStr)) {
			response.setStatus(400);
			doWritePlainTextResponse(response, Messages.getClientString("BaseResource.1")); //$NON-NLS-1$
			return;
		}
		// Only the first space-separated token is used. For example, "A B" yields "A", which
		// getStorageETag turns into the storage ETag. A null result ends the request with no
		// further writing here.
		String[] eTags = eTagStr.split(" ");
		String providedETag = jfsClient.getStorageETag(eTags[0], response);
		if (providedETag == null)
			return;

		// The optional "g" parameter names the grouping that receives the new element. Without it,
		// the element goes into the structure presentation itself.
		String groupingID = request.getParameter("g");  //$NON-NLS-1$
		// clear the JFS part from the practiceUrl
		String practiceId = resourceId.substring(resourceId.lastIndexOf('/') + 1);

		// retrieve the runtime ETag of the practice elements and retrieve the target element where to add the new practice element
		ArrayList<Header> headers = new ArrayList<Header>();
		// This model is filled by getTargetElement, then changed and written back by
		// addToPracticePresentation, so the same instance must reach both calls.
		PracticeModelRepresentation practiceModel = new PracticeModelRepresentation();
		Object targetElement = getTargetElement(practiceId, groupingID, jfsClient, headers, practiceModel);
		// A null target only happens when "g" is given and no grouping matches, or when there is
		// no structure presentation to search.
		if (targetElement == null) {
			response.setStatus(404);
			doWritePlainTextResponse(response, Messages.getClientString("PracticeResource.0")); //$NON-NLS-1$
			return;
		}
		String eTag = null;
		// getTargetElement adds the practice's stored ETag to headers; the first header named ETag
		// is taken.
		for (Header header : headers) {
			if ("ETag".equals(header.getName())) { //$NON-NLS-1$
				eTag = header.getValue();
				break;
			}
		}
		// Optimistic concurrency: the client's ETag must equal the practice's current stored ETag,
		// or the request fails with 417 before the body is read.
		if (!providedETag.equals(eTag)) {
			response.setStatus(417);
			doWritePlainTextResponse(response, Messages.getClientString("BaseResource.4"));  //$NON-NLS-1$
			return;
		}
		
		// Get the xml document
		Document doc = null;
		try {
			doc = XmlUtil.getXmlDocument(request.getInputStream());
		} catch (Exception exception) {
			response.setStatus(400);
			doWritePlainTextResponse(response, NLS.bind(Messages.getClientString("PracticeResource.1"), exception.getMessage())); //$NON-NLS-1$
			return;
		}

		// Get the security context of the practice
		String storageResourceURI = jfsClient.getPracticeStorageURL() + '/' + practiceId;
		String securityContext = QueryHelper.getSecurityContext(storageResourceURI, jfsClient);
		// A null list means element creation failed, and the practice is then left unchanged.
		List<ResourceInfo> createdResourceInfos = doPost(resourceId, request, response, context, jfsClient, doc, securityContext);

		// create the practice element reference in the practice provided in the url
		// if the creation of the practice element was ok
		if (createdResourceInfos != null) {
			// The first ResourceInfo is treated as the new element's model resource, and its URL
			// becomes the reference stored in the practice.
			ResourceInfo modelResourceInfo = createdResourceInfos.get(0);
			String practiceElementURL = modelResourceInfo.getUrl();
			// add the link to the practice model representation
			addToPracticePresentation(practiceId, practiceModel, targetElement, practiceElementURL, request, response, eTag, jfsClient, createdResourceInfos);
			response.setStatus(201);
			response.setHeader("Location", jfsClient.getURIConverter().toFrontSideURI(practiceElementURL)); //$NON-NLS-1$
			// The new UUIDs are written to the response and then the map is cleared, so they are
			// reported only once.
			writeNewUUIDsToResponse(modelResourceInfo.getNewUuidMap(), response);
			modelResourceInfo.getNewUuidMap().clear();				
		}
	}

	/**
	 * Before delegating, sets the owner storage URL to the practice's storage URL. For example,
	 * storage URL S and practice id p1 give S + "/p1".
	 */
	@Override
	protected List<ResourceInfo> doPost(String resourceId, final HttpServletRequest request, HttpServletResponse response, 
			Object context, AbstractProcessAuthoringJfsClient jfsClient,
			PracticeElement element, String securityContext) throws ProcessAuthoringException {
		String practiceId = getResourceId(resourceId, jfsClient);
		element.setOwnerStorageURL(getStorageURL(jfsClient) + '/' + practiceId);
		return super.doPost(resourceId, request, response, context, jfsClient, element, securityContext);
	}

	/**
	 * Reads the stored practice XML, passes its ETag header back through headers, and parses the
	 * XML into practiceModel. With a grouping id, it searches the structure presentation's groups
	 * and returns null if nothing matches. Without one, it returns the structure presentation,
	 * creating it when absent, so that branch never returns null.
	 */
	public Object getTargetElement(String practiceId, String groupingId, AbstractProcessAuthoringJfsClient jfsClient,
			List<Header> headers, PracticeModelRepresentation practiceModel) throws ProcessAuthoringException {
		String getPracticeUrl = jfsClient.getPracticeStorageURL() + '/' + practiceId;
		HttpResponse httpResponse = jfsClient.getResponse(getPracticeUrl);
		checkResponse(httpResponse, jfsClient);
		String xmlStr = jfsClient.getResponseString(httpResponse);
		// collect the etag header
		Header header = httpResponse.getFirstHeader("ETag"); //$NON-NLS-1$
		// The header is added as returned by getFirstHeader, which gives null when the response
		// has no ETag.
		headers.add(header);
		
		Object targetElement = null;	
		try {
			practiceModel.fromXml(xmlStr);
		} catch (TeamRepositoryException e) {
			throw new ProcessAuthoringException(e);
		}
		StructureViewModelRepresentation presentation = RepresentationUtil.findPresentation(practiceModel, StructureViewModelRepresentation.class);
		if (groupingId != null) {
			if (presentation != null) {
				// search for the grouping designated by the "g" parameter
				StructureModelPresentationIterator iterator = new StructureModelPresentationIterator(presentation, false);
				while (iterator.hasNext()) {
					Object current = iterator.next();
					// There is no break, so if grouping ids repeat, the last match wins.
					if ((current instanceof GroupModelRepresentation) && groupingId.equals(((GroupModelRepresentation) current).id)) {
						targetElement = current;
					}
				}		
			}
		} else {
			// the target element is the presentation
            if (presentation == null) {
            	// The new presentation exists only in memory until addToPracticePresentation
            	// writes the whole model back.
            	presentation = new StructureViewModelRepresentation();
            	if (practiceModel.presentations == null) {
            		PresentationsModelRepresentation presentationsModelRep = new PresentationsModelRepresentation();
            		practiceModel.presentations = presentationsModelRep;
            	}
            	// The presentations container is created first when it is missing, so the append
            	// always has a place to go.
            	practiceModel.presentations.presentations = addElementToArray(practiceModel.presentations.presentations, presentation);
            }
			targetElement = presentation;
		}
		return targetElement;
	}

	/**
	 * Returns a new array one longer with the element at the end; a null input gives a one-element
	 * array. The input is never changed, so callers must store the result. For example, [a, b]
	 * plus c gives [a, b, c].
	 */
	private Object[] addElementToArray(Object[] originalArray, Object customClass) {
		if (originalArray == null) {
			Object[] result = new Object[1];
			result[0] = customClass;
			return result;
		}
        int originalSize = originalArray.length;
        // add a new field to the end of the original array
        Object[] result = Arrays.copyOf(originalArray, originalSize + 1);
        result[originalSize] = customClass;  
        return result;
    }
	
	/**
	 * Appends a reference to the element URL to the target's nodes, serializes the whole practice
	 * model, and updates the practice in storage using the given ETag. It then sets a composite
	 * ETag on the response and returns the new Last-Modified value. A target that is neither a
	 * group nor a structure presentation gets no reference, but the model is still written.
	 */
	public String addToPracticePresentation(String practiceId, PracticeModelRepresentation practiceModel, Object targetElement,
			String practiceElementURL, final HttpServletRequest request,
			HttpServletResponse response, String eTag, AbstractProcessAuthoringJfsClient jfsClient, List<ResourceInfo> createdResourceInfos) throws ProcessAuthoringException {
		PracticeElementModelReferenceRepresentation practiceElementReference = new PracticeElementModelReferenceRepresentation();
		practiceElementReference.resource = practiceElementURL;
		if (targetElement instanceof GroupModelRepresentation) {
			// the target element is a grouping
			GroupModelRepresentation groupModel = (GroupModelRepresentation) targetElement;
			groupModel.nodes = addElementToArray(groupModel.nodes, practiceElementReference);
		} else if (targetElement instanceof StructureViewModelRepresentation) {
			// the target element is the structure presentation
			StructureViewModelRepresentation presentation = (StructureViewModelRepresentation) targetElement;
            presentation.nodes = addElementToArray(presentation.nodes, practiceElementReference);
		}

		String content;
		HttpResponse httpResponse = null;
		try {
			content = practiceModel.toXmlString();
		} catch (TeamRepositoryException e) {
			throw new ProcessAuthoringException(e);
		}
		try {
			// The practice update is sent with a null security context.
			String securityContext = null;
			httpResponse = jfsClient.updateResponse(jfsClient.getPracticeStorageURL()+'/'+practiceId,
					"application/rdf+xml", securityContext, //$NON-NLS-1$
					content, null, eTag);
			
		} catch (Exception e) {
			throw new ProcessAuthoringException(e);
		}

		checkResponse(httpResponse, jfsClient);
		if (httpResponse != null) {
			List<String> eTagList = new ArrayList<String>();
			// add the etags of all the created storage resources
			for (ResourceInfo resourceInfo : createdResourceInfos) {
				eTagList.add(resourceInfo.getETag());
			}
			// add the etag of the practice
			eTag = httpResponse.getFirstHeader("ETag").getValue(); //$NON-NLS-1$
			eTagList.add(eTag);
			// The list holds the created resources' ETags in list order, followed by the
			// practice's ETag last.
			String compositeETag = PracticeElement.toETag(eTagList, jfsClient);
			response.setHeader("ETag", compositeETag); //$NON-NLS-1$
			Header header = httpResponse.getFirstHeader("Last-Modified");
			// The Last-Modified header is taken before the response is finalized, and its value is
			// read afterwards.
			jfsClient.finalizeResponse(httpResponse);
			return header.getValue();
		} else
			throw new ProcessAuthoringException(Messages.getClientString("PracticeResource.3")); //$NON-NLS-1$
	}

	@Override
	protected String getStorageURL(AbstractProcessAuthoringJfsClient jfsClient) {
		return jfsClient.getPracticeStorageURL();     
	}

	/**
	 * Public entry that runs the full doPut, including body parsing and permission routing.
	 */
	public void put(String resourceId, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		this.doPut(resourceId, request, response, context);
	}

	@Override
	protected void writeNewUUIDs(Map<String, List<String>> newUuidMap, JSONObject json) {
		super.writeNewUUIDs(newUuidMap, json);
		List<String> groupings = newUuidMap.get("grouping");
		if (groupings != null) {
			JSONArray groupingsArray = new JSONArray();
			groupingsArray.addAll(groupings);
			json.put("newGroupings", groupingsArray);
		}		
	}

	@Override
	protected PracticeElement createPracticeElementForPUT(Document doc, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		// A PUT builds a Practice from the parsed request document.
		return new Practice(doc, jfsClient);
	}

	@Override
	protected PracticeElement loadPracticeElement(String resourceId, AbstractProcessAuthoringJfsClient jfsClient, String lang) throws ProcessAuthoringException {
		// Loads an existing practice by resource id in the requested language.
		return new Practice(resourceId, jfsClient, lang);
	}

	@Override
	protected List<String> getStorageResourceURLs(String id, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		return QueryHelper.getAllStorageResourceURLsOfPractice(id, jfsClient, true);
	}

	@Override
	protected String getIconURL(final HttpServletRequest request, Object context) {
		// Example: domain D and context path C give D + C + PRACTICE_GIF_PATH.
		return getServerDomain(request) + request.getContextPath() + PRACTICE_GIF_PATH;
	}

	@Override
	protected String getFrontSideURL(AbstractProcessAuthoringJfsClient jfsClient) {
		return jfsClient.getPracticeFrontSideURL();
	}

	@Override
	protected String getResourcePresentation(String id, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		HierarchyView hierarchyView = QueryHelper.getPracticeHierarchy(id, jfsClient);
		String url = null;
		if (hierarchyView != null) {
			String practiceUrl = jfsClient.getPracticeFrontSideURL() + '/' + id;
			if (hierarchyView.isShared() || jfsClient.isPracticeLibrary(hierarchyView.getDescriptionOwner())) {
				String baseUrl = jfsClient.getPracticeLibraryApplicationURL();
				if (baseUrl == null) {
					// A shared or library-owned practice cannot be presented without the practice
					// library application URL.
					throw new ProcessAuthoringException(Messages.getClientString("PracticeResource.4")); //$NON-NLS-1$
				}
				// Both branches cast to ProcessAuthoringJfsClient, so they need that concrete
				// client type.
				ProcessAuthoringJfsClient piJfsClient = (ProcessAuthoringJfsClient) jfsClient;
				String applicationVersion = piJfsClient.getAppVersion(baseUrl);
				boolean isOneVersionOlder = MigrationHelper.isOneVersionOlder(applicationVersion);
				// An application one version older is addressed under "/authoring"; any other
				// version is addressed under "/web".
				String piAlias = isOneVersionOlder ? "/authoring" : "/web"; //$NON-NLS-1$ //$NON-NLS-2$
				// If a library practice is neither shared nor inside a process description, no
				// branch matches and url stays null.
				if (hierarchyView.isPracticeShared()) {
					// shared practice
					url = baseUrl + piAlias + "#action=com.ibm.team.process.authoring.editPractice&resource=" + practiceUrl; //$NON-NLS-1$
				} else if (hierarchyView.getProcessDescription() != null) {
					// practice in a process description
					String fsUrl = jfsClient.getURIConverter().toFrontSideURI(hierarchyView.getProcessDescription());
					url = baseUrl + piAlias + "#action=com.ibm.team.process.authoring.editProcessDescription&resource=" + fsUrl; //$NON-NLS-1$
					// Older applications identify the practice by id, and newer ones by its
					// front-side URL.
					if (isOneVersionOlder) {
						url += "&practiceId=" + id;  //$NON-NLS-1$
					} else {
						url += "&practiceUrl=" + practiceUrl;  //$NON-NLS-1$
					}
				}
			} else {
				// inline practice
				ProcessAuthoringJfsClient piJfsClient = (ProcessAuthoringJfsClient) jfsClient;
                String descriptionOwnerURL = null;
                String appUriRoot = null;
                try {
                	descriptionOwnerURL = piJfsClient.getURIConverter().getMappingService().jpiToUrl(hierarchyView.getDescriptionOwner());
                    appUriRoot = piJfsClient.getAppUriRoot(descriptionOwnerURL);
                } catch (TeamRepositoryException e) {
                    throw new ProcessAuthoringException(e);
                }
                // The owner kind is read from its URL prefix. For example, root R and owner R +
                // "/process/templates/x" take the template branch.
                if (descriptionOwnerURL.startsWith(appUriRoot + "/process/templates/")) { //$NON-NLS-1$
					// process template
					String processFSURL = jfsClient.getURIConverter().toFrontSideURI(hierarchyView.getProcessDescription());
					// A JTS-local owner uses the client's presentation URL; any other owner uses
					// the admin template action URL.
					if (piJfsClient.isJTS() && piJfsClient.isLocal(descriptionOwnerURL)) {
						url = piJfsClient.getPresentationUrl(descriptionOwnerURL, processFSURL);
					} else {
						url = appUriRoot + "/admin#action=com.ibm.team.process.templateAction&actionId=com.ibm.team.process.authoring.manageTemplateDescription&resource=" + processFSURL; //$NON-NLS-1$
					}
					// Template URLs always get practiceUrl, whatever the application version.
					url += "&practiceUrl=" + practiceUrl; //$NON-NLS-1$
				} else if (descriptionOwnerURL.startsWith(appUriRoot + "/process/project-areas/")) { //$NON-NLS-1$
					// process area
					String presentationUrl = piJfsClient.getProcessAreaPresentationUrl(descriptionOwnerURL);
					// If the project area has no presentation URL, url stays null and null is
					// returned.
					if (presentationUrl != null) {
						url = presentationUrl + "&tabId=com.ibm.team.process.authoring.jfs.web.ProcessDescriptionEditor"; //$NON-NLS-1$
						// if the remote application is one version older use the practiceId parameter
						// otherwise use the practiceUrl
						String applicationVersion = piJfsClient.getAppVersion(descriptionOwnerURL);
						if (MigrationHelper.isOneVersionOlder(applicationVersion)) {
							url += "&practiceId=" + id; //$NON-NLS-1$
						} else {	
							url += "&practiceUrl=" +practiceUrl;  //$NON-NLS-1$
						}
					}
				} else {
				    // Owner URLs that are neither templates nor project areas are rejected.
				    throw new ProcessAuthoringException(NLS.bind(Messages.getClientString("ProcessDescriptionResource.4"), descriptionOwnerURL)); //$NON-NLS-1$
				}
			}
		}
		return url;
	}

	@Override
	protected void mergeModelsOnPartialUpdate(
			ModelRepresentation modelRepresentation, PracticeElement element, String elementURI,
			AbstractProcessAuthoringJfsClient jfsClient, Collection<String> deletePracticeElementUrls, Collection<String> fieldsToRemove)
					throws ProcessAuthoringException {
		super.mergeModelsOnPartialUpdate(modelRepresentation, element, elementURI,
				jfsClient, deletePracticeElementUrls, fieldsToRemove);
		PracticeModelRepresentation model = (PracticeModelRepresentation) element.getModelRepresentation();
		ViewModelRepresentation presentation = element.getModelPresentation();
		if (presentation != null && "structure".equals(presentation.type)) { //$NON-NLS-1$
			PracticeModelRepresentation modelRep = (PracticeModelRepresentation) modelRepresentation;
			modelRep.practiceElements = model.practiceElements;
		}
	}
	
	@Override
	protected void mergeModelsOnCompleteUpdate(ModelRepresentation newModelRepresentation,
			ModelRepresentation currentModelRepresentation, PracticeElement element) {
		super.mergeModelsOnCompleteUpdate(newModelRepresentation, currentModelRepresentation, element);
		// Only the first presentation is examined; a missing container or an empty array yields
		// null, and then nothing is carried over.
		ViewModelRepresentation newpresentation = newModelRepresentation.presentations == null ? null : (ViewModelRepresentation) (newModelRepresentation.presentations.presentations == null || newModelRepresentation.presentations.presentations.length <= 0 ? null : newModelRepresentation.presentations.presentations[0]);
		if (newpresentation != null && "description".equals(newpresentation.type)) { //$NON-NLS-1$
			PracticeModelRepresentation newModelRep = (PracticeModelRepresentation) newModelRepresentation;
			PracticeModelRepresentation currentModelRep = (PracticeModelRepresentation) currentModelRepresentation;
			// When the incoming presentation is "description", the current practiceElements are
			// copied into the new model, so the element list is kept as it was.
			newModelRep.practiceElements = currentModelRep.practiceElements;
		}
	}
	
	@Override
    protected int deleteResources(String id, List<String> storageResourceURLs, final HttpServletRequest request, HttpServletResponse response, 
    		Object context, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		// The hierarchy is read before the base delete, and the same view is used for the
		// reference removal afterwards.
		HierarchyView hierarchyView = QueryHelper.getPracticeHierarchy(id, jfsClient);
		if (hierarchyView != null && hierarchyView.getProcessDescription() != null) {
			// the practice is in a description
			String eTag = request.getHeader("ETag"); //$NON-NLS-1$
			if (eTag == null || StringUtils.isEmpty(eTag)) {
				response.setStatus(400);
				doWritePlainTextResponse(response, Messages.getClientString("BaseResource.1")); //$NON-NLS-1$
				return 400;
			}
		}
    	int ret = super.deleteResources(id, storageResourceURLs, request, response, context, jfsClient);
    	// Any status other than 200 leaves the process description untouched.
    	if (ret == 200 && hierarchyView != null && hierarchyView.getProcessDescription() != null) {
    		// if the deletion of the practice succeeded remove the practice reference from the process description
    		String practiceURL = getStorageURL(jfsClient) + '/' + id;
    		Map<String, String> headers = ResourceUtil.deletePracticeReference(hierarchyView.getProcessDescription(), practiceURL, jfsClient);
    		for (Map.Entry<String, String> e : headers.entrySet())
    			response.setHeader(e.getKey(), e.getValue());
    	}
    	return ret;
    }

	/**
	 * Used by the action. It builds a fresh client from the request and passes the element that
	 * was prepared earlier to the base doPut.
	 */
	private void doPut(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context,
			PracticeElement element) throws ProcessAuthoringException {
		doPut(relativeUri, request, response, context, element, createJfsClient(request, response, context));
	}

	@Override
	protected AbstractResourceAction createResourceAction() {
		return new AbstractResourceAction() {

			@Override
			public void run() throws TeamRepositoryException {
				try {
					switch (actionType) {
					case POST_ELEMENT_INTO_PRACTICE:
						PracticeResource.this.performPost(relativeUri, request, response, context);
						break;
					case PUT_PRACTICE:						
						// The element here is the one doPut passed to
						// doOperationWithPermissionCheck, which doPut disposes after the check
						// returns.
						PracticeResource.this.doPut(relativeUri, request, response, context, element);
						break;
					case DELETE_PRACTICE:
						PracticeResource.this.performDelete(relativeUri, request, response, context);
						break;
					default:
						break;
					}
				} catch (ProcessAuthoringException e) {
					throw new TeamRepositoryException(e);
				}
			}			
		};
	}

}
