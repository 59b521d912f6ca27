/*
 * Wraps the repair of special-type attributes in z/OS translators as a migration task. migrate
 * runs the repair through the system definition migration service. completeMigration records a
 * flag in the shared migration status info and saves it, and hasMigrationCompleted reads that same
 * flag back. The saved flag is the only state linking the calls, so the task reports itself done
 * only once the flag has been persisted.
 */
package com.ibm.team.enterprise.zos.systemdefinition.migration.service;

import com.ibm.team.enterprise.services.common.migration.AbstractMigrationTask;
import com.ibm.team.enterprise.services.common.migration.IMigrationTask;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.IMigrationStatusInfo;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.ISystemDefinitionMigrationService;
import com.ibm.team.repository.common.TeamRepositoryException;

public class FixCorruptedTranslatorTask extends AbstractMigrationTask implements IMigrationTask {

    @Override
    public boolean migrate() throws TeamRepositoryException {
        // The repair returns no result, so migrate reports true whenever it returns, and failures
        // surface only as a TeamRepositoryException.
        ISystemDefinitionMigrationService service = (ISystemDefinitionMigrationService)getService(ISystemDefinitionMigrationService.class);
        service.fixSpecialTypeInZosTranslators();
        return true;
    }

    @Override
    public void completeMigration() throws TeamRepositoryException {
        // The whole status object is read, only this task's flag is changed, and the object is
        // written back, so other flags keep the values just read.
        IMigrationStatusInfo migrationStatusInfo = ((ISystemDefinitionMigrationService)getService(ISystemDefinitionMigrationService.class)).getMigrationStatusInfo();
        migrationStatusInfo.setFixSpecialTypeInZosTranslator(true);
        ((ISystemDefinitionMigrationService)getService(ISystemDefinitionMigrationService.class)).saveMigrationStatusInfo(migrationStatusInfo);
    }

    @Override
    public boolean hasMigrationCompleted() {
        // Any failure, including a failed service lookup, is reported as not completed rather than
        // thrown, so the task is treated as still to run.
        try {
            IMigrationStatusInfo migrationStatusInfo = ((ISystemDefinitionMigrationService)getService(ISystemDefinitionMigrationService.class)).getMigrationStatusInfo();
            return migrationStatusInfo.isFixSpecialTypeInZosTranslatorCompleted();
        } catch(Exception e) {
            return false;
        }

    }

}
