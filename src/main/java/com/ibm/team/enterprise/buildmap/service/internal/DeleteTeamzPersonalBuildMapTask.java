/*
 * Does no deletion itself; it only checks whether the old buildmap storage area still exists. In
 * that case it logs an info message and returns false; otherwise it returns true without other
 * work. completeMigration sets the personal buildmap migration flag in the shared migration
 * status, and hasMigrationCompleted reads that flag back.
 */
package com.ibm.team.enterprise.buildmap.service.internal;

import com.ibm.team.enterprise.buildmap.common.IInternalBuildMapService;
import com.ibm.team.enterprise.services.common.migration.AbstractMigrationTask;
import com.ibm.team.enterprise.services.common.migration.IMigrationTask;
import com.ibm.team.enterprise.services.common.nls.Messages;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.IMigrationStatusInfo;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.ISystemDefinitionMigrationService;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeleteTeamzPersonalBuildMapTask extends AbstractMigrationTask
		implements IMigrationTask {

	private static final Log LOGGER = LogFactory.getLog(DeleteTeamzPersonalBuildMapTask.class);

	public DeleteTeamzPersonalBuildMapTask() {
		super();
	}

	@Override
	public boolean migrate() throws TeamRepositoryException {
		IInternalBuildMapService buildMapService = getService(IInternalBuildMapService.class);
		// The message is logged at info level, and false is returned without changing any storage.
		if (buildMapService.oldStorageAreaExists()) {
			LOGGER.info(Messages.MigrationTaskContext__NO_MIGRATION_3TO5);
			return false;
		}
		// True is reached only when oldStorageAreaExists reports no old storage area.
		return true;
	}

	@Override
	public void completeMigration() throws TeamRepositoryException {
		IMigrationStatusInfo migrationStatusInfo =
				getService(ISystemDefinitionMigrationService.class).getMigrationStatusInfo();
		migrationStatusInfo.setPersonalBuildMapMigrationCompleted(true);
		getService(ISystemDefinitionMigrationService.class).saveMigrationStatusInfo(migrationStatusInfo);
	}

	@Override
	public boolean hasMigrationCompleted() {
		// Any exception while reading the status makes this return false, so the task is reported
		// as incomplete.
		try {
			return getService(ISystemDefinitionMigrationService.class).getMigrationStatusInfo().
					isPersonalBuildMapMigrationCompleted();
		} catch (Exception e) {
			return false;
		}
	}
}
