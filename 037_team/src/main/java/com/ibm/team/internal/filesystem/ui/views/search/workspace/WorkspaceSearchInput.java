package com.ibm.team.internal.filesystem.ui.views.search.workspace;

import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
import com.ibm.team.repository.client.ITeamRepository;

/**
 * Root of the input for the search query.
 */
public abstract class WorkspaceSearchInput extends AbstractSearchInput<AbstractPlaceWrapper> {
	/**
	 * Returns the repository for this query.
	 *
	 * @return the repository for this query
	 */
	public abstract ITeamRepository getRepository();
}
