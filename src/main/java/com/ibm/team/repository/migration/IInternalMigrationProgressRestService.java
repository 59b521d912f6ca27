package com.ibm.team.repository.migration;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

/**
 * REST service interface to prepare the repository for the online migration of an application.
 * Also resets the migration state of the repository.
 */
public interface IInternalMigrationProgressRestService extends ITeamModelledRestService {
    /**
     * Carries the id and name for the status item that getPrepareRepoForOnlineMigration creates.
     */
    static final class InternalParmsCreateMigrationStatus implements IParameterWrapper {
        public String applicationId;
        public String applicationName;
    }
    
    /**
     * Creates an ApplicationMigrationStatus item to track migration of the application.
     * @param parms of type InternalParmsCreateMigrationStatus
     * @throws TeamRepositoryException 
     */
    void getPrepareRepoForOnlineMigration(InternalParmsCreateMigrationStatus parms) throws TeamRepositoryException; 
    
    /**
     * Carries only the application id; the whole reset is driven from that one value.
     */
    static final class InternalParmsResetOnlineMigration implements IParameterWrapper {
        public String applicationId;
    }
    
    /**
     * Resets the state of the repo and applications' migrations
     * @param parms of type InternalParmsResetOnlineMigration
     * @throws TeamRepositoryException 
     */
    void getResetMigrationState(InternalParmsResetOnlineMigration parms) throws TeamRepositoryException;

}
