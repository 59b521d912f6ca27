package com.ibm.team.vvc.server.core.services.explorerViewpoints;

import com.ibm.team.vvc.server.core.metadata.Conf;

/**
 * ExplorerFilter provides a basic interface to implement filters over any given Explorer View
 */
public interface VvcFilter
{
    /**
     * True when the configuration should remain in the view.
     */
    public boolean matches( Conf conf );
}
