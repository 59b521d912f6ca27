/*
 * Lists the project areas visible to the requesting user as item handles and looks up project area
 * names. Both list methods go through getAllProjectDtos, which fetches the non-archived project
 * areas for the request's remote user once and caches the array in the session context. Later
 * calls with the same context reuse that array. DTOs become handles carrying only the item ID, and
 * getProjectAreaNames resolves handles back to items to read their names.
 */
package com.ibm.team.qp.services.internal;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.rest.ProjectAreaDTO;
import com.ibm.team.process.internal.common.service.IProcessRestService;
import com.ibm.team.process.internal.service.web.IProcessWebUIService;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.qp.services.IProjectsService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.service.IAuditableServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of {@link IProjectsService} interface.
 */
public class ProjectsService
	extends AbstractService
	implements IProjectsService
{

	@Override
    public List<IProjectAreaHandle> getMyProjects(ISessionContext sessionContext)
	throws TeamRepositoryException
    {
		// When the fetched array is empty the loop never runs, so this empty list is what gets
		// returned.
		List<IProjectAreaHandle> result = new ArrayList<IProjectAreaHandle>();
		
		ProjectAreaDTO[] projectDtos = getAllProjectDtos(sessionContext);
		
		List<ProjectAreaDTO> myProjectDtos = new ArrayList<ProjectAreaDTO>();
		for(ProjectAreaDTO dto : projectDtos) {
		    // Only DTOs flagged as the user's own project areas are kept for conversion.
		    if(dto.isMyProjectArea()) {
		        myProjectDtos.add(dto);
		    }
		
		    result = toProjectAreaHandles(myProjectDtos);
		}
		
		// Callers get a read-only view and cannot change the list built here.
		return Collections.unmodifiableList(result);
	}

	@Override
    public List<IProjectAreaHandle> getAllProjects(ISessionContext sessionContext)
	throws TeamRepositoryException
    {
		List<IProjectAreaHandle> result = new ArrayList<IProjectAreaHandle>();

		ProjectAreaDTO[] projectDtos = getAllProjectDtos(sessionContext);
		
		result = toProjectAreaHandles(Arrays.asList(projectDtos));
		
		return Collections.unmodifiableList(result);
	}

	private ProjectAreaDTO[] getAllProjectDtos(ISessionContext sessionContext) 
	throws TeamRepositoryException {
		
		// The key name combines the runtime class name with a fixed suffix, so a subclass gets its
		// own cache entry.
		ISessionContext.Key<ProjectAreaDTO[]> key = new ISessionContext.Key<ProjectAreaDTO[]>(getClass().getName() + "ALL_PROJECTS");
		ProjectAreaDTO[] projectDtos = sessionContext.get(key);
		
		// A null lookup means nothing is cached yet for this context, so the project areas are
		// fetched and stored.
		if(projectDtos == null) {
			IProcessWebUIService processWebUIService = sessionContext.getServiceProvider().getService(IProcessWebUIService.class);
			final IProcessRestService.ParmsGetAllProjectAreas parms = new IProcessRestService.ParmsGetAllProjectAreas();
			parms.hideArchivedProjects = true;
			parms.userId = sessionContext.getRequest().getRemoteUser();
			projectDtos = processWebUIService.getAllProjectAreas(parms);
			
			sessionContext.set(key, projectDtos);
		}
		
		return projectDtos;
	}

	private List<IProjectAreaHandle> toProjectAreaHandles(final List<ProjectAreaDTO> projectDtos) {
		final List<IProjectAreaHandle> handles = new ArrayList<IProjectAreaHandle>(projectDtos.size());
		for(ProjectAreaDTO projectDto : projectDtos) {
		    // The handle is built from the DTO's item ID with null state, so it identifies the
		    // project area without loading any of its attributes.
		    handles.add((IProjectAreaHandle)IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(projectDto.getItemId()), null));
		}
		return handles;
	}

	@Override
	public List<String> getProjectAreaNames(List<IProjectAreaHandle> projectAreaHandles, ISessionContext sessionContext)
	throws TeamRepositoryException
    {
		final IAuditableServer auditableServer = sessionContext.getServiceProvider().getService(IAuditableServer.class);
		// The item profile loads only the name attribute of each project area.
		final List<IProjectArea> resolvedProjectAreas = auditableServer.resolveAuditables(projectAreaHandles, ItemProfile.createProfile(IProjectArea.ITEM_TYPE, "name"), null);
		final List<String> result = new ArrayList<String>();
		for(IProjectArea projectArea : resolvedProjectAreas) {
		    // A null resolved item becomes a null name rather than being skipped.
		    result.add(projectArea != null ? projectArea.getName() : null);
		}
		return result;
	}

}
