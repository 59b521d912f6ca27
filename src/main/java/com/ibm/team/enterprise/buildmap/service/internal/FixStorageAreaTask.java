/*
 * Migration task that deletes the build map's temporary promotion storage area, then records in
 * the system definition migration status that this fix is done; the completion check reads that
 * same status flag.
 */
package com.ibm.team.enterprise.buildmap.service.internal;

import com.ibm.team.enterprise.buildmap.common.IInternalBuildMapService;
import com.ibm.team.enterprise.services.common.migration.AbstractMigrationTask;
import com.ibm.team.enterprise.services.common.migration.IMigrationTask;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.IMigrationStatusInfo;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.ISystemDefinitionMigrationService;
import com.ibm.team.repository.common.TeamRepositoryException;

public class FixStorageAreaTask extends AbstractMigrationTask implements IMigrationTask {
	
	/**
	 * Reports success whenever deleteStorageArea returns without throwing; no other outcome is
	 * checked.
	 */
	public boolean migrate() throws TeamRepositoryException {
			
		IInternalBuildMapService service = (IInternalBuildMapService) getService(IInternalBuildMapService.class); 
		service.deleteStorageArea("enterprise_buildmap_temporaryPromotion"); //$NON-NLS-1$
		return true;
	}

	public void completeMigration() throws TeamRepositoryException {

		// The status is read, changed and saved back whole, so the flag persists only once
		// saveMigrationStatusInfo runs.
		IMigrationStatusInfo status = ((ISystemDefinitionMigrationService) getService(ISystemDefinitionMigrationService.class)).getMigrationStatusInfo();
		status.setFixingBuildMapStorageArea(true);
		((ISystemDefinitionMigrationService) getService(ISystemDefinitionMigrationService.class)).saveMigrationStatusInfo(status);
	}

	public boolean hasMigrationCompleted() {
		
		try {
			return ((ISystemDefinitionMigrationService) getService(ISystemDefinitionMigrationService.class)).getMigrationStatusInfo().isFixingBuildMapStorageAreaCompleted();
		} catch (Exception e) {
			// Any failure reading the status counts as not completed, so the task stays pending
			// instead of throwing.
			return false;
		}
	}

}
