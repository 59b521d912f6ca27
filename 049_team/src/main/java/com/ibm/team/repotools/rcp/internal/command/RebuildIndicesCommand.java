/*
 * Rebuilds the repository database indices through the database maintenance service, and logs
 * progress and failure as messages that name the database location. execute delegates to
 * rebuildIndices, which logs a start message, asks the service to recreate the indices of every
 * schema except the blackboard schema, and then logs success or failure. The result is 0 on
 * success and -1 when the service is unavailable or the rebuild throws.
 */
package com.ibm.team.repotools.rcp.internal.command;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.impl.BlackboardSchemaProvider;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.internal.rdb.IDatabaseMaintenanceService;
import com.ibm.team.repotools.rcp.AbstractCommand;
import com.ibm.team.repotools.rcp.internal.nls.Messages;

/**
 * Implements the rebuildindices command.
 * <p>
 * This command rebuilds the indices.
 * <p>
 * Exit codes:
 * <ul>
 * <li>0: the indices were rebuilt</li>
 * <li>-1: could not rebuild the indices</li>
 * </ul>
 */
@SuppressWarnings("nls")
public class RebuildIndicesCommand extends AbstractCommand {

    private static final String NLS_FAILED_TO_REBUILD_INDICES = "RebuildIndicesCommand.FailedToRebuildIndices";
    private static final String NLS_REBUILDING_INDICES = "_NoId.RebuildIndicesCommand.RebuildingIndices";
    private static final String NLS_REBUILT_INDICES = "_NoId.RebuildIndicesCommand.RebuiltIndices";

    /**
     * Fills the first placeholder of a localized pattern with the database location, so that every
     * message of this command names the same database.
     */
    private String bindDatabaseLocation(String pattern) {
        String location= getDatabaseLocation();
        String message= NLS.bind(pattern, new Object[] { location });
        return message;
    }

    @Override    
    protected int execute() throws Exception {
        int result= rebuildIndices();
        return result;
    }

    private void logFailedToRebuildIndicesError(TeamRepositoryException exception) {
        String pattern= Messages.getString(NLS_FAILED_TO_REBUILD_INDICES);
        String message= bindDatabaseLocation(pattern);
        logError(message, exception);
    }

    private void logRebuildingIndicesInfo() {
        String pattern= Messages.getString(NLS_REBUILDING_INDICES);
        String message= bindDatabaseLocation(pattern);
        logInfo(message);
    }

    private void logRebuiltIndicesInfo() {
        String pattern= Messages.getString(NLS_REBUILT_INDICES);
        String message= bindDatabaseLocation(pattern);
        logInfo(message);
    }

    private int rebuildIndices() {
        IDatabaseMaintenanceService service= getService(IDatabaseMaintenanceService.class);
        if (service == null) {
            // Without the service nothing can be rebuilt, so the failure message is logged with a
            // null exception because no exception was raised.
            logFailedToRebuildIndicesError(null);
            return -1;
        }
        logRebuildingIndicesInfo();
        try {
            // Only schemas outside this one-element array get their indices created, so the
            // blackboard schema's indices are left untouched.
            service.createAllIndicesExcept(new ISchema[] { BlackboardSchemaProvider.getSchema() });
            logRebuiltIndicesInfo();
            return 0;
        } catch (TeamRepositoryException exception) {
            logFailedToRebuildIndicesError(exception);
            return -1;
        }
    }

}
