/*
 * Static helpers that read dashboard data through the repository services of a caller-supplied
 * AbstractService, keeping no state between calls. One fetches a single dashboard in full. Another
 * builds a defaults DTO describing the contributor, team area and project area that a dashboard
 * scope implies. A third runs a paged query for the dashboards whose scope item is a given
 * contributor, and fetches each one with only the requested fields.
 */
package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.common.internal.Dashboard;
import com.ibm.team.dashboard.common.internal.DashboardHandle;
import com.ibm.team.dashboard.common.internal.Scope;
import com.ibm.team.dashboard.common.internal.dto.ContributorDTO;
import com.ibm.team.dashboard.common.internal.dto.DashboardDefaultsDTO;
import com.ibm.team.dashboard.common.internal.dto.DtoFactory;
import com.ibm.team.dashboard.common.internal.dto.ProcessAreaDTO;
import com.ibm.team.dashboard.common.internal.query.BaseDashboardQueryModel;
import com.ibm.team.dashboard.service.internal.util.ProcessUtil;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DashboardManager {
	
	/**
	 * Fetches the complete item. A handle whose item no longer exists yields null instead of an
	 * exception, while any other repository error still propagates to the caller.
	 */
	public static final Dashboard getDashboard(DashboardHandle handle, AbstractService service) throws TeamRepositoryException {
		try {
			return (Dashboard)((IRepositoryItemService)service.getService(IRepositoryItemService.class)).fetchItem(handle, IRepositoryItemService.COMPLETE);
		} catch (ItemNotFoundException e) {
			return null;
		}
	}
	
	/**
	 * A null scope returns null. Otherwise a DTO is filled only as far as the scope reaches: the
	 * contributor for contributor scope, team and project from scopeItemHandle for team-area
	 * scope, and project from processArea plus its first root team for project-area scope. Any
	 * other scope returns an empty DTO.
	 */
	public static final DashboardDefaultsDTO getDashboardScopeDefaults(Scope scope, IItemHandle scopeItemHandle, IProcessArea processArea, AbstractService service) throws TeamRepositoryException {
		
		if (scope == null) return null;
		
		DashboardDefaultsDTO result = DtoFactory.eINSTANCE.createDashboardDefaultsDTO();
		
		IRepositoryItemService itemService = (IRepositoryItemService)service.getService(IRepositoryItemService.class);
		
		if (scope == Scope.CONTRIBUTOR_LITERAL) {
			// For contributor scope the handle must be a contributor handle, or this cast fails
			// with ClassCastException.
			IContributorHandle contributorHandle = (IContributorHandle)scopeItemHandle;
			IContributor contributor = (IContributor)itemService.fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
			ContributorDTO contributorDTO = DtoFactory.eINSTANCE.createContributorDTO();
			contributorDTO.setItemId(contributor.getItemId().getUuidValue());
			contributorDTO.setName(contributor.getName());
			contributorDTO.setUserId(contributor.getUserId());
			result.setContributor(contributorDTO);
		}
		
		IProjectArea projectArea = null;
		ITeamArea teamArea = null;
		
		if (scope == Scope.TEAM_AREA_LITERAL) {
			// For team-area scope the project comes from the team's own project reference, so the
			// processArea argument is not consulted here.
			teamArea = (ITeamArea)itemService.fetchItem(scopeItemHandle, IRepositoryItemService.COMPLETE);
			projectArea = (IProjectArea)itemService.fetchItem(teamArea.getProjectArea(), IRepositoryItemService.COMPLETE);
		} else if (scope == Scope.PROJECT_AREA_LITERAL) {
			// For project-area scope the processArea argument is fetched and scopeItemHandle is
			// ignored.
			projectArea = (IProjectArea)itemService.fetchItem(processArea, IRepositoryItemService.COMPLETE);
			Iterator<ITeamAreaHandle> iter = projectArea.getTeamAreaHierarchy().getRoots().iterator();
			// Only the first root of the team hierarchy is used. A project with no team areas
			// leaves teamArea null, so the result carries no team entry.
			if (iter.hasNext()) {
				teamArea = (ITeamArea)itemService.fetchItem(iter.next(), IRepositoryItemService.COMPLETE);
			}
		}
		
		if (teamArea != null) {
			ProcessAreaDTO teamDTO = DtoFactory.eINSTANCE.createProcessAreaDTO();
			teamDTO.setItemId(teamArea.getItemId().getUuidValue());
			teamDTO.setName(teamArea.getName());
			// projectArea is always non-null here, because both branches that set teamArea fetch
			// the project first. The path is resolved against that project's hierarchy.
			List<String> path = ProcessUtil.getTeamAreaPath(teamArea, projectArea.getTeamAreaHierarchy(), service, false);
			teamDTO.getPath().addAll(path);
			result.setTeam(teamDTO);
		}
		
		if (projectArea != null) {
			ProcessAreaDTO projectDTO = DtoFactory.eINSTANCE.createProcessAreaDTO();
			projectDTO.setItemId(projectArea.getItemId().getUuidValue());
			projectDTO.setName(projectArea.getName());
			result.setProject(projectDTO);
		}
		
		return result;
	}
	
	/**
	 * Filters dashboards on scopeItem equal to the contributor and reads handles in pages of 512,
	 * following the page token until no page remains. A dashboard deleted between the query and
	 * the fetch is skipped, so the array can be shorter than the query's hit count.
	 */
	public static final Dashboard[] getPersonalDashboards (IContributorHandle contributorItemHandle, String[] fields, AbstractService service) throws TeamRepositoryException {
		
		BaseDashboardQueryModel.DashboardQueryModel queryModel = BaseDashboardQueryModel.DashboardQueryModel.ROOT;

		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		IPredicate predicate = queryModel.scopeItem()._eq(contributorItemHandle);
		query.filter(predicate);
		
		IQueryService queryService = (IQueryService)service.getService(IQueryService.class);
		IRepositoryItemService itemService = (IRepositoryItemService)service.getService(IRepositoryItemService.class);
		
		IItemQueryPage page = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 512);
		
		List<Dashboard> dashboards = new ArrayList<Dashboard>();
		while (true) {
			Iterator<IItemHandle> iter = page.getItemHandles().iterator();
			while (iter.hasNext()) {
				IItemHandle handle = iter.next();
				try {
					// The caller's fields decide which properties of each dashboard are loaded.
					Dashboard dashboard = (Dashboard)itemService.fetchItem(handle, fields);
					dashboards.add(dashboard);
				} catch (ItemNotFoundException e) {
					// don't add to the dashboards.
				}
			}
			
			if (!page.hasNext()) {
				return dashboards.toArray(new Dashboard[dashboards.size()]);								
			} else {
				// The next page continues from the same query token at the next start position,
				// with the same page size.
				page = (IItemQueryPage)queryService.fetchPage(page.getToken(), page.getNextStartPosition(), 512);
			}
		}
	}
}
