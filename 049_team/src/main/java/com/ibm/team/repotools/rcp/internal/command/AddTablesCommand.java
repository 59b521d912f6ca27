package com.ibm.team.repotools.rcp.internal.command;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.IInternalRepositoryItemService;
import com.ibm.team.repository.service.internal.rdb.IDatabaseMaintenanceService;
import com.ibm.team.repotools.rcp.AbstractCommand;
import com.ibm.team.repotools.rcp.internal.nls.Messages;

import java.util.concurrent.CountDownLatch;

public class AddTablesCommand extends AbstractCommand {
	
	private static final String NLS_ADDING_TABLES = "_NoId.AddTablesCommand.AddingTables";
	private static final String NLS_FAILED_WAITING_FOR_SCHEMA_UPDATE = "AddTablesCommand.FailedWaitingForSchemaUpdate";
	private static final String NLS_TABLES_WERE_ADDED_SUCCESSFULLY = "_NoId.AddTablesCommand.TablesWhereAddedSuccessfully";

	private boolean addTables() throws TeamRepositoryException {
		// Ensure a valid repository configuration exists
		boolean valid = validateInstalledComponents();
		if (! valid) {
			return false;
		}

		logAddingTablesMessage();
		
		IDatabaseMaintenanceService service = getService(IDatabaseMaintenanceService.class);
		CountDownLatch latch = service.updateAllSchemas(true /* force update */);
		try {
			latch.await();
		} catch (InterruptedException e) {
			String message = Messages.getString(NLS_FAILED_WAITING_FOR_SCHEMA_UPDATE);
			throw new TeamRepositoryException(message, e);
		}
		
		// Once the schemas are updated also update the server version records
		updateServerVersionRecords();
		
		return true;
	}

	private void updateServerVersionRecords() throws TeamRepositoryException {
		IInternalRepositoryItemService internalRepositoryItemService = getInternalRepositoryItemService();
		internalRepositoryItemService.updateServerVersionRecords();
	}

	@Override
	protected int execute() throws Exception {
		// The server must not be started due to version mismatch errors
		// while the tables are being added.
		setDoNotStartServerOnVersionMismatchError();
		
		try {
			// Set up all the TeamServiceRegistry
			TeamServiceRegistry.INSTANCE.start();
			
			if (isServerRunning() ) {		
				return 0;
			}
	
			boolean databaseExists = databaseExists();
			if (! databaseExists) {
				logDatabaseDoesNotExistMessage();
				return 0;
			} 
			
			// Ensure if that if for some reason the addTables succeeds but the logout fails we don't try to
			// logout again.
			boolean loginSuccessful = false;
			try {
				loginSuccessful = login();
	
				boolean tablesAdded = addTables();
				if (tablesAdded) {
					logTablesWereAddedMessage();
				}
			} finally {
				if (loginSuccessful) {
					logout();
				}
			}
		} finally {
			// Ensure that even if there are errors the flag is cleared.
			resetDoNotStartServerOnVersionMismatchError();
		}
		
		return 0;
	}

	private void logAddingTablesMessage() {
		String pattern = Messages.getString(NLS_ADDING_TABLES);
		String databaseLocation = getDatabaseLocation();
		String message = NLS.bind(pattern, new Object[]{databaseLocation});
		
		logInfo(message);
	}
	

	private void logTablesWereAddedMessage() {
		String message = Messages.getString(NLS_TABLES_WERE_ADDED_SUCCESSFULLY);
		logInfo(message);
	}
}
