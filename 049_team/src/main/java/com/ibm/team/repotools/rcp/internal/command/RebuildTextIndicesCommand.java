/*
 * Rebuilds the repository text index while the server is down. After starting the service
 * registry, it refuses to run if the server is up or the database is missing, then logs in,
 * obtains the text indexer service and rebuilds the index. The result is 500 on success and -501
 * otherwise; an exception from the rebuild propagates after logout.
 */
package com.ibm.team.repotools.rcp.internal.command;

import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.migration.textindex.ITextIndexerService;
import com.ibm.team.repotools.rcp.AbstractCommand;
import com.ibm.team.repotools.rcp.internal.nls.Messages;

/**
 * Command implementation for rebuildtextindices command. This command rebuilds text indices.
 */
@SuppressWarnings("nls")
public class RebuildTextIndicesCommand extends AbstractCommand {

    /** Text indices were successfully rebuilt. */
    public static final int RC_TEXT_INDICES_REBUILT = 500;
    /** Text indices were not rebuilt. */
    public static final int RC_TEXT_INDICES_NOT_REBUILT = -501;

    @Override
    protected int execute() throws Exception {
        TeamServiceRegistry.INSTANCE.start();

        // A running server stops the command before login, and this method logs no message of its
        // own for that case.
        if (isServerRunning()) {
            return RC_TEXT_INDICES_NOT_REBUILT;
        }

        if (!databaseExists()) {
            logDatabaseDoesNotExistMessage();
            return RC_TEXT_INDICES_NOT_REBUILT;
        }

        boolean loginSuccessful = false;
        try {
            loginSuccessful = login();

            ITextIndexerService textIndexerService = getService(ITextIndexerService.class);
            if (textIndexerService == null) {
                logError(Messages.getString("_NoId.RebuildTextIndicesCommand.CannotInitializeTextIndexerService"));
                return RC_TEXT_INDICES_NOT_REBUILT;
            }

            textIndexerService.rebuildTextIndex();
        } finally {
            if (loginSuccessful) {
                logout();
            }
        }
        return RC_TEXT_INDICES_REBUILT;
    }

}
