package com.ibm.team.enterprise.build.buildmap.common;

import com.ibm.team.enterprise.build.buildmap.common.model.MigrationInfo;
import com.ibm.team.enterprise.build.buildmap.common.model.MigrationState;
import com.ibm.team.enterprise.common.common.IEnterpriseService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/**
 * The ids differ by method. queryMigrationInfo takes a project area UUID, while isMigrated takes a
 * build definition UUID. getMinimumMigrationState gives the lowest stored state so callers can
 * skip builds already known. deleteAllMigrationInfo removes every object, not just one project
 * area's. saveMigrationInfo returns the saved object, so callers should continue with that result.
 */
public interface IBuildMapMigrationInfoService extends IEnterpriseService
{
    /**
     * Fetch all migration info objects.
     * 
     * @return array of migration info objects
     * @throws TeamRepositoryException
     */
    public MigrationInfo[] fetchAllMigrationInfo () throws TeamRepositoryException;
    
    /**
     * Save a migration info object.
     *  
     * @param migrationInfo   migration info to save
     * @return saved migration info
     * @throws TeamRepositoryException
     */
    public MigrationInfo saveMigrationInfo (MigrationInfo migrationInfo) throws TeamRepositoryException;
    
    /**
     * Get the lowest migration state so that known builds can be skipped.
     * 
     * @return MigrationState
     * @throws TeamRepositoryException
     */
    public MigrationState getMinimumMigrationState () throws TeamRepositoryException;
    
    /**
     * Get a project area mig status.
     * 
     * @param projectAreaUUID   project area UUID
     * @return MigrationInfo
     * @throws TeamRepositoryException
     */
    public MigrationInfo queryMigrationInfo (UUID projectAreaUUID) throws TeamRepositoryException;

    /**
     * Determine if a build definition is migrated.
     * 
     * @param definitionUUID
     * @return true if the build definition is migrated
     * @throws TeamRepositoryException
     */
    public boolean isMigrated (UUID definitionUUID) throws TeamRepositoryException;

    /**
     * Delete all migration info objects.
     */
    public void deleteAllMigrationInfo () throws TeamRepositoryException;
}
