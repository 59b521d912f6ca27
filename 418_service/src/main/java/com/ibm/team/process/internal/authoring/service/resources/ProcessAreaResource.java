/*
 * Serves process descriptions attached to project and team areas, mainly creating one by POST.
 * HTTP verbs reach the inner DelegateProcessAreaResource through the base class. A POST from a
 * user outside the JazzAdmins role is wrapped by doOperationWithPermissionCheck into an advised
 * operation whose action calls back into the delegate's four-argument doPost, while an admin POST
 * calls doPost directly. doPost resolves the process area URL, refuses when a description already
 * exists, parses the XML body, stores it under the area with a project-area security context,
 * waits for the index and answers 201 with a Location header. The static helpers map
 * "project-area/<id>" or "team-area/<id>" request paths to storage URLs and recognise process-area
 * URLs.
 */
package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.app.util.ServiceException;
import com.ibm.team.process.internal.authoring.app.util.XmlUtil;
import com.ibm.team.process.internal.authoring.jfs.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.jfs.IJfsClientFactory;
import com.ibm.team.process.internal.authoring.jfs.resources.BaseResource;
import com.ibm.team.process.internal.authoring.jfs.resources.ResourceAdapter;
import com.ibm.team.process.internal.authoring.jfs.util.PracticeElement;
import com.ibm.team.process.internal.authoring.jfs.util.QueryHelper;
import com.ibm.team.process.internal.authoring.service.operations.AbstractResourceAction;
import com.ibm.team.process.internal.authoring.service.operations.ActionType;
import com.ibm.team.process.internal.authoring.service.utils.JfsClientFactory;
import com.ibm.team.process.internal.authoring.service.utils.ProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.ProcessDescription;
import com.ibm.team.process.internal.authoring.service.utils.ResourceException;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;

public class ProcessAreaResource extends AbstractDelegateResource {

	/**
	 * Used both to build project-area URLs and, by isProcessAreaURL, to recognise them by path
	 * prefix.
	 */
	public static final String PROJECT_AREA_URL_PART = "/process/project-areas/"; //$NON-NLS-1$

	/**
	 * Its presence in a process-area URL marks a team area; both this class and
	 * AbstractDelegateResource test for it with indexOf.
	 */
	public static final String TEAM_AREA_URL_PART = "/team-areas/"; //$NON-NLS-1$

	/**
	 * Delegate resource that calls back into this resource to do the real work.
	 */
	public class DelegateProcessAreaResource extends BaseResource {

		protected DelegateProcessAreaResource(IJfsClientFactory jfsClientFactory) {
			super(jfsClientFactory);
		}	
		
		/**
		 * Builds the description from the posted document, turning an HttpResponseException into a
		 * ServiceException that keeps its status code so it can become an HTTP error.
		 */
		protected PracticeElement createPracticeElementForPOST(Document doc, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
			try {
				return new ProcessDescription(doc, jfsClient);
			} catch (HttpResponseException hre) {
				throw new ServiceException(hre.getMessage(), hre, hre.getStatusCode());
			}
		}

