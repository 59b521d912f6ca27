package com.ibm.team.vvc.server.core.services.explorerViewpoints;

import com.ibm.team.vvc.server.core.metadata.Conf;

/**
 * Filter the explorer view to get only the snapshot configurations
 * 
 */
public class SnapshotsFilter extends AbstractExplorerFilter implements VvcFilter
{
    @Override
    public boolean matches( Conf conf )
    {
        // Declared as VvcFilter only, so it cannot be placed in the list given to setupFilters.
        return ExplorerUtils.isSnapshot( conf );
    }
}
