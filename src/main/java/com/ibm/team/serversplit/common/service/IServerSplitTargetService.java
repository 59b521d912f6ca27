package com.ibm.team.serversplit.common.service;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The service interface to perform tasks related to target server of a server split.
 * 
 */
public interface IServerSplitTargetService {

    /**
     * Returns <code>true</code> if a server split is in progress for this target server.
     *
     * @return <code>true</code> if a server split is in progress for this target server.
     */
    boolean isServerSplitInProgress() throws TeamRepositoryException;

}
