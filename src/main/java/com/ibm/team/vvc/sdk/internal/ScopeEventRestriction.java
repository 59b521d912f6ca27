package com.ibm.team.vvc.sdk.internal;

import com.ibm.team.vvc.sdk.IScopeEventRestriction;

/**
 * Scope for change monitoring.
 */
public class ScopeEventRestriction extends com.ibm.team.vvc.shared.core.models.events.ScopeEventRestriction implements IScopeEventRestriction
{
    /**
     * @param configurationSpaceUri the URI to a configuration space the proxy covers
     */
    public ScopeEventRestriction(String configurationSpaceUri)
    {
        // confSpace is inherited from the shared superclass, so both types read the same value.
        this.confSpace = configurationSpaceUri;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.vvc.sdk.IScopeEventRestriction#getConfigurationSpaceUri()
     */
    @Override
    public String getConfigurationSpaceUri()
    {
        return confSpace;
    }
}
