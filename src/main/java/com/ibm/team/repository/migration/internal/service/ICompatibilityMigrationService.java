/*
 * Declares a partial export narrowed by a map from package namespace URI to item-type names, and
 * an import driven by string migration parameters; CompatibilityMigrationService implements it.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;
import java.util.Map;

public interface ICompatibilityMigrationService {

    boolean exportRepositoryPartial(String exportRepositoryPath, String[] packagesToExport, Map<String, List<String>> itemTypesToExportInPackages,
            boolean shouldExportData, boolean forceOverwrite) throws TeamRepositoryException;

    boolean importRepositoryOptionalVerify(Map<String, String> migrationParameters)
            throws TeamRepositoryException;
}
