package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;
import java.util.Map;

/**
 * Whole-repository and partial export and import, each reporting success as a boolean.
 */
public interface IMigrationService {


	/**
	 * Both constants are null, meaning no filter. CompatibilityMigrationService exports every item
	 * type when given the null item-type map.
	 */
	String[] EXPORT_ALL_COMPONENTS = null;
	Map<String, List<String>> EXPORT_ALL_ITEM_TYPES_IN_PACKAGES = null;
    
    /**
     * Exports the repository to the given file path
     * 
     * @param exportRepositoryPath path of the file to which the repository is to be exported to
     * @throws TeamRepositoryException on failure
     */
    public boolean exportRepository(String exportRepositoryPath, boolean shouldExportData, boolean forceOverwrite) throws TeamRepositoryException;
    
    public boolean exportRepositoryPartial(String exportRepositoryPath, String[] packagesToExport, boolean shouldExportData, 
            boolean forceOverwrite, boolean checkForMixedSchemaVersions) throws TeamRepositoryException;
    
    /**
     * Imports a repository stored in a file matching the given path
     * 
     * @param importRepositoryPath path of the file from which the repository is to be imported from
     * @throws TeamRepositoryException on failure
     */
    public boolean importRepository(String importRepositoryPath) throws TeamRepositoryException;
    
    /**
     * Imports a repository with the specified options
     * 
     * @param migrationParameters a set of parameters that affect the behavior of the import
     * @return true if the import succeeded and false otherwise
     * @throws TeamRepositoryException on failure
     */
    boolean importRepositoryOptionalVerify(Map<String, String> migrationParameters)
            throws TeamRepositoryException;    
    
    /**
     * Imports a repository with the specified options
     * 
     * @param migrationParameters a set of parameters that affect the behavior of the import
     * @param preserve determines if repository root's attributes should be preserved
     * @return true if the import succeeded and false otherwise
     * @throws TeamRepositoryException on failure
     */
    boolean importRepositoryOptionalVerifyPreserve(Map<String, String> migrationParameters, boolean preserve)
            throws TeamRepositoryException;

}
