/*
 * Serves HTTP requests for the teams of a project, where the uri argument is the path below the
 * teams collection and an empty uri means the collection itself. GET and HEAD pick a handler from
 * the uri's trailing segments: the team list, one team, its roles, its role assignments or its
 * members. POST creates a team or a role assignment, PUT renames a team and re-adds it as a root
 * of its project's team hierarchy, and DELETE removes a team or one role assignment. The writing
 * methods do their work inside a runnable passed to the transaction service, and write status and
 * body straight onto the response. Team creation is serialized on one lock object per service
 * instance. The public interface methods at the end forward to the matching perform_ method and
 * rethrow IOException as TeamRepositoryException.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.app.xml.util.XmlDocument;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jfs.internal.http.Http.Method;
import com.ibm.team.jfs.internal.http.Http.ValidationResponse;
import com.ibm.team.jrs.internal.xml.AtomDocument;
import com.ibm.team.jrs.service.IJRSRoleAssignmentService;
import com.ibm.team.jrs.service.IJRSRoleService;
import com.ibm.team.jrs.service.IJRSTeamsService;
import com.ibm.team.jrs.service.contentcache.IJRSStaticContentCache;
import com.ibm.team.jrs.service.internal.util.Atom;
import com.ibm.team.jrs.service.internal.util.HttpResourceUtil;
import com.ibm.team.jrs.service.internal.util.JRSConstants;
import com.ibm.team.jrs.service.internal.util.Queries;
import com.ibm.team.jrs.service.internal.util.Stylesheet;
import com.ibm.team.jrs.service.resource.IJRSResourceService;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.internal.common.service.IProcessService;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.FileLocator;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Calls helpers it does not define here, such as getService, getTeamArea, getProjectArea,
 * validateAccess and getLog.
 */
public class JRSTeamsService extends AbstractAuthenticatedService implements IJRSTeamsService {
		
	/**
	 * Monitor held by doCreateTeamArea around its existence check and creation, so two creations
	 * in this service instance cannot both find a name free and both create it.
	 */
	private final Object teamAreaCreationLock = new Object();
	
	/**
	 * HTTP DELETE
	 */	
	public void perform_DELETE(final String projectName, final String uri, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		
		// Every exit of the runnable returns null; the outcome reaches the client only through the
		// status and body written to the response.
		ITransactionRunnable<Object> runnable = new ITransactionRunnable<Object>() {
			public ITeamArea run() throws TeamRepositoryException {
				try {
					
					// HTTP Conditional headers are supported
					ValidationResponse valid = HttpResourceUtil.validateConditionalHeaders(request, false);
					if (!valid.isValid()) {
						response.sendError(valid.statusCode, valid.message);
						return null;
					}
					
					// Collection URIs, such as the empty uri and the roles or role-assignments
					// lists, cannot be deleted, so the client gets a method-not-allowed reply
					// naming GET, HEAD and POST.
					if ("".equals(uri) || uri.endsWith("/roles") || uri.endsWith("/roles/") || uri.endsWith("/role-assignments") || uri.endsWith("/role-assignments/")) {
						Http.sendMethodNotAllowed(response, new Method[] { Method.GET, Method.HEAD, Method.POST });
						return null;
					}
		
					// if this is a role assignment resource, strip off the trailing components
					String teamUri = uri;
					// Uses the first occurrence of the segment: "alpha/role-assignments/42" gives
					// teamUri "alpha", which is then resolved as the team.
					if (uri.contains("/role-assignments/")) {
						int index = uri.indexOf("/role-assignments/");
						teamUri = uri.substring(0, index);
					}
					
					IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
					ITeamArea teamArea = null;
					// A lookup that throws and a lookup that finds nothing both end in 404.
					try {
						teamArea = getTeamArea(projectName, teamUri);
						if (teamArea == null) {
							response.sendError(HttpServletResponse.SC_NOT_FOUND);
							return null;
						}
					} catch (TeamRepositoryException e) {
						response.sendError(HttpServletResponse.SC_NOT_FOUND);
						return null;
					}
					
					// No role-assignment segment means the whole team is to be deleted; otherwise
					// control falls through to the role-assignment deletion below.
					if (!uri.contains("/role-assignments/")) {
						// Only holders of the "JazzAdmins" permission may delete a team, with no
						// fallback to project-level access. A denial sets 403 with setStatus, so
						// no error page is written.
						try {
							// deletion of teams is restricted to a JazzAdmin
							permissionService.assertPermission("JazzAdmins"); 
						} catch (PermissionDeniedException e) {
							// If they don't have the JazzAdmins Role
							response.setStatus(HttpServletResponse.SC_FORBIDDEN);
							return null;
						}
						
				        IProcessServerService pss = (IProcessServerService) getService(IProcessServerService.class);
				        String teamAreaName = teamArea.getName();
						IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
						// The full project area is fetched only for its name, which is part of the
						// owner URI of the team's resources.
						IProjectArea projectArea = (IProjectArea) itemService.fetchItem(teamArea.getProjectArea(), IRepositoryItemService.COMPLETE);
						
						try {
							// Builds the owner key "/jazz/projects/<project>/teams/<team>". The
							// resources owned under that key are deleted first, then the team area
							// itself. A repository error in either step is logged and answered
							// with 500.
							String teamAreaUri = new StringBuilder("/jazz/projects/").append(projectArea.getName())
								.append("/teams/")
								.append(teamAreaName).toString();
							
							deleteAllResourcesFor(teamAreaUri);
							pss.deleteProcessItem(teamArea,true);
						} catch (TeamRepositoryException e) {
							getLog().error("An error occurred deleting the team area: " + uri + ", exception:" + e);
							response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
							return null;
						}

						response.setStatus(HttpServletResponse.SC_OK);
						return null;
					}
					
					
					// Deletion of one role assignment is handed to the role-assignment service
					// with the full uri and the resolved team; that service writes its own
					// response, and a repository error becomes 400.
					try {
						getRoleAssignmentService().deleteRoleAssignmentFromProcessArea(uri, request,
								response, teamArea);
					} catch (TeamRepositoryException e) {
						response.sendError(HttpServletResponse.SC_BAD_REQUEST);
						return null;
					}
					
				} catch (IOException e) {
					// An IOException is only logged here; no status is set for it, so the response
					// stays as far as it had got.
					getLog().error("An error occurred during POST to " + uri + ":", e);
				}
				return null;
			}
		};
		
		// A TeamRepositoryException raised out of the runnable is only logged after the
		// transaction call, and nothing is written to the response here.
		ITransactionService txService = (ITransactionService) getService(ITransactionService.class);
		try {
			txService.runInTransaction(false, runnable);
		} catch (TeamRepositoryException e) {
			getLog().error("An error occurred during POST to " + uri + ":", e);
		}
		
	
	}
	
