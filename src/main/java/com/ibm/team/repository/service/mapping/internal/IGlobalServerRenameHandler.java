package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Extension callback, collected by GlobalServerRenameHandlerRegistry from
 * globalServerRenameHandler extensions.
 */
public interface IGlobalServerRenameHandler {

    /**
     * Handles a rename of the server that is not related to a specific application.<br/>
     * This callback gets invoked when the server rename has finished.
     *
     * @throws TeamRepositoryException
     */
    public void renameFinished() throws TeamRepositoryException;
}
