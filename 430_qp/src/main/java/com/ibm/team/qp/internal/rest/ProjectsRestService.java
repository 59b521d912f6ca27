/*
 * Answers a GET with a serialized list of the project areas the process service returns for the
 * requesting user, with archived areas left out. handleGet asks IProcessWebUIService for the
 * areas, then toDtos copies each into a ProjectDto in the same order, adding a URI that
 * IProcessServerService gives for the area's handle. A TeamRepositoryException from either step
 * becomes an HttpException.
 */
package com.ibm.team.qp.internal.rest;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.rest.ProjectAreaDTO;
import com.ibm.team.process.internal.common.service.IProcessRestService;
import com.ibm.team.process.internal.service.web.IProcessWebUIService;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.server.RequestHandler;
import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.qp.server.util.ResponseUtil;
import com.ibm.team.qp.web.dtos.DtosFactory;
import com.ibm.team.qp.web.dtos.ProjectDto;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProjectsRestService extends RequestHandler {

	public ProjectsRestService() {
		super();
	}

	@Override
	public void handleGet(String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException {
		try {
			ProjectAreaDTO[] projectAreas = getAllProjectAreas(sessionContext);
			List<ProjectDto> result = toDtos(projectAreas, sessionContext);
			ResponseUtil.serialize(result, request, response);
		} catch (TeamRepositoryException e) {
			throw RequestUtil.toHttpException(e);
		}
	}

	private ProjectAreaDTO[] getAllProjectAreas(ISessionContext sessionContext) throws TeamRepositoryException {
		IProcessWebUIService processWebUIService = (IProcessWebUIService)sessionContext.getServiceProvider().getService(IProcessWebUIService.class);
		IProcessRestService.ParmsGetAllProjectAreas parms = new IProcessRestService.ParmsGetAllProjectAreas();
		// Archived areas are filtered out by the process service, and the remote user of the
		// session's request is passed along with the query.
		parms.hideArchivedProjects = true;
		parms.userId = sessionContext.getRequest().getRemoteUser();
		ProjectAreaDTO[] projectDtos = processWebUIService.getAllProjectAreas(parms);
		return projectDtos;
	}

	private List<ProjectDto> toDtos(ProjectAreaDTO[] projectAreas, ISessionContext sessionContext) throws TeamRepositoryException {
		List<ProjectDto> result = new ArrayList<>();
		for (ProjectAreaDTO projectArea : projectAreas) {
			// The DTO's item id string is parsed into a UUID to build a handle with no state id,
			// which is only needed for the URI lookup below.
			IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(
					UUID.valueOf(projectArea.getItemId()), null);
			ProjectDto dto = DtosFactory.eINSTANCE.createProjectDto();
			// The process server service is looked up again for every area; id holds the URI it
			// reports, while itemId keeps the raw UUID string.
			dto.setId(((IProcessServerService) sessionContext.getServiceProvider().getService(
					IProcessServerService.class)).getURIForProcessArea(projectAreaHandle));
			dto.setItemId(projectArea.getItemId());
			dto.setLabel(projectArea.getName());
			dto.setUrl(projectArea.getWebUrl());
			dto.setMyProject(projectArea.isMyProjectArea());
			result.add(dto);
		}
		return result;
	}

}
