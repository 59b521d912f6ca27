/*
 * Serves the role assignments of a project area or team area. A contributor's roles are stored as
 * one '|'-joined string under the "roles" key of the area's team data. Listing writes an Atom feed
 * with one entry per contributor and role. Adding parses a posted Atom entry, takes the user and
 * role from the last path segment of two links, appends the role, saves a working copy, and
 * answers 201 with a Location. Deleting checks access and permission, removes one role, and drops
 * the member once no roles are left. Single lookup writes one entry. An area is treated as a
 * project when its project-area handle names the area itself.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.app.xml.util.XmlDocument;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jrs.internal.xml.AtomDocument;
import com.ibm.team.jrs.service.IJRSRoleAssignmentService;
import com.ibm.team.jrs.service.internal.util.Atom;
import com.ibm.team.jrs.service.internal.util.JRSConstants;
import com.ibm.team.jrs.service.internal.util.Stylesheet;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamData;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Processes requests for role-assignments
 */
public class JRSRoleAssignmentService extends AbstractAuthenticatedService implements IJRSRoleAssignmentService {

	/* (non-Javadoc)
	 * @see com.ibm.team.jrs.service.IJRSRoleAssignmentService#getListOfRoleAssignmentsForProcessArea(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.ibm.team.process.common.IProcessArea, boolean)
	 */
	@Override
	public void getListOfRoleAssignmentsForProcessArea(
			HttpServletRequest request,
			HttpServletResponse response, IProcessArea processArea, boolean isGET)
			throws IOException , TeamRepositoryException{
		// Only the current members of the area are read; role data kept for non-members is never
		// listed.
		IContributorHandle[] members = processArea.getMembers();
		response.setContentType(ContentTypes.CT_APP_ATOM);
        ServletOutputStream stream = response.getOutputStream();
		if (isGET){
			createFeedHeader(stream, processArea);
			// A project area's project-area handle points to itself, which is how project and team
			// areas are told apart throughout this class.
			boolean isProject = processArea.getProjectArea().sameItemId(processArea);
			IProjectArea projectArea = null;
			IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			if (!isProject){
				IProjectAreaHandle projectAreaHandle = processArea.getProjectArea();
				// Team entries also carry the name of the owning project, so that project is
				// fetched only for team areas.
				projectArea = (IProjectArea) itemService.fetchItem(projectAreaHandle,IRepositoryItemService.COMPLETE);
			}
			IItem[] contributors = itemService.fetchItems(members, IRepositoryItemService.COMPLETE);
			for (IItem item : contributors){
				IContributor contributor = (IContributor)item;
				// The stored value is a '|'-separated role list; for example "dev|lead" produces
				// two entries for this contributor.
				String contributorData = processArea.getTeamData().getContributorData(contributor, ROLES_KEY);
				if (contributorData != null){
					StringTokenizer tokenizer = new StringTokenizer(contributorData,"|");
					while(tokenizer.hasMoreTokens()){
						String roleName = tokenizer.nextToken();
						if (!isProject)
							
							this.addEntryForTeamRoleAssignment(stream, projectArea.getName(), processArea.getName(), processArea.modified(), contributor, roleName, roleName);
						else
							this.addEntryForProjectRoleAssignment(stream, processArea.getName(), processArea.modified(), contributor, roleName, roleName);
					}
				}
			}  
			createFeedFooter(stream);
		}
		// When isGET is false, only the content type and 200 are sent, with an empty body.
		stream.flush();
		response.setStatus(HttpServletResponse.SC_OK);
	}

	private void createFeedHeader(ServletOutputStream outputStream, IProcessArea processArea ) throws IOException{
		String title = new StringBuilder(String.valueOf(processArea.getName())).append(" Role Assignments").toString();
		// The feed link is built from the area's name without escaping.
		String url = new StringBuilder("/jazz/projects/").append(processArea.getName()).append("/role-assignments/").toString();
		Atom.buildFeedHeader(outputStream, title, processArea.modified(), url);
	}
	private void createFeedFooter(ServletOutputStream outputStream) throws IOException{
		Atom.buildFeedFooter(outputStream);
	}

