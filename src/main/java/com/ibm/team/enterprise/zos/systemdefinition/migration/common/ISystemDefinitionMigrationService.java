package com.ibm.team.enterprise.zos.systemdefinition.migration.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Interface for the System Definition Migration Service
 * 
 */
public interface ISystemDefinitionMigrationService {

	// The namespace for the migration task
	public static final String ENTERPRISE_MIGRATION_NAMESPACE = "enterprise_migration"; //$NON-NLS-1$
	
	// A secondary slug to store the version of the migration
	public static final String SLUG_VERSION = "_version="; //$NON-NLS-1$
	
	// The current version the migration should run for
	public static final String CURRENT_VERSION = "4.0"; //$NON-NLS-1$
	
	/** Perform the migration task for all the system definitions saved in the old EMF storage area
	 * @throws TeamRepositoryException if there is a problem with reverse engineering the data types present in the old storage area
	 * @return true if there were EMF System Definition types to migrate and false if there were no EMF types found
	 */
	public boolean migrate() throws TeamRepositoryException;
	
	/** 
	 * 
	 * @return true if the space contains EMF objects. Returns false if there are no EMF objects. 
	 * @throws TeamRepositoryException if there is a problem reading the storage area
	 */
	public boolean containsEMFObjects() throws TeamRepositoryException;
	
	/** Retrieves the content of the migration status information of the context space for the old storage area.
	 * @return The content of the saved migration status information for the old storage area.
	 * @throws TeamRepositoryException if there is a problem reading the information from the old storage area
	 */
	public String getMigrationStatusInfoContent() throws TeamRepositoryException;
	
	/** Retrieves the migration status information of the context space for the old storage area.
	 * @return The saved migration status information for the old storage area. Null if no information was saved.
	 * @throws TeamRepositoryException if there is a problem reading the saved information
	 */
	public IMigrationStatusInfo getMigrationStatusInfo() throws TeamRepositoryException;
	
	/** Saves the content of the migration status information of the context space for the old storage area. 
	 * @param statusXML The content for the the migration status information
	 * @throws TeamRepositoryException if there is a problem saving the content
	 */
	public void saveMigrationStatusInfoContent(String statusXML) throws TeamRepositoryException;
	
	/** Saves the migration status information of the context space for the old storage area. 
	 * @param migrationStatusInfo The migration status information for the old storage area
	 * @throws TeamRepositoryException if there is a problem saving the content
	 */
	public void saveMigrationStatusInfo(IMigrationStatusInfo migrationStatusInfo) throws TeamRepositoryException;
	
	/** fixSpecialTypeInZosTranslators
	 * fix the special type in the zOSTranslator
	 * @throws TeamRepositoryException
	 */
	public void fixSpecialTypeInZosTranslators() throws TeamRepositoryException;
	
	/** Deletes all the EMF objects saved in the old storage area
	 * @return true if deletion of all the items was successful
	 * @throws TeamRepositoryException if there is a problem deleting the items from the old storage area
	 */
	public boolean deleteEMFObjects() throws TeamRepositoryException;
	
}
