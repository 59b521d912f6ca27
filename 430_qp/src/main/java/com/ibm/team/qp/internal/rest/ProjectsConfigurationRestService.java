/*
 * Handles a POST that names one or more project areas in the projectArea parameter. It answers
 * with a serialized list holding, for each area, the plan configuration from IPlanRestService and
 * the time tracking setting from ITptService. handlePost checks the parameter first, builds
 * handles through getProjectAreas, then queries both services once per area. A
 * TeamRepositoryException from any step becomes an HttpException, and a missing parameter gives a
 * 400.
 */
package com.ibm.team.qp.internal.rest;

import com.ibm.team.apt.internal.service.rest.IPlanRestService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.server.RequestHandler;
import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.qp.server.util.ResponseUtil;
import com.ibm.team.qp.web.dtos.DtosFactory;
import com.ibm.team.qp.web.dtos.ProjectConfigurationDto;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.common.internal.service.web.guard.Tokens;
import com.ibm.team.tpt.common.internal.ITptService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * This service returns, for each requested project area, its planning configuration and its time tracking setting.
 *
 */
public class ProjectsConfigurationRestService extends RequestHandler {
	/**
	 * Request parameter name; it may repeat, and each value is read as a project area UUID string.
	 */
	private static final String PROJECT_AREA_PARAM = "projectArea";

	@Override
	public void handlePost(String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException {
		if (RequestUtil.isParameterSet(PROJECT_AREA_PARAM, request)) {
			try {
				final List<ProjectConfigurationDto> configurationDtos = new ArrayList<ProjectConfigurationDto>();

		        IPlanRestService planRestService = (IPlanRestService)sessionContext.getServiceProvider().getService(IPlanRestService.class);
		        ITptService tptService = (ITptService) sessionContext.getServiceProvider().getService(ITptService.class);
		        IProjectAreaHandle[] projectAreas = getProjectAreas(request, sessionContext);
				// One token is looked up by the plan service's class name and reused in the params
				// of every area.
				String token = (String)Tokens.getInstance().getTokenMap().get(IPlanRestService.class.getName());
				// Output follows request order, and duplicate UUIDs produce duplicate entries
				// because nothing removes them.
				for (IProjectAreaHandle projectArea : projectAreas) {
					ProjectConfigurationDto configurationDto = DtosFactory.eINSTANCE.createProjectConfigurationDto();
					IPlanRestService.ProjectConfigurationParams params = new IPlanRestService.ProjectConfigurationParams();
					params._t = token;
					params.projectAreaId = projectArea.getItemId().getUuidValue();
					params.includeBacklogIteration = true;
					configurationDto.setConfiguration(planRestService.getProjectConfiguration(params));
					configurationDto.setSynchronizeTimeTracking(tptService.fetchTimeTrackingInfo(projectArea.getItemId().getUuidValue()));
					configurationDtos.add(configurationDto);
				}

				// Reached only after every area succeeded, so a failure part way through throws
				// before anything is serialized.
				ResponseUtil.serialize(configurationDtos, request, response);
			} catch (TeamRepositoryException e) {
				throw RequestUtil.toHttpException(e);
			}

		} else {
			// A request without projectArea fails here with 400 before any service is looked up;
			// the message is bound to the parameter name.
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, NLS.bind(Messages.getString("RequestParameters.MISSING_PARAM"), PROJECT_AREA_PARAM)); //$NON-NLS-1$
		}
	}

	/**
	 * Returns one or more project area handles inferred from the request parameter "projectArea".
	 */
	private IProjectAreaHandle[] getProjectAreas(HttpServletRequest request, ISessionContext sessionContext) throws TeamRepositoryException {
		String[] projectAreaUUIDs = RequestUtil.getStringValues(PROJECT_AREA_PARAM, request);
		IProjectAreaHandle[] projectAreas = new IProjectAreaHandle[projectAreaUUIDs.length];
		for (int i = 0; i < projectAreaUUIDs.length; i++) {
			// Builds a handle from the id alone, with null as the second argument; nothing is
			// fetched from the repository here.
			projectAreas[i] = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(projectAreaUUIDs[i]), null);
		}
		return projectAreas;
	}
}
