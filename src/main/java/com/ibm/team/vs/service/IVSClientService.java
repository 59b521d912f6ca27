/*
 * Declares a REST service contract in which every operation takes one parameter-wrapper object and
 * either returns DTOs or throws TeamRepositoryException. Each nested wrapper exposes its request
 * fields as public fields. Single-item lookups return one DTO, list queries return DTO arrays, and
 * the contributor search returns a ResultSetDTO.
 */
package com.ibm.team.vs.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO;
import com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO;
import com.ibm.team.vs.internal.service.dto.IterationDTO;
import com.ibm.team.vs.internal.service.dto.ProcessAreaDTO;
import com.ibm.team.vs.internal.service.dto.ProjectAreaDTO;
import com.ibm.team.vs.internal.service.dto.ResultSetDTO;
import com.ibm.team.vs.internal.service.dto.TeamAreaDTO;

public interface IVSClientService extends ITeamModelledRestService {

	/**
	 * Four lookups share this one-field wrapper: getProjectAreaByUUID, getProjectHierarchy,
	 * getHierarchyForTeamArea and getTeamAreaByUUID.
	 */
	public final static class ParmsUUID implements IParameterWrapper {
		public String uuid;
	}

	public final static class ParmsGetAllProjectAreas implements IParameterWrapper {
		/**
		 * Both archive flags are primitive booleans, so each is false when not set.
		 */
		public boolean hideArchivedProjects;
		public boolean onlyArchivedProjects;
		public String nameFilter;
	}

	public final static class ParmsGetProcessAreasForUser implements IParameterWrapper {
		public String itemId;
		public String userId;
	}

	public final static class ParmsGetDevelopmentLines implements IParameterWrapper {
		public String uuid;
		public boolean includeArchived;
	}

	/**
	 * Both getTeamAreaIterations and getIterations use this wrapper, so a new field here reaches
	 * both operations.
	 */
	public final static class ParmsGetIterations implements IParameterWrapper {
		public String uuid;
		public boolean includeArchived;
	}

	public final static class ParmsGetContributors implements IParameterWrapper {
		public String searchTerm;
		public String searchField;
		/**
		 * The paging values are boxed Integers, so they can be null when omitted, unlike the
		 * primitive boolean flags below them.
		 */
		public Integer pageNum;
		public Integer pageSize;
		public boolean hideAdminGuest;
		public boolean hideUnassigned;
		public boolean hideArchivedUsers;
		public String filterOutUsers;
	}
	
	public final static class ParamsGetCompactRenderingRepresentrations implements IParameterWrapper {
		/**
		 * Callers pass a batch of URIs in one call, and the matching operation returns an array of
		 * representations.
		 */
		public String[] uri;
	}
	
	public ProjectAreaDTO[] getAllProjectAreas(ParmsGetAllProjectAreas params) throws TeamRepositoryException;
	
	public ProcessAreaDTO[] getProcessAreasForUser(ParmsGetProcessAreasForUser params) throws TeamRepositoryException;
	public ProjectAreaDTO getProjectAreaByUUID(ParmsUUID params) throws TeamRepositoryException;
	public ProcessAreaDTO getProjectHierarchy(ParmsUUID params) throws TeamRepositoryException;
	public ProcessAreaDTO getHierarchyForTeamArea(ParmsUUID params) throws TeamRepositoryException;
	public TeamAreaDTO getTeamAreaByUUID(ParmsUUID params) throws TeamRepositoryException;
	

	public DevelopmentLineDTO[] getProjectDevelopmentLines(ParmsGetDevelopmentLines params) throws TeamRepositoryException;
	public IterationDTO[] getTeamAreaIterations(ParmsGetIterations params) throws TeamRepositoryException;
	public IterationDTO[] getIterations(ParmsGetIterations params) throws TeamRepositoryException;
	/**
	 * Unlike the other list queries, this one returns a single ResultSetDTO rather than an array,
	 * and it pairs with the paging fields in ParmsGetContributors.
	 */
	public ResultSetDTO getContributors(ParmsGetContributors params) throws TeamRepositoryException;
	public CompactRenderingRepresentationDTO[] getCompactRenderingRepresentations(ParamsGetCompactRenderingRepresentrations parms) throws TeamRepositoryException;
	
	

}
