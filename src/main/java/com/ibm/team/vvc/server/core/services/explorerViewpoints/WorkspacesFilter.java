package com.ibm.team.vvc.server.core.services.explorerViewpoints;

import com.ibm.team.vvc.server.core.metadata.Conf;

/**
 * Filter the explorer view to get only the workspace configurations
 * 
 */
public class WorkspacesFilter extends AbstractExplorerFilter implements VvcExplorerFilter
{
    @Override
    public boolean matches( Conf conf )
    {
        // Keeps only configurations that ExplorerUtils classifies as workspaces.
        return ExplorerUtils.isWorkspace( conf );
    }
}
