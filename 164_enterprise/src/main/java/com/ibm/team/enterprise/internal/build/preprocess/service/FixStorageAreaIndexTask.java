/*
 * Migration task that repairs storage area indices in three services: SCD storage areas in the
 * metadata collection service, buildable subsets, and system definitions. migrate runs all three
 * steps even after one fails and reports success only when each returns true. Each step catches
 * its own exceptions, logs them and returns false. Completion is persisted in the system
 * definition migration service's status info: completeMigration sets two flags, and
 * hasMigrationCompleted requires both of them.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service;

import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetService;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.metadata.collection.common.service.IMetadataCollectionService;
import com.ibm.team.enterprise.services.common.migration.AbstractMigrationTask;
import com.ibm.team.enterprise.services.common.migration.IMigrationTask;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionService;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.IMigrationStatusInfo;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.ISystemDefinitionMigrationService;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Migration task for fixing storage area indices.
 * 
 */
public class FixStorageAreaIndexTask extends AbstractMigrationTask implements IMigrationTask {

    /**
     * Logger shared by all instances; debug messages mark where each step starts and ends.
     */
    private static final Log LOGGER = LogFactory.getLog(FixStorageAreaIndexTask.class);

    public FixStorageAreaIndexTask() {
    }

    /**
     * Method to fix storage area indices associated with system definition content, buildable
     * subset and SCD storage areas.
     * 
     * @return boolean complete status of this task
     * @throws TeamRepositoryException
     */
    public boolean migrate() throws TeamRepositoryException {
        // completedSteps is the number of steps, 3. Counting successes instead of returning early
        // lets later steps still run. For example, if the SCD step fails and the other two
        // succeed, the count is 2, not 3, so migrate returns false.
        int currentSuccessfulStep = 0, completedSteps = 3;
        boolean rc = fixSCDStorageAreaIndex();
        if (rc) {
            currentSuccessfulStep = currentSuccessfulStep + 1;
        }
        rc = fixSubsetStorageAreaIndex();
        if (rc) {
            currentSuccessfulStep = currentSuccessfulStep + 1;
        }
        rc = fixSystemDefinitionStorageAreaIndex();
        if (rc) {
            currentSuccessfulStep = currentSuccessfulStep + 1;
        }
        if (currentSuccessfulStep == completedSteps) {
            return true;
        } else {
            return false;
        }
    }

    private boolean fixSCDStorageAreaIndex() throws TeamRepositoryException {
        try {
            LOGGER.debug("Start removing system property indexing for SCD storage areas");
            // Index fixing runs before system index removal, and an exception in the first call
            // skips the second. Any exception, including a failed service lookup, ends this step
            // with false.
            IMetadataCollectionService metadataCollectionService = (IMetadataCollectionService) getService(IMetadataCollectionService.class);
            metadataCollectionService.fixIndexForSCDStorageAreas();
            metadataCollectionService.removeSystemIndexForSCDStorageAreas();
            LOGGER.debug("Complete removing system property indexing for SCD storage areas");
            return true;
        } catch (Exception e) {
            LOGGER.error(Messages.FixStorageAreaIndexTask_2, e);
            return false;
        }
    }

    private boolean fixSubsetStorageAreaIndex() throws TeamRepositoryException {
        try {
            LOGGER.debug("Start fixing buildable subset storage area");
            // removeStorageAreaHistory runs only if fixStorageAreaIndex returned without throwing.
            IBuildableSubsetService buildableSubsetService = (IBuildableSubsetService) getService(IBuildableSubsetService.class);
            buildableSubsetService.fixStorageAreaIndex();
            buildableSubsetService.removeStorageAreaHistory();
            LOGGER.debug("Complete fixing buildable subset storage area");
            return true;
        } catch (Exception e) {
            LOGGER.error(Messages.FixStorageAreaIndexTask_5, e);
            return false;
        }
    }

    private boolean fixSystemDefinitionStorageAreaIndex() throws TeamRepositoryException {
        try {
            LOGGER.debug("Start fixing system definition storage area");
            // Has a single service call, so any failure here means this step did nothing beyond
            // what the call completed.
            ISystemDefinitionService systemDefinitionService = (ISystemDefinitionService) getService(ISystemDefinitionService.class);
            systemDefinitionService.fixStorageAreaIndex();
            LOGGER.debug("Complete fixing system definition storage area");
            return true;
        } catch (Exception e) {
            LOGGER.error(Messages.FixStorageAreaIndexTask_8, e);
            return false;
        }
    }

    /**
     * Sets the migration status to complete so that it isn't run again.
     * 
     * @throws TeamRepositoryException
     */
    public void completeMigration() throws TeamRepositoryException {
        // Reads the status, sets both completion flags, then saves it. Both flags must be set
        // before saving for hasMigrationCompleted to return true.
        IMigrationStatusInfo status = ((ISystemDefinitionMigrationService) getService(ISystemDefinitionMigrationService.class))
                .getMigrationStatusInfo();
        status.setFixingStorageAreaIndexCompleted(true);
        status.setFixingSCDStorageAreaIndex(true);
        ((ISystemDefinitionMigrationService) getService(ISystemDefinitionMigrationService.class))
                .saveMigrationStatusInfo(status);
    }

    /**
     * @returns boolean indicating if this migration has completed or not as indicated by persisted
     *          state.
     */
    public boolean hasMigrationCompleted() {
        try {
            // Reads the status info twice and requires both flags to be true. Any exception is
            // logged and reported as not completed.
            if (((ISystemDefinitionMigrationService) getService(ISystemDefinitionMigrationService.class))
                    .getMigrationStatusInfo().isFixingStorageAreaIndexCompleted()
                    && ((ISystemDefinitionMigrationService) getService(ISystemDefinitionMigrationService.class))
                            .getMigrationStatusInfo()
                            .isFixingSCDStorageAreaIndexCompleted()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            LOGGER.error(Messages.FixStorageAreaIndexTask_9, e);
            return false;
        }
    }
}
