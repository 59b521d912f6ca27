/*
 * Checks, before tables are added during migration, that no configuration in the local versioning
 * table has more than one version marked current. performPreAddTablesValidation builds a
 * LocalVersioningTable inside a transaction on the internal transaction service and asks it for
 * such configurations. It returns true when there are none. Otherwise it logs an error with their
 * count and returns false, where LocalVersioningMigrationHandler throws for the same condition.
 */
package com.ibm.team.repository.service.internal.vvc.migration;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.migration.AbstractPreAddTablesMigrationHandler;
import com.ibm.team.repository.migration.internal.impl.IPreAddTablesMigrationHandler;
import com.ibm.team.repository.service.Messages;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.vvc.ConfigurationManagementService;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.vvc.sdk.internal.LocalVersioningTable;

import java.util.List;

public class LocalVersioningPreAddTablesMigrationHandler
extends AbstractPreAddTablesMigrationHandler 
implements IPreAddTablesMigrationHandler {

	private static JazzLog Logger = JazzLog.getLog("com.ibm.team.repotools.progress");
    private static final Messages MESSAGES = Messages.getMessages(ConfigurationManagementService.class);

	@Override
	public boolean performPreAddTablesValidation() throws TeamRepositoryException {
		List<UUID> configsWithMultipleVersionsAsCurrent = getService(IInternalTransactionService.class)
				.runInTransaction(false, new IRepositoryRunnable<List<UUID>>() {

					public List<UUID> run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
						LocalVersioningTable versionTable = 
								new LocalVersioningTable(
										((IRdbRepositoryDataMediator)txMediator),
										getService(IComponentMetadataProviderManagerService.class),
										getService(IJPIMappingService.class), Logger);
						return versionTable.getConfigsWithMultipleVersionsAsCurrent();
					}
				});
		if (!configsWithMultipleVersionsAsCurrent.isEmpty()) {
			Logger.error(MESSAGES.getClientString("LocalVersioningPreAddTablesMigrationHandler.MultiCurrents", //$NON-NLS-1$
					configsWithMultipleVersionsAsCurrent.size()));
			// Failure is reported only through the logged message and this return value; no
			// exception is raised.
			return false;
		}
		return true;
	}

}
