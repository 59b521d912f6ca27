/*
 * Runs a server background task that migrates buildable subsets in two stages, first to the new
 * model and then to team subsets. Each stage is guarded by its own completion flag in the system
 * definition migration status record. runTask reads a flag and calls the buildable subset service
 * only when that flag is unset. It then saves the flag as true once the stage returns. The flag
 * helpers fetch the status record afresh on each call, and the task cancels itself whether the run
 * succeeds or throws.
 */
package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetService;
import com.ibm.team.enterprise.internal.buildablesubset.service.nls.Messages;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.IMigrationStatusInfo;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.ISystemDefinitionMigrationService;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.MigrationUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Deprecated
public class BuildableSubsetMigrationTask extends AbstractAutoScheduledTask {
    private static final Log LOGGER = LogFactory.getLog(BuildableSubsetMigrationTask.class);
    
    @Override
    public String getTaskId() {
        return "BuildableSubsetMigrationTask";
    }

    @Override
    protected void runTask() throws TeamRepositoryException {
    	try {
	        LOGGER.info(Messages.BuildableSubsetMigration_START_MIGRATION_TASK);
	        // run migration if not completed yet
	        if (!isMigrationCompleted()) {
	            IBuildableSubsetService service = 
	                (IBuildableSubsetService) getService(IBuildableSubsetService.class);
	            // If this throws, the first flag is never saved and the team subsets stage is
	            // skipped; the exception propagates after the finally block cancels the task.
	            service.migrateAllBuildableSubsetsToNewModel();
	        } else {
	            LOGGER.info(Messages.BuildableSubsetMigration_NO_NEED_TO_RUN);         
	        }
	        // set migration completed to TRUE *after* trying to migrate
	        setMigrationCompleted(true);
	        // run migration to Team Subsets if not completed yet
	        if (!isMigrationToTeamSubsetsCompleted()) {
	    		IBuildableSubsetService service = (IBuildableSubsetService)getService(IBuildableSubsetService.class);
	    		service.migrateAllBuildableSubsetsToTeamSubsets();
	        } else {
	            LOGGER.info(Messages.BuildableSubsetMigration_NO_NEED_TO_RUN);
	        }
	        // Reached only when the second stage returned normally; a throw from
	        // migrateAllBuildableSubsetsToTeamSubsets leaves this flag false.
	        setMigrationToTeamSubsetsCompleted(true);
	        LOGGER.info(Messages.BuildableSubsetMigration_END_MIGRATION_TASK);
    	} finally {
	        // deactivate task by canceling it so that it never runs again:
	        setCancelled(true);
    	}
    }

    /**
     * Any failure counts as not completed, so the stage runs. This includes a lookup error or a
     * null status record, which raises an exception that the catch swallows.
     */
    protected boolean isMigrationCompleted() {
        try {
            ISystemDefinitionMigrationService service =
                (ISystemDefinitionMigrationService)
                    getService(ISystemDefinitionMigrationService.class);
            IMigrationStatusInfo statusInfo = service.getMigrationStatusInfo();
            return statusInfo.isBuildableSubsetMigrationCompleted();
        } catch (Exception e) {
            // ignore exception
        }
        return false;
    }

    /**
     * Same lookup as isMigrationCompleted, but it reads the team subsets flag; any exception also
     * yields false.
     */
    protected boolean isMigrationToTeamSubsetsCompleted() {
        try {
            ISystemDefinitionMigrationService service = 
                (ISystemDefinitionMigrationService)
                    getService(ISystemDefinitionMigrationService.class);
            IMigrationStatusInfo statusInfo = service.getMigrationStatusInfo();
            return statusInfo.isBuildableSubsetMigrationToTeamSubsetsCompleted();
        } catch (Exception e) {
            // ignore exception
        }
        return false;
    }

    /**
     * Changes only the first-stage flag on the fetched record, so the record's other fields are
     * saved with their stored values. Any exception while fetching or saving is swallowed, leaving
     * the stored flag unchanged.
     */
    protected void setMigrationCompleted(boolean value) {
        try {
            ISystemDefinitionMigrationService service =
                (ISystemDefinitionMigrationService)
                    getService(ISystemDefinitionMigrationService.class);
            IMigrationStatusInfo statusInfo =
                service.getMigrationStatusInfo();
            // A record may not exist yet, so a default one is built to carry the flag.
            if (statusInfo == null) {
                statusInfo = MigrationUtil.getDefaultMigrationStatusInfo();
            }
            statusInfo.setBuildableSubsetMigrationCompleted(value);
            service = (ISystemDefinitionMigrationService)
                        getService(ISystemDefinitionMigrationService.class);
            service.saveMigrationStatusInfo(statusInfo);
        } catch (Exception e) {
            // ignore exception
        }
    }

    /**
     * Mirrors setMigrationCompleted for the team subsets flag, with the same default-record
     * fallback and swallowed exceptions.
     */
    protected void setMigrationToTeamSubsetsCompleted(boolean value) {
        try {
            ISystemDefinitionMigrationService service =
                (ISystemDefinitionMigrationService)
                    getService(ISystemDefinitionMigrationService.class);
            IMigrationStatusInfo statusInfo =
                service.getMigrationStatusInfo();
            if (statusInfo == null) {
                statusInfo = MigrationUtil.getDefaultMigrationStatusInfo();
            }
            statusInfo.setBuildableSubsetMigrationToTeamSubsetsCompleted(value);
            service = (ISystemDefinitionMigrationService)
            			getService(ISystemDefinitionMigrationService.class);
            service.saveMigrationStatusInfo(statusInfo);
        } catch (Exception e) {
            // ignore exception
        }
    }
    
    @Override
    public long getFixedDelay() {
        // Fixed delay handed to the auto-scheduler. Because runTask always cancels the task, a
        // repeat run is not expected after the first one ends.
        return 5L;
    }
    
}
