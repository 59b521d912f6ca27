/*
 * Asks the new-type migration service for an online migration estimate. execute sets the same
 * repository properties as OnlineMigrateCommand except the online-migration flag, then starts an
 * empty service registry. It checks the driver, package map and schema lock, and runAsAdmin then
 * calls run. run looks up pending updates with findAllUpdates instead of updateAllSchemas, clears
 * the schema-update flag, logs in and hands the results to runEstimate. It creates no indexes,
 * writes no newTables.txt, shows no prompt and does not touch the stop signal file.
 */
package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.util.MessageBundle;
import com.ibm.team.repository.migration.internal.service.INewTypeMigrationService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.rdb.IDatabaseMaintenanceService;
import com.ibm.team.repository.service.internal.rdb.IDatabaseStateService;
import com.ibm.team.repository.service.internal.rdb.UpdateResults;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;

public class OnlineMigrateEstimateCommand extends LocalRepositoryCommand implements
        ITransactionRunnable<Boolean> {

    private static final String NLS_Description = "OnlineMigrateEstimateCommand.Description"; //$NON-NLS-1$
    private static final String NLS_ServerSchemaLockMustBePresent = "Common.ServerSchemaLockMustBeReset"; //$NON-NLS-1$
    private static final String NLS_DatabaseDoesNotExist = "LocalRepositoryCommand.DatabaseDoesNotExist"; //$NON-NLS-1$

    /**
     * Exit codes: 0 on success; 2 when the driver cannot be loaded or the package map is missing;
     * 3 for any exception, including a failed lock check.
     */
    private static final int RC_DATABASE_DOES_NOT_EXIST = 2;
    private static final int RC_REPOSITORY_ERROR = 3;

    private static final String SP_migratingRepository = "com.ibm.team.repository.service.internal.migratingRepository"; //$NON-NLS-1$
    private static final String SP_dontStartServerOnVersionMismatchErrors = "com.ibm.team.repository.service.internal.dontStartServerOnVersionMismatchErrors"; //$NON-NLS-1$
    /**
     * Set true in execute and cleared in run before login, as in OnlineMigrateCommand.
     */
    private static final String SP_addingRepositoryTables = "com.ibm.team.repository.service.internal.updatingRepositorySchemas"; //$NON-NLS-1$
    private static final String SP_db_allowConcurrentAccess = "com.ibm.team.repository.service.internal.db.allowConcurrentAccess"; //$NON-NLS-1$

    private JazzLog log = JazzLog.getLog(OnlineMigrateEstimateCommand.class);
    private MessageBundle messages = MessageBundle.findBundle(OnlineMigrateEstimateCommand.class);

    @Override
    protected int execute() throws Exception {
        log.infoMsg(NLS_Description);
        // Set system property to ensure that the server does not start up while migration is running.
        setRepositoryProperty(SP_migratingRepository, true);
        // Ensure server will start on version mismatch errors because we actually are updating the mismatched schemas.
        setRepositoryProperty(SP_dontStartServerOnVersionMismatchErrors, false);
        // Tell admin services that repository schemas are being updated
        setRepositoryProperty(SP_addingRepositoryTables, true);
        // and to allow our server vm to access new tables
        setRepositoryProperty(SP_db_allowConcurrentAccess, true);

        // The registry is stopped in finally on every path, including the early returns with code
        // 2.
        try {
            // Start up the service registry with no services
            TeamServiceRegistry.INSTANCE.start(new String[] {});
            // Make sure that the database driver can be loaded
            if (!canLoadDatabaseDriver()) { return RC_DATABASE_DOES_NOT_EXIST; }
            // Make sure the package map exists
            if (!getService(IDatabaseStateService.class).packageMapExists()) {
                log.infoMsg(NLS_DatabaseDoesNotExist);
                return RC_DATABASE_DOES_NOT_EXIST;
            }
            // Check repo lock
            try {
                // A lock failure is rewrapped with the context path and reaches the handler that
                // returns 3.
                checkIfRepoLockIdValid();
            } catch (TeamRepositoryException e) {
                String msg = messages.getString(NLS_ServerSchemaLockMustBePresent, getContextPath());
                throw new TeamRepositoryException(msg, e);
            }

            // runAsAdmin calls run; exceptions from it are logged and mapped to code 3.
            TeamServiceContext.runAsAdmin(this);
        } catch (TeamRepositoryException e) {
            log.error(e.getLocalizedMessage(), e);
            return RC_REPOSITORY_ERROR;
        } catch (RuntimeException e) {
            log.error(e.getLocalizedMessage(), e);
            return RC_REPOSITORY_ERROR;
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
            return RC_REPOSITORY_ERROR;
        } finally {
            // shut down the service registry
            TeamServiceRegistry.INSTANCE.stop();
        }
        return 0;
    }

    @Override
    public Boolean run() throws TeamRepositoryException {
        IDatabaseMaintenanceService service = getService(IDatabaseMaintenanceService.class);
        // Pending updates are only looked up here, before the flag is cleared and before login.
        UpdateResults updateResults = service.findAllUpdates();
        boolean loginSuccessful = true;
        try {
            // Cleared before refreshing the database-exists properties and logging in, the same
            // order OnlineMigrateCommand.run uses after its schema update.
            setRepositoryProperty(SP_addingRepositoryTables, false);
            getService(IDatabaseStateService.class).refreshDatabaseExistsProperties();
            loginSuccessful = login();
            // The estimate itself is computed and reported by the migration service from the
            // pending updates.
            getNewTypeMigrationService().runEstimate(updateResults);
        } finally {
            // Logout is skipped only when login returned false.
            if (loginSuccessful) logout();
        }
        return true;
    }

    private INewTypeMigrationService getNewTypeMigrationService() {
        return getService(INewTypeMigrationService.class);
    }

}
