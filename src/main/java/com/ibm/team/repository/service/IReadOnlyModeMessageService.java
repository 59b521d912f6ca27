package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A service interface to receive read-only message state changes.
 */
public interface IReadOnlyModeMessageService {

    /**
     * If there is no state change this is a no op.
     * If the state change, fire the read only state state change and make sure local component caches are updated.
     */
    public void signalStateChange() throws TeamRepositoryException;
}
