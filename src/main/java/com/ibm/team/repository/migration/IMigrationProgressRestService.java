package com.ibm.team.repository.migration;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.migration.internal.applicationmigration.MigrationStatusDTO;

/**
 * REST service interface to track migration progress. Implemented in JTS. Used to track the progress
 * of both online and offline migration. In case of online migration each application has its own
 * row to track progress as defined in  {@link IMigrationProgressService}
 */
public interface IMigrationProgressRestService extends ITeamModelledRestService {
    /**
     * These strings match the names and literals of MigrationState, so a state sent as text can be
     * resolved with MigrationState.getByName or get(String). Keep both lists in step when a state
     * is added.
     */
    static final String ONLINE_MIGRATION_PENDING = "ONLINE_MIGRATION_PENDING";
    static final String ONLINE_MIGRATION_IN_PROGRESS = "ONLINE_MIGRATION_IN_PROGRESS";
    static final String FINALIZATION_IN_PROGRESS = "FINALIZATION_IN_PROGRESS";
    static final String VERIFICATION_IN_PROGRESS = "VERIFICATION_IN_PROGRESS";
    static final String COMPLETED_SUCCESSFULLY = "COMPLETED_SUCCESSFULLY";
    /**
     * The constant name differs from its value: failure travels as "FAILED", matching
     * MigrationState.FAILED_LITERAL.
     */
    static final String MIGRATION_FAILED = "FAILED";
    
    /**
     *To be called by the DDE tool to check if an application is being online migrated
     * 
     * @return boolean
     * @throws TeamRepositoryException 
     */
    boolean getIsApplicationMigrationInProgress() throws TeamRepositoryException; 
    
    /**
     * To be called by the provisioning tool in Saas mode check if at least one application is being migrated
     * 
     * @return boolean
     * @throws TeamRepositoryException 
     */
    boolean getIsMigrationInProgress() throws TeamRepositoryException; 
    
    /**
     * Unlike InternalParmsCreateMigrationStatus, this carries only the name and no application id.
     */
    static final class ParmsCreateMigrationStatus implements IParameterWrapper {
        /**
         * Name of the application being online migrated. This name should be unique
         */                
        public String applicationName;
    }
    
    /**
     * Creates an ApplicationMigrationStatus item initialized to state ONLINE_MIGRATION_PENDING 
     * @param parms of type ParmsCreateMigrationStatus
     * @throws TeamRepositoryException 
     */
    void postStartTrackingOnlineMigrationStatus(ParmsCreateMigrationStatus parms) throws TeamRepositoryException; 
    
    /**
     * A plain string; the expected values are the state constants above.
     */
    static final class ParmsUpdateMigrationStatus implements IParameterWrapper {
        /**
         * Migration state
         */                
        public String migrationState;
    }
    
    /**
     * Updates the migration state of the application being migrated
     * @param parms of type ParmsUpdateMigrationStatus
     * @throws TeamRepositoryException 
     */
    void postUpdateMigrationStatus(ParmsUpdateMigrationStatus parms) throws TeamRepositoryException; 

    /**
     * Marks the application migration as successful. Updates the migration state of the application being migrated to COMPLETED_SUCCESSFULLY
     * @throws TeamRepositoryException 
     */
    void postMigrationCompletedSuccessfully() throws TeamRepositoryException;
    
    /**
     * Free text that may hold a JSON document.
     */
    static final class ParmsMigrationFailedError implements IParameterWrapper {
        /**
         * Migration failed error. Can be a json string.
         */                
        public String error;
    }

    /**
     * Marks the migration as failed. Updates the migration state of the application being migrated to FAILED
     * @param parms of type ParmsMigrationFailedError
     * @throws TeamRepositoryException 
     */
    void postMigrationFailed(ParmsMigrationFailedError parms) throws TeamRepositoryException; 
    
    /**
     * Queries the migration state of the application being migrated
     * @return MigrationStatusDTO of the application being migrated
     * @throws TeamRepositoryException 
     */
    MigrationStatusDTO getApplicationMigrationStatus() throws TeamRepositoryException; 
 
  
}
