/*
 * Answers GET requests on the service root with a JSON object of admin page links, and answers any
 * other URI with 404. The owning application key comes from the "owningApplicationKey" parameter,
 * or from the application context when the parameter is absent; a key that cannot be resolved or
 * registered ends the request with an error status. A base URL built from the public repository
 * URL is shared by every link. Each candidate page is added only if the caller holds that page's
 * role, so the response lists only the pages this caller may use.
 */
package com.ibm.team.jfs.web.internal;

import com.ibm.team.json.JSONObject;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.jts.auth.IApplicationContextService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Service that handles GET requests looking for the UI specific links that should be displayed in web applications. 
 * Only the service root is handled; any other URI (eg. content/properties) results in a 404 error.
 */
public class ApplicationAdminLinkService extends TeamRawService implements IApplicationAdminLinkService {

	private static final Log LOG = LogFactory.getLog(ApplicationAdminLinkService.class);
	
	@Override
	public void perform_GET(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// The empty string is the service root; any sub-path such as content or properties falls
		// through to the 404 branch.
		if (uri.equals("")) {
			respondWithAdminLinksContent(request, response);
		} else {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, NLS.bind("The ApplicationAdminLinkService does not know how to handle the URL \"{0}\"", uri));
		}
	}

	private JSONObject createLinkObject(String url) {
		JSONObject obj = new JSONObject();
		obj.put("url", url);
		return obj;
	}
	
	/**
	 * The id is appended after the "#action=jazz.viewPage" fragment of the base URL, so it lands
	 * inside the fragment and not in the query, e.g. base + "&id=com.ibm.team.repository.users".
	 */
	private JSONObject createPageLinkObject(String baseString, String pageId) {
		return createLinkObject(baseString + "&id=" + pageId);
	}

	@SuppressWarnings("unchecked")
	private void maybeAddPageObject(JSONObject root, String objName, String baseUrl, String pageId, String requiredRole) {
		// If assertPermission throws PermissionDeniedException, the put is skipped and the key is
		// simply absent; a caller with no matching roles gets "{}".
		try {
			getService(IPermissionService.class).assertPermission(requiredRole);
			root.put(objName, createPageLinkObject(baseUrl, pageId));
		} catch (PermissionDeniedException pde) {}
	}
		
	@SuppressWarnings("unchecked")
	private void respondWithAdminLinksContent(HttpServletRequest request, HttpServletResponse response) throws IOException {
		IApplicationContextService applicationContextService = (IApplicationContextService)getService(IApplicationContextService.class);
		String applicationKey = request.getParameter("owningApplicationKey");
		try {
			// A supplied key is accepted only if it is a registered application, otherwise 400;
			// without the parameter the caller's own application id is used.
			if (applicationKey == null) {
				applicationKey = applicationContextService.getApplicationId();
			} else if (!applicationContextService.isRegisteredApplication(applicationKey)) {
				//The parameter key points to a non-existent application so the URL is invalid
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, 
						NLS.bind("The owningApplicationKey argument must point to a registered application, but the provided value \"{0}\" does not", applicationKey));
				return;
			}
		} catch (TeamRepositoryException exp) {
			// A failure in either lookup is logged and reported as a bare 500, with no detail sent
			// to the client.
			LOG.warn("An error occurred while trying to verify the application key used to create application admin links", exp);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}
		// Reached only when the parameter was absent and the context also gave no id.
		if (applicationKey == null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "The owningApplicationKey argument must be included in the request or the request must be a authenticated request from an application.");
			return;
		}
		
		String uriRoot = getPublicRepositoryURL();
		// The key is URI-encoded into the query part; everything after "#" is a client-side
		// fragment carrying the page action.
		String baseUrl = uriRoot 
			+ "applicationAdmin?"
			+ "owningApplicationKey" 
			+ "=" + UriUtil.encode(applicationKey) 
			+ "#"
			+ "action=jazz.viewPage";
			
		JSONObject obj = new JSONObject();
		// Each page is checked on its own: two need JazzUsers, two need JazzAdmins.
		maybeAddPageObject(obj, "projectArea", baseUrl, "com.ibm.team.process.ProjectAreaManagement", "JazzUsers");
		maybeAddPageObject(obj, "users", baseUrl, "com.ibm.team.repository.users", "JazzAdmins");
		maybeAddPageObject(obj, "processTemplateManagement", baseUrl, "com.ibm.team.process.ProcessTemplateManagement", "JazzUsers");
		maybeAddPageObject(obj, "reportsManagement", baseUrl, "com.ibm.team.reports.reportsManagementPage", "JazzAdmins");
		
		// Content type and encoding are set before getWriter, because the writer's charset is
		// fixed when it is obtained.
		response.setContentType(HttpUtil.MediaType.JSON.toString());
		response.setCharacterEncoding(HttpUtil.CharsetEncoding.UTF8.toString());
		response.getWriter().append(obj.toString());	
	}
}