	private void addEntryForProjectRoleAssignment(ServletOutputStream outputStream, String project, Date modified, IContributor contributor, String roleId, String roleName)
	throws IOException{
		// A null team marks the entry as a project-level assignment.
		Atom.buildRoleAssignmentEntry(outputStream, project, null,modified,contributor.getUserId(), contributor.getName(),roleId,roleName);

	}

	private void addEntryForTeamRoleAssignment(ServletOutputStream outputStream,String project, String team, Date modified, IContributor contributor, String roleId, String roleName)
	throws IOException{
		Atom.buildRoleAssignmentEntry(outputStream, project, team,modified,contributor.getUserId(), contributor.getName(),roleId,roleName);

	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jrs.service.IJRSRoleAssignmentService#addRoleAssignmentToProcessArea(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.ibm.team.process.common.IProcessArea)
	 */
	@Override
	public void addRoleAssignmentToProcessArea(HttpServletRequest request,
			HttpServletResponse response, IProcessArea processArea)
			throws TeamRepositoryException, IOException {
		// Computed before parsing because it decides below which working-copy type is used and
		// which Location form is built.
		boolean isTeamArea = !processArea.getProjectArea().sameItemId(processArea);
		AtomDocument entry = null;

		try {
			// Malformed XML and parser setup failures are both answered with 400. An IOException
			// propagates to the caller.
			entry = parseEntry(request.getInputStream());
		} catch (SAXException x) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		} catch (ParserConfigurationException x) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}

		final String USER_ID = "http://galbenia.net/xmlns/project/v0.6#user";
		final String ROLE = "http://galbenia.net/xmlns/project/v0.6#role";

		// Both link values are URIs; only their last path segment is used, so "…/users/u1" yields
		// the user id "u1".
		String userId = entry.getLink(USER_ID);
		String role = entry.getLink(ROLE);

