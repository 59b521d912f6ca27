/*
 * A deprecated scheduled task that runs both migrations in one pass. It loads the migration status
 * info, runs the system definition migration unless its flag is already set, then runs the z/OS
 * translator special-type repair unless that flag is set. Flags are updated in memory as each step
 * finishes. The finally block saves the status and calls setCancelled(true) even when a step
 * throws. Reading the status falls back to defaults and saving swallows errors, so problems with
 * the service do not keep the finally block from reaching setCancelled.
 */
package com.ibm.team.enterprise.zos.systemdefinition.migration.service;

import com.ibm.team.enterprise.zos.systemdefinition.migration.common.IMigrationStatusInfo;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.ISystemDefinitionMigrationService;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.MigrationUtil;
import com.ibm.team.enterprise.zos.systemdefinition.migration.service.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Deprecated
public class SystemDefinitionMigrationTask extends AbstractAutoScheduledTask{

    private static final Log LOGGER = LogFactory.getLog(SystemDefinitionMigrationTask.class);

    @Override
    public String getTaskId() {
        return "SystemDefinitionMigrationTask";
    }

    @Override
    protected void runTask() throws TeamRepositoryException {
        // The status is read once before the try so that the finally block saves this same object.
        // If the read fails, the defaults returned here are what gets saved, plus any flags this
        // run sets.
        IMigrationStatusInfo migrationStatusInfo = this.getMigrationStatusInfo();
        try{
            LOGGER.info(Messages.START_MIGRATION_TASK);

            // Do migrate
            ISystemDefinitionMigrationService migrationService = (ISystemDefinitionMigrationService)getService(ISystemDefinitionMigrationService.class);
            // When the flag is already set, migrate is skipped, but the flag is still set again
            // below, so a later run will not repeat the migration.
            if (!migrationStatusInfo.isSystemDefinitionMigrationCompleted()){
                migrationService.migrate();
            } else{
                LOGGER.info(Messages.SYSTEM_DEFINITION_TASK_NO_NEED_TO_RUN);
            }
            // The flag is set only after migrate returns or is skipped. If migrate throws, control
            // jumps to finally with the flag unchanged, and the translator repair is not
            // attempted.
            LOGGER.info(Messages.END_MIGRATION_TASK);

            // Mark the system definition migration as finished.
            migrationStatusInfo.setSystemDefinitionMigrationCompleted(true);

            // This is the work for zOS translator migration.
            LOGGER.info("Start process to migrate special type attributes in z/OS translator");
            // This uses the same skip-if-done check. The flag is set only after the repair
            // returns, so a failed repair leaves it unset in the saved status.
            if (!migrationStatusInfo.isFixSpecialTypeInZosTranslatorCompleted()) {
                // If the zOS special type attributes haven't been migrated, migrate it.
                migrationService.fixSpecialTypeInZosTranslators();
                migrationStatusInfo.setFixSpecialTypeInZosTranslator(true);
                LOGGER.info("Finish migrating z/OS translators");
            } else {
                // If the zOS special type attributes have already been migrated
                LOGGER.info("All z/OS translators have already been migrated");
            }
        } finally {
            // Persist the status and stop the scheduled task.
            saveMigrationStatusInfo(migrationStatusInfo);
            // The save above never throws, so this line is always reached. Any exception from the
            // try block still propagates after the finally block ends.
            setCancelled(true);
        }
    };

    /**
     * Any exception, including a failed service lookup, yields MigrationUtil's default status info
     * instead of an error, so runTask can continue.
     */
    protected IMigrationStatusInfo getMigrationStatusInfo() {
        try {
            return ((ISystemDefinitionMigrationService)getService(ISystemDefinitionMigrationService.class)).getMigrationStatusInfo();
        } catch (Exception e) {
            return MigrationUtil.getDefaultMigrationStatusInfo();
        }
    }

    /**
     * Save errors are ignored so that the save in runTask's finally block cannot replace an
     * exception thrown during migration.
     */
    protected void saveMigrationStatusInfo(IMigrationStatusInfo migrationStatusInfo) {
        try {
            ((ISystemDefinitionMigrationService) getService(ISystemDefinitionMigrationService.class)).saveMigrationStatusInfo(migrationStatusInfo);
        } catch (Exception e) {
            // Do not have any work here, we swallow exceptions.
        }
    }

    public long getFixedDelay() {
        return 5;
    };

}
