/*
 * Rebuilds the text index while the server is stopped. After starting the registry with no named
 * services, it returns 1 if the server is running and 2 if the database does not exist. Otherwise
 * it logs in, gets the text indexer and rebuilds, returning 3 if the indexer is unavailable. The
 * finally block undoes a successful login on every path out of the try.
 */
package com.ibm.team.repotools.rcp.internal.command;

import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.migration.textindex.ITextIndexerService;
import com.ibm.team.repotools.rcp.AbstractCommand;
import com.ibm.team.repotools.rcp.internal.nls.Messages;

public class RebuildTextIndicesCommand extends AbstractCommand {
    
    private static final int RC_SERVER_IS_RUNNING = 1;
    private static final int RC_DATABASE_DOES_NOT_EXIST = 2;
    private static final int RC_FAILED_TO_ACQUIRE_TEXT_INDEXER_SERVICE = 3;

    @Override
    protected int execute() throws Exception {
        TeamServiceRegistry.INSTANCE.start(new String[0]);
        
        boolean serverRunning = isServerRunning();
        if (serverRunning) {
            // Returns without logging anything, unlike the missing-database case below.
            return RC_SERVER_IS_RUNNING;
        }
        
        boolean databaseExists = databaseExists();
        if (databaseExists == false) {
            logDatabaseDoesNotExistMessage();
            return RC_DATABASE_DOES_NOT_EXIST;
        }
        
        // If login throws or returns false, this stays false and logout is skipped.
        boolean loggedIn = false;
        try {
            // Login
            loggedIn = login();

            // Rebuild text index
            ITextIndexerService textIndexer = getService(ITextIndexerService.class);
            if (textIndexer == null) {
                logError(Messages.getString("_NoId.RebuildTextIndicesCommand.CannotInitializeTextIndexerService")); //$NON-NLS-1$
                return RC_FAILED_TO_ACQUIRE_TEXT_INDEXER_SERVICE;
            }
            
            textIndexer.rebuildTextIndex();
            
            return 0;
        } finally {
            if (loggedIn) {
                logout();
            }
        }
    }

}
