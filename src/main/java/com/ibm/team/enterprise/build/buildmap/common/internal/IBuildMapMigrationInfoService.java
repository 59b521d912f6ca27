package com.ibm.team.enterprise.build.buildmap.common.internal;

import com.ibm.team.enterprise.build.buildmap.common.model.MigrationInfo;
import com.ibm.team.enterprise.build.buildmap.common.model.MigrationState;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/**
 * Service for the MigrationInfo items that track build map migration for each build definition.
 */
public interface IBuildMapMigrationInfoService {
	
	/**
	 * fetches all migration info items
	 * @return array of migration info
	 * @throws TeamRepositoryException
	 */
	MigrationInfo[] fetchAllMigrationInfo() throws TeamRepositoryException;

	/**
	 * saves a migration info item
	 * @param info new state to be saved
	 * @return migration info saved
	 * @throws TeamRepositoryException
	 */
	MigrationInfo saveMigrationInfo(MigrationInfo info)throws TeamRepositoryException;
	
	/**
	 * Returns the minimum migration state
	 * @return the current minimum migration state
	 * @throws TeamRepositoryException
	 */
	MigrationState getMinimumMigrationState() throws TeamRepositoryException;

	
	/**
	 * Queries the migration info for a specified build definition handle
	 * @param buildDefinitionHandleID Build definition Handle
	 * @return the migration info
	 * @throws TeamRepositoryException
	 */
	MigrationInfo queryMigrationInfo(UUID buildDefinitionHandleID) throws TeamRepositoryException;

	/**
	 * Returns true if the build definition has been migrated.
	 * @param buildDefHandleID item id of the build definition.
	 * @return true if the build definition has been migrated.
	 * @throws TeamRepositoryException
	 */
	boolean isMigrated(UUID buildDefHandleID) throws TeamRepositoryException;
    
	/**
	 * Has no filter: unlike queryMigrationInfo it takes no build definition, so it covers every
	 * item that fetchAllMigrationInfo would return.
	 */
	void deleteAllMigrationInfo() throws TeamRepositoryException;

}
