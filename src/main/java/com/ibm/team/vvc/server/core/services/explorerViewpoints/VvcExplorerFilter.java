package com.ibm.team.vvc.server.core.services.explorerViewpoints;

import com.ibm.team.vvc.server.core.metadata.Conf;

import java.util.Collection;

/**
 * ExplorerFilter provides a basic interface to implement filters over any given Explorer View
 */
public interface VvcExplorerFilter extends VvcFilter
{
    /**
     * Returns the configurations to keep. In a filter chain the result becomes the next filter's
     * input.
     */
    public Collection<Conf> doFilter( Collection<Conf> configurations );
}
