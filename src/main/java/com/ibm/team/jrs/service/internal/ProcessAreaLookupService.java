/*
 * Finds project and team areas by name, caching their item handles and fetching the complete item
 * from the repository on every call. The project-area map links a name to a handle. The team-area
 * map links a project name to its own map of team names and handles, created when the project is
 * first cached. The maps and lock exist only between activate and deactivate. Every lookup holds
 * the same lock, so checking and filling the cache happen together, and lookupTeamArea can call
 * lookupProjectArea inside it because Java monitors are reentrant.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.service.IProcessAreaLookupService;
import com.ibm.team.jrs.service.internal.util.Queries;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProcessAreaLookupService extends AbstractService implements IProcessAreaLookupService{
	private Map<String, IItemHandle> projectAreas;
	private Map<String, Map<String, IItemHandle>> teamAreasByProjectArea;
	private Object lock;
	
	@Override
	protected void activate() {
		super.activate();
		lock = new Object();
		projectAreas = new ConcurrentHashMap<String, IItemHandle>(37);
		teamAreasByProjectArea = new ConcurrentHashMap<String, Map<String, IItemHandle>>(37);
	}
	
	@Override
	protected void deactivate() {
		projectAreas = null;
		teamAreasByProjectArea = null;
		lock = null;
		super.deactivate();
	}

	public IProjectArea lookupProjectArea(String name) throws TeamRepositoryException {
		synchronized(lock) {
			IProjectArea area = null;
			// A hit still costs a repository fetch. Only the handle is cached, not the item.
			IItemHandle handle = projectAreas.get(name);
			if (handle != null) {
				IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
				try {
					area = (IProjectArea) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
				} catch(ItemNotFoundException e) {
					// A handle whose item no longer exists drops both the project entry and its
					// team map, and this call returns null. The next call queries by name again.
					projectAreas.remove(name);
					teamAreasByProjectArea.remove(name);
				}
			} else {			
				// On a miss the name is queried. Names that aren't found are not cached, so each
				// such lookup queries again.
				area = fetchProjectArea(name);
				if (area != null) {
					projectAreas.put(name, area.getItemHandle());
					// A newly cached project starts with an empty team map, which lookupTeamArea
					// relies on.
					teamAreasByProjectArea.put(name, new ConcurrentHashMap<String, IItemHandle>(37));
				}
			}
			return area;
		}
	}
	
	public ITeamArea lookupTeamArea(String projectAreaName, String teamAreaName) throws TeamRepositoryException {
		synchronized(lock) {
			// Resolving the project first also makes sure its team map exists. An unknown or
			// vanished project gives null.
			IProjectArea projectArea = lookupProjectArea(projectAreaName);
			if (projectArea != null) {
				Map<String,IItemHandle> teamAreas = teamAreasByProjectArea.get(projectAreaName);
				if (teamAreas != null) {
					IItemHandle handle = teamAreas.get(teamAreaName);
					ITeamArea area = null;
					if (handle != null) {
						IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
						try {
							area = (ITeamArea) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
						} catch(ItemNotFoundException e) {
							// The stale team handle is removed and null is returned; the put
							// stores the same map again.
							teamAreas.remove(teamAreaName);
							teamAreasByProjectArea.put(projectAreaName, teamAreas);
						}
					} else {
						area = fetchTeamArea(projectAreaName, teamAreaName);
						if (area != null) {
							// The fetched team area itself is stored as the handle, unlike
							// lookupProjectArea, which stores getItemHandle().
							teamAreas.put(teamAreaName, area);
							teamAreasByProjectArea.put(projectAreaName, teamAreas);
						}
					}
					
					return area;
				}
			}
			return null;
		}
		
	}
	
	/**
	 * Queries at most one match for the team name inside the named project. The parameter order
	 * must follow the query's order, team first. No match gives null; otherwise the first handle
	 * is fetched complete.
	 */
	private ITeamArea fetchTeamArea(String projectAreaName, String teamAreaName) throws TeamRepositoryException {
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IQueryService queryService = (IQueryService) getService(IQueryService.class);
		IItemQuery itemQuery = Queries.getTeamAreaByNameInProjectAreaQuery();
		IItemQueryPage page = queryService.queryItems(itemQuery, new Object[]{teamAreaName, projectAreaName}, 1);
		List<IItemHandle> handles = page.getItemHandles();
		if (handles.size() == 0){
			return null;
		}
		return (ITeamArea) itemService.fetchItem(handles.get(0),IRepositoryItemService.COMPLETE);
	}

	/**
	 * Same pattern for a project area by name: a single-result query, null on no match, and a
	 * complete fetch of the first handle.
	 */
	private IProjectArea fetchProjectArea(String name) throws TeamRepositoryException {
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IQueryService queryService = (IQueryService) getService(IQueryService.class);
		IItemQuery itemQuery = Queries.getProjectAreaByNameQuery();
		IItemQueryPage page = queryService.queryItems(itemQuery, new Object[]{name}, 1);
		List<IItemHandle> handles = page.getItemHandles();
		if (handles.size() == 0){
			return null;
		}
		return (IProjectArea) itemService.fetchItem(handles.get(0),IRepositoryItemService.COMPLETE);
	}	
}
