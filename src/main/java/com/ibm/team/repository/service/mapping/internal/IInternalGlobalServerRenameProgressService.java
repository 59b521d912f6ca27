package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Internal control of the global rename flags, implemented by GlobalServerRenameProgressService.
 */
public interface IInternalGlobalServerRenameProgressService {

    /**
     * Stores whether or not the given application rename process is in progress or not.
     *
     * @param isAppRenameInProgress whether or not the application rename is in progress
     */
    void setApplicationRenameProgress(boolean isAppRenameInProgress);

    /**
     * Re-validates the state of progress of this global server rename.
     *
     * @throws TeamRepositoryException
     */
    void resetApplicationRenameProgress() throws TeamRepositoryException;

    /**
     * Sets the state of validation mode on this server.
     */
    void setValidationMode(boolean isValidationMode) throws TeamRepositoryException;

    /**
     * Reports the stored validation flag; the implementation clears it whenever progress is set to
     * false.
     */
    boolean isValidationMode() throws TeamRepositoryException;

}
