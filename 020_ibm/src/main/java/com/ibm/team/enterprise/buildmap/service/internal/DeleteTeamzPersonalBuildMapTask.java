/*
 * A migration task whose migrate step only checks that the old build map storage area is gone,
 * logging a message and returning false while it still exists. Completion is tracked through a
 * personal build map flag on the shared migration status info: completeMigration sets and saves
 * it, and hasMigrationCompleted reads it back.
 */
package com.ibm.team.enterprise.buildmap.service.internal;

import com.ibm.team.enterprise.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.services.common.migration.AbstractMigrationTask;
import com.ibm.team.enterprise.services.common.migration.IMigrationTask;
import com.ibm.team.enterprise.services.common.nls.Messages;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.IMigrationStatusInfo;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.ISystemDefinitionMigrationService;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeleteTeamzPersonalBuildMapTask extends AbstractMigrationTask implements IMigrationTask {
	private static final Log LOGGER = LogFactory.getLog(DeleteTeamzPersonalBuildMapTask.class);

	@Override
	public boolean migrate() throws TeamRepositoryException {
		// No migration while the old storage area still exists
		if (getService(IBuildMapService.class).oldStorageAreaExists()) {
			LOGGER.info(Messages.MigrationTaskContext__NO_MIGRATION_3TO5);
			return false;
		}
		return true;
	}

	@Override
	public void completeMigration() throws TeamRepositoryException {
		// Read, set, then save: the flag is changed only on the fetched status object, so without
		// the save call the change would be lost.
		final IMigrationStatusInfo statusInfo = getService(ISystemDefinitionMigrationService.class).getMigrationStatusInfo();
		statusInfo.setPersonalBuildMapMigrationCompleted(true);
		getService(ISystemDefinitionMigrationService.class).saveMigrationStatusInfo(statusInfo);
	}

	@Override
	public boolean hasMigrationCompleted() {
		try {
			// Any failure, including a null status info, is reported as not completed rather than
			// thrown.
			return getService(ISystemDefinitionMigrationService.class).getMigrationStatusInfo().isPersonalBuildMapMigrationCompleted();
		} catch (Exception e) {
			return false;
		}
	}

}
