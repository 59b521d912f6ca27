/*
 * Removes the temporary-promotion buildmap storage area and sets the indexing value of the
 * enterprise buildmap area to 1, then records completion in the shared migration status.
 * completeMigration sets the same flag that hasMigrationCompleted reads back.
 */
package com.ibm.team.enterprise.buildmap.service.internal;

import com.ibm.team.enterprise.buildmap.common.IInternalBuildMapService;
import com.ibm.team.enterprise.services.common.migration.AbstractMigrationTask;
import com.ibm.team.enterprise.services.common.migration.IMigrationTask;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.IMigrationStatusInfo;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.ISystemDefinitionMigrationService;
import com.ibm.team.repository.common.TeamRepositoryException;

public class FixStorageAreaTask extends AbstractMigrationTask implements
		IMigrationTask {

	public FixStorageAreaTask() {
		super();
	}

	@Override
	public boolean migrate() throws TeamRepositoryException {
		IInternalBuildMapService buildMapService = getService(IInternalBuildMapService.class);
		// The delete runs before the indexing update. If either call throws, migrate exits without
		// returning, so true is reported only after both calls finish.
		buildMapService.deleteStorageArea("enterprise_buildmap_temporaryPromotion");
		buildMapService.updateStorageAreaIndexing("enterprise_buildmap", 1);
		return true;
	}

	@Override
	public void completeMigration() throws TeamRepositoryException {
		// The status object is fetched, one flag is set on it, and that same object is saved back.
		IMigrationStatusInfo migrationStatusInfo =
			getService(ISystemDefinitionMigrationService.class).getMigrationStatusInfo();
		migrationStatusInfo.setFixingBuildMapStorageArea(true);
		getService(ISystemDefinitionMigrationService.class).saveMigrationStatusInfo(migrationStatusInfo);
	}

	@Override
	public boolean hasMigrationCompleted() {
		try {
			// Any failure while reading the status yields false, so the task is reported as not
			// yet done.
			return getService(ISystemDefinitionMigrationService.class).getMigrationStatusInfo().
					isFixingBuildMapStorageAreaCompleted();
		} catch (Exception e) {
			return false;
		}
	}
}
