/*
 * Rebuilds the text indices stored in the database through the text indexer service. It refuses
 * with code 1 when the server is running and with code 2 when the database does not exist. It
 * returns 3 when the indexer service cannot be acquired and 0 on success. The service registry is
 * started first and stopped in the outer finally block. Login is wrapped so that logout runs only
 * after a successful login. A failure during the rebuild is logged and then rethrown to the
 * caller.
 */
package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.textindex.ITextIndexerService;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;
import com.ibm.team.repotools.commands.local.internal.nls.Messages;

/**
 * Rebuilds the text indices stored in the database.
 */
public class RebuildTextIndicesCommand extends LocalRepositoryCommand {

	/**
	 * A return code indicating that the server is currently running.
	 */
	private static final int RC_SERVER_IS_RUNNING = 1;

	/**
	 * A return code indicating that the repository database does not exist.
	 */
	private static final int RC_DATABASE_DOES_NOT_EXIST = 2;

	/**
	 * The text indexer service could not be acquired.
	 */
	private static final int RC_FAILED_TO_ACQUIRE_TEXT_INDEXER_SERVICE = 3;

	@Override
	protected int execute() throws Exception {
		try {
		    TeamServiceRegistry.INSTANCE.start(new String[0]);
		    
			// Returns without logging a message of its own at this point.
			if (isServerRunningForLocalRepotoolsCommand()) {
				return RC_SERVER_IS_RUNNING;
			}

			if (!databaseExists()) {
				logDatabaseDoesNotExistMessage();
				return RC_DATABASE_DOES_NOT_EXIST;
			}

			// Starts as false, so if login itself throws, logout is skipped.
			boolean loginSuccessful = false;
			try {
				loginSuccessful = login();

				ITextIndexerService textIndexerService = getService(ITextIndexerService.class);
				if (textIndexerService == null) {
					logError(Messages.getString("RebuildTextIndicesCommand.CannotInitializeTextIndexerService")); //$NON-NLS-1$
					return RC_FAILED_TO_ACQUIRE_TEXT_INDEXER_SERVICE;
				}
			
				try {
					textIndexerService.rebuildTextIndexes(false);
				} catch (Exception e) {
					logFailureMessage();
					// The rethrown exception leaves execute after the inner finally block logs out
					// and the outer one stops the registry.
					throw e;
				}
				
				logSuccessMessage();
				
			} finally {
				if (loginSuccessful) {
					logout();
				}
			}

			return 0;
		} finally {
		    TeamServiceRegistry.INSTANCE.stop();
		}
	}
	
	/**
	 * Binds the database location into the success pattern as argument {0}. logFailureMessage does
	 * the same for the failure pattern.
	 */
	private void logSuccessMessage() {
		String databaseLocation = getDatabaseLocation();
		String pattern = Messages.getString("RebuildTextIndicesCommand.RebuildingTextIndicesSuccess"); //$NON-NLS-1$
		String message = NLS.bind(pattern, databaseLocation);
		logInfo(message);
	}
	
	private void logFailureMessage() {
		String databaseLocation = getDatabaseLocation();
		String pattern = Messages.getString("RebuildTextIndicesCommand.RebuildingTextIndicesFailure"); //$NON-NLS-1$
		String message = NLS.bind(pattern, databaseLocation);
		logError(message);
	}
}
