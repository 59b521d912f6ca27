/*
 * Deletes system definition EMF objects through the migration service and records completion in
 * the shared migration status info. migrate does the deletion, completeMigration sets and saves
 * the completion flag, and hasMigrationCompleted reads that flag back.
 */
package com.ibm.team.enterprise.zos.systemdefinition.migration.service;

import com.ibm.team.enterprise.services.common.migration.AbstractMigrationTask;
import com.ibm.team.enterprise.services.common.migration.IMigrationTask;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.IMigrationStatusInfo;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.ISystemDefinitionMigrationService;
import com.ibm.team.repository.common.TeamRepositoryException;

public class DeleteEMFObjectsTask extends AbstractMigrationTask implements IMigrationTask {

	@Override
	public boolean migrate() throws TeamRepositoryException {
		ISystemDefinitionMigrationService migrationService =  (ISystemDefinitionMigrationService) 
				getService(ISystemDefinitionMigrationService.class);
		
		migrationService.deleteEMFObjects();
		
		// Reports success whenever deleteEMFObjects returns normally; a failure reaches the caller
		// only as a thrown exception.
		return true;
	}
	
	@Override
	public void completeMigration() throws TeamRepositoryException {
		// Fetches the current status, sets only the EMF deletion flag, and saves that same object
		// back.
		IMigrationStatusInfo status = ((ISystemDefinitionMigrationService) 
		getService(ISystemDefinitionMigrationService.class)).getMigrationStatusInfo();
		status.setSystemDefinitionEMFDeletionCompleted(true);
    	((ISystemDefinitionMigrationService) getService(ISystemDefinitionMigrationService.class)).saveMigrationStatusInfo(status);
	}
	
	@Override
	public boolean hasMigrationCompleted() {
		try {
			return ((ISystemDefinitionMigrationService) getService(ISystemDefinitionMigrationService.class)).getMigrationStatusInfo().isSystemDefinitionEMFDeletionCompleted();
		}
		catch (Exception ex) {
			// Any exception, including a failure to read the status, counts as not completed.
			return false;
		}
	}
}
