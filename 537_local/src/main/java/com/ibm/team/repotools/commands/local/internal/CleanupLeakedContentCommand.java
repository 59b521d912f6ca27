/*
 * Runs a local repair over the repository tables through Defect41606Repairer, after marking the
 * run as a repository migration and starting the service registry. It returns 1 if a server is
 * running for the repository and 2 if the database does not exist, and otherwise returns 0 after
 * the repair and a success message. The registry is stopped in a finally block whether the repair
 * succeeds or throws, and exceptions from the repair propagate out of execute.
 */
package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.migration.internal.repair.Defect41606Repairer;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;
import com.ibm.team.repotools.commands.local.internal.nls.Messages;

public class CleanupLeakedContentCommand extends LocalRepositoryCommand {

    private static final String NLS_REPAIR_SUCCESSFUL = "CleanupLeakedContentCommand.RepairSuccessful";
    private static final int RC_SERVER_IS_RUNNING = 1;
    private static final int RC_DATABASE_DOES_NOT_EXIST = 2;

	@Override
	protected int execute() throws Exception {
		setMigratingRepositoryProperty();
		try {
			TeamServiceRegistry.INSTANCE.start(new String [0]);
			
			if (isServerRunningForLocalRepotoolsCommand()) {
				return RC_SERVER_IS_RUNNING;
			}
			
			if (!databaseExists()) {
				return RC_DATABASE_DOES_NOT_EXIST;
			}
			
	    	IInternalTransactionService transactionService = getService(IInternalTransactionService.class);
			// The repairer is given the internal transaction service looked up from the registry
			// started above.
			Defect41606Repairer repairer = new Defect41606Repairer(transactionService);
		    repairer.repairTables();  
			logSuccessMessage();
		} finally {
			TeamServiceRegistry.INSTANCE.stop();
		}
		return 0;
	}
	
	private void logSuccessMessage() {
        String message = Messages.getString(NLS_REPAIR_SUCCESSFUL);
        logInfo(message);
    }

}