	/**
	 * Deletes every resource owned by the process area whose URI is given, reading the query 100
	 * items per page. Each page's handles are fetched in full and passed to the resource service
	 * for deletion. count grows by the number of items fetched and is used as the offset of the
	 * next page: 250 matches give pages at offsets 0, 100 and 200. An empty result skips the loop.
	 */
	private void deleteAllResourcesFor(String teamAreaName) throws TeamRepositoryException {
		IItemQuery itemQuery = Queries.getResouresOwnedByProcessAreaQuery();
        IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
        IJRSResourceService resourceService =
        	(IJRSResourceService) getService(IJRSResourceService.class);
        IQueryService queryService = (IQueryService)getService(IQueryService.class);
        IItemQueryPage page = queryService.queryItems(itemQuery, new Object[] { teamAreaName }, 100);
        int count = 0;
        // The loop ends once the items handled reach the total result size reported by the current
        // page.
        while (count < page.getResultSize()) {
            IItemHandle[] itemHandles = page.handlesAsArray();
            IItem[] items = itemService.fetchItems(itemHandles, IRepositoryItemService.COMPLETE);
            resourceService.deleteResources(items);
            count += items.length;
            if (count < page.getResultSize())
                page = (IItemQueryPage) queryService.fetchPage(page.getToken(), count, 100);
        }
	}
	