		@Override
		public void post(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {	
			try {
				// Members of JazzAdmins skip process advice; everyone else goes through the
				// advised operation, which calls back into the four-argument doPost below with the
				// same request.
				if (!request.isUserInRole("JazzAdmins")) { //$NON-NLS-1$
					// relativeUri serves both as the resource path and as the process-area URI;
					// doc and element stay null because the body is read later inside doPost.
					doOperationWithPermissionCheck(relativeUri, request, response, context, null, null, relativeUri, ActionType.POST_PROCESS_DESCRIPTION_INTO_PROCESS_AREA);
				} else {
					doPost(relativeUri, request, response, context);
				}
			} catch (TeamRepositoryException e) {
				// Wrapped so the base resource's handleException can turn it into a response or
				// rethrow it.
				throw new ProcessAuthoringException(e);
			}
		}
		
		public void doPost(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) 
				throws ProcessAuthoringException, TeamRepositoryException {
			final ProcessAuthoringJfsClient jfsClient = (ProcessAuthoringJfsClient) createJfsClient(request, response, context);
			String processAreaURL;
			try {
				// A ResourceException carries its own status, such as 404 for an unknown area, and
				// is sent as the error.
				processAreaURL = getProcessAreaURI(relativeUri, jfsClient);
			} catch (ResourceException e) {
				sendError(e.getStatusCode(), e.getMessage(), response);
				return;
			}
			
			// Null means the path began with neither "project-area" nor "team-area".
			if (processAreaURL == null) {
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			
			Document doc = null;
			// Make sure that the process area does not have a process description
			String descriptionURL = QueryHelper.getProcessDescriptionURL(processAreaURL, jfsClient, null);
			if (descriptionURL != null) {
				HttpResponse httpResponse = jfsClient.headResponse(descriptionURL);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					response.setStatus(HttpServletResponse.SC_CONFLICT);
					writePlainTextResponse(response, Messages.getClientString("ProcessAreaResource.0")); //$NON-NLS-1$
					return;
				}
			}
			
			try {
				// The body is parsed only after the conflict check, so a duplicate POST gets 409
				// even with a malformed body; parse failures give 400 with the parser message.
				doc = XmlUtil.getXmlDocument(request.getInputStream());
			} catch (Exception e) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				writePlainTextResponse(response, NLS.bind(Messages.getClientString("ProcessAreaResource.1"), e.getMessage())); //$NON-NLS-1$
				return;
			}

			PracticeElement.setOwnerURL(doc, processAreaURL);
			String securityContextURL;
			// The security context is always a project area: for
			// "<repo>/process/project-areas/P1/team-areas/T1" the text from the team-area segment
			// is cut, leaving "<repo>/process/project-areas/P1".
			int index = processAreaURL.indexOf(ProcessAreaResource.TEAM_AREA_URL_PART);
			if (index == -1) {
				securityContextURL = processAreaURL;
			} else {
				securityContextURL = processAreaURL.substring(0, index);
			}

			List<ResourceInfo> createdResourceInfos = doPost(relativeUri, request, response, context, jfsClient, doc, securityContextURL);
			// A null result means no resource was created, and no status is set here.
			if (createdResourceInfos != null) {
				// The first created resource is taken as the description, and waiting for its
				// last-modified index entry keeps later queries such as the conflict check above
				// able to see it.
				final ResourceInfo rie = createdResourceInfos.get(0);
				descriptionURL = rie.getUrl();
				try {
					QueryHelper.doWaitForIndexUpdate(descriptionURL, jfsClient, rie.getLastModified());
				} catch (ProcessAuthoringException e1) {
					throw new TeamRepositoryException(e1);
				}
				response.setStatus(HttpServletResponse.SC_CREATED);
				// Location is translated from the storage URL to the client-facing URI.
				response.setHeader("Location", jfsClient.getURIConverter().toFrontSideURI(descriptionURL)); //$NON-NLS-1$
			}
		}

		/**
		 * Resources posted to process areas use the given container as security context, unless the client
		 * acts as the application, in which case no security context is passed.
		 */
		@Override
		protected List<ResourceInfo> doPost(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context,
				AbstractProcessAuthoringJfsClient jfsClient, PracticeElement element, String securityContext) throws ProcessAuthoringException {
			// The cast assumes the client came from this resource's JfsClientFactory; application
			// clients send no security context.
			if (((ProcessAuthoringJfsClient)jfsClient).isApplication()) {
				return super.doPost(relativeUri, request, response, context, jfsClient, element, null);
			} else {
				return super.doPost(relativeUri, request, response, context, jfsClient, element, securityContext);
			}
		}
	}

	/**
	 * One delegate per resource instance, shared by the HTTP verbs and by the action created
	 * below.
	 */
	private DelegateProcessAreaResource delegate = new DelegateProcessAreaResource(JfsClientFactory.INSTANCE);
	
	@Override
	protected ResourceAdapter getDelegate() {
		return delegate;
	} 
	
