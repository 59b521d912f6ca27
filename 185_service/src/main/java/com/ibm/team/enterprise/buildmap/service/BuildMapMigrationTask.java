/*
 * A scheduled server task that removes team[z] personal build maps, guarded by a flag kept in the
 * system-definition migration status. runTask reads the flag through isMigrationCompleted and
 * calls the build map service only when the flag is unset. It then writes the flag back through
 * setMigrationCompleted. Both status helpers look up the migration service each time and swallow
 * its exceptions.
 */
package com.ibm.team.enterprise.buildmap.service;

import com.ibm.team.enterprise.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.buildmap.service.internal.nls.Messages;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.IMigrationStatusInfo;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.ISystemDefinitionMigrationService;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.MigrationUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
*
* deletes all team[z] personal build maps unless the migration is already marked as completed,
* then records the migration as completed and cancels itself
* 
* @deprecated
*
*/
@Deprecated
public class BuildMapMigrationTask extends AbstractAutoScheduledTask {
	private static final Log LOGGER = LogFactory.getLog(BuildMapMigrationTask.class);
	
	public String getTaskId() {
		return "BuildMapMigrationTask";
	}

	@Override
	protected void runTask() throws TeamRepositoryException {
		try {

			LOGGER.info(Messages.getClientString("PersoalBuildMapMigration_START_DELETE_TASK"));
			// A failed status read counts as not completed, so the deletion runs by default.
			if (!isMigrationCompleted()) {
				IBuildMapService buildMapService = (IBuildMapService) getService(IBuildMapService.class);
				buildMapService.deleteTeamzPersonalBuildMaps();
				
			} else {
				LOGGER.info(Messages.getClientString("PersoalBuildMapMigration_NO_NEED_TO_RUN"));
			}

			LOGGER.info(Messages.getClientString("PersoalBuildMapMigration_END_DELETE_TASK"));
			// Reached only if the deletion did not throw; an exception skips this, but the finally
			// block still runs.
			setMigrationCompleted(true);

		} finally {
			// Inside finally, so the task is cancelled whether runTask returns or throws.
			setCancelled(true);
		}
	}

	protected boolean isMigrationCompleted() {
		try {
			IMigrationStatusInfo status = ((ISystemDefinitionMigrationService) getService(ISystemDefinitionMigrationService.class))
					.getMigrationStatusInfo();
			return status.isPersonalBuildMapMigrationCompleted();
		} catch (Exception e) {
			// A null status also lands here through the NullPointerException on the line above, so
			// it returns false.
			return false;
		}
	}

	protected void setMigrationCompleted(boolean value) {
		try {
			IMigrationStatusInfo status = ((ISystemDefinitionMigrationService) getService(ISystemDefinitionMigrationService.class))
					.getMigrationStatusInfo();
			if (status == null) {
				// With no stored status, start from the default so the flag can still be saved.
				status = MigrationUtil.getDefaultMigrationStatusInfo();
			}
			status.setPersonalBuildMapMigrationCompleted(value);
			((ISystemDefinitionMigrationService) getService(ISystemDefinitionMigrationService.class)).saveMigrationStatusInfo(status);
		} catch (Exception e) {
		}
	}

	@Override
	public long getFixedDelay() {
		return 5;
	}

}
