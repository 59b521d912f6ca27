/*
 * Drops all schemas of a local repository database. execute starts only the repository item
 * service. It returns 1 if a server is running, 2 if the database does not exist and 3 if the user
 * declines the confirmation prompt. Otherwise it drops the schemas, logs success and returns 0.
 * The registry is stopped in a finally block on every path, and an exception from the drop itself
 * propagates rather than becoming a return code.
 */
package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.rdb.IDatabaseMaintenanceService;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;
import com.ibm.team.repotools.commands.local.internal.nls.Messages;

import java.util.concurrent.CountDownLatch;

import org.eclipse.osgi.util.NLS;

public class DropTablesCommand extends LocalRepositoryCommand {

    private static final String NLS_ABOUT_TO_DROP_TABLES_WARNING = "DropTablesCommand.AboutToDropTablesWarning"; //$NON-NLS-1$
    private static final String NLS_DROPPING_TABLES = "DropTablesCommand.DroppingTables"; //$NON-NLS-1$
    private static final String NLS_FAILED_WAITING_FOR_DB_DROP = "DropTablesCommand.FailedWaitingForDbDrop"; //$NON-NLS-1$
    private static final String NLS_POSITIVE_SINGLE_CHARACTER_RESPONSE = "Common.PositiveSingleCharacterResponse"; //$NON-NLS-1$
    private static final String NLS_TABLES_WILL_NOT_BE_DROPPED = "DropTablesCommand.TablesWillNotBeDropped"; //$NON-NLS-1$
    private static final String NLS_TABLES_SUCCESSFULLY_DROPPED = "DropTablesCommand.TablesSuccessfullyDropped"; //$NON-NLS-1$

    private final static int RC_SERVER_IS_RUNNING = 1;
    private final static int RC_DATABASE_DOES_NOT_EXIST = 2;
    private final static int RC_FAILED_TO_DROP_TABLES = 3;

    /**
     * Constructor.
     *
     */
    public DropTablesCommand() {
        // Nothing to do
    }

    /**
     * dropAllSchemas returns a latch; waiting on it keeps success from being logged while the drop
     * is still running. An interrupt becomes a TeamRepositoryException.
     */
    private void dropTables() throws TeamRepositoryException {
        IDatabaseMaintenanceService service = getService(IDatabaseMaintenanceService.class);
        CountDownLatch latch = service.dropAllSchemas();
        try {
            latch.await();
        }
        catch(InterruptedException e) {
            String message = Messages.getString(NLS_FAILED_WAITING_FOR_DB_DROP);
            throw new TeamRepositoryException(message, e);
        }
    }

    @Override
    protected int execute() throws Exception {
        try {
            TeamServiceRegistry.INSTANCE.start(new String[]{IRepositoryItemService.class.getName()}); // start this service only

            if(isServerRunningForLocalRepotoolsCommand()) {
                // Don't drop tables if the server is running.
                logTablesWillNotBeDroppedMessage();
                return RC_SERVER_IS_RUNNING;
            }

            // Does the database exist?
            boolean databaseExists = databaseExists();

            // Unlike create-tables, a missing database is treated as a failure here, since there
            // is nothing to drop.
            if(!databaseExists) {
                logDatabaseDoesNotExistMessage();
                return RC_DATABASE_DOES_NOT_EXIST;
            }
            else {
                // When no prompt is required, the drop goes ahead without confirmation.
                boolean prompt = isPromptRequired();
                if(prompt) {
                    // Prompt the user before dropping their database.
                    String databaseLocation = getDatabaseLocation();
                    String positiveResponse = Messages.getString(NLS_POSITIVE_SINGLE_CHARACTER_RESPONSE);
                    String pattern = Messages.getString(NLS_ABOUT_TO_DROP_TABLES_WARNING);
                    String message = NLS.bind(pattern, databaseLocation, positiveResponse);
                    boolean proceed = prompt(message, positiveResponse);
                    if(!proceed) {
                        logTablesWillNotBeDroppedMessage();
                        // A declined prompt is reported with the same code as a failed drop.
                        return RC_FAILED_TO_DROP_TABLES;
                    }
                }
            }

            logDroppingTablesMessage();
            // If this throws, the success message is skipped and the exception leaves execute
            // after the finally block stops the registry.
            dropTables();
            logTablesSuccessfullyDroppedMessage();
        } finally {
            TeamServiceRegistry.INSTANCE.stop();
        }
        return 0;
    }

    private void logDroppingTablesMessage() {
        String databaseLocation = getDatabaseLocation();
        String pattern = Messages.getString(NLS_DROPPING_TABLES);
        String message = NLS.bind(pattern, databaseLocation);
        logInfo(message);
    }

    private void logTablesWillNotBeDroppedMessage() {
        String tablesWillNotBeDropped = Messages.getString(NLS_TABLES_WILL_NOT_BE_DROPPED);
        logInfo(tablesWillNotBeDropped);
    }

    /**
     * Names the database location in the success message, as the dropping message does.
     */
    private void logTablesSuccessfullyDroppedMessage() {
        String databaseLocation = getDatabaseLocation();
        String pattern = Messages.getString(NLS_TABLES_SUCCESSFULLY_DROPPED);
        String message = NLS.bind(pattern, databaseLocation);
        logInfo(message);
    }

}
