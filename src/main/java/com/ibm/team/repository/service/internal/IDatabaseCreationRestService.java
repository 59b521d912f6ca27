package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

/**
 * Remote interface of the setup page that creates the repository's database tables.
 */
public interface IDatabaseCreationRestService extends ITeamModelledRestService {

    /**
     * Starts creating the database tables in the background (their progress is reported by the
     * database creation progress service). Returns false, and does nothing, when the database
     * already exists in full.
     */
    public boolean postInitalizeDatabase() throws TeamRepositoryException;
}
