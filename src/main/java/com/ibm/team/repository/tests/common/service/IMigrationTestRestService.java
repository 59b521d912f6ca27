/*
 * Declares a modelled REST service whose four operations each take the same application-id
 * wrapper. The two post-prefixed operations return nothing, the two get-prefixed ones return
 * strings, and every operation may throw TeamRepositoryException.
 */
package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

public interface IMigrationTestRestService extends ITeamModelledRestService {
    
    public void postMigrationCompletedSuccessfully(ParmsApplicationInfo app) throws TeamRepositoryException;
    public void postStartTrackingOnlineMigrationStatus(ParmsApplicationInfo app) throws TeamRepositoryException;
    
    public String getMigrationErrorFromDB(ParmsApplicationInfo app) throws TeamRepositoryException;

    public String getMigrationStateFromDB(ParmsApplicationInfo app) throws TeamRepositoryException;

    /**
     * Its one public field is the whole payload shared by all four operations.
     */
    public static final class ParmsApplicationInfo implements IParameterWrapper { public String applicationId; }
}
