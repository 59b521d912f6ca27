/*
 * Runs the metadata migration as an auto-scheduled task, but only when the service reports that
 * migration is needed. The task logs start and end messages. The finally block cancels the task
 * after its first run, whether the migration finishes or throws, so it does not run again.
 */
package com.ibm.team.enterprise.internal.metadata.migration.service;

import com.ibm.team.enterprise.metadata.collection.common.helper.Messages;
import com.ibm.team.enterprise.metadata.migration.service.IMetadataMigrationService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Deprecated
public class MetadataMigrationTaskService extends AbstractAutoScheduledTask {

    private static final String TASK_ID = "MetadataMigrationTask"; //$NON-NLS-1$
    
    private static final Log LOGGER    = LogFactory.getLog(MetadataMigrationTaskService.class);
    
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    protected void runTask() throws TeamRepositoryException {
        try {
            LOGGER.info(Messages.getCommonString("MetadataMigrationService.START_MIGRATION_TASK"));
            IMetadataMigrationService metadataMigrationService = (IMetadataMigrationService) getService(IMetadataMigrationService.class);
            // If migrate throws, the end message is skipped, but the finally block still cancels
            // the task.
            if (metadataMigrationService.needMigration()) {
        	metadataMigrationService.migrate();
            } else {
                LOGGER.info(Messages.getCommonString("MetadataMigrationService.NO_NEED_TO_RUN"));
            }
            LOGGER.info(Messages.getCommonString("MetadataMigrationService.END_MIGRATION_TASK"));
        } finally {
            this.setCancelled(true);
        }
    }
    
    /**
     * The value 5 is only the delay; the task runs once because runTask cancels itself.
     */
    public long getFixedDelay() {
        // run only once
        return 5;
    }
    
    

}
