package com.ibm.team.repository.migration;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.internal.applicationmigration.MigrationState;
import com.ibm.team.repository.migration.internal.applicationmigration.MigrationStatusDTO;

/**
 * Service for JTS to persist status of an application migration into the database
 * 
 */

public interface IMigrationProgressService {
    
    /**
     * Lock string used to prevent acquiring a new connection during read-only status change
     */
    static final String READ_ONLY_MODE_LOCK_ID = IMigrationProgressService.class.getName()
            + ".readOnlyLock";

    /**
     * Creates an ApplicationMigrationStatus item initialized to state ONLINE_MIGRATION_PENDING 
     * @param applicationId to be associated with the application
     * @param applicationName name of the application
     * @throws TeamRepositoryException 
     */
    public void startTrackingOnlineMigrationStatus(String applicationId, String applicationName) throws TeamRepositoryException;
    
    /**
     * To be called by the DDE tool to check if an application is being online migrated
     * 
     * @return boolean
     * @throws TeamRepositoryException 
     */
    public boolean isMigrationInProgress() throws TeamRepositoryException; 
    
    /**
     * Checks if a particular application is being migrated or not
     * @param applicationId to be checked
     * @return boolean
     * @throws TeamRepositoryException
     */
    public boolean isApplicationMigrationInProgress(String applicationId) throws TeamRepositoryException; 
    
    /**
     * Returns a list of the applicationNames being migrated
     * @return list of application names of applications being migrated
     * @throws TeamRepositoryException
     */
    public String[] getMigrationsInProgress() throws TeamRepositoryException;
    

    
    /**
     * Updates the migration state of the application being migrated
     * @param applicationId
     * @param migrationState
     * @throws TeamRepositoryException
     */
    public void updateMigrationStatus(String applicationId, MigrationState migrationState) throws TeamRepositoryException;

    
    /**
     * Marks the application migration as successful. Updates the migration state of the application being migrated to COMPLETED_SUCCESSFULLY
     * @param applicationId to be checked
     * @throws TeamRepositoryException 
     */
    public void reportMigrationCompleted(String applicationId) throws TeamRepositoryException;

    /**
     * Marks the migration as failed. Updates the migration state of the application being migrated to FAILED
     * @param applicationId to be checked
     * @param errors to be reported
     * @throws TeamRepositoryException 
     */
    public void reportMigrationFailedWithErrors(String applicationId, String errors) throws TeamRepositoryException;
    
    /**
     * Queries the migration state of the application being migrated
     * @param applicationId to be checked
     * @return MigrationStatusDTO of the application being migrated
     * @throws TeamRepositoryException 
     */
    public MigrationStatusDTO getMigrationStatus(String applicationId) throws TeamRepositoryException; 
 
  
}
