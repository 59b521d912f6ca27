/*
 * Picks the child set for each node of a tree of Jazz repositories and process areas by the
 * parent's type: the repository service gets a known-repositories query, a repository gets its
 * connected project areas, and project and team areas get a team areas query. Every query except
 * the first runs through the shared runner.
 */
package com.ibm.team.connector.scm.cc.ide.ui.wizards.importwizard;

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

public class JazzProcessAreaTreeProvider extends AbstractRepositoryTreeProvider
{

    private final IOperationRunner m_runner;
    private final boolean m_includeArchived;

    public JazzProcessAreaTreeProvider(IOperationRunner runner, boolean includeArchived)
    {
        m_runner = runner;
        m_includeArchived = includeArchived;
    }

    @Override
    public ISetWithListeners<?> getChildren(Object parent)
    {
        if (parent instanceof ITeamRepositoryService)
        {
            return (ISetWithListeners<?>) new KnownTeamRepositoryQuery();
        }
        else if (parent instanceof ITeamRepository)
        {
            return (ISetWithListeners<?>) new ConnectedProjectAreaQuery((ITeamRepository) parent, m_runner);
        }
        else if (parent instanceof IProjectArea)
        {
            final IProjectArea projArea = (IProjectArea) parent;
            TeamAreasQuery query = new TeamAreasQuery((ITeamRepository) projArea.getOrigin(), ItemId.forItem(projArea),
                    null, m_runner);
            // The same archived flag is set on both team area queries, so archived areas are shown
            // or hidden at every level alike.
            query.setShowArchived(m_includeArchived);
            return (ISetWithListeners<?>) query;
        }
        else if (parent instanceof ITeamArea)
        {
            final ITeamArea teamArea = (ITeamArea) parent;
            // A nested team area passes its own project area and itself as the parent, whereas at
            // the top level the parent is null.
            TeamAreasQuery query = new TeamAreasQuery((ITeamRepository) teamArea.getOrigin(), new ItemId(
                    teamArea.getProjectArea()), teamArea, m_runner);
            query.setShowArchived(m_includeArchived);
            return (ISetWithListeners<?>) query;
        }

        // Any other parent type gets null rather than an empty set.
        return null;
    }
}