	@Override
	protected AbstractResourceAction createResourceAction() {
		// Fields such as actionType and request are filled by init in
		// doOperationWithPermissionCheck before run is called; run acts only for POST into a
		// process area and does nothing for other types.
		return new AbstractResourceAction() {

			public void run() throws TeamRepositoryException {
				switch (actionType) {
				
				case POST_PROCESS_DESCRIPTION_INTO_PROCESS_AREA:
					try {
						delegate.doPost(relativeUri, request, response, context);
					} catch (ProcessAuthoringException e) {
						// Wrapped because run may only throw TeamRepositoryException, which then
						// reaches the operation's caller.
						throw new TeamRepositoryException(e);
					}	
					break;
					
				default:
				}
			}
		};
	}
	
	/**
	 * Returns null when the UUID does not fetch as a team area; otherwise the owning project area
	 * is read from the item to form "<storage
	 * URL>/process/project-areas/<project>/team-areas/<team>".
	 */
	public static String getTeamAreaURI(String teamAreaUUID, ProcessAuthoringJfsClient jfsClient) throws TeamRepositoryException {
		IRepositoryItemService repoItemService = (IRepositoryItemService) jfsClient.getServiceContext().getPeerService(IRepositoryItemService.class);
		IItemHandle handle = ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(teamAreaUUID), null);
		IItem item = repoItemService.fetchItem(handle, new String[] { "projectArea" }); //$NON-NLS-1$
		if (!(item instanceof ITeamArea))
			return null;
		String projectAreaUUID = ((ITeamArea) item).getProjectArea().getItemId().getUuidValue();
		return new StringBuilder(String.valueOf(jfsClient.getURIConverterImpl().getTeamRepositoryURLForStorage())).append(PROJECT_AREA_URL_PART).append(projectAreaUUID).append(TEAM_AREA_URL_PART).append(teamAreaUUID).toString();
	}

	/**
	 * The path's first segment picks the area type and the second its UUID, e.g.
	 * "team-area/T1/..." resolves through getTeamAreaURI; an unknown area raises a 404
	 * ResourceException, and any other first segment returns null.
	 */
	public static String getProcessAreaURI(String relativeUri, ProcessAuthoringJfsClient jfsClient) throws TeamRepositoryException {
		String[] segments = relativeUri.split("/"); //$NON-NLS-1$
		String processAreaURI = null;
		IRepositoryItemService repoItemService = (IRepositoryItemService) jfsClient.getServiceContext().getPeerService(IRepositoryItemService.class);
		if (segments[0].equals("project-area")) { //$NON-NLS-1$
			String projectAreaUUID = segments[1];
			IItemHandle handle = IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(projectAreaUUID), null);
			IItem projectArea = repoItemService.fetchItem(handle, new String[] { "projectArea" }); //$NON-NLS-1$
			if (!(projectArea instanceof IProjectArea))
				throw new ResourceException(Messages.getClientString("ProcessAreaResource.2"),404); //$NON-NLS-1$
			processAreaURI = new StringBuilder(String.valueOf(jfsClient.getURIConverterImpl().getTeamRepositoryURLForStorage())).append(PROJECT_AREA_URL_PART).append(projectAreaUUID).toString();
		} else if (segments[0].equals("team-area")) { //$NON-NLS-1$
			String teamAreaUUID = segments[1];
			processAreaURI = getTeamAreaURI(teamAreaUUID, jfsClient);
			if (processAreaURI == null)
				throw new ResourceException(Messages.getClientString("ProcessAreaResource.3"),404); //$NON-NLS-1$
		}
		return processAreaURI;
	}
	
	/**
	 * Compares only URI paths, so scheme and host are ignored; team-area URLs also match because
	 * they share the project-area prefix, and a malformed URI or a missing path gives false.
	 */
	public static boolean isProcessAreaURL(String url, IServiceContext context) {
		try {
			String contextRoot = new URI(context.getTeamRepositoryURL()).getPath();
			String path = new URI(url).getPath();
			if (path != null && path.startsWith(new StringBuilder(String.valueOf(contextRoot)).append(PROJECT_AREA_URL_PART).toString())) {
				return true;
			}
			return false;
		} catch (URISyntaxException e) {
			return false;
		}
	}
}
