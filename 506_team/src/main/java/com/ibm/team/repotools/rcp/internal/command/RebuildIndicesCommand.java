/*
 * Rebuilds the database indices through the maintenance service, skipping the blackboard schema
 * that the migration data store reports. execute delegates to rebuildIndices, which first gets
 * both services. It then logs a start message, rebuilds, logs success and returns 0. A missing
 * service or a TeamRepositoryException is logged with the database location and turned into a
 * nonzero exit code.
 */
package com.ibm.team.repotools.rcp.internal.command;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.service.IInternalMigrationDataStore;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.internal.rdb.IDatabaseMaintenanceService;
import com.ibm.team.repotools.rcp.AbstractCommand;
import com.ibm.team.repotools.rcp.internal.nls.Messages;

public class RebuildIndicesCommand extends AbstractCommand {
    
    private static final String NLS_FAILED_TO_REBUILD_INDICES = "RebuildIndicesCommand.FailedToRebuildIndices"; //$NON-NLS-1$
    private static final String NLS_REBUILDING_INDICES = "_NoId.RebuildIndicesCommand.RebuildingIndices"; //$NON-NLS-1$
    private static final String NLS_REBUILT_INDICES = "_NoId.RebuildIndicesCommand.RebuiltIndices"; //$NON-NLS-1$
    

    
    /**
     * Returned when either the maintenance service or the migration data store is unavailable, so
     * this code alone does not say which one was missing.
     */
    private static final int RC_FAILED_TO_ACQUIRE_DATABASE_MAINTENANCE_SERVICE = 1;
    private static final int RC_FAILED_TO_REBUILD_INDICES = 2;

    
    /**
     * Fills the already-localized template with the database location, so that each of this
     * command's three log messages names the database it concerns.
     */
    private String bindDatabaseLocation(String nlsKey) {
        String databaseLocation = getDatabaseLocation();
        return NLS.bind(nlsKey, databaseLocation);
    }
    
    @Override
    protected int execute() throws Exception {
        return rebuildIndices();
    }

    private void logFailedToRebuildIndicesError(TeamRepositoryException e) {
        String msgTemplate = Messages.getString(NLS_FAILED_TO_REBUILD_INDICES);
        String msg = bindDatabaseLocation(msgTemplate);
        logError(msg, e);
    }



    private void logRebuildingIndicesInfo() {
        String msgTemplate = Messages.getString(NLS_REBUILDING_INDICES);
        String msg = bindDatabaseLocation(msgTemplate);
        logInfo(msg);
    }



    private void logRebuiltIndicesInfo() {
        String msgTemplate = Messages.getString(NLS_REBUILT_INDICES);
        String msg = bindDatabaseLocation(msgTemplate);
        logInfo(msg);
    }

    private int rebuildIndices() {
        IDatabaseMaintenanceService dms = getService(IDatabaseMaintenanceService.class);
        if (dms == null) {
            // No exception exists at this point, so null is passed as the cause, and the same
            // failure message as a failed rebuild is logged.
            logFailedToRebuildIndicesError(null);
            return RC_FAILED_TO_ACQUIRE_DATABASE_MAINTENANCE_SERVICE;
        }
        IInternalMigrationDataStore config = getService(IInternalMigrationDataStore.class);
        if (config == null) {
            logFailedToRebuildIndicesError(null);
            return RC_FAILED_TO_ACQUIRE_DATABASE_MAINTENANCE_SERVICE;
        }
        
        // The start message is logged only after both services are found, so a missing service
        // never produces a rebuilding message.
        logRebuildingIndicesInfo();
        try {
            // The blackboard schema is the only exclusion passed in, and success is logged only if
            // this call returns without throwing.
            dms.createAllIndicesExcept(new ISchema[] { config.getBlackboardSchema() });
            logRebuiltIndicesInfo();
            return 0;
        } catch (TeamRepositoryException e) {
            logFailedToRebuildIndicesError(e);
            return RC_FAILED_TO_REBUILD_INDICES;
        }
    }

}
