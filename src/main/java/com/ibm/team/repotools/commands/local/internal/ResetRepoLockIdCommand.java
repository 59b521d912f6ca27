/*
 * Resets the repository lock id. It starts the service registry, returns 1 if the database is
 * missing, and otherwise hands the persistent mapping and transaction services to RepoLockIdUtil
 * for the reset, then logs completion. The finally block stops the registry on every path.
 */
package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.db.util.RepoLockIdUtil;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;
import com.ibm.team.repotools.commands.local.internal.nls.Messages;

public class ResetRepoLockIdCommand extends LocalRepositoryCommand {

	private static final int RC_DATABASE_DOES_NOT_EXIST = 1;
	private static final String NLS_RESET_LOCKID_FINISHED = "ResetRepoLockIdCommand.ResetLockIdFinished"; //$NON-NLS-1$

	@Override
	protected int execute() throws Exception {

		try {
			setInternalSkipCheckToTrue();
			

			// Only the item service is named here, and the registry must be running before the
			// database check and the service lookups below.
			TeamServiceRegistry.INSTANCE.start(new String[]{IRepositoryItemService.class.getName()});
			
			boolean databaseExists = databaseExists();			
			if (!databaseExists) {
				logDatabaseDoesNotExistMessage();
				// Returns before any reset is attempted, and the finally block still stops the
				// registry.
				return RC_DATABASE_DOES_NOT_EXIST;
			}
						
			// Initialize the util class for resetting
			IPersistentMappingService mappingService = (IPersistentMappingService) OsgiServicesManager.INSTANCE.getServiceByClass(IPersistentMappingService.class);
			IInternalTransactionService transactionService = (IInternalTransactionService) OsgiServicesManager.INSTANCE.getServiceByClass(IInternalTransactionService.class);
			RepoLockIdUtil util = new RepoLockIdUtil(mappingService);
			
			// Do the reset
			util.reset(transactionService);
			
			// Inform user by writing a log message
			logFinishedMessage();	
		} finally {
			TeamServiceRegistry.INSTANCE.stop();
		}
		
		// Reached only when the reset finishes without an exception; an exception propagates after
		// the registry stops.
		return 0;		
	}

	private void logFinishedMessage() {
		String message = Messages.getString(NLS_RESET_LOCKID_FINISHED);
		logInfo(message);
	}
}
