/*
 * Runs the online migration of a local repository. execute sets repository properties that mark a
 * schema update in progress, starts an empty service registry, and checks the database driver,
 * package map and schema lock. It may then ask for confirmation, and finally hands itself to
 * TeamServiceContext.runAsAdmin, which calls run. run updates all schemas, creates indexes,
 * records newly added tables in newTables.txt for OnlineMigrateRevertCommand, clears the
 * schema-update flag, logs in and passes the update results to the new-type migration service. A
 * stop signal file created by OnlineMigrateStopCommand is cleared before the run and checked
 * afterwards to choose the completion message. numStatesPerRun and priority are filled in execute
 * and read in run, so execute must come first.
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

public class OnlineMigrateCommand extends LocalRepositoryCommand implements
        ITransactionRunnable<Boolean> {

    private static final String NLS_aboutToAddTablesWarning = "OnlineMigrateCommand.aboutToAddTablesWarning"; //$NON-NLS-1$
    private static final String NLS_onlineMigrationCompletedSuccessfully = "OnlineMigrateCommand.onlineMigrationCompletedSuccessfully"; //$NON-NLS-1$
    private static final String NLS_AddingTables = "AddTablesCommand.AddingTables"; //$NON-NLS-1$
    private static final String NLS_PositiveSingleCharacterResponse = "Common.PositiveSingleCharacterResponse"; //$NON-NLS-1$
    private static final String NLS_ServerSchemaLockMustBePresent = "Common.ServerSchemaLockMustBeReset"; //$NON-NLS-1$
    private static final String NLS_TablesWereNotAdded = "AddTablesCommand.TablesWereNotAdded"; //$NON-NLS-1$
    private static final String NLS_DatabaseDoesNotExist = "LocalRepositoryCommand.DatabaseDoesNotExist"; //$NON-NLS-1$
    private static final String NLS_couldNotDeleteStopSignalFile = "OnlineMigrateCommand.couldNotDeleteStopSignalFile"; //$NON-NLS-1$
    private static final String NLS_onlineMigrationStopCompleted = "OnlineMigrateStopCommand.stoppedSuccessfully"; //$NON-NLS-1$

    /**
     * Exit codes: 0 on success; 2 when the driver cannot be loaded or the package map is missing;
     * 3 for any exception, including a stop file that cannot be deleted; 4 when the user declines
     * the prompt.
     */
    private static final int RC_DATABASE_DOES_NOT_EXIST = 2;
    private static final int RC_REPOSITORY_ERROR_DURING_MIGRATION = 3;
    private static final int RC_USER_DECLINED_TO_ADD_TABLES = 4;

    private static final String SP_migratingRepository = "com.ibm.team.repository.service.internal.migratingRepository"; //$NON-NLS-1$
    private static final String SP_dontStartServerOnVersionMismatchErrors = "com.ibm.team.repository.service.internal.dontStartServerOnVersionMismatchErrors"; //$NON-NLS-1$
    private static final String SP_addingRepositoryTables = "com.ibm.team.repository.service.internal.updatingRepositorySchemas"; //$NON-NLS-1$
    private static final String SP_db_allowConcurrentAccess = "com.ibm.team.repository.service.internal.db.allowConcurrentAccess"; //$NON-NLS-1$
    private static final String SP_running_online_migration = "com.ibm.team.repository.service.internal.runningOnlineMigration"; //$NON-NLS-1$

    /**
     * A relative file name, so it resolves against the process working directory;
     * OnlineMigrateRevertCommand reads the same name, so both commands need the same working
     * directory to find it.
     */
    protected static final String FILE_newTablesTxt = "newTables.txt"; //$NON-NLS-1$

    /**
     * Both parameters are parsed as decimal integers in execute; a non-numeric value makes
     * Integer.parseInt throw NumberFormatException, which the RuntimeException handler turns into
     * exit code 3.
     */
    private static final String PARAM_numStatesPerRun = "numStatesPerRun";
    private static final String PARAM_priority = "priority";

    private JazzLog log = JazzLog.getLog(OnlineMigrateCommand.class);
    private MessageBundle messages = MessageBundle.findBundle(OnlineMigrateCommand.class);

    /**
     * Set in execute before runAsAdmin and passed unchanged to runOnlineProcessing, which decides
     * how they are used.
     */
    private int numStatesPerRun;
    private int priority;

    @Override
    protected int execute() throws Exception {
        // A stop file left from an earlier stop request is removed first, so that its presence
        // after the run reflects a request made during this run; if it cannot be removed, the
        // command returns 3 before setting any property or starting the registry.
        File stopSignalFile = new File(OnlineMigrateStopCommand.SIGNAL_FILE);
        if (stopSignalFile.exists()) {
            if (!stopSignalFile.delete()) {
                log.errorMsg(NLS_couldNotDeleteStopSignalFile);
                return RC_REPOSITORY_ERROR_DURING_MIGRATION;
            }
        }

        // Set system property to ensure that the server does not start up while migration is running.
        setRepositoryProperty(SP_migratingRepository, true);
        // Ensure server will start on version mismatch errors because we actually are updating the mismatched schemas.
        setRepositoryProperty(SP_dontStartServerOnVersionMismatchErrors, false);
        // Tell admin services that these schema updates are online
        setRepositoryProperty(SP_addingRepositoryTables, true);
        // and to allow our server vm to access new tables
        setRepositoryProperty(SP_db_allowConcurrentAccess, true);
        // tell the migration services to run migration online
        setRepositoryProperty(SP_running_online_migration, true);

        // Everything from here sits inside try so that the registry is stopped in finally on every
        // exit path, including the early returns for a missing driver, a missing package map or a
        // declined prompt.
        try {
            numStatesPerRun = Integer.parseInt(getParameter(PARAM_numStatesPerRun));
            priority = Integer.parseInt(getParameter(PARAM_priority));

            // Start up the service registry with no services
            TeamServiceRegistry.INSTANCE.start(new String[] {});
            // Make sure that the database driver can be loaded
            if (!canLoadDatabaseDriver()) { return RC_DATABASE_DOES_NOT_EXIST; }
            // Make sure the package map exists
            if (!getService(IDatabaseStateService.class).packageMapExists()) {
                log.infoMsg(NLS_DatabaseDoesNotExist);
                log.infoMsg(NLS_TablesWereNotAdded);
                return RC_DATABASE_DOES_NOT_EXIST;
            }
            // Check repo lock
            try {
                // A lock failure is rewrapped with a message naming the context path; the outer
                // handler logs it and returns 3.
                checkIfRepoLockIdValid();
            } catch (TeamRepositoryException e) {
                String msg =
                        messages.getString(NLS_ServerSchemaLockMustBePresent, getContextPath());
                throw new TeamRepositoryException(msg, e);
            }

            // When a prompt is required, the run continues only if the reply matches the localized
            // positive single-character response; any other answer logs that tables were not added
            // and returns 4 before any schema change.
            if (isPromptRequired()) {
                String positiveResponse = messages.getString(NLS_PositiveSingleCharacterResponse);
                String msg =
                        messages.getString(NLS_aboutToAddTablesWarning, getDatabaseLocation(),
                                positiveResponse);
                boolean proceed = prompt(msg, positiveResponse);
                if (!proceed) {
                    log.infoMsg(NLS_TablesWereNotAdded);
                    return RC_USER_DECLINED_TO_ADD_TABLES;
                }
            }

            // runAsAdmin calls run; any TeamRepositoryException or runtime failure from it lands
            // in the handlers below and yields code 3.
            TeamServiceContext.runAsAdmin(this);
            
            // Reached only when run completed without throwing.
            logCompletionInfoMsg(stopSignalFile);
        } catch (TeamRepositoryException e) {
            log.error(e.getLocalizedMessage(), e);
            return RC_REPOSITORY_ERROR_DURING_MIGRATION;
        } catch (RuntimeException e) {
            log.error(e.getLocalizedMessage(), e);
            return RC_REPOSITORY_ERROR_DURING_MIGRATION;
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
            return RC_REPOSITORY_ERROR_DURING_MIGRATION;
        } finally {
            // shut down the service registry
            TeamServiceRegistry.INSTANCE.stop();
        }
        return 0;
    }

    /**
     * Picks the final message. If the stop file exists now (OnlineMigrateStopCommand creates it),
     * the run is reported as stopped and the file is deleted so a later run starts clean. A failed
     * delete is only logged here, unlike the abort in execute. Without the file, success is
     * reported.
     */
    private void logCompletionInfoMsg(File stopSignalFile) {
        if (stopSignalFile.exists()) {
            if (!stopSignalFile.delete()) {
                log.errorMsg(NLS_couldNotDeleteStopSignalFile);
                
            } else {
                log.infoMsg(NLS_onlineMigrationStopCompleted);
            }
            
        } else {
            log.infoMsg(NLS_onlineMigrationCompletedSuccessfully);
        }
    }

    @Override
    public Boolean run() throws TeamRepositoryException {
        log.infoMsg(NLS_AddingTables, getDatabaseLocation());
        IDatabaseMaintenanceService service = getService(IDatabaseMaintenanceService.class);
        // Applies every pending schema update, with both flags true; the returned UpdateResults
        // drives index creation, the new-table list and the migration itself.
        UpdateResults updateResults = service.updateAllSchemas(true, true);
        service.createIndexes(updateResults.tablesRequiringIndexes);
        boolean loginSuccessful = true;
        try {
            // Find what new tables were added
            List<String> newTables = service.findNewTablesInUpdateResults(updateResults);
            // Nothing is written when no tables were added, so a newTables.txt from a previous run
            // stays as it was.
            if (!newTables.isEmpty()) {
                try {
                        File f = new File(FILE_newTablesTxt);
                        // Deleting first and then opening in append mode leaves a file holding
                        // only this run's tables; if the delete fails, that is only logged at
                        // debug level and the new names are appended after the old content.
                        if (f.exists()) {
                            if (!f.delete()) {
                                getLog().logDebug("Could not delete newTables.txt"); //$NON-NLS-1$
                            }
                        }
                        // Written as UTF-8, matching the reader in OnlineMigrateRevertCommand.
                        PrintWriter newTablesFile = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f, true), "UTF-8")); //$NON-NLS-1$
                        try {
                            Iterator<String> i = newTables.iterator();
                            // One name per line with no trailing newline: for tables A and B the
                            // file holds "A\nB".
                            while (i.hasNext()) {
                                newTablesFile.append(i.next());
                                if (i.hasNext()) newTablesFile.append('\n');
                            }
                        } finally {
                            // Flushed and closed even when a write fails; any I/O error is wrapped
                            // as TeamRepositoryException and ends the run with code 3.
                            newTablesFile.flush();
                            newTablesFile.close();
                        }
                    } catch (Exception e) {
                        throw new TeamRepositoryException(e);
                    }
                }
            // Clears the schema-update flag set in execute and refreshes the database-exists
            // properties before login, now that the schemas have been updated.
            setRepositoryProperty(SP_addingRepositoryTables, false);
            getService(IDatabaseStateService.class).refreshDatabaseExistsProperties();
            // The value login returns decides whether logout runs in finally.
            loginSuccessful = login();
            // the real work is performed here
            performOnlineMigration(updateResults);
            
        } finally {
            // Logout is skipped only when login returned false.
            if (loginSuccessful) logout();
        }
        return true;
    }

    /**
     * Passes the schema update results, together with the numStatesPerRun and priority values
     * parsed in execute, to the migration service; in this class those two fields are set only by
     * execute.
     */
    public void performOnlineMigration(UpdateResults updateResults) throws TeamRepositoryException {
        getNewTypeMigrationService().runOnlineProcessing(updateResults, numStatesPerRun, priority);
    }

    private INewTypeMigrationService getNewTypeMigrationService() {
        return getService(INewTypeMigrationService.class);
    }

}
