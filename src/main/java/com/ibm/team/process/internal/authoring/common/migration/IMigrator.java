package com.ibm.team.process.internal.authoring.common.migration;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;

import org.w3c.dom.Document;

/**
 * IMigrator provides the interface for migration classes.
 * 
 */
public interface IMigrator {
    /**
     * Shared Migrator instance. Creating it runs Migrator's static registration. Implementations
     * differ on documents needing no change: FirstReverseMigrator returns null, while Migrator
     * throws MigrationNotRequiredException.
     */
    IMigrator INSTANCE = new Migrator();
    
    /**
     * Migrate the specified document to the latest format
     * 
     * @param doc The document to migrate
     * @return The migrated XML
     * @throws ProcessAuthoringException If any errors occurred
     */
    String migrate(Document doc) throws ProcessAuthoringException;

    /**
     * Indicate whether the specified version can be migrated.
     * 
     * @param version The version to check
     * @return True if the version can be migrated, otherwise false
     */
    boolean canMigrate(String version);
    
    /**
     * The version of the specified document
     * @param doc The document
     * @return The version
     */
    String getVersion(Document doc);
    
    /**
     * The version of the specified xml
     * @param xml The document
     * @return The version
     */
    String getVersion(String xml);
    
    /**
     * The target version for this migrator
     * 
     * @return The target version
     */
    String getTargetVersion();
}
