package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IProcessAreaLookupService;
import com.ibm.team.jrs.service.resource.IJRSResourceService;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.ProjectOperation;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.internal.common.ProcessFactory;
import com.ibm.team.process.internal.common.TeamAreaHandle;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Responsible for validating access to a resource for the JRS Servlets.
 */
public class AbstractAuthenticatedService extends TeamRawService {
	/**
	 * The name of the header that is used to indicate when the owner was changed.
	 */
	protected static final String X_OWNING_TEAM_AREA = "X-Owning-Team";

	/**
	 * The possible types of operations that requested permissions can be performed on.
	 */
	public enum PERMISSION {
		/**
		 * The requested permission to read a resource.
		 */
		READ_RESOURCE,
		/**
		 * The requested permission to modify a resource.
		 */
		MODIFY_RESOURCE,
		/**
		 * The requested permission to comment on a resource.
		 */
		COMMENT_ON_RESOURCE,
		/**
		 * The requested permission to read comments on a resource.
		 */
		READ_COMMENT_ON_RESOURCE,
		/**
		 * The requested permission to inspect the process, this is an internal permission only and cannot be given in
		 * the
		 * access control manager.
		 */
		INSPECT_PROCESS
	}

	/**
	 * Returns null when the resource does not exist, and validateAccess treats null as a new
	 * resource.
	 */
	protected Resource getResource(String uri) throws TeamRepositoryException {
		IJRSResourceService resourceService = (IJRSResourceService) getService(IJRSResourceService.class);

		Resource resource = null;
		try {
			resource = (Resource) resourceService.getResourceByUri(uri);
		} catch (HttpNotFoundException e) {
			// Resource does not exist
		}
		return resource;
	}

