/*
 * Declares the hybrid application migration steps: a partial export filtered by a map of namespace
 * URI to item-type names, two finalize calls (one taking ApplicationMigrationInfo), and a check of
 * the transforming flag; HybridApplicationMigrationService implements it.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.ApplicationMigrationInfo;

import java.util.List;
import java.util.Map;

public interface IHybridApplicationMigrationService {

    boolean exportRepositoryPartial(String exportRepositoryPath, String[] packagesToExport, Map<String, List<String>> itemTypesToExportInPackages,
            boolean shouldExportData, boolean forceOverwrite) throws TeamRepositoryException;

    boolean finalizeApplicationMigration() throws TeamRepositoryException;

    boolean finalizeHybridApplicationMigrationOnJTS(ApplicationMigrationInfo info) throws TeamRepositoryException;

    /*
     * Checks the property to determine if the jts is being transformed into an application
     */
    boolean isTransformingJTSToApp();

}
