package com.ibm.team.connector.scm.cc.ide.ui.wizards;

import com.ibm.team.filesystem.ui.queries.ConnectedProjectAreaQuery;
import com.ibm.team.filesystem.ui.queries.KnownTeamRepositoryQuery;
import com.ibm.team.filesystem.ui.queries.TeamAreasQuery;
import com.ibm.team.filesystem.ui.views.AbstractRepositoryTreeProvider;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.internal.util.ItemId;

/**
 * Tree provider for multiple Jazz repositories.
 * Used for picking a team area for a project.
 * 
 * First tier is repositories, second is project areas, below that are team areas.
 */
public class JazzRepoTeamAreaTreeProvider extends AbstractRepositoryTreeProvider 
{
	private final IOperationRunner m_runner;
	private final boolean m_includeArchived;

	/**
	 * Creates a new provider.
	 * @param runner The runner used to perform operations in the background.
	 * @param includeArchived if true, include archived items
	 */
	public JazzRepoTeamAreaTreeProvider(IOperationRunner runner, boolean includeArchived)
	{
		m_runner = runner;
		m_includeArchived = includeArchived;
	}

	public ISetWithListeners<?> getChildren(Object parent)
	{
		// Tree levels: the repository service (the page's input when no repository is given) lists
		// known repositories. A repository lists its connected project areas, a project area its
		// team areas, and a team area its child team areas. Any other element gets null.
		if (parent instanceof ITeamRepositoryService)
			return new KnownTeamRepositoryQuery();
		else if (parent instanceof ITeamRepository)
			return new ConnectedProjectAreaQuery((ITeamRepository)parent, m_runner);
		else if (parent instanceof IProjectArea) {
			IProjectArea projArea = (IProjectArea)parent;
			// Passes no parent team area, unlike the team-area case below, which passes the
			// parent.
			TeamAreasQuery query = new TeamAreasQuery((ITeamRepository)projArea.getOrigin(), ItemId.forItem(projArea), null, m_runner);
			// Set at both team-area levels so that archived areas are shown or hidden the same way
			// throughout the tree.
			query.setShowArchived(m_includeArchived);
			return query;
		} else if (parent instanceof ITeamArea) {
			ITeamArea teamArea = (ITeamArea)parent;
			TeamAreasQuery query = new TeamAreasQuery((ITeamRepository)teamArea.getOrigin(), new ItemId(teamArea.getProjectArea()), teamArea, m_runner);
			query.setShowArchived(m_includeArchived);
			return query;
		} else
			return null;
	}

}
