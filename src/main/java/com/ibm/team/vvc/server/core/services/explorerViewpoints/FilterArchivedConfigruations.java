/*
 * Keeps each configuration whose state is anything other than ARCHIVED.
 */
package com.ibm.team.vvc.server.core.services.explorerViewpoints;

import com.ibm.team.vvc.server.core.metadata.Conf;

public class FilterArchivedConfigruations extends AbstractExplorerFilter implements VvcExplorerFilter
{
    @Override
    public boolean matches( Conf conf )
    {
        return !conf.state.equals( Conf.STATE.ARCHIVED );
    }
}