	/**
	 * HTTP GET
	 */
	public void perform_GET(final String projectName, final String uri, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		
		// Conditional request headers are checked before any routing; a failed check returns the
		// status and message from the validation result.
		ValidationResponse valid = HttpResourceUtil.validateConditionalHeaders(request, false);
		if (!valid.isValid()) {
			response.sendError(valid.statusCode, valid.message);
			return;
		}
		
		// The stylesheet is picked by which segment the uri contains, in this order, with "team"
		// as the default. The same stylesheet is used later both for the stylesheet.xsl request
		// and for the team, role or role-assignment output.
		Stylesheet style = null;
		if (uri.contains("/roles/")) {
			style = new Stylesheet("role", request);
		} else if (uri.contains("/role-assignments/")) {
			style = new Stylesheet("role-assignment", request);
		} else if (uri.contains("/members/")) {
			style = new Stylesheet("members", request);
		} else {
			style = new Stylesheet("team", request);
		}

		// if uri is empty, return the full list of teams...
		if ("".equals(uri)) {
			// The false flag asks for the full feed with body, as opposed to the headers-only HEAD
			// form.
			getListOfTeams(false, request, response);
			return;

		} else if (uri.endsWith("stylesheet.xsl")) {
			// Any uri ending in stylesheet.xsl returns the stylesheet chosen above, so
			// "alpha/roles/stylesheet.xsl" gets the role stylesheet, read through the static
			// content cache.
			response.setContentType("text/xml");
			
			// add the stylesheet content to the response
			response.getOutputStream().write(Atom.bytes(style.getContent((IJRSStaticContentCache)(getService(IJRSStaticContentCache.class)))));
			response.getOutputStream().flush();
			response.setStatus(HttpServletResponse.SC_OK);

		} else if (isRolesUri(uri)) {
			// The isXxxUri checks below only match list URIs that end in the segment, with or
			// without a trailing slash. A uri such as "alpha/roles/dev" therefore reaches the last
			// branch instead.
			try {
				getRoles(projectName, uri, request, response, true);
			} catch (TeamRepositoryException e) {
				getLog().error("An error occurred getting a list of roles.", e);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
			}

		} else if (isRoleAssignmentUri(uri)) {
			try {
				getRoleAssignments(projectName, uri, request, response, true);
			} catch (TeamRepositoryException e) {
				getLog().error("An error occurred getting a list of role assignments.", e);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
			}

		} else if (isMembersUri(uri)) {
			try {
				getMembers(projectName, uri, request, response);
			} catch (TeamRepositoryException e) {
				getLog().error("An error occurred getting a list of team members.", e);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
			}

		} else {

			// strip the role assignment suffix, if present
			String teamName = uri;
			// The last branch covers one team, one role or one role assignment, and first cuts the
			// uri down to the team part: "alpha/role-assignments/7" gives "alpha" and
			// "alpha/roles/dev" gives "alpha".
			if (uri.contains("/role-assignments/")) {
				int index = uri.indexOf("/role-assignments/");
				teamName = uri.substring(0, index);
			}
			// strip the role suffix, if present
			if (uri.contains("/roles/")) {
				int index = uri.indexOf("/roles/");
				teamName = uri.substring(0, index);
			}

			ITeamArea teamArea = null;
			try {
				teamArea = getTeamArea(projectName, teamName);
			} catch (TeamRepositoryException e) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			if (teamArea == null) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}

			// HTTP Conditional headers are supported
			HttpResourceUtil.setETag(response, teamArea);
			HttpResourceUtil.setLastModified(response, teamArea);

			// We support both application/atom+xml and
			// application/json+xml
			String contentType = request.getHeader("Accept");
			// Content negotiation: a missing Accept header or CT_ANY_ANY means Atom; a header
			// containing CT_APP_ATOM means Atom, one containing only CT_APP_JSON means JSON, and
			// anything else falls back to Atom.
			if (contentType == null || ContentTypes.CT_ANY_ANY.equals(contentType))
				contentType = ContentTypes.CT_APP_ATOM;
			if (contentType.contains(ContentTypes.CT_APP_ATOM))
				contentType = ContentTypes.CT_APP_ATOM;
			else if (contentType.contains(ContentTypes.CT_APP_JSON))
				contentType = ContentTypes.CT_APP_JSON;
			else
				contentType = ContentTypes.CT_APP_ATOM;

			// If the browser sends both application/atom+xml and text/xml,
			// we honor application/atom+xml unless it happens to be a browser
			if (Stylesheet.isBrowserRequest(request)) {
				// Browser requests are answered as text/xml so the linked stylesheet can be
				// applied, whatever type was negotiated above.
				response.setContentType(ContentTypes.CT_TEXT_XML);
			} else {
				response.setContentType(contentType);
			}

			// A specific role assignment or role is written by its own service with the chosen
			// stylesheet; the trailing true marks the request as GET.
			if (uri.contains("/role-assignments/")) {
				try {
					getRoleAssignmentService().getSpecificRoleAssignmentFromProcessArea(
							uri, request, response, style, teamArea, true);
				} catch (TeamRepositoryException e) {
					getLog().error("An error occurred getting a specific role assignment.", e);
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					return;
				}
				
			} else if (uri.contains("/roles/")) {
				try {
					getRoleService().getSpecificRoleFromProcessArea(uri, request, response, style,
							teamArea, true);
				} catch (TeamRepositoryException e) {
					getLog().error("An error occurred getting a specific of role.", e);
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					return;
				}

			} else { 
				try {
					// A TeamRepositoryException here gives 500 while an IOException gives 400.
					// Status 200 is set only after the body has been written.
					writeOutTeamArea(contentType, teamArea, style, response);
				} catch (TeamRepositoryException e) {
					getLog().error("An error occurred getting a team.", e);
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					return;
				} catch (IOException e) {
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
					return;
				}
				response.setStatus(HttpServletResponse.SC_OK);
			}
		}
	}
	
	/**
	 * Resolves the team named by the uri without its role-assignments suffix, then checks access
	 * and sets ETag and Last-Modified from the team area. Only then does it let the
	 * role-assignment service write the list. isGET is passed on so that service can tell GET from
	 * HEAD.
	 */
	private void getRoleAssignments(String projectName, String uri, HttpServletRequest request,
			HttpServletResponse response, boolean isGET) throws IOException, TeamRepositoryException {
		// Callers only get here after isRoleAssignmentUri matched, which is what lets stripSuffix
		// cut a fixed length.
		String teamId = stripRoleAssignmentSuffix(uri);

		ITeamArea teamArea = null;
		try {
			teamArea = getTeamArea(projectName, teamId);
		} catch (TeamRepositoryException e) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		if (teamArea == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		
		// When validateAccess reports false the method returns without writing anything more.
		boolean allowed = validateAccess(teamArea, request, response);
		if (!allowed) return;
		
		HttpResourceUtil.setETag(response, teamArea);
		HttpResourceUtil.setLastModified(response, teamArea);
		
		IJRSRoleAssignmentService roleAssignmentService = (IJRSRoleAssignmentService) getService(IJRSRoleAssignmentService.class);
		roleAssignmentService.getListOfRoleAssignmentsForProcessArea(request, response, teamArea, isGET);
		
	}	

	/**
	 * Same resolve, access-check and cache-header steps as getRoleAssignments, but the membership
	 * XML is written here by writeMembershipList and not by a delegate service.
	 */
	private void getMembers(String projectName, String uri, HttpServletRequest request, HttpServletResponse response) throws IOException, TeamRepositoryException {
		String teamId = stripMembersSuffix(uri);

		ITeamArea teamArea = null;
		try {
			teamArea = getTeamArea(projectName, teamId);
		} catch (TeamRepositoryException e) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		if (teamArea == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		
		boolean allowed = validateAccess(teamArea, request, response);
		if (!allowed) return;
		
		HttpResourceUtil.setETag(response, teamArea);
		HttpResourceUtil.setLastModified(response, teamArea);
		
		writeMembershipList(response, teamArea);
		
	}
	
    /**
     * Writes a Members XML document, after the standard preamble, that holds one atom:link per
     * member of the process area. Each link points at "/jazz/users/<userId>" and has the
     * contributor's name as title. Each member handle is fetched separately in full to read these
     * two values, so the cost grows with team size. Status 200 is set after the body has been
     * flushed.
     */
    private void writeMembershipList(HttpServletResponse response, IProcessArea processArea) throws IOException, TeamRepositoryException {
        IContributorHandle[] contributors = processArea.getMembers();
        IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
        javax.servlet.ServletOutputStream os = response.getOutputStream();
        os.write(Atom.bytes(JRSConstants.XML_PREAMBLE));
        os.write(Atom.bytes("<Members xmlns=\"http://galbenia.net/xmlns/project/v0.6\" xmlns:atom=\"http://www.w3.org/2005/Atom\">\r\n"));
        for (IContributorHandle member : contributors) {
            IContributor contributor = (IContributor)itemService.fetchItem(member, com.ibm.team.repository.service.IRepositoryItemService.COMPLETE);
            // userId and name go into double-quoted attributes, which is why both pass through
            // escapeXml.
            os.write(Atom.bytes(new StringBuilder().append("	<atom:link rel=\"http://galbenia.net/xmlns/project/v0.6#user\" href=\"/jazz/users/").append(escapeXml(contributor.getUserId())).append("\" title=\"").append(escapeXml(contributor.getName())).append("\" />\r\n").toString()));
        }

        os.write(Atom.bytes("</Members>\r\n"));
        response.getOutputStream().flush();
        response.setStatus(200);
    }	

    // escapes a value for use inside an XML attribute
    private static String escapeXml(String value) {
        // A null value passes through unchanged. The ampersand is replaced first so the entities
        // added by the later replacements are not escaped again: a"b<c becomes a&quot;b&lt;c.
        // Apostrophes are left as they are, which is enough only because the attributes written
        // here are double-quoted.
        if (value == null) return value;
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
	
	/**
	 * Resolves the team from the uri without its roles suffix, sets the ETag and Last-Modified
	 * headers, and lets the role service write the role list; isGET tells that service whether the
	 * request is GET.
	 */
	private void getRoles(String projectName, String uri, HttpServletRequest request, HttpServletResponse response, boolean isGET) throws IOException, TeamRepositoryException {
		String teamId = stripRolesSuffix(uri);

		ITeamArea teamArea = null;
		try {
			teamArea = getTeamArea(projectName, teamId);
		} catch (TeamRepositoryException e) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		if (teamArea == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		
		HttpResourceUtil.setETag(response, teamArea);
		HttpResourceUtil.setLastModified(response, teamArea);

		IJRSRoleService roleService = (IJRSRoleService) getService(IJRSRoleService.class);
		roleService.getListOfRolesForProcessArea(request, response, teamArea, isGET);
	}
	
	/**
	 * HTTP HEAD
	 */
	public void perform_HEAD(final String projectName, final String uri, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		// HEAD follows the same routing as GET except for stylesheet requests. List requests use
		// the same helpers with isGET false.
		ValidationResponse valid = HttpResourceUtil.validateConditionalHeaders(request, false);
		if (!valid.isValid()) {
			response.sendError(valid.statusCode, valid.message);
			return;
		}
		
		// if uri is empty... return the full list of teams
		if ("".equals(uri)) {
			getListOfTeams(true, request, response);

		} else if (isRolesUri(uri)) {
			try {
				getRoles(projectName, uri, request, response, false);
			} catch (TeamRepositoryException e) {
				getLog().error("An error occurred getting a role.", e);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
			}

		} else if (isRoleAssignmentUri(uri)) {
			try {
				getRoleAssignments(projectName, uri, request, response, false);
			} catch (TeamRepositoryException e) {
				getLog().error("An error occurred getting a role assignment.", e);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
			}

		} else if (isMembersUri(uri)) {
			try {
				getMembers(projectName, uri, request, response);
			} catch (TeamRepositoryException e) {
				getLog().error("An error occurred getting a list of team members.", e);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
			}

		} else {
			// Unlike GET, the uri is used as the team name unchanged, so a specific role or
			// role-assignment path is looked up as a team name.
			ITeamArea teamArea = null;
			try {
				teamArea = getTeamArea(projectName, uri);
			} catch (TeamRepositoryException e) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			if (teamArea == null) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			
			// HTTP Conditional headers are supported
			String ifMatch = request.getHeader("If-Match");
			// When If-Match equals the team's current ETag exactly, the method answers 304 and
			// returns before the ETag and Last-Modified headers are set.
			String etag = HttpResourceUtil.getETag(teamArea);
			if (ifMatch != null && ifMatch.equals(etag)) {
				response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
				return;
			}
			HttpResourceUtil.setETag(response, teamArea);
			HttpResourceUtil.setLastModified(response, teamArea);

			// We support both application/atom+xml and application/json+xml
			String contentType = request.getHeader("Accept");
			// Same Accept-header negotiation as in perform_GET; only the content type and status
			// are set, and the flush commits the headers with no body.
			if (contentType == null || ContentTypes.CT_ANY_ANY.equals(contentType))
				contentType = ContentTypes.CT_APP_ATOM;
			if (contentType.contains(ContentTypes.CT_APP_ATOM))
				contentType = ContentTypes.CT_APP_ATOM;
			else if (contentType.contains(ContentTypes.CT_APP_JSON))
				contentType = ContentTypes.CT_APP_JSON;
			else
				contentType = ContentTypes.CT_APP_ATOM;
			response.setContentType(contentType);
			response.setStatus(HttpServletResponse.SC_OK);
			response.getOutputStream().flush();
			
		}
	}

	/**
	 * && binds tighter than ||, so each suffix is paired with its own length test. The length
	 * check requires at least one character before the segment: "/role-assignments" alone (17
	 * characters) is false, and "a/role-assignments" is true.
	 */
	private boolean isRoleAssignmentUri(String uri) {
		if ((uri.endsWith("/role-assignments")) && uri.length() > 17 || (uri.endsWith("/role-assignments/")) && uri.length() > 18) {
			return true;
	    }
		return false;
	}
	
	/**
	 * Same rule for the roles segment: "/roles" (6 characters) or "/roles/" (7) alone is false,
	 * while "alpha/roles/" is true.
	 */
	private boolean isRolesUri(String uri) {
		if ((uri.endsWith("/roles")) && uri.length() > 6 || (uri.endsWith("/roles/")) && uri.length() > 7) {
			return true;
	    }
		return false;
	}	
	
	/**
	 * Same rule for the members segment, with lengths 8 and 9 for the forms without and with a
	 * trailing slash.
	 */
	private boolean isMembersUri(String uri) {
		if ((uri.endsWith("/members")) && uri.length() > 8 || (uri.endsWith("/members/")) && uri.length() > 9) {
			return true;
	    }
		return false;
	}	

	
	/**
	 * The three strip helpers expect the uri to end in their segment, optionally followed by a
	 * slash, which the matching isXxxUri check has already ensured.
	 */
	private final String stripRoleAssignmentSuffix(String uri) {
		return stripSuffix(uri, "/role-assignments");
	}
	private final String stripMembersSuffix(String uri) {
		return stripSuffix(uri, "/members");
	}	
	private final String stripRolesSuffix(String uri) {
		return stripSuffix(uri, "/roles");
	}	
	
	/**
	 * Cuts the suffix length from the end, plus one if the uri ends in a slash. "alpha/roles/"
	 * gives l = 7 and so "alpha". The uri is not checked against the suffix, so any other input
	 * loses that many trailing characters or throws if it is shorter.
	 */
	private final String stripSuffix(String uri, String suffix) {
		int l = suffix.length();
		if (uri.endsWith("/")) l++;
		return uri.substring(0, uri.length() - l);
	}
	
	/**
	 * Writes the XML preamble, then the stylesheet link, then a single team entry, and flushes;
	 * the status is set by the caller.
	 */
	private void writeOutTeamArea(String outputType, ITeamArea teamArea, Stylesheet style, HttpServletResponse response) throws TeamRepositoryException, IOException {
		// write the preamble, the stylesheet link and the team entry
		ServletOutputStream os = response.getOutputStream();
		os.write(Atom.bytes(JRSConstants.XML_PREAMBLE));
		os.write(Atom.bytes(style.getLink()));

		addEntryForTeam(os, teamArea);
		
		os.flush();		
	}
	
	/**
	 * Writes one Atom team entry carrying the team's modification date, its project's name and its
	 * own name. It is used both for a single team and for each team of the list feed, and costs
	 * one project-area fetch per team.
	 */
	private void addEntryForTeam(ServletOutputStream os, ITeamArea teamArea) throws IOException, TeamRepositoryException {
		IProjectAreaHandle handle = teamArea.getProjectArea();
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IProjectArea projectArea = (IProjectArea) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
		Atom.buildTeamEntry(os, teamArea.modified(), projectArea.getName(), teamArea.getName());
	}
	
	/**
	 * HTTP POST
	 */
	public void perform_POST(final IProjectArea projectArea, final String uri, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
	
		// POST accepts two kinds of target: the empty uri, which creates a team, and a
		// role-assignments collection, which adds a role assignment. Any other uri gets 405.
		ITransactionRunnable<Object> runnable = new ITransactionRunnable<Object>() {
			public ITeamArea run() throws TeamRepositoryException {
				try {

					// HTTP Conditional headers are supported
					ValidationResponse valid = HttpResourceUtil.validateConditionalHeaders(request, false);
					if (!valid.isValid()) {
						response.sendError(valid.statusCode, valid.message);
						return null;
					}

					// if uri is empty, create a new team with given teamname
					if ("".equals(uri)) {
						
						// Check access: JazzAdmins, or permission to administer the project
						IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
						// Team creation is allowed for "JazzAdmins". Anyone else needs
						// INSPECT_PROCESS on the project, and validateAccess answers the request
						// itself when that check fails.
						try {
							permissionService.assertPermission("JazzAdmins"); 
						} catch (PermissionDeniedException e) {
							// if they are not a jazzAdmin, then check for permission to admin the project
							boolean hasProjectAdmin = validateAccess(PERMISSION.INSPECT_PROCESS, projectArea.getName(), request, response);
							if (!hasProjectAdmin) return null;
						}
						
						// valid content types
						String contentType = request.getContentType();
						// The request Content-Type is compared to CT_APP_ATOM with equals, so a
						// header carrying extra parameters is answered with 415.
						if (!ContentTypes.CT_APP_ATOM.equals(contentType)) {
							response.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
							return null;
						}

						ITeamArea teamArea = null;
						IContributor author = null;
						try {
							// createTeamArea returns null when a team with the requested name
							// already exists in the project, and that is answered with 409.
							teamArea = createTeamArea(projectArea.getName(), projectArea, request, response);
							if (teamArea == null) {
								response.sendError(HttpServletResponse.SC_CONFLICT);
								return null;
							}
							IRepositoryItemService irs = (IRepositoryItemService)getService(IRepositoryItemService.class);
							// The author is looked up only so it can go into the Atom entry
							// written back to the client.
							author = Atom.getAuthor(teamArea, irs);
						} catch (IOException e) {
							response.sendError(HttpServletResponse.SC_BAD_REQUEST);
							return null;
						} catch (SAXException e) {
							response.sendError(HttpServletResponse.SC_BAD_REQUEST);
							return null;
						} catch (ParserConfigurationException e) {
							response.sendError(HttpServletResponse.SC_BAD_REQUEST);
							return null;
						} catch (TeamOperationCanceledException e) {
							// Exceptions are mapped in order: parse and read failures give 400, a
							// canceled team operation gives 403, and anything else is logged and
							// answered with 500.
							response.sendError(HttpServletResponse.SC_FORBIDDEN);
							return null;
						} catch (Exception e) {
							getLog().error("An error occurred creating the team: " + uri + ", exception:" + e);
							response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
							return null;
						}
						
						// On success the reply is 201 with a Location header of the form
						// "/jazz/projects/<project>/teams/<team>" and an Atom entry body for the
						// new team.
						Http.setLocation(response, new StringBuilder("/jazz/")
								.append("projects").append("/")
								.append(projectArea.getName())
								.append("/")
								.append("teams").append("/")
								.append(teamArea.getName()).toString());
						response.setContentType(ContentTypes.CT_APP_ATOM_ENTRY);
						response.setStatus(HttpServletResponse.SC_CREATED);
						Atom.buildEntry(response.getOutputStream(), teamArea, author, teamArea.getName(), "/jazz/projects/" + teamArea.getName());

						return null;
					} 

					// Adding a role assignment needs an Atom body, then resolves the team from the
					// part of the uri before "/role-assignments": "alpha/role-assignments/" gives
					// "alpha".
					if (uri.endsWith("/role-assignments/") || uri.endsWith("/role-assignments")) {

						// valid content types
						String contentType = request.getContentType();
						if (!ContentTypes.CT_APP_ATOM.equals(contentType)) {
							response.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
							return null;
						}
						
						int index = uri.indexOf("/role-assignments");
						String teamUri = uri.substring(0, index); 
						
						ITeamArea teamArea = null;
						try {
							teamArea = getTeamArea(projectArea.getName(), teamUri);
						} catch (TeamRepositoryException e) {
							response.sendError(HttpServletResponse.SC_NOT_FOUND);
							return null;
						}
						
						// "JazzAdmins" may always add assignments. Anyone else needs
						// INSPECT_PROCESS on the uri, and a repository error during that check is
						// treated as denial and answered with 403.
						IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
						try {
							permissionService.assertPermission("JazzAdmins"); 
						} catch (PermissionDeniedException e) {
							// If they don't have the JazzAdmins Role, then check for process INSPECT on the resource
							boolean hasTeamAdmin = false;
							try {
								hasTeamAdmin = validateAccess(PERMISSION.INSPECT_PROCESS, uri, request, response);
							} catch (TeamRepositoryException e1) {
								// if an error occurs... assume that they don't have permission
								response.sendError(HttpServletResponse.SC_FORBIDDEN);
								return null;
							}
							if (!hasTeamAdmin) return null;
						}
						
						try {
							getRoleAssignmentService().addRoleAssignmentToProcessArea(request, response, teamArea);
						} catch (TeamRepositoryException e) {
							response.sendError(HttpServletResponse.SC_BAD_REQUEST);
							return null;
						}
						
						return null;
					}

					// If we do not have a match by now, we do not understand the request.
					Http.sendMethodNotAllowed(response, new Method[] { Method.GET, Method.HEAD, Method.PUT, Method.DELETE }); 
					// Anything else under POST is refused with a 405 that lists GET, HEAD, PUT and
					// DELETE.
					return null;
		
				} catch (IOException e) {
					getLog().error("An error occurred during POST to " + uri + ":", e);
				}
				return null;
			}
		};
		
		ITransactionService txService = (ITransactionService) getService(ITransactionService.class);
		try {
			txService.runInTransaction(false, runnable);
		} catch (TeamRepositoryException e) {
			getLog().error("An error occurred during POST to " + uri + ":", e);
		}
		
	
	}
	
	/**
	 * HTTP PUT
	 */
	public void perform_PUT(final String projectName, final String uri, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
	
		// PUT renames an existing team to the id of the posted Atom entry, adds it as a root of
		// the project's team hierarchy on the default development line, and saves the project area
		// and then the team area. List URIs and the empty uri are refused with 405, as in DELETE.
		ITransactionRunnable<Object> runnable = new ITransactionRunnable<Object>() {
			public Object run() throws TeamRepositoryException {
				try {

					// HTTP Conditional headers are supported
					ValidationResponse valid = HttpResourceUtil.validateConditionalHeaders(request, false);
					if (!valid.isValid()) {
						response.sendError(valid.statusCode, valid.message);
						return null;
					}

					if ("".equals(uri) || uri.endsWith("/roles") || uri.endsWith("/roles/") || uri.endsWith("/role-assignments") || uri.endsWith("/role-assignments/")) {
						Http.sendMethodNotAllowed(response, new Method[] { Method.GET, Method.HEAD, Method.POST });
						return null;
					}
					
					// Requires "JazzAdmins", or INSPECT_PROCESS on the uri checked by
					// validateAccess, before the team is even looked up.
					IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
					try {
						permissionService.assertPermission("JazzAdmins"); 
					} catch (PermissionDeniedException e) {
						// If they don't have the JazzAdmins Role, then check for process INSPECT on the resource
						boolean hasProjectAdmin = validateAccess(PERMISSION.INSPECT_PROCESS, uri, request, response);
						if (!hasProjectAdmin) return null;
					}

					String teamUri = uri;
					ITeamArea teamArea = null;

					try {
						teamArea = getTeamArea(projectName, teamUri);
						if (teamArea == null) {
							response.sendError(HttpServletResponse.SC_NOT_FOUND);
							return null;
						}
					} catch (TeamRepositoryException e) {
						response.sendError(HttpServletResponse.SC_NOT_FOUND);
						return null;
					}

					AtomDocument entry = null;
					try {
						// SAX and parser-configuration errors become 400; an IOException while
						// reading the body reaches the outer catch and is only logged.
						entry = parseEntry(request.getInputStream());
					} catch (SAXException e) {
						response.sendError(HttpServletResponse.SC_BAD_REQUEST);
						return null;
					} catch (ParserConfigurationException e) {
						response.sendError(HttpServletResponse.SC_BAD_REQUEST);
						return null;
					}

					// The rename is applied to a working copy of the team area, and that copy is
					// what gets saved below.
					teamArea = (ITeamArea) teamArea.getWorkingCopy();
					String teamAreaName = entry.getId();
					teamArea.setName(teamAreaName);
					
					IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
					IProjectArea parentProjectArea;
					try {
						// The parent project is taken from the request URI and not from the
						// projectName argument; no match or a repository error gives 400.
						parentProjectArea = fetchProjectAreaFromUri(request.getRequestURI());
						if(parentProjectArea == null) {
							response.sendError(HttpServletResponse.SC_BAD_REQUEST);
							return null;
						}
					} catch (TeamRepositoryException e) {
						response.sendError(HttpServletResponse.SC_BAD_REQUEST);
						return null;
					}
	 
					try {
						ITeamAreaHierarchy hierarchy = parentProjectArea.getTeamAreaHierarchy();
						IDevelopmentLineHandle[] developmentLineHandles = parentProjectArea.getDevelopmentLines();
						IItem[] developmentLines = itemService.fetchItems(developmentLineHandles, IRepositoryItemService.COMPLETE);
						IDevelopmentLine developmentLine = null;
						// Looks for the development line whose id is "default"; setting i to the
						// array length ends the loop at the first match. If none matches, addRoot
						// receives null.
						for (int i = 0; i < developmentLines.length; i++) {
							String id = ((IDevelopmentLine) developmentLines[i]).getId();
							if ("default".equals(id)) {
								developmentLine = (IDevelopmentLine) developmentLines[i];
								i = developmentLines.length;
							}
						}
						hierarchy.addRoot(teamArea, developmentLine);
						teamArea.setProjectArea(parentProjectArea);
						// The project area is saved before the team area; a repository error in
						// either save is logged and answered with 500.
						getProcessService().saveProcessItem(parentProjectArea);
						getProcessService().saveProcessItem(teamArea);
					} catch (TeamRepositoryException e) {
						getLog().error("An error occurred performing a PUT on JRSTeamsService, exception:" + e);
						response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
						return null;
					}
					
					return null;

				} catch (IOException e) {
					getLog().error("An error occurred during POST to " + uri + ":", e);
				}
				return null;
			}
		};

		ITransactionService txService = (ITransactionService) getService(ITransactionService.class);
		try {
			txService.runInTransaction(false, runnable);
		} catch (TeamRepositoryException e) {
			getLog().error("An error occurred during POST to " + uri + ":", e);
		}

	
	}

	/**
	 * Takes the path segment that directly follows "/jazz/projects/":
	 * "/ctx/jazz/projects/Demo/teams/alpha" gives restOfUri "Demo/teams/alpha" and project name
	 * "Demo". The marker must occur and be followed by another slash, or the substring calls
	 * throw.
	 */
	private IProjectArea fetchProjectAreaFromUri(String uri) throws TeamRepositoryException {
		String projects = "/jazz/projects/";
		int indexOf = uri.indexOf(projects);
		String restOfUri = uri.substring(indexOf + projects.length());
		int nextSlash = restOfUri.indexOf("/");
		String projectName = restOfUri.substring(0, nextSlash);
		IProjectArea projectArea = getProjectArea(projectName);
		return projectArea; 
	}

	/**
	 * Writes an Atom feed of every team area, reading the query 100 handles per page. With head
	 * true only the Last-Modified and content-type headers and the status are set. A repository
	 * error is logged and answered with 500.
	 */
	private void getListOfTeams(boolean head, HttpServletRequest request, HttpServletResponse response) throws IOException {
		IQueryService queryService = (IQueryService)getService(IQueryService.class);
		IItemQuery getAllTeamNamesQuery = Queries.getAllTeamNamesQuery();
		try {
			IItemQueryPage page = queryService.queryItems(getAllTeamNamesQuery, new Object[0], 100);
			
			int resultSize = page.getResultSize();
			// count is the size of the first page and is added to total on every pass. With 230
			// teams and a first page of 100, total goes 100, 200, 300, and pages are requested at
			// offsets 100 and 200.
			int count = page.getSize();
			int total = 0;
			Http.setLastModified(response);
			response.setContentType(ContentTypes.CT_APP_ATOM_FEED);
			if (!head) {
				ServletOutputStream os = response.getOutputStream();
				// The feed header carries the fixed title "JRS Teams", the current time and
				// "/jazz/projects/" as its id; an entry is then added for each team of each page.
				Atom.buildFeedHeader(os, "JRS Teams", new Date(System.currentTimeMillis()), "/jazz/projects/");
				
				while (total < resultSize) {
					List<?> handles = page.getItemHandles();
					IItem[] teamAreas = 
						((IRepositoryItemService)getService(IRepositoryItemService.class))
						.fetchItems(handles.toArray(new IItemHandle[handles.size()]), IRepositoryItemService.COMPLETE);
					for (int i = 0; i < teamAreas.length; i++) {
						ITeamArea teamArea = (ITeamArea) teamAreas[i];
						addEntryForTeam(os, teamArea);
					}
					total += count;
					if (total < resultSize) 
						page = (IItemQueryPage) queryService.fetchPage(page.getToken(), total, 100);
				}
				Atom.buildFeedFooter(os);
			}
			response.getOutputStream().flush();
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (TeamRepositoryException e) {
			getLog().error("An error occurred getting a list of teams.", e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}
	}	
	
	/**
	 * Parses the request body once and keeps calling doCreateTeamArea with it for as long as the
	 * call throws StaleDataException. The number of tries has no cap.
	 */
	private ITeamArea createTeamArea(String projectName, IProjectAreaHandle parentProjectAreaHandle, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException, UnsupportedEncodingException, IOException, SAXException, ParserConfigurationException {
		AtomDocument entry = parseEntry(request.getInputStream());

		boolean retry = true;
		int tries = 0;

		while (retry) {
			retry = false;

			if (tries > 0) {
				getLog().error("StaleDataException creating team area, retry " + tries + ".");
			}

			try {
				return doCreateTeamArea(projectName, entry, parentProjectAreaHandle);
			} catch (StaleDataException e) {
				retry = true;
				tries++;

				// back off for a random interval that grows with each retry
				int random = new Random(System.currentTimeMillis()).nextInt(100);
				// The backoff before retry n is a random 0 to 99 milliseconds times n, so a draw
				// of 40 waits 40 ms after the first failure and 80 ms after the second. An
				// interrupt during the sleep is ignored.
				long interval = random * tries;

				try {
					Thread.sleep(interval);
				} catch (InterruptedException ie) {
				}
			}
		}

		if (tries > 0) {
			getLog().error("Succeeded creating team area, " + tries + " retries.");
		}

		return null;
	}

	/**
	 * Under teamAreaCreationLock, returns null if a team with the entry's id already exists.
	 * Otherwise it builds a new public team area with that name and adds it as a root on the
	 * project's "default" development line. The project area and team area are saved in one call,
	 * and the saved team area is returned.
	 */
	private ITeamArea doCreateTeamArea(String projectName, AtomDocument entry, IProjectAreaHandle parentProjectAreaHandle) throws TeamRepositoryException, UnsupportedEncodingException, IOException, SAXException, ParserConfigurationException {
		String teamAreaName = entry.getId();
		
		// serializes the existence check and the creation of team areas
		synchronized (teamAreaCreationLock) {
			ITeamArea teamArea = getTeamArea(projectName, teamAreaName);
			if (teamArea != null)
				return null;

			teamArea = (ITeamArea) ITeamArea.ITEM_TYPE.createItem();
			teamArea = (ITeamArea) teamArea.getWorkingCopy();
			teamArea.setContextId(IContext.PUBLIC);
			teamArea.setName(teamAreaName);

			IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			IProjectArea parentProjectArea = (IProjectArea) itemService.fetchItem(parentProjectAreaHandle, IRepositoryItemService.COMPLETE).getWorkingCopy();
			// The project area is looked up again by name and fetched in full, and the working
			// copy of this second fetch is the one modified and saved. A copy that is stale by
			// save time surfaces as StaleDataException, which createTeamArea retries.
			IProjectAreaHandle freshProjectAreaHandle = getProjectArea(parentProjectArea.getName());
			parentProjectArea = (IProjectArea) itemService.fetchItem(freshProjectAreaHandle, IRepositoryItemService.COMPLETE).getWorkingCopy();

			ITeamAreaHierarchy hierarchy = parentProjectArea.getTeamAreaHierarchy();
			IDevelopmentLineHandle[] developmentLineHandles = parentProjectArea.getDevelopmentLines();
			IItem[] developmentLines = itemService.fetchItems(developmentLineHandles, IRepositoryItemService.COMPLETE);
			IDevelopmentLine developmentLine = null;
			for (int i = 0; i < developmentLines.length; i++) {
				String id = ((IDevelopmentLine) developmentLines[i]).getId();
				if ("default".equals(id)) {
					developmentLine = (IDevelopmentLine) developmentLines[i];
					i = developmentLines.length;
				}
			}
			hierarchy.addRoot(teamArea, developmentLine);
			teamArea.setProjectArea(parentProjectAreaHandle);

			// Update the project area and team area together
			IItemsResponse saveResponse = getProcessService().saveProcessItems(new IProcessItem[] { parentProjectArea, teamArea });
			// The team area is taken from the save response's client items; if none is found the
			// method returns null, which the POST handler answers with 409.
			IItem items[] = saveResponse.getClientItems();
			for (IItem item : items) {
				if (item instanceof ITeamArea)
					return (ITeamArea) item;
			}

			return null;
		}
	}	
	
	private IProcessServerService getProcessService() {
		return (IProcessServerService) getService(IProcessServerService.class);
	}			
	
	private IJRSRoleAssignmentService getRoleAssignmentService() {
		return (IJRSRoleAssignmentService) getService(IJRSRoleAssignmentService.class);
	}
	
	private IJRSRoleService getRoleService() {
		return (IJRSRoleService) getService(IJRSRoleService.class);
	}

	/**
	 * Returns a working copy of the named process definition, or null when
	 * getMutableProcessDefinition finds none.
	 */
	protected IProcessDefinition getProcessDefinition(String processDefinitionName)
			throws TeamRepositoryException, UnsupportedEncodingException {
		IProcessDefinition processDefinition = getMutableProcessDefinition(processDefinitionName);		
	
		return processDefinition;
	}
	
	/**
	 * Reads a file bundled with the com.ibm.team.jrs bundle and stores it through the content
	 * service as "text/xml" with encoding "UTF8". The file is read one byte at a time, and each
	 * byte is widened to a char. The String is then re-encoded with the platform default charset
	 * by getBytes(). An IOException while reading is rethrown as TeamRepositoryException.
	 */
	protected final IContent createContentFromFile(String filePath) throws TeamRepositoryException {
		String bundleSymbolicName = "com.ibm.team.jrs";
		URL fileURL = FileLocator.find(bundleSymbolicName, new Path(filePath));
        StringBuffer buffer=new StringBuffer();
        try{
            InputStream stream=fileURL.openStream();
            try{
                for(int ch=stream.read();ch!=-1;ch=stream.read()){
                    buffer.append((char)ch);
                }
            }finally{
                stream.close();
            }
        }catch(IOException e){throw new TeamRepositoryException(e);}
        IContentService contentService = ((IContentService) getService(IContentService.class));
        byte[] bytes = buffer.toString().getBytes();
        return contentService.storeContent2("text/xml", "UTF8", new ByteArrayInputStream(bytes), bytes.length, null);
	}
    
    /**
     * Finds the process definition by id, passing null as the second argument, and returns a
     * working copy, or null when no definition is found.
     */
    protected IProcessDefinition getMutableProcessDefinition(String processId) throws TeamRepositoryException {
        IProcessService service = getProcessService();
        IProcessDefinition processDefinition = service.findProcessDefinition(processId, null);
        if (processDefinition != null) {
            return (IProcessDefinition)processDefinition.getWorkingCopy();
        }

        return null;
    }

	
	/**
	 * Returns the first path segment of the uri, or the whole uri if it has no slash:
	 * "alpha/roles/dev" gives "alpha" and "alpha" gives "alpha".
	 */
	protected String resolveTeamName(String uri, HttpServletRequest request) {
		int firstSlash = uri.indexOf("/");
		if (firstSlash == -1) firstSlash = uri.length();
		return uri.substring(0, firstSlash);
	}
	
	/**
	 * Parses the request body into a DOM and wraps its root element in an AtomDocument together
	 * with this service.
	 */
	private AtomDocument parseEntry(ServletInputStream is) throws SAXException, ParserConfigurationException, IOException {
        DocumentBuilder loader = XmlDocument.createNewBuilder();
        // never resolve external entities from request content
        loader.setEntityResolver(new EntityResolver() {
            // Every external entity reference resolves to empty input, so parsing the request body
            // never fetches outside content.
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        Document doc = loader.parse(is);
        AtomDocument entry = new AtomDocument(doc.getDocumentElement(), this);
		return entry;
	}
	
	// IJRSTeamsService

	public void deleteTeam(String uri, HttpServletRequest request, HttpServletResponse response, String projectName) throws TeamRepositoryException {
		// The five interface methods below only forward to the perform_ methods and rethrow
		// IOException as TeamRepositoryException.
		try {
			perform_DELETE(projectName, uri, request, response);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * getTeam and getTeams share the same routing: isGET selects perform_GET, otherwise
	 * perform_HEAD, and the uri decides whether a list or a single team is produced.
	 */
	public void getTeam(String uri, HttpServletRequest request, HttpServletResponse response, String projectName, boolean isGET) throws TeamRepositoryException {
		try {
			if (isGET) {
				perform_GET(projectName, uri, request, response);
			} else {
				perform_HEAD(projectName, uri, request, response);
			}
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	public void getTeams(String uri, HttpServletRequest request, HttpServletResponse response, String projectName, boolean isGET) throws TeamRepositoryException {
		try {
			if (isGET) {
				perform_GET(projectName, uri, request, response);
			} else {
				perform_HEAD(projectName, uri, request, response);
			}
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	public void postTeam(String uri, HttpServletRequest request, HttpServletResponse response, IProjectArea projectArea) throws TeamRepositoryException {
		try {
			perform_POST(projectArea, uri, request, response);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}	
	}

	public void updateTeamInProject(String uri, HttpServletRequest request, HttpServletResponse response, String projectName) throws TeamRepositoryException {
		try {
			perform_PUT(projectName, uri, request, response);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}	
	}
	
}
