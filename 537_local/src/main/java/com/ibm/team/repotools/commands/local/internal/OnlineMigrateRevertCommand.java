/*
 * Reverts an online migration. execute sets the schema-update repository properties, starts an
 * empty service registry, checks driver, package map and schema lock, asks for confirmation when
 * required, and lets runAsAdmin call run. run clears the schema-update flag, refreshes the
 * database-exists properties, gathers pending updates with findAllUpdates, logs in and asks the
 * migration service to revert. It then reads the newTables.txt written by OnlineMigrateCommand and
 * logs, for manual deletion, the listed tables the service reports as not empty. Success is logged
 * only when run returns without throwing.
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

public class OnlineMigrateRevertCommand extends LocalRepositoryCommand implements ITransactionRunnable<Boolean> {

    private static final String NLS_aboutToRevertOnlineMigrationWarning = "OnlineMigrateRevertCommand.aboutToRevertOnlineMigrationWarning"; //$NON-NLS-1$
    private static final String NLS_onlineMigrateRevertCompletedSuccessfully = "OnlineMigrateRevertCommand.onlineMigrateRevertCompletedSuccessfully"; //$NON-NLS-1$
    private static final String NLS_PositiveSingleCharacterResponse = "Common.PositiveSingleCharacterResponse"; //$NON-NLS-1$
    private static final String NLS_ServerSchemaLockMustBePresent = "Common.ServerSchemaLockMustBeReset"; //$NON-NLS-1$
    private static final String NLS_manuallyDeleteTables = "OnlineMigrateRevertCommand.manuallyDeleteTables"; //$NON-NLS-1$
    private static final String NLS_DatabaseDoesNotExist = "LocalRepositoryCommand.DatabaseDoesNotExist"; //$NON-NLS-1$

    /**
     * Exit codes: 0 on success; 2 when the driver cannot be loaded or the package map is missing;
     * 3 for any exception; 4 when the user declines.
     */
    private static final int RC_DATABASE_DOES_NOT_EXIST = 2;
    private static final int RC_ERROR_DURING_COMMAND_RUN = 3;
    private static final int RC_USER_DECLINED = 4;

    private static final String SP_migratingRepository = "com.ibm.team.repository.service.internal.migratingRepository"; //$NON-NLS-1$
    private static final String SP_dontStartServerOnVersionMismatchErrors = "com.ibm.team.repository.service.internal.dontStartServerOnVersionMismatchErrors"; //$NON-NLS-1$
    private static final String SP_addingRepositoryTables = "com.ibm.team.repository.service.internal.updatingRepositorySchemas"; //$NON-NLS-1$
    private static final String SP_db_allowConcurrentAccess = "com.ibm.team.repository.service.internal.db.allowConcurrentAccess"; //$NON-NLS-1$

    private JazzLog log = JazzLog.getLog(OnlineMigrateRevertCommand.class);
    private MessageBundle messages = MessageBundle.findBundle(OnlineMigrateRevertCommand.class);

    @Override
    protected int execute() throws Exception {
        // Set system property to ensure that the server does not start up while migration is running.
        setRepositoryProperty(SP_migratingRepository, true);
        // Ensure server will start on version mismatch errors because we actually are updating the mismatched schemas.
        setRepositoryProperty(SP_dontStartServerOnVersionMismatchErrors, false);
        // Tell admin services that repository schemas are being updated
        setRepositoryProperty(SP_addingRepositoryTables, true);
        // and to allow our server vm to access new tables
        setRepositoryProperty(SP_db_allowConcurrentAccess, true);

        // Wrapped so the registry stops in finally on every path, including the early returns.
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
                checkIfRepoLockIdValid();
            } catch (TeamRepositoryException e) {
                String msg = messages.getString(NLS_ServerSchemaLockMustBePresent, getContextPath());
                throw new TeamRepositoryException(msg, e);
            }

            // Only an answer matching the localized positive single-character response continues;
            // otherwise 4 is returned with nothing logged, unlike OnlineMigrateCommand, which logs
            // that tables were not added.
            if (isPromptRequired()) {
                String positiveResponse = messages.getString(NLS_PositiveSingleCharacterResponse);
                String msg = messages.getString(NLS_aboutToRevertOnlineMigrationWarning, getDatabaseLocation(), positiveResponse);
                boolean proceed = prompt(msg, positiveResponse);
                if (!proceed) { return RC_USER_DECLINED; }
            }

            // runAsAdmin calls run; the success message below is logged only if run returns
            // normally.
            TeamServiceContext.runAsAdmin(this);
            log.infoMsg(NLS_onlineMigrateRevertCompletedSuccessfully);
        } catch (TeamRepositoryException e) {
            log.error(e.getLocalizedMessage(), e);
            return RC_ERROR_DURING_COMMAND_RUN;
        } catch (RuntimeException e) {
            log.error(e.getLocalizedMessage(), e);
            return RC_ERROR_DURING_COMMAND_RUN;
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
            return RC_ERROR_DURING_COMMAND_RUN;
        } finally {
            // shut down the service registry
            TeamServiceRegistry.INSTANCE.stop();
        }

        return 0;
    }

    @Override
    public Boolean run() throws TeamRepositoryException {
        boolean loginSuccessful = true;
        try {
            // Unlike the estimate command, the flag is cleared and the properties refreshed before
            // the pending updates are looked up.
            setRepositoryProperty(SP_addingRepositoryTables, false);
            getService(IDatabaseStateService.class).refreshDatabaseExistsProperties();
            // Populate the UpdateResults object with available schema updates
            IDatabaseMaintenanceService service = getService(IDatabaseMaintenanceService.class);
            UpdateResults updateResults = service.findAllUpdates();
            // The value login returns decides whether logout runs in finally.
            loginSuccessful = login();
            // The revert runs before the manual-deletion list is built, so table emptiness is
            // checked after the revert.
            getNewTypeMigrationService().runRevert(updateResults);

            // Each table becomes a tab, the name and a newline: for tables A and B the message
            // gets "\tA\n\tB\n", and an empty list gives an empty string.
            List<String> tablesToManuallyDelete = getTablesToManuallyDelete();
            StringBuilder sb = new StringBuilder();
            for (String t : tablesToManuallyDelete) {
                sb.append('\t').append(t).append('\n');
            }
            log.infoMsg(NLS_manuallyDeleteTables, sb.toString());
            
        } catch (RuntimeException e) {
            // Runtime exceptions pass through unchanged, so the caller sees the original type.
            throw e;
        } catch (Exception e) {
            // Checked exceptions, such as I/O errors from reading newTables.txt, are wrapped as
            // TeamRepositoryException.
            throw new TeamRepositoryException(e);
        } finally {
            // Logout is skipped only when login returned false.
            if (loginSuccessful) logout();
        }
        return true;
    }

    /**
     * Builds the list from OnlineMigrateCommand's newTables.txt, resolved against the working
     * directory; a missing file yields an empty list. Lines are read as UTF-8 and trimmed, and a
     * name is kept, in file order, only when tableIsNotEmpty returns true for it. For a file
     * "A\nB" where only B holds rows, the result is [B].
     */
    private List<String> getTablesToManuallyDelete() throws Exception {
        List<String> nonEmptyTables = new LinkedList<String>();
        INewTypeMigrationService newTypeMigrationService = getNewTypeMigrationService();
        File f = new File(OnlineMigrateCommand.FILE_newTablesTxt);
        if (f.exists()) {
            BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8")); //$NON-NLS-1$
            try {
                String line;
                while((line = r.readLine()) != null) {
                    line = line.trim();
                    
                    if (newTypeMigrationService.tableIsNotEmpty(line)) {
                        nonEmptyTables.add(line);
                    }
                }
            } finally {
                // The reader is closed even if the emptiness check throws.
                r.close();
            }
        }
        return nonEmptyTables;
    }

    private INewTypeMigrationService getNewTypeMigrationService() {
        return getService(INewTypeMigrationService.class);
    }

}
