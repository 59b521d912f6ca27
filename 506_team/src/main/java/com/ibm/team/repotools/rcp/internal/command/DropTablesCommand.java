/*
 * Drops every repository schema after checks that the server is stopped, that a database exists
 * and, when prompting is needed, that the user agrees. execute starts the service registry with
 * only the item service and runs those checks in order, each with its own exit code. It then logs
 * the target and blocks until the asynchronous drop finishes.
 */
package com.ibm.team.repotools.rcp.internal.command;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.rdb.IDatabaseMaintenanceService;
import com.ibm.team.repotools.rcp.AbstractCommand;
import com.ibm.team.repotools.rcp.internal.nls.Messages;

import java.util.concurrent.CountDownLatch;

public class DropTablesCommand extends AbstractCommand {
    private static final String NLS_ABOUT_TO_DROP_TABLES_WARNING = "_NoId.DropTablesCommand.AboutToDropTablesWarning"; //$NON-NLS-1$

    private static final String NLS_DROPPING_TABLES = "_NoId.DropTablesCommand.DroppingTables"; //$NON-NLS-1$

    private static final String NLS_FAILED_WAITING_FOR_DB_DROP = "DropTablesCommand.FailedWaitingForDbDrop"; //$NON-NLS-1$

    private static final String NLS_POSITIVE_SINGLE_CHARACTER_RESPONSE = "_NoId.Common.PositiveSingleCharacterResponse"; //$NON-NLS-1$

    private static final String NLS_TABLES_WILL_NOT_BE_DROPPED = "_NoId.DropTablesCommand.TablesWillNotBeDropped"; //$NON-NLS-1$

    /**
     * Exit codes by cause: 1 server running, 2 no database, 3 user declined the prompt; 0 after a
     * completed drop.
     */
    private static final int RC_SERVER_IS_RUNNING = 1;

    private static final int RC_DATABASE_DOES_NOT_EXIST = 2;

    private static final int RC_FAILED_TO_DROP_TABLES = 3;

    /**
     * dropAllSchemas runs asynchronously and returns a latch; await blocks until the drop
     * completes. An interrupt while waiting becomes a TeamRepositoryException carrying the cause.
     */
    private void dropTables() throws TeamRepositoryException {
        IDatabaseMaintenanceService service = getService(IDatabaseMaintenanceService.class);
        CountDownLatch latch = service.dropAllSchemas();
        try {
            latch.await();
        }
        catch (InterruptedException e) {
            String message = Messages.getString(NLS_FAILED_WAITING_FOR_DB_DROP);
            throw new TeamRepositoryException(message, e);
        }
    }

    @Override
    protected int execute() throws Exception {
        TeamServiceRegistry.INSTANCE.start(new String[] { IRepositoryItemService.class.getName() });

        // Dropping under a running server is refused before the database is even checked.
        if (isServerRunning()) {
            logTablesWillNotBeDroppedMessage();
            return RC_SERVER_IS_RUNNING;
        }

        boolean databaseExists = databaseExists();
        if (!databaseExists) {
            logDatabaseDoesNotExistMessage();
            return RC_DATABASE_DOES_NOT_EXIST;
        }

        // The warning shows the database location and the single-character answer needed. Anything
        // else leaves the tables in place and returns code 3.
        boolean prompt = isPromptRequired();
        if (prompt) {
            String databaseLocation = getDatabaseLocation();

            String positiveResponse = Messages.getString(NLS_POSITIVE_SINGLE_CHARACTER_RESPONSE);
            String pattern = Messages.getString(NLS_ABOUT_TO_DROP_TABLES_WARNING);
            String message = NLS.bind(pattern, databaseLocation, new Object[] { positiveResponse }); 
            boolean proceed = prompt(message, positiveResponse);
            if (!proceed) {
                logTablesWillNotBeDroppedMessage();
                return RC_FAILED_TO_DROP_TABLES;
            }
        }

        logDroppingTablesMessage();
        // Exceptions from the drop are not mapped to an exit code; they propagate out of execute.
        dropTables();

        return 0;
    }

    /**
     * Binds the database location into the dropping-tables message so the log names what is being
     * removed.
     */
    private void logDroppingTablesMessage() {
        String databaseLocation = getDatabaseLocation();
        
        String pattern = Messages.getString(NLS_DROPPING_TABLES);
        String message = NLS.bind(pattern, databaseLocation, new Object[0]); 
        logInfo(message);
    }

    private void logTablesWillNotBeDroppedMessage() {
        String tablesWillNotBeDropped = Messages.getString(NLS_TABLES_WILL_NOT_BE_DROPPED);
        logInfo(tablesWillNotBeDropped);
    }
}
