/*
 * Lists the components owned by the current user across repositories. getComponentsFor wraps a
 * RepositorySpanningQuery whose conversion builds, for each repository it is given, a component
 * search filtered to the current contributor. The per-repository queries run on this domain's
 * operation runner.
 */
package com.ibm.team.filesystem.ui.domain;

import com.ibm.team.filesystem.ui.queries.RepositorySpanningQuery;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.OwnerSearchQuery;
import com.ibm.team.process.rcp.ui.teamnavigator.Category;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.internal.viewers.IConversion;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

/**
 * Components owned by me.
 */
public class MyComponentsDomain extends AbstractComponentsDomain {
	
	/**
	 * Always false, so no category is accepted by this check.
	 */
	public boolean supportsCategory(Category category) {		
		return false;
	}
	
	@Override
    public ISetWithListeners<ComponentWrapper> getComponentsFor(DomainSubtreeRoot subtreeRoot, IOperationRunner operationRunner) {
		return new RepositorySpanningQuery<ComponentWrapper>(new IConversion<ITeamRepository, ISetWithListeners<ComponentWrapper>>() {
			public ISetWithListeners<ComponentWrapper> createAdapter(ITeamRepository source) {
				// Each repository gets its own search with no project area filter, only the
				// current-contributor owner.
				return new ComponentSearchCriteria(source).withOwnedBy(OwnerSearchQuery.CURRENT_CONTRIBUTOR).getQuery(getOperationRunner(), false);
			}			
		});
	}
}