	/**
	 * Validate the user has the requested permissions on the resource.
	 */
	protected boolean validateAccess(PERMISSION permission, Resource resource, String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException, TeamRepositoryException {
		// Every failure path below sends the error response itself and returns false, so callers
		// must not write to the response after false. The project name is the first segment of
		// uri. An unknown project and a failed lookup both answer 404.
		String projectName = resolveProjectName(uri, request);
		IProjectArea projectArea = null;
		try {
			// Get a handle to the project area.
			projectArea = getProjectArea(projectName);
			if (projectArea == null) {
				// The project area is not valid.
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return false;
			}
		} catch (TeamRepositoryException e) {
			getLog().error(e);
			// The project area is not valid.
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return false;
		}

		// Determine if a team area was specified as an owner.
		ITeamArea teamArea = null;
		String ownerHeader = getOwnerHeader(request);
		// Compared with the path of the owner header and with the resource's context uri. An owner
		// header with path "/jazz/projects/foo" in project "foo" leaves the project area as owner.
		String projectURI = "/jazz/projects/" + projectName;
		if (resource == null) {
			// This is a new resource, only allow the specification of team area if it differs
			// from the project area.
			if (ownerHeader != null && !ownerHeader.equals(projectURI)) {
				// Throws JRSException (400) when the team is not in the project. It propagates to
				// the caller instead of being written to the response here.
				teamArea = getTeamArea(projectArea, ownerHeader);
			}
		} else {
			// This resource exists, only take the team area into account if it differs from the
			// project area.
			if (resource.getContextId() != null && !projectURI.equals(resource.getContextUri())) {
				// For an existing resource the owner header is ignored. The team area comes from
				// the context id stored on the resource, and only when its context uri is not the
				// project's.
				TeamAreaHandle handle = ProcessFactory.eINSTANCE.createTeamAreaHandle();
				handle.setItemId(resource.getContextId());
				IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
				teamArea = (ITeamArea) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
			}
		}

		// Use the server process to validate access.
		IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IServerProcess process = null;
		AdvisableOperation operation = null;
		if (teamArea == null) {
			// The project area is the owner of the resource, use the project area as the context (no team area).
			process = processService.getServerProcess(projectArea);

			// Validate that the connected user is within the project area context.
			if (!validateAccess(projectArea, request, response)) {
				return false;
			}

			// We are in the correct context
			permission = verifyPermission(permission, uri, projectArea.getName());

			// Get the operation
			operation = getAdvisableProjectOperation(permission, projectArea);
		} else {
			// Use the specified team area as the context.
			process = processService.getServerProcess(teamArea);

			// Validate that the connected user is within the team area context.
			if (!validateAccess(teamArea, request, response)) {
				return false;
			}

			// We are in the correct context
			permission = verifyPermission(permission, uri, projectArea.getName());

			// Get the operation; exactly one development line is expected
			IDevelopmentLineHandle[] lines = projectArea.getDevelopmentLines();
			// Team operations need the project's development line. Zero or several lines answer
			// 500.
			if (lines.length != 1) {
				getLog().error("Project Areas should have one development line.");
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return false;
			}
			IDevelopmentLine line = (IDevelopmentLine) itemService.fetchItem(lines[0],
					IRepositoryItemService.COMPLETE);

			operation = getAdvisableOperation(permission, teamArea, line);
		}

		// Validate access
		return validateAccess(process, operation, response);
	}

	/**
	 * Validate the user has the requested permissions on the resource.
	 */
	protected boolean validateAccess(PERMISSION permission, String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException, TeamRepositoryException {
		// Looks up the resource first, and a uri with no resource is treated as a new resource.
		return validateAccess(permission, getResource(uri), uri, request, response);
	}

	/**
	 * @param permission
	 * @param processArea
	 * @param line
	 * @return the operation to advise for the requested permission in the team area
	 */
	protected AdvisableOperation getAdvisableOperation(PERMISSION permission, ITeamArea processArea,
			IDevelopmentLine line) {
		// Get the operation name based on the requested permissions
		String name = null;
		switch (permission) {
		case READ_RESOURCE:
			name = "http://galbenia.net/xmlns/operations/read-resource";
			break;
		case MODIFY_RESOURCE:
			name = "http://galbenia.net/xmlns/operations/modify-resource";
			break;
		case COMMENT_ON_RESOURCE:
			name = "http://galbenia.net/comments/operations/modify-comment";
			break;
		case READ_COMMENT_ON_RESOURCE:
			name = "http://galbenia.net/comments/operations/read-comment";
			break;
		case INSPECT_PROCESS:
			name = "http://galbenia.net/xmlns/operations/inspect-process";
			break;
		}

		// Construct an operation; the action is the name without the scheme prefix
		final String actionName = name.substring("http://".length());

		// run does nothing. The operation exists only so that process advice can check its single
		// action against the team area and development line.
		AdvisableOperation operation = new AdvisableOperation(name, null, processArea, line) {

			@Override
			public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor)
					throws TeamRepositoryException {
				// No work is performed by this operation.
				return null;
			}

			@Override
			public String[] getActions() throws TeamRepositoryException {
				return new String[] { actionName };
			}

		};
		return operation;
	}

	/**
	 * @param permission
	 * @param processArea
	 * @return the operation to advise for the requested permission in the project area
	 */
	protected AdvisableOperation getAdvisableProjectOperation(PERMISSION permission, IProjectArea processArea) {
		// Get the operation name based on the requested permissions
		String name = null;
		// Same mapping as the team variant, with "project-" in front of the last segment. Each
		// constant needs a case for the same reason.
		switch (permission) {
		case READ_RESOURCE:
			name = "http://galbenia.net/xmlns/operations/project-read-resource";
			break;
		case MODIFY_RESOURCE:
			name = "http://galbenia.net/xmlns/operations/project-modify-resource";
			break;
		case COMMENT_ON_RESOURCE:
			name = "http://galbenia.net/comments/operations/project-modify-comment";
			break;
		case READ_COMMENT_ON_RESOURCE:
			name = "http://galbenia.net/comments/operations/project-read-comment";
			break;
		case INSPECT_PROCESS:
			name = "http://galbenia.net/xmlns/operations/project-inspect-process";
			break;
		}

		// Construct an operation; the action is the name without the scheme prefix
		final String actionName = name.substring("http://".length());
		AdvisableOperation operation = new ProjectOperation(name, null, processArea) {

			@Override
			public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor)
					throws TeamRepositoryException {
				// No work is performed by this operation.
				return null;
			}

			@Override
			public String[] getActions() throws TeamRepositoryException {
				return new String[] { actionName };
			}

		};
		return operation;
	}

