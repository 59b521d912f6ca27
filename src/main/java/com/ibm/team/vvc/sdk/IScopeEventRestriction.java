package com.ibm.team.vvc.sdk;

/**
 * Represents a restriction on scope events to be received by a scope event listener.
 */
public interface IScopeEventRestriction
{
    /**
     * Gets the URI of the configuration space to receive events from.
     * 
     * @return The URI, or null to receive events from all configuration spaces.
     */
    public String getConfigurationSpaceUri();
}