		if (userId != null && role != null){
			int userIndex = userId.lastIndexOf("/");
			int roleIndex = role.lastIndexOf("/");
			userId = userId.substring(userIndex +1);
			role = role.substring(roleIndex+1);
			IContributorService contributorService = (IContributorService) getService(IContributorService.class);
			// The user id is looked up as given; the existing roles of that contributor are then
			// read from the area before it is modified.
			IContributorHandle contributorHandle = contributorService.fetchContributorByUserId(userId);
			String roleData = processArea.getTeamData().getContributorData(contributorHandle, ROLES_KEY);
			// A contributor with no stored roles starts from an empty list.
			if (roleData == null) roleData = "";
			// compare whole '|'-separated role names, not substrings
			if (!("|" + roleData + "|").contains("|" + role + "|")){
				// The separator is only added between roles, so a first role is stored as "dev",
				// not "|dev".
				if (! "".equals(roleData))
					roleData += "|";
				roleData += role;
			}
			if (isTeamArea){
				// Changes are made on a working copy of the area, which saveProcessItem then
				// persists.
				processArea =  (ITeamArea) processArea.getWorkingCopy();
			}else{
				processArea =  (IProjectArea) processArea.getWorkingCopy();
			}
			// The contributor is made a member even if already one, and their updated role string
			// is stored on the same copy.
			processArea.addMember(contributorHandle);
			processArea.getTeamData().setContributorData(contributorHandle, ROLES_KEY, roleData);

			IProcessServerService processService = (IProcessServerService)
			getService(IProcessServerService.class);
			processService.saveProcessItem((IProcessItem) processArea);
			String location = null;
			if (isTeamArea){
				IProjectAreaHandle handle = ((ITeamArea) processArea).getProjectArea();
				IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
				IProjectArea projectArea = (IProjectArea) itemService.fetchItem(handle,IRepositoryItemService.COMPLETE);
				// "%2B" is the URL-encoded '+', which matches the user+role form that delete and
				// single lookup split on.
				location = new StringBuilder("/jazz/projects/").append(projectArea.getName()).append("/teams/").append(processArea.getName()).append("/role-assignments/").append(userId).append("%2B").append(role).toString();
			}else
				location = new StringBuilder("/jazz/projects/").append(processArea.getName()).append("/role-assignments/").append(userId).append("%2B").append(role).toString();
			Http.setLocation(response, location);
			response.setContentType(ContentTypes.CT_APP_ATOM_ENTRY);
			response.setStatus(HttpServletResponse.SC_CREATED);
			response.getOutputStream().flush();
		}else
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
	}

	/**
	 * Team-data key under which each contributor's '|'-joined role list is stored.
	 */
	private final static String ROLES_KEY = "roles";
	
	
	/* (non-Javadoc)
	 * @see com.ibm.team.jrs.service.IJRSRoleAssignmentService#deleteRoleAssignmentFromProcessArea(java.lang.String, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.ibm.team.process.common.IProcessArea)
	 */
	@Override
	public void deleteRoleAssignmentFromProcessArea(
			String uri,
			HttpServletRequest request,
			HttpServletResponse response, IProcessArea processArea) throws TeamRepositoryException, IOException{
		boolean isTeamArea = !processArea.getProjectArea().sameItemId(processArea);
		IProcessServerService processService = (IProcessServerService)
			getService(IProcessServerService.class);
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			
		AdvisableOperation operation = null;
		// The server process is obtained before any checks because the advisable-operation check
		// below needs it.
		IServerProcess process = processService.getServerProcess(processArea);
		
		// If access validation fails, nothing is changed and the method returns; the response is
		// left as validateAccess set it.
		if (!validateAccess(processArea, request, response))
			return;
		if (!isTeamArea){
			// Project areas check the permission against their own name, while team areas check it
			// against their project's name.
			PERMISSION permission = verifyPermission(PERMISSION.INSPECT_PROCESS, uri, processArea.getName());
			operation = getAdvisableProjectOperation(permission, (IProjectArea) processArea);
		}else{
			IProjectAreaHandle projectAreaHandle = processArea.getProjectArea();
			IProjectArea projectArea = (IProjectArea) itemService.fetchItem(projectAreaHandle,IRepositoryItemService.COMPLETE);
			PERMISSION permission = verifyPermission(PERMISSION.INSPECT_PROCESS, uri, projectArea.getName());
			IDevelopmentLineHandle[] lines = projectArea.getDevelopmentLines();
			// A team-area operation needs exactly one development line of the project; with zero
			// or several, the request ends with 500.
			if (lines.length != 1){
				getLog().error("Project Areas should have one development line.");
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
			}
			IDevelopmentLine line = (IDevelopmentLine) itemService.fetchItem(lines[0], IRepositoryItemService.COMPLETE);
			operation = getAdvisableOperation(permission, (ITeamArea) processArea,line);
		}

		if (!validateAccess(process,operation,response))
			return;
		
		// 18 is the length of "/role-assignments/", so the tail of "…/role-assignments/u1+dev" is
		// "u1+dev". That tail is split at the first '+' into user "u1" and role "dev"; the tail
		// must contain a '+'.
		int  index = uri.indexOf("/role-assignments/");
		String roleAssigmentName = uri.substring(index+18);
		index = roleAssigmentName.indexOf("+");
		String user = roleAssigmentName.substring(0,index);
		String role = roleAssigmentName.substring(index+1);
		ITeamData teamData = processArea.getTeamData();
		IContributorService contributorService = (IContributorService) getService(IContributorService.class);
		IContributorHandle contributorHandle = contributorService.fetchContributorByUserId(user);
		// An unknown user, a contributor with no stored roles, and a role not in the list all
		// yield 404.
		if (contributorHandle == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String roleData = teamData.getContributorData(contributorHandle, ROLES_KEY);
		if (roleData == null){
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}

		List<String> roles = new ArrayList<String>(17);
		StringTokenizer tokenizer = new StringTokenizer(roleData,"|");
		while (tokenizer.hasMoreTokens()){
			roles.add(tokenizer.nextToken());
		}
		boolean isRoleAssigned = roles.contains(role);
		if (!isRoleAssigned) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		// Only the first matching entry is removed.
		roles.remove(role);
		String newRoleData = "";
		// The remaining roles are joined again with '|' and the trailing separator is cut off.
		// When no roles remain, the value becomes null.
		for (String aRole: roles){
			newRoleData = newRoleData + aRole;
			newRoleData = newRoleData + "|";
		}
		if (newRoleData.length() > 0)
			newRoleData = newRoleData.substring(0, newRoleData.length() -1);
		else newRoleData = null;
		if (isTeamArea){
			processArea =  (ITeamArea) processArea.getWorkingCopy();
		}else{
			processArea =  (IProjectArea) processArea.getWorkingCopy();
		}
		// The team data is read again from the working copy, because the earlier instance belongs
		// to the unmodified area.
		teamData = processArea.getTeamData();
		teamData.setContributorData(contributorHandle, ROLES_KEY, newRoleData);

		// A contributor left with no roles also stops being a member of the area.
		if (newRoleData == null){
			processArea.removeMember(contributorHandle);
		}
		processService.saveProcessItem((IProcessItem) processArea);
		response.setStatus(HttpServletResponse.SC_OK);
		response.getOutputStream().flush();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jrs.service.IJRSRoleAssignmentService#getSpecificRoleAssignmentFromProcessArea(java.lang.String, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.ibm.team.jrs.service.internal.util.Stylesheet, com.ibm.team.process.common.IProcessArea, boolean)
	 */
	@Override
	public void getSpecificRoleAssignmentFromProcessArea(
			String uri,
			HttpServletRequest request,
			HttpServletResponse response, Stylesheet style,
			IProcessArea processArea, boolean isGET) throws TeamRepositoryException, IOException {
		// The same user+role parsing and the same 404 checks as delete, without any access or
		// permission check.
		int  index = uri.indexOf("/role-assignments/");
		String roleAssigmentName = uri.substring(index+18);
		index = roleAssigmentName.indexOf("+");
		String user = roleAssigmentName.substring(0,index);
		String role = roleAssigmentName.substring(index+1);
		ITeamData teamData = processArea.getTeamData();
		IContributorService contributorService = (IContributorService) getService(IContributorService.class);
		IContributorHandle contributorHandle = contributorService.fetchContributorByUserId(user);
		if (contributorHandle == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String roleData = teamData.getContributorData(contributorHandle, ROLES_KEY);
		if (roleData == null){
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}

		List<String> roles = new ArrayList<String>(17);
		StringTokenizer tokenizer = new StringTokenizer(roleData,"|");
		while (tokenizer.hasMoreTokens()){
			roles.add(tokenizer.nextToken());
		}
		boolean isRoleAssigned = roles.contains(role);
		if (!isRoleAssigned) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		// The full contributor is fetched because the entry needs its user id and display name.
		IContributor contributor = (IContributor) itemService.fetchItem(contributorHandle,IRepositoryItemService.COMPLETE);
		String roleName = role;
		ServletOutputStream stream = response.getOutputStream();
		if (isGET) {
			// A single entry is written as a standalone document: XML preamble, then the
			// stylesheet link, then the entry. Nothing is written when isGET is false.
			stream.write(Atom.bytes(JRSConstants.XML_PREAMBLE));
			stream.write(Atom.bytes(style.getLink()));
			boolean isProjectRoleAssignment = processArea.getProjectArea().sameItemId(processArea);
			if (!isProjectRoleAssignment){
				IProjectAreaHandle handle = processArea.getProjectArea();
				IProjectArea projectArea = (IProjectArea) itemService.fetchItem(handle,IRepositoryItemService.COMPLETE);
				String projectAreaName = projectArea.getName();
				addEntryForTeamRoleAssignment(stream, projectAreaName, processArea.getName(), processArea.modified(), contributor, role, roleName);
			} else
				addEntryForProjectRoleAssignment(stream, processArea.getName(), processArea.modified(), contributor, role, roleName);
		}
		stream.flush();
		response.setStatus(HttpServletResponse.SC_OK);
	}

    /**
     * Parses the request body into a DOM document and wraps its root element as an Atom entry.
     */
    private AtomDocument parseEntry(ServletInputStream inputStream) throws SAXException,
    ParserConfigurationException, IOException {
		DocumentBuilder loader = XmlDocument.createNewBuilder();
		Document doc = loader.parse(inputStream);
		AtomDocument entry = new AtomDocument(doc.getDocumentElement(), this);
		return entry;
	}


}
