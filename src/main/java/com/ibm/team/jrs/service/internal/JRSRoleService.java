/*
 * Serves the roles that the process defines for a process area. It can list them all as an Atom
 * feed, or return one role chosen by the id at the end of the URI. Both paths get the area's
 * server process from IProcessServerService and read its roles for that area. When isGET is false,
 * only the status is sent and no body is written.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jrs.service.IJRSRoleService;
import com.ibm.team.jrs.service.internal.util.Atom;
import com.ibm.team.jrs.service.internal.util.JRSConstants;
import com.ibm.team.jrs.service.internal.util.Stylesheet;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JRSRoleService extends AbstractService implements IJRSRoleService {

	/* (non-Javadoc)
	 * @see com.ibm.team.jrs.service.IJRSRoleService#getListOfRolesForProcessArea(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.ibm.team.process.common.IProcessArea, boolean)
	 */
	@Override
	public void getListOfRolesForProcessArea(HttpServletRequest request,
			HttpServletResponse response, IProcessArea processArea, boolean isGET)
			throws TeamRepositoryException, IOException {
		IProcessServerService processService = (IProcessServerService)
		getService(IProcessServerService.class);
		IServerProcess serverProcess = processService.getServerProcess(processArea);
		// The roles come from the area's process, not from the role strings stored in its team
		// data.
		IRole[] roles = serverProcess.getRoles(processArea);
		response.setContentType(ContentTypes.CT_APP_ATOM);
		if (isGET){
			createFeedHeader(response.getOutputStream(),processArea);
			for (IRole role: roles){
				addEntryForRole(response.getOutputStream(), processArea, role);
			}
			createFeedFooter(response.getOutputStream());
		}
		response.getOutputStream().flush();
		response.setStatus(HttpServletResponse.SC_OK);
	}


	private void createFeedHeader(ServletOutputStream outputStream, IProcessArea project) throws IOException{
		String title = new StringBuilder(String.valueOf(project.getName())).append(" Roles").toString();
		// The feed link uses the area's name without escaping.
		String url = new StringBuilder("/jazz/projects/").append
		(project.getName()).append("/roles/").toString();
		Atom.buildFeedHeader(outputStream, title, project.modified(), url);
	}

	private void createFeedFooter(ServletOutputStream outputStream) throws IOException{
		Atom.buildFeedFooter(outputStream);
	}

	private void addEntryForRole(ServletOutputStream outputStream,  IProcessArea processArea, IRole role)
	throws IOException{
		// Each entry carries the role's id and description along with the area's name and
		// modification time.
		Atom.buildRoleEntry(outputStream, processArea.getName(), processArea.modified(), role.getId(),
		        role.getDescription());
	}
	


	/* (non-Javadoc)
	 * @see com.ibm.team.jrs.service.IJRSRoleService#getSpecificRoleFromProcessArea(java.lang.String, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.ibm.team.jrs.service.internal.util.Stylesheet, com.ibm.team.process.common.IProcessArea, boolean)
	 */
	@Override
	public void getSpecificRoleFromProcessArea(String uri, HttpServletRequest request,
			HttpServletResponse response, Stylesheet style,
			IProcessArea processArea, boolean isGET)
			throws TeamRepositoryException, IOException {
		// 7 is the length of "/roles/", so "…/roles/dev" yields the id "dev"; everything after
		// that segment is taken as the id.
		int  index = uri.indexOf("/roles/");
		String roleName = uri.substring(index+7);
		IProcessServerService processService = (IProcessServerService)
		getService(IProcessServerService.class);
		IServerProcess serverProcess = processService.getServerProcess(processArea);
		IRole[] roles = serverProcess.getRoles(processArea);
		for (IRole role: roles){
			// The id must match exactly, including case; the first matching role is written.
			if (role.getId().equals(roleName)){
				if (isGET){
					response.getOutputStream().write(Atom.bytes(JRSConstants.XML_PREAMBLE));
					response.getOutputStream().write(Atom.bytes(style.getLink()));
					addEntryForRole(response.getOutputStream(),processArea, role);
				}
				response.getOutputStream().flush();
				response.setStatus(HttpServletResponse.SC_OK);
				return;
			}
		}
		// Only the status is set, so a missing role gets 404 with an empty body.
		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
	}

}