	/**
	 * Validate the context, meaning that the authenticated user being connected to the server is part of the project
	 * area.
	 * 
	 * @param processArea
	 * @param request
	 * @param response
	 * @return true if the access is permitted
	 */
	protected boolean validateAccess(IProcessArea processArea, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// Determine if there is an authenticated user
		IContributorHandle handle = getAuthenticatedContributor();
		// Both denials answer 403: extended code 10003 when no user is authenticated, 10000 when
		// the user is not a member. Membership compares item ids against processArea.getMembers().
		if (handle == null) {
			// The user is not authenticated.
			response.addHeader("X-Extended-Error-Code", "10003");
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return false;
		}

		// The user is authenticated, determine if the user is a member of the process area
		IContributorHandle[] members = processArea.getMembers();
		boolean found = false;
		for (IContributorHandle member : members) {
			if (member.getItemId().equals(handle.getItemId())) {
				found = true;
				break;
			}
		}

		if (!found) {
			response.addHeader("X-Extended-Error-Code", "10000");
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return false;
		}

		// Authenticated and a member of the process area
		return true;
	}

	/**
	 * Look up the project area based on the name.
	 * 
	 * @throws TeamRepositoryException
	 *             if the project area is not available
	 */
	protected IProjectArea getProjectArea(String uri) throws TeamRepositoryException {
		// The parameter holds the project name, as passed from validateAccess.
		IProcessAreaLookupService lookupService = (IProcessAreaLookupService) getService(IProcessAreaLookupService.class);
		return lookupService.lookupProjectArea(uri);
	}

	/**
	 * Look up the team area based on the name.
	 * 
	 * @throws TeamRepositoryException
	 *             if the project area is not available
	 */
	protected ITeamArea getTeamArea(String projectName, String teamName) throws TeamRepositoryException {
		IProcessAreaLookupService lookupService = (IProcessAreaLookupService) getService(IProcessAreaLookupService.class);
		return lookupService.lookupTeamArea(projectName, teamName);
	}

	/**
	 * Get the project name out of the request. The non-project-name might be the uri of the resource.
	 * 
	 * @param uri
	 * @param request
	 * @return the project name
	 */
	protected String resolveProjectName(String uri, HttpServletRequest request) {
		// Assume that the uri is the correct project name and remove other segments of the uri.
		int firstSlash = uri.indexOf("/");
		// Example: "foo/comments/12" gives "foo". A uri without "/" is taken whole, and one
		// starting with "/" gives an empty name.
		if (firstSlash == -1)
			firstSlash = uri.length();

		return uri.substring(0, firstSlash);
	}

	/**
	 * Get the owner field from the header.
	 * 
	 * @param request
	 * @return the name of the team area that is supposed to own this resource
	 */
	protected String getOwnerHeader(HttpServletRequest request) {
		String owner = request.getHeader(X_OWNING_TEAM_AREA);
		if (owner != null) {
			try {
				URI uri = new URI(owner);
				owner = uri.getPath();
			} catch (URISyntaxException e) {
				getLog().error("Received a X-Owning-Team header that wasn't a well-formed URI.", e);
			}
		}
		return owner;
	}

