package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.views.HierarchyView;
import com.ibm.team.process.internal.authoring.service.operations.AbstractResourceAction;
import com.ibm.team.process.internal.authoring.service.operations.ActionType;
import com.ibm.team.process.internal.authoring.service.utils.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.JfsClientFactory;
import com.ibm.team.process.internal.authoring.service.utils.MigrationHelper;
import com.ibm.team.process.internal.authoring.service.utils.ProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.QueryHelper;
import com.ibm.team.repository.common.TeamRepositoryException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.osgi.util.NLS;

/**
 * REST resource for one practice element. PUT is checked against the owning process description. A
 * GET with an "owner" parameter answers with the owner document or a redirect to where the element
 * is edited.
 */
public class PracticeElementResource extends BaseResource {

	// The icon is in a different bundle
	private static final String PRACTICE_ELEMENT_GIF_PATH = "/web/com.ibm.team.process.authoring.web.common/graphics/icons/practice-element_obj.gif";

	public PracticeElementResource() {
		super(JfsClientFactory.INSTANCE);
	}

	/**
	 * Modifies the specified practice element. If the practice element belongs to an unshared
	 * process description owned by something other than a practice library, the update is only
	 * performed directly for JazzAdmins; otherwise it is run with a permission check against the owner.
	 *
	 * @param relativeUri relative Uri of the resource starting after the resource part of the request URL
	 * @param request HTTP request
	 * @param response HTTP response (must not be
	 *        committed when passed in to the method)
	 * @param context operation context
	 * @throws ProcessAuthoringException
	 */
	@Override
	public void doPut(String relativeUri, HttpServletRequest request,
			HttpServletResponse response, Object context) throws ProcessAuthoringException {
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
		String practiceElementId = getResourceId(relativeUri, jfsClient);
		String ownerURI = null;
		// ownerURI stays null when no hierarchy is found, when the description is shared, or when
		// its owner is a practice library.
		HierarchyView viewInfoHierarchy = QueryHelper.getPracticeElementHierarchy(practiceElementId, jfsClient);
		if (viewInfoHierarchy != null) {
			/* find the owner of this practice element - or practice library */
			if (!viewInfoHierarchy.isShared()) {
				if (viewInfoHierarchy.getDescriptionOwner() != null && !(jfsClient.isPracticeLibrary(viewInfoHierarchy.getDescriptionOwner()))) {
					ownerURI = viewInfoHierarchy.getDescriptionOwner();
				}
			} 
		}
		/* doPut if JazzAdmin or ownerURI is null (practice element or library) */
		if (ownerURI == null || request.isUserInRole("JazzAdmins")) { 
			// A null ownerURI or the JazzAdmins role skips the owner permission check entirely.
			doPut(relativeUri, request, response, context, jfsClient);
		} else {
			try {
				// The put itself runs later, through the action from createResourceAction.
				// TeamRepositoryException is wrapped so that this method only throws
				// ProcessAuthoringException.
				doOperationWithPermissionCheck(relativeUri, request, response, context, null, null, ownerURI, ActionType.PUT_PRACTICE_ELEMENT);
			} catch (TeamRepositoryException e) {
				throw new ProcessAuthoringException(e);
			}
		}
	}
	
	@Override
	protected String getStorageURL(AbstractProcessAuthoringJfsClient jfsClient) {
		return jfsClient.getPracticeElementStorageURL();
	}

	@Override
	public void doGet(String relativeUri, HttpServletRequest request,
			HttpServletResponse response, Object context)
	throws ProcessAuthoringException {

		String ownerId = request.getParameter("owner");
		/* if no owner is specified return this practice element */
		if(ownerId == null){
			super.doGet(relativeUri, request, response, context);
			return;
		}
		
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);

		// The id is the last path segment. A URI with no '/' gives lastIndexOf -1, so the whole
		// URI is used.
		String practiceElementId = relativeUri.substring(relativeUri.lastIndexOf('/') + 1);
		
		if(shouldRedirect(request)) {
			String location = getResourcePresentation(practiceElementId, jfsClient);
			if(location == null) {
				// 406 is the answer whenever getResourcePresentation finds no location, for
				// example when the hierarchy is missing.
				response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
			} else {
				// 307 keeps the request method on the redirect.
				response.setStatus(HttpServletResponse.SC_TEMPORARY_REDIRECT);
				response.setHeader("Location", location);
			}
		
		} 

