/*
 * Migration step that has the internal build map service delete missing main build map resources,
 * then records progress in the system definition migration status info. hasMigrationCompleted
 * reads a completion flag from that same status info.
 */
package com.ibm.team.enterprise.buildmap.service.internal;

import com.ibm.team.enterprise.buildmap.common.IInternalBuildMapService;
import com.ibm.team.enterprise.services.common.migration.AbstractMigrationTask;
import com.ibm.team.enterprise.services.common.migration.IMigrationTask;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.IMigrationStatusInfo;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.ISystemDefinitionMigrationService;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Migration Task to delete missing main build map resources
 *
 */
public class DeleteMissingMainBuildMapResourcesTask extends AbstractMigrationTask implements IMigrationTask {

	@Override
	public boolean migrate() throws TeamRepositoryException {
		//delete all missing files
		IInternalBuildMapService buildMapService = (IInternalBuildMapService)this.getService(IInternalBuildMapService.class);
		// migrate returns true whenever this call returns; a failure propagates only as
		// TeamRepositoryException.
		buildMapService.deleteMissingMainBuildMapResources();
		return true;
	}

	@Override
	public void completeMigration() throws TeamRepositoryException {
		// Read-modify-write: the fetched status is changed locally, so it must be saved back for
		// the flag to persist.
		IMigrationStatusInfo status = ((ISystemDefinitionMigrationService)this.getService(ISystemDefinitionMigrationService.class)).getMigrationStatusInfo();
		status.setDeletingMissingMainBuildMapResources(true);
		((ISystemDefinitionMigrationService)this.getService(ISystemDefinitionMigrationService.class)).saveMigrationStatusInfo(status);
	}

	@Override
	public boolean hasMigrationCompleted() {
		try {
			return((ISystemDefinitionMigrationService)this.getService(ISystemDefinitionMigrationService.class))
				.getMigrationStatusInfo().isDeletedMissingMainBuildMapResourcesCompleted();
		} catch (Exception e) {
			// Any error while reading the status counts as not completed, so the task stays
			// pending.
			return false;
		}
	}

}
