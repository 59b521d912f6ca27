/*
 * Answers HEAD for a team area: the UUID is the part of the relative URI after its first '/', and
 * when the process service has a URI for that area it is returned in Location with 200, otherwise
 * 404.
 */
package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.internal.service.rest.AbstractResource;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TeamAreaResource extends AbstractResource {

	public void head(String relativeUri, HttpServletRequest request, HttpServletResponse response, IServiceContext context) throws TeamRepositoryException {
		// E.g. "teamareas/_abc" gives "_abc"; with no '/', indexOf returns -1 and the whole string
		// is used.
		String teamAreaUUID = relativeUri.substring(relativeUri.indexOf('/')+1);
		IProcessServerService processService = (IProcessServerService)context.getPeerService(IProcessServerService.class);
		ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle)ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(teamAreaUUID), null);
		String teamAreaURI = processService.getURIForProcessArea(teamAreaHandle);
		if (teamAreaURI != null){
			response.setHeader("Location",teamAreaURI);
			response.setStatus(HttpServletResponse.SC_OK);
		} else {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}
	
}