		else {
			// The 'owner' parameter was supplied, so return an owner XML document
			String ownerURL = QueryHelper.getPracticeElementPractice(practiceElementId, jfsClient);
			response.setStatus(HttpServletResponse.SC_OK);
			preventCache(request, response);
			doWriteXmlResponse(response, getOwnerXML(ownerURL));
		}

	}

	/**
	 *	Return an ownerXML element. No namespace is used for the owner element.
	 */
	private String getOwnerXML(String ownerURL) {
		
		final String newLine = "\n";
		
		// Output is two lines: the rdf:RDF start tag, then the owner element followed directly by
		// the closing tag.
		StringBuilder ownerXML= new StringBuilder(
								"<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
								);
				
		// begin new line
			ownerXML.append(newLine);
			
		// resource
			String resource = "<owner rdf:resource=\"" + ownerURL + "\"/>";
			ownerXML.append(resource);
			
		// end root element		
			ownerXML.append(
					"</rdf:RDF>"
					);
		
		return ownerXML.toString();
	}
	

	@Override
	protected String getFrontSideURL(AbstractProcessAuthoringJfsClient jfsClient) {
		return jfsClient.getPracticeElementFrontSideURL();
	}

	@Override
	protected String getIconURL(HttpServletRequest request, Object context) {
		return getServerDomain(request) + request.getContextPath() + PRACTICE_ELEMENT_GIF_PATH;
	}

	/**
	 * Extracts the presentation URL from the hierarchy information and also
	 * does more minor modifications of the URL depending on the information in
	 * the view record. If the practice element is shared or owned by a practice
	 * library, the URL points to the practice library application. If the
	 * process description is part of a template, the URL opens the template
	 * admin page; if it is part of a project area, a link to the process area
	 * presentation URL is created.
	 *
	 * If no presentation can be determined, null is returned.
	 */
	@Override
	protected String getResourcePresentation(String resourceId, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {

		HierarchyView viewInfoHierarchy = QueryHelper.getPracticeElementHierarchy(resourceId, jfsClient);
		String location = null;
		if (viewInfoHierarchy != null) {
			// Built before the branch because most of the links below carry it as
			// practiceElementUrl.
			String practiceElementUrl = jfsClient.getPracticeElementFrontSideURL()+'/'+resourceId;
			/* find out where the UP should be located */
			if (viewInfoHierarchy.isShared() || jfsClient.isPracticeLibrary(viewInfoHierarchy.getDescriptionOwner())) {
				String plmBaseUrl = jfsClient.getPracticeLibraryApplicationURL();
				if (plmBaseUrl == null) {
					throw new ProcessAuthoringException(Messages.getClientString("PracticeResource.4")); //$NON-NLS-1$
				} 
				// This cast holds only for a ProcessAuthoringJfsClient; any other client fails
				// here with ClassCastException.
				ProcessAuthoringJfsClient internalJfsClient = (ProcessAuthoringJfsClient) jfsClient;
				String appVersion = internalJfsClient.getAppVersion(plmBaseUrl);
				// An application one version older is reached under "/authoring" instead of "/web"
				// and takes a practiceElementId instead of URLs.
				boolean isOneVersionOlder = MigrationHelper.isOneVersionOlder(appVersion);
				String alias = isOneVersionOlder ? "/authoring" : "/web";  //$NON-NLS-1$  //$NON-NLS-2$
				
				// A shared practice opens the practice editor. Otherwise a null process
				// description leaves location null.
				if (viewInfoHierarchy.isPracticeShared()) {
					location = plmBaseUrl + alias + "#action="+"com.ibm.team.process.authoring.editPractice&resource=" + practiceElementUrl; //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					if (viewInfoHierarchy.getProcessDescription() != null) {
						String processDescriptionURL = jfsClient.getURIConverter().toFrontSideURI(viewInfoHierarchy.getProcessDescription());
						String practiceUrl = jfsClient.getURIConverter().toFrontSideURI(viewInfoHierarchy.getPractice());
						location = plmBaseUrl + alias + "#action="+"com.ibm.team.process.authoring.editProcessDescription&resource=" + processDescriptionURL; //$NON-NLS-1$ //$NON-NLS-2$
						if (isOneVersionOlder) {
							location += "&practiceElementId=" + resourceId; //$NON-NLS-1$
						} else {
							location += "&practiceUrl=" + practiceUrl + "&practiceElementUrl=" + practiceElementUrl; //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				}
			} else {
				// get description owner and practice URLs; either for local or non local resource
				String descriptionOwnerPublicUrl;
				String appUriRoot;
				ProcessAuthoringJfsClient internalJfsClient = (ProcessAuthoringJfsClient) jfsClient;

				try {
					descriptionOwnerPublicUrl = internalJfsClient.getURIConverter().getMappingService().jpiToUrl(viewInfoHierarchy.getDescriptionOwner());
					appUriRoot = internalJfsClient.getAppUriRoot(descriptionOwnerPublicUrl);
				} catch (TeamRepositoryException e) {
					throw new ProcessAuthoringException(e);
				}
				// An owner under appUriRoot + "/process/templates/" is a template; anything else
				// must be a project area or this throws.
				if (descriptionOwnerPublicUrl.startsWith(appUriRoot+"/process/templates/")) { //$NON-NLS-1$
					// open admin pane directly for shared templates
					String frontSideResourceUrl = jfsClient.getURIConverter().toFrontSideURI(viewInfoHierarchy.getProcessDescription());
					// Only a local owner on a JTS gets its own presentation URL; every other
					// template opens the admin template page.
					if (internalJfsClient.isJTS() && internalJfsClient.isLocal(descriptionOwnerPublicUrl)) {
						location = internalJfsClient.getPresentationUrl(descriptionOwnerPublicUrl, frontSideResourceUrl);
					} else {
						// use Jazz Admin Template page if remote
						location = appUriRoot + "/admin#action=com.ibm.team.process.templateAction&actionId=com.ibm.team.process.authoring.manageTemplateDescription&resource="+frontSideResourceUrl; //$NON-NLS-1$ 						
					}
					String practiceUrl = jfsClient.getURIConverter().toFrontSideURI(viewInfoHierarchy.getPractice());
					// Template links always use URL parameters, with no version check.
					location += "&practiceUrl=" + practiceUrl + "&practiceElementUrl=" + practiceElementUrl; //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					String projectAreaRoot = appUriRoot + "/process/project-areas/"; //$NON-NLS-1$
					if (descriptionOwnerPublicUrl.startsWith(projectAreaRoot)) {
						String presentationUrl = internalJfsClient.getProcessAreaPresentationUrl(descriptionOwnerPublicUrl);
						// A null presentation URL leaves location null, which doGet answers with
						// 406.
						if (presentationUrl != null) {
							location = presentationUrl + "&tabId=com.ibm.team.process.authoring.jfs.web.ProcessDescriptionEditor"; //$NON-NLS-1$
							/* Older application versions expect ids instead of URLs */
							String appVersion = internalJfsClient.getAppVersion(descriptionOwnerPublicUrl);
							if (MigrationHelper.isOneVersionOlder(appVersion)) {
								String practiceId = getResourceId(viewInfoHierarchy.getPractice(), jfsClient);
								location += "&practiceId=" + practiceId + "&practiceElementId=" + resourceId; //$NON-NLS-1$ //$NON-NLS-2$
							} else {
								String practiceUrl = jfsClient.getURIConverter().toFrontSideURI(viewInfoHierarchy.getPractice());
								location += "&practiceUrl=" + practiceUrl + "&practiceElementUrl=" + practiceElementUrl; //$NON-NLS-1$ //$NON-NLS-2$
							}
						}
					} else {
						throw new ProcessAuthoringException(NLS.bind(Messages.getClientString("ProcessDescriptionResource.4"), descriptionOwnerPublicUrl)); //$NON-NLS-1$
					}
				}
			}
		}
		return location;
	}

	@Override
	protected AbstractResourceAction createResourceAction() {
		// Only PUT_PRACTICE_ELEMENT does work; other action types return without effect. run may
		// throw only TeamRepositoryException, so ProcessAuthoringException is wrapped.
		return new AbstractResourceAction() {
			@Override
			public void run() throws TeamRepositoryException {
				try {
					switch(actionType) {
					case PUT_PRACTICE_ELEMENT:
						// A new client is created from the request held by the action.
						AbstractProcessAuthoringJfsClient jfsClient = PracticeElementResource.this.createJfsClient(request, response, context);
						PracticeElementResource.this.doPut(this.relativeUri, this.request, this.response, this.context, jfsClient);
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
