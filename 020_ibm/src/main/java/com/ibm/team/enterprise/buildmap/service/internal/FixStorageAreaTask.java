/*
 * Makes two storage area changes in a fixed order, dropping the temporary promotion area before
 * setting the build map area's indexing level. It then records success as a flag in the shared
 * migration status info, which hasMigrationCompleted reads back.
 */
package com.ibm.team.enterprise.buildmap.service.internal;

import com.ibm.team.enterprise.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.services.common.migration.AbstractMigrationTask;
import com.ibm.team.enterprise.services.common.migration.IMigrationTask;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.IMigrationStatusInfo;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.ISystemDefinitionMigrationService;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Removes the temporary promotion storage area and sets the build map storage area indexing to 1.
 */
public class FixStorageAreaTask extends AbstractMigrationTask implements IMigrationTask {

	@Override
	public boolean migrate() throws TeamRepositoryException {
		final IBuildMapService buildMapService = getService(IBuildMapService.class);

		// An exception from this delete stops migrate before the indexing update runs, since
		// neither call is caught here.
		buildMapService.deleteStorageArea("enterprise_buildmap_temporaryPromotion");

		buildMapService.updateStorageAreaIndexing("enterprise_buildmap", 1);

		return true;
	}

	@Override
	public void completeMigration() throws TeamRepositoryException {
		final IMigrationStatusInfo statusInfo = getService(ISystemDefinitionMigrationService.class).getMigrationStatusInfo();
		statusInfo.setFixingBuildMapStorageArea(true);
		getService(ISystemDefinitionMigrationService.class).saveMigrationStatusInfo(statusInfo);
	}

	@Override
	public boolean hasMigrationCompleted() {
		try {
			// Any exception, such as a failed status lookup, yields false, so the task reads as
			// incomplete.
			return getService(ISystemDefinitionMigrationService.class).getMigrationStatusInfo().isFixingBuildMapStorageAreaCompleted();
		} catch (Exception e) {
			return false;
		}
	}

}