	/**
	 * Resolve from the PERMISSION type and the URI what the operation is that we need to check.
	 * 
	 * @param permission
	 * @param uri
	 * @param projectAreaName
	 * @return the permission required for this operation
	 */
	protected PERMISSION verifyPermission(PERMISSION permission, String uri, String projectAreaName) {
		// Prefix match on the project-relative uri. Only READ_RESOURCE and MODIFY_RESOURCE are
		// remapped, to the read- and modify-comment permissions. Example: MODIFY_RESOURCE on
		// "foo/tags/x" becomes COMMENT_ON_RESOURCE.
		if (permission == PERMISSION.MODIFY_RESOURCE && uri.startsWith(projectAreaName + "/comments")) {
			// Reinterpret the MODIFY RESOURCE permission.
			return PERMISSION.COMMENT_ON_RESOURCE;
		} else if (permission == PERMISSION.READ_RESOURCE && uri.startsWith(projectAreaName + "/comments")) {
			// Reinterpret the READ RESOURCE permission.
			return PERMISSION.READ_COMMENT_ON_RESOURCE;
		} else if (permission == PERMISSION.MODIFY_RESOURCE && uri.startsWith(projectAreaName + "/tags")) {
			// Reinterpret the MODIFY TAG as comments.
			return PERMISSION.COMMENT_ON_RESOURCE;
		} else if (permission == PERMISSION.READ_RESOURCE && uri.startsWith(projectAreaName + "/tags")) {
			// Reinterpret the READ TAG as comments.
			return PERMISSION.READ_COMMENT_ON_RESOURCE;
		} else if (permission == PERMISSION.MODIFY_RESOURCE
				&& uri.startsWith(projectAreaName + "/privateBookmarkLists")) {
			// Reinterpret the MODIFY RESOURCE permission.
			return PERMISSION.COMMENT_ON_RESOURCE;
		} else if (permission == PERMISSION.READ_RESOURCE
				&& uri.startsWith(projectAreaName + "/privateBookmarkLists")) {
			// Reinterpret the READ RESOURCE permission.
			return PERMISSION.READ_COMMENT_ON_RESOURCE;
		}
		return permission;
	}

	/**
	 * Keeps only the text after the last "/", so "/jazz/teams/bar" looks up team "bar". A value
	 * without "/" is used whole.
	 */
	protected ITeamArea getTeamArea(IProjectArea projectArea, String teamAreaUri) throws JRSException,
			TeamRepositoryException {
		// Example owner header: http://localhost:9080/jazz/web/projects/foo#Local=/jazz/teams/bar.
		// We only care about the bar.
		int index = teamAreaUri.lastIndexOf("/");
		String strippedTeamName = teamAreaUri.substring(index + 1);

		// Get the team area handle from the project area.
		ITeamArea teamArea = getTeamArea(projectArea.getName(), strippedTeamName);
		if (teamArea == null) {
			// FAIL. The team name was not a member of the project area.
			throw new JRSException(HttpServletResponse.SC_BAD_REQUEST, "Team does not exist.");
		}
		return teamArea;
	}

	/**
	 * @param process
	 * @param operation
	 * @param response
	 * @return true if the operation is permitted
	 * @throws TeamRepositoryException
	 * @throws IOException
	 */
	protected boolean validateAccess(IServerProcess process, AdvisableOperation operation,
			HttpServletResponse response) throws TeamRepositoryException, IOException {
		// The operation's run does nothing, so the outcome depends only on advice. A cancellation
		// answers 403, with extended code 10001 or 10002 only when the report holds exactly one
		// info with a matching summary. Any other repository error is logged and answers 500.
		try {
			// Validate the operation
			process.adviseAndExecute(operation);
			// Permission granted
			return true;
		} catch (TeamOperationCanceledException e) {
			// Permission denied
			IOperationReport errorReport = e.getReport();
			IReportInfo[] infos = errorReport.getInfos();
			if (infos.length == 1) {
				String summary = infos[0].getSummary();
				if ("Permission Denied".equals(summary)) {
					response.addHeader("X-Extended-Error-Code", "10001");
				} else if ("Missing required license".equals(summary)) {
					response.addHeader("X-Extended-Error-Code", "10002");
				}
			}
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return false;
		} catch (TeamRepositoryException e) {
			getLog().error("An unexpected exception occurred.", e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			// An exception occurred while performing the operation
			return false;
		}
	}
}
