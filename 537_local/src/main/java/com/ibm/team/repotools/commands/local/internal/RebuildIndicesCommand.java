/*
 * Rebuilds every database index except those of the blackboard schema, through the database
 * maintenance service. rebuildIndices starts the service registry, acquires the maintenance
 * service and the migration data store, logs the start, and asks for all indices to be rebuilt
 * with the blackboard schema excluded. It then logs the result. The registry is stopped in a
 * finally block on every path. It returns 0 on success, 1 when either service is missing, and 2
 * when the rebuild throws a TeamRepositoryException. Each message is bound to the database
 * location.
 */
package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.migration.internal.service.IInternalMigrationDataStore;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.internal.rdb.IDatabaseMaintenanceService;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;
import com.ibm.team.repotools.commands.local.internal.nls.Messages;

import org.eclipse.osgi.util.NLS;

/**
 * Rebuilds indices for the repository, except the indices of the blackboard schema.
 */
public class RebuildIndicesCommand extends LocalRepositoryCommand {

	private static final String NLS_FAILED_TO_REBUILD_INDICES = "RebuildIndicesCommand.FailedToRebuildIndices"; //$NON-NLS-1$
	private static final String NLS_REBUILDING_INDICES = "RebuildIndicesCommand.RebuildingIndices"; //$NON-NLS-1$
	private static final String NLS_REBUILT_INDICES = "RebuildIndicesCommand.RebuiltIndices"; //$NON-NLS-1$
	
	/**
	 * Indicates that the IDatabaseMaintenanceService could not be acquired. 
	 */
	private static final int RC_FAILED_TO_ACQUIRE_DATABASE_MAINTENANCE_SERVICE = 1;
	
	/**
	 * There was a problem rebuilding the indices.
	 */
	private static final int RC_FAILED_TO_REBUILD_INDICES = 2;

	/**
	 * The database location fills argument {0} of the localized pattern.
	 */
	private String bindDatabaseLocation(String pattern) {
		String location = getDatabaseLocation();
		String message = NLS.bind(pattern, location);

		return message;
	}

	@Override
	protected int execute() throws Exception {
		int result = rebuildIndices();
		return result;
	}

	private void logFailedToRebuildIndicesError(TeamRepositoryException exception) {
		String pattern = Messages.getString(NLS_FAILED_TO_REBUILD_INDICES);
		String message = bindDatabaseLocation(pattern);
		
		logError(message, exception);
	}

	private void logRebuildingIndicesInfo() {
		String pattern = Messages.getString(NLS_REBUILDING_INDICES);
		String message = bindDatabaseLocation(pattern);
		
		logInfo(message);
	}

	private void logRebuiltIndicesInfo() {
		String pattern = Messages.getString(NLS_REBUILT_INDICES);
		String message = bindDatabaseLocation(pattern);

		logInfo(message);
	}

	private int rebuildIndices() {
		try {
			// Only the item service's name is passed to start before the services below are looked
			// up.
			TeamServiceRegistry.INSTANCE.start(new String[]{IRepositoryItemService.class.getName()});
			
			IDatabaseMaintenanceService service = getService(IDatabaseMaintenanceService.class);
			if (service == null) {
				// A null exception is logged because none was thrown. Both missing-service cases
				// reuse the failure message and return code 1.
				logFailedToRebuildIndicesError(null);
				return RC_FAILED_TO_ACQUIRE_DATABASE_MAINTENANCE_SERVICE;
			}
			
			IInternalMigrationDataStore store = getService(IInternalMigrationDataStore.class);
			if (store == null) {
				logFailedToRebuildIndicesError(null);
				return RC_FAILED_TO_ACQUIRE_DATABASE_MAINTENANCE_SERVICE;
			}
			
			logRebuildingIndicesInfo();
			
			try {
				// The exclusion array holds exactly one schema, taken from the migration data
				// store.
				service.rebuildAllIndicesExcept(new ISchema[] { store.getBlackboardSchema() });
				logRebuiltIndicesInfo();
			} catch (TeamRepositoryException exception) {
				logFailedToRebuildIndicesError(exception);
				return RC_FAILED_TO_REBUILD_INDICES;
			}
		} finally {
		    // Runs after the early returns and after the catch as well, so the registry never
		    // stays started.
		    TeamServiceRegistry.INSTANCE.stop();
		}
		
		return 0;
	}
}
