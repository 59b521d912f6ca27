/*
 * Runs the main system definition migration as a migration task. migrate delegates to the
 * migration service. completeMigration marks the system definition flag in the shared status info
 * and saves it, and hasMigrationCompleted reads that flag back. It follows the same read, modify
 * and save pattern on the status info as the translator repair task, but uses a different flag.
 */
package com.ibm.team.enterprise.zos.systemdefinition.migration.service;

import com.ibm.team.enterprise.services.common.migration.AbstractMigrationTask;
import com.ibm.team.enterprise.services.common.migration.IMigrationTask;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.IMigrationStatusInfo;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.ISystemDefinitionMigrationService;
import com.ibm.team.repository.common.TeamRepositoryException;

public class MigrateEmfToJfsTask extends AbstractMigrationTask implements IMigrationTask {

    @Override
    public boolean migrate() throws TeamRepositoryException {
        // migrate returns true whenever the service call returns, and errors propagate as
        // TeamRepositoryException.
        ISystemDefinitionMigrationService service = (ISystemDefinitionMigrationService)getService(ISystemDefinitionMigrationService.class);
        service.migrate();
        return true;
    }

    @Override
    public void completeMigration() throws TeamRepositoryException {
        // Only the system definition flag changes, and the other flags in the status object are
        // saved back as they were read.
        IMigrationStatusInfo migrationStatusInfo = ((ISystemDefinitionMigrationService)getService(ISystemDefinitionMigrationService.class)).getMigrationStatusInfo();
        migrationStatusInfo.setSystemDefinitionMigrationCompleted(true);
        ((ISystemDefinitionMigrationService) getService(ISystemDefinitionMigrationService.class)).saveMigrationStatusInfo(migrationStatusInfo);
    }

    @Override
    public boolean hasMigrationCompleted() {
        // Errors while fetching the status count as not completed instead of being thrown to the
        // caller.
        try {
            IMigrationStatusInfo migrationStatusInfo = ((ISystemDefinitionMigrationService) getService(ISystemDefinitionMigrationService.class)).getMigrationStatusInfo();
            return migrationStatusInfo.isSystemDefinitionMigrationCompleted();
        } catch(Exception e) {
            return false;
        }
    }

}
