/*
 * Runs the buildable subset service's work item migration and tracks it through the work item flag
 * in the system definition migration status. migrate returns true once migrateSubsetWorkItems
 * returns, and any exception it throws propagates. completeMigration sets and saves the flag, and
 * hasMigrationCompleted reads it back.
 */
package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetService;
import com.ibm.team.enterprise.services.common.migration.AbstractMigrationTask;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.IMigrationStatusInfo;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.ISystemDefinitionMigrationService;
import com.ibm.team.repository.common.TeamRepositoryException;

public class MigrateSubsetWorkItemsTask extends AbstractMigrationTask {
 
	@Override
	public boolean migrate() throws TeamRepositoryException {
		((IBuildableSubsetService)getService(IBuildableSubsetService.class)).migrateSubsetWorkItems();
		return true;
	}

	@Override
	public void completeMigration() throws TeamRepositoryException {
		// Follows the same read, set and save steps as the other migration tasks, but on the work
		// item flag.
		IMigrationStatusInfo statusInfo = ((ISystemDefinitionMigrationService) 
				getService(ISystemDefinitionMigrationService.class)).getMigrationStatusInfo();
		statusInfo.setBuildableSubsetWorkItemMigrationCompleted(true);
		((ISystemDefinitionMigrationService) 
				getService(ISystemDefinitionMigrationService.class)).saveMigrationStatusInfo((statusInfo));		
	}

	@Override
	public boolean hasMigrationCompleted() {
		try {
			IMigrationStatusInfo statusInfo = ((ISystemDefinitionMigrationService) 
					getService(ISystemDefinitionMigrationService.class)).getMigrationStatusInfo();
			return statusInfo.isBuildableSubsetWorkItemMigrationCompleted();
		} catch (Exception e) {
			// A failure to read the status is reported as not yet completed.
			return false;
		}
	}

}
