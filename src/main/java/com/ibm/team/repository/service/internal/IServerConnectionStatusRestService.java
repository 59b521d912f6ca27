package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

/**
 * Two pings: one measures only the service round trip and returns nothing, the other also reaches
 * the database.
 */
public interface IServerConnectionStatusRestService extends ITeamModelledRestService {
    /** Gets ping response time. */
    void getPingTime();

    /**
     * Gets a database connection and does a hello world query to check database responsiveness.
     *
     * @return The ping time in msec.
     * @throws TeamRepositoryException Errors.
     */
    int getDatabasePingTime() throws TeamRepositoryException;
}
