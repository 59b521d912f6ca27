package com.ibm.team.collaboration.core.service;

/**
 * The context of an <code>ICollaborationService</code>.
 * <p>
 * This interface can be implemented by clients who wish to define their own context for this service.
 * </p>
 */
public interface ICollaborationServiceContext {

    /**
     * Forces the service context to be active.
     */
    void forceActive();
}
