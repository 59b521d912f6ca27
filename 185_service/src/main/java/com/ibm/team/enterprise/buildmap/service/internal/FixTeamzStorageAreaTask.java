/*
 * Switches the teamz buildmap storage area to the RDF indexer and then asks the buildmap service
 * to create its indexing rules. migrate returns true only when both steps finish without an
 * exception. completeMigration records this in the shared migration status, and
 * hasMigrationCompleted reads that flag back.
 */
package com.ibm.team.enterprise.buildmap.service.internal;

import com.ibm.team.enterprise.services.common.migration.AbstractMigrationTask;
import com.ibm.team.enterprise.services.common.migration.IMigrationTask;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.IMigrationStatusInfo;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.ISystemDefinitionMigrationService;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.common.ResourceGoneException;
import com.ibm.team.jfs.sdk.common.ResourceNotFoundException;
import com.ibm.team.jfs.sdk.storage.IStorageArea;
import com.ibm.team.jfs.sdk.storage.IStorageService;
import com.ibm.team.jfs.sdk.storage.StorageOptions;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.teamz.buildmap.common.IBuildMapService;

public class FixTeamzStorageAreaTask extends AbstractMigrationTask implements
		IMigrationTask {

	public FixTeamzStorageAreaTask() {
		super();
	}

	@Override
	public boolean migrate() throws TeamRepositoryException {
			// Every exception is caught here, including a JfsException from the indexing change,
			// and becomes a false result. createIndexingRules runs only after
			// setStorageAreaIndexing has returned.
			try {
				setStorageAreaIndexing("teamz_buildmap", IStorageArea.Indexer.RDF);
				getService(IBuildMapService.class).createIndexingRules();
				return true;
			} catch (Exception e) {}
		return false;
	}

	@Override
	public void completeMigration() throws TeamRepositoryException {
		IMigrationStatusInfo migrationStatusInfo =
			getService(ISystemDefinitionMigrationService.class).getMigrationStatusInfo();
		migrationStatusInfo.setFixingTeamzBuildMapStorageArea(true);
		getService(ISystemDefinitionMigrationService.class).saveMigrationStatusInfo(migrationStatusInfo);
	}

	@Override
	public boolean hasMigrationCompleted() {
		// Any failure while reading the status yields false rather than an exception.
		try {
			return getService(ISystemDefinitionMigrationService.class).getMigrationStatusInfo().
					isFixingTeamzBuildMapStorageArea();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * If the area is gone or not found, the method returns quietly, so migrate still goes on to
	 * create the indexing rules. Other JfsExceptions from the fetch or the save reach the caller.
	 */
	protected void setStorageAreaIndexing(String storageAreaName, IStorageArea.Indexer indexer) throws JfsException {
		IStorageArea sa;
		try {
			sa = (IStorageArea) getService(IStorageService.class).fetchResource(null, storageAreaName, StorageOptions.DEFAULT);
		} catch (ResourceGoneException e) {
			return;
		}	catch (ResourceNotFoundException e) {
			return;
		}
		// An area marked deleted is skipped. Otherwise the indexer is set on the fetched object
		// and written back with save.
		if (sa != null && !sa.isDeleted()) {
			sa.setIndexer(indexer);
			getService(IStorageService.class).save(sa);
		}
	}

}
