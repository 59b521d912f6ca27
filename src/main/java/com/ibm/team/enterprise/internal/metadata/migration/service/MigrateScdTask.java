/*
 * Migration task that hands the work to the metadata migration service. migrate calls the
 * service's migrate directly and returns true unless that call throws. The migration counts as
 * complete once needMigration returns false, that is, once the old storage area can no longer be
 * found. completeMigration does nothing.
 */
package com.ibm.team.enterprise.internal.metadata.migration.service;

import com.ibm.team.enterprise.metadata.migration.service.IMetadataMigrationService;
import com.ibm.team.enterprise.services.common.migration.AbstractMigrationTask;
import com.ibm.team.enterprise.services.common.migration.IMigrationTask;
import com.ibm.team.repository.common.TeamRepositoryException;

public class MigrateScdTask extends AbstractMigrationTask implements IMigrationTask 
{
    
    public MigrateScdTask () {
    }

    /**
     * @see com.ibm.team.enterprise.services.common.migration.IMigrationTask#migrate()
     */
    @Override
    public boolean migrate() throws TeamRepositoryException 
    {
        IMetadataMigrationService metadataMigrationService = (IMetadataMigrationService) getService(IMetadataMigrationService.class);
        // The service's migrate is called here without first checking needMigration.
        metadataMigrationService.migrate();
        return true;
    }
    
    /**
     * @see com.ibm.team.enterprise.services.common.migration.IMigrationTask#completeMigration()
     */
    @Override
    public void completeMigration() throws TeamRepositoryException 
    {

    }

    /**
     * @see com.ibm.team.enterprise.services.common.migration.IMigrationTask#hasMigrationCompleted()
     */
    @Override
    public boolean hasMigrationCompleted() 
    {
        IMetadataMigrationService metadataMigrationService = (IMetadataMigrationService) getService(IMetadataMigrationService.class);
        // needMigration also returns false when its own check fails, and that case is reported
        // here as completed.
        return !metadataMigrationService.needMigration();
    }
}
