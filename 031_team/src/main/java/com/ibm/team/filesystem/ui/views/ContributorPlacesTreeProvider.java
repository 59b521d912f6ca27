/*
 * Supplies tree children for a view of the current user's workspaces. A repository expands to a
 * search for places owned by the current contributor, and each found place wrapper expands to its
 * components. Any other element returns null and so has no children. The runner given at
 * construction is handed to every query created.
 */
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

public class ContributorPlacesTreeProvider extends AbstractRepositoryTreeProvider {


	private IOperationRunner runner;

	public ContributorPlacesTreeProvider(IOperationRunner runner) {
		this.runner = runner;
	}

	@Override
	public ISetWithListeners getChildren(Object parent) {
		if (parent instanceof ITeamRepository) {
			// find all workspaces owned by the current contributor
			ITeamRepository repo = (ITeamRepository) parent;
			PlaceSearchCriteria criteria = new PlaceSearchCriteria(repo, ConnectedProjectAreaRegistry.getDefault())
			.withOwnedBy(OwnerSearchQuery.CURRENT_CONTRIBUTOR);
			// No cap on results, so every owned place is listed.
			criteria.setMaxResults(Integer.MAX_VALUE);
			// Casting through Object lets the compiler accept the cast from getQuery's declared
			// type; a result of any other type throws ClassCastException here.
			PlaceSearchQuery query = (PlaceSearchQuery) (Object) criteria.getQuery(runner);
			query.setSupportDynamicUpdate(true);
			return query;
		} else if (parent instanceof ContributorPlaceWrapper) {
			// find the components of the workspace
			ContributorPlaceWrapper wrapper = (ContributorPlaceWrapper) parent;
			return new WorkspaceComponentsQuery(wrapper.getRepository(), wrapper.getWorkspace(), runner);
		}
		return null;
	}

}
