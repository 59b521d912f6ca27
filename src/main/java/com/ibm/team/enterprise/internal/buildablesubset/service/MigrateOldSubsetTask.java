/*
 * Gates the buildable subset migration and records its completion in the system definition
 * migration status. migrate logs a message and returns false while the buildable subset service
 * still reports old subsets. completeMigration sets the buildable subset migration flag and saves
 * the status. hasMigrationCompleted reads that same flag back.
 */
package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetService;
import com.ibm.team.enterprise.services.common.migration.AbstractMigrationTask;
import com.ibm.team.enterprise.services.common.migration.IMigrationTask;
import com.ibm.team.enterprise.services.common.nls.Messages;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.IMigrationStatusInfo;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.ISystemDefinitionMigrationService;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MigrateOldSubsetTask extends AbstractMigrationTask implements IMigrationTask {
	
	private static final Log LOGGER = LogFactory.getLog(MigrateOldSubsetTask.class);
 
	@Override
	public boolean migrate() throws TeamRepositoryException {

		IBuildableSubsetService buildableSubsetService = (IBuildableSubsetService)getService(IBuildableSubsetService.class);
		// This task converts nothing itself; it only checks for old subsets and reports whether
		// migration may proceed.
		if (buildableSubsetService.containsOldSubsets()) {
			LOGGER.info(Messages.MigrationTaskContext__NO_MIGRATION_3TO5);
			return false;
		}
		
		return true;
		
	}

	@Override
	public void completeMigration() throws TeamRepositoryException {
		// The status info is read, modified and saved back, with the service looked up separately
		// for the read and for the save.
		IMigrationStatusInfo statusInfo = ((ISystemDefinitionMigrationService) 
				getService(ISystemDefinitionMigrationService.class)).getMigrationStatusInfo();
		statusInfo.setBuildableSubsetMigrationCompleted(true);
		((ISystemDefinitionMigrationService) 
				getService(ISystemDefinitionMigrationService.class)).saveMigrationStatusInfo((statusInfo));		
	}

	@Override
	public boolean hasMigrationCompleted() {
		try {
			IMigrationStatusInfo statusInfo = ((ISystemDefinitionMigrationService) 
					getService(ISystemDefinitionMigrationService.class)).getMigrationStatusInfo();
			return statusInfo.isBuildableSubsetMigrationCompleted();
		} catch (Exception e) {
			// Any error while reading the status counts as not completed, so the task appears
			// pending instead of throwing.
			return false;
		}
	}

}
