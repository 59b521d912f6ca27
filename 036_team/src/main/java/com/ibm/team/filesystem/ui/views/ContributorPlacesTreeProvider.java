package com.ibm.team.filesystem.ui.views;

import com.ibm.team.filesystem.ui.queries.WorkspaceComponentsQuery;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.OwnerSearchQuery;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchQuery;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

/**
 * A tree provider that provides the current contributor's workspaces and their components from a repository.  Basic filtering capabilites are 
 * provided to allow searching of and filtering based on workspace name or pattern.
 */
public class ContributorPlacesTreeProvider extends AbstractRepositoryTreeProvider implements IFilteredTreeProvider {

	/**
	 * Each call for a repository builds a fresh query from the current filter text and limit, so
	 * setter changes show only in children fetched afterwards.
	 */
	private IOperationRunner runner;
	private String filterText;
	/**
	 * Integer.MAX_VALUE stands for no practical limit until setMaxResults is called.
	 */
	private int maxResults = Integer.MAX_VALUE;
	
	public ContributorPlacesTreeProvider(IOperationRunner runner) {
		this.runner = runner;
	}

	/**
	 * Repositories yield the current contributor's places, matched by name case-insensitively and
	 * updated live. Place wrappers yield their components. Any other element yields null and is a
	 * leaf.
	 */
	public ISetWithListeners getChildren(Object parent) {
		if (parent instanceof ITeamRepository) {
			/* top level tree items should be repositories */
			ITeamRepository repo= (ITeamRepository) parent;			
			PlaceSearchCriteria criteria = new PlaceSearchCriteria(repo, ConnectedProjectAreaRegistry.getDefault());	
			criteria .setIgnoreCase(true);
			criteria = criteria.withOwnedBy(OwnerSearchQuery.CURRENT_CONTRIBUTOR);
			criteria = criteria.withNameOrPattern(this.filterText);		
			criteria.setMaxResults(this.maxResults);
			PlaceSearchQuery query = (PlaceSearchQuery)criteria.getQuery(runner);
			query.setSupportDynamicUpdate(true);
			return query;
		}
		if (parent instanceof ContributorPlaceWrapper) {
			/* 2nd level tree items are a stream/workspace */
			ContributorPlaceWrapper wrapper = (ContributorPlaceWrapper) parent;
			return new WorkspaceComponentsQuery(wrapper.getRepository(), wrapper.getWorkspace(), runner); 
		} 
		return null;
	}

	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}
	

	public void setFilterText(String text) {
		filterText = text;		
	}
	
	

}
