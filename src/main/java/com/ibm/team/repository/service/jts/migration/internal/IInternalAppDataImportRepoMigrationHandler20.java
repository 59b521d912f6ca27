/*
 * Declares two methods, each taking a Boolean and returning a Boolean.
 */
package com.ibm.team.repository.service.jts.migration.internal;

public interface IInternalAppDataImportRepoMigrationHandler20 {

    Boolean    setLicenseTypesProcessed(Boolean b);
    
    Boolean    setContributorTypesProcessed(Boolean b);

}
