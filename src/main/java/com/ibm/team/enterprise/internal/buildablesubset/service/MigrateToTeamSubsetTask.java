/*
 * Converts all buildable subsets to team subsets through the buildable subset service and records
 * this in its own flag in the system definition migration status. completeMigration sets and saves
 * that flag, and hasMigrationCompleted reads it back.
 */
package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetService;
import com.ibm.team.enterprise.services.common.migration.AbstractMigrationTask;
import com.ibm.team.enterprise.services.common.migration.IMigrationTask;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.IMigrationStatusInfo;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.ISystemDefinitionMigrationService;
import com.ibm.team.repository.common.TeamRepositoryException;

public class MigrateToTeamSubsetTask extends AbstractMigrationTask implements IMigrationTask {
 
	@Override
	public boolean migrate() throws TeamRepositoryException {
		((IBuildableSubsetService)getService(IBuildableSubsetService.class)).migrateAllBuildableSubsetsToTeamSubsets();
		// True is returned whenever the conversion call returns without throwing; there is no
		// separate check of its outcome.
		return true;
	}

	@Override
	public void completeMigration() throws TeamRepositoryException {
		IMigrationStatusInfo statusInfo = ((ISystemDefinitionMigrationService) 
				getService(ISystemDefinitionMigrationService.class)).getMigrationStatusInfo();
		// This flag is separate from the ones the other two tasks set, so each task's completion
		// is tracked on its own.
		statusInfo.setBuildableSubsetMigrationToTeamSubsetsCompleted(true);
		((ISystemDefinitionMigrationService) 
				getService(ISystemDefinitionMigrationService.class)).saveMigrationStatusInfo((statusInfo));		
	}

	@Override
	public boolean hasMigrationCompleted() {
		try {
			IMigrationStatusInfo statusInfo = ((ISystemDefinitionMigrationService) 
					getService(ISystemDefinitionMigrationService.class)).getMigrationStatusInfo();
			return statusInfo.isBuildableSubsetMigrationToTeamSubsetsCompleted();
		} catch (Exception e) {
			// Errors while reading the status are treated as not completed, not as failures.
			return false;
		}
	}

}
