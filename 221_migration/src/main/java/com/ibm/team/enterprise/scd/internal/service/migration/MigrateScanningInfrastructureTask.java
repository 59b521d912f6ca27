/*
 * Creates scan configurations for existing streams as a migration task. migrate queries the
 * repository for streams with a result cap of Integer.MAX_VALUE and passes their handles to the
 * SCD service, together with the metadata collection service's continue-on-error setting. A flag
 * in the migration status info, held by the system definition migration service, records
 * completion: completeMigration sets it and hasMigrationCompleted reads it. Every service is
 * looked up through the inherited getService.
 */
package com.ibm.team.enterprise.scd.internal.service.migration;

import com.ibm.team.enterprise.metadata.collection.common.service.IMetadataCollectionService;
import com.ibm.team.enterprise.scd.internal.common.IScdService;
import com.ibm.team.enterprise.services.common.migration.AbstractMigrationTask;
import com.ibm.team.enterprise.services.common.migration.IMigrationTask;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.IMigrationStatusInfo;
import com.ibm.team.enterprise.zos.systemdefinition.migration.common.ISystemDefinitionMigrationService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.common.internal.dto.ItemQueryResult;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MigrateScanningInfrastructureTask extends AbstractMigrationTask implements IMigrationTask {
	public static Log logger = LogFactory.getLog(MigrateScanningInfrastructureTask.class);
	
	/**
	 * Returns true whenever migrateScanningInfrastructure returns normally; failures reach the
	 * caller only as a thrown TeamRepositoryException.
	 */
	public boolean migrate() throws TeamRepositoryException {
		migrateScanningInfrastructure();
		return true;
	}

	public void completeMigration() throws TeamRepositoryException {
		// Loads the whole status object, changes one flag and saves the same object back, so the
		// other values it holds are written back as they were loaded.
		IMigrationStatusInfo status = ((ISystemDefinitionMigrationService)getService(ISystemDefinitionMigrationService.class)).getMigrationStatusInfo();
		status.setScanningInfrastuctureMigrationCompleted(true);
		((ISystemDefinitionMigrationService)getService(ISystemDefinitionMigrationService.class)).saveMigrationStatusInfo(status);
	}
	
	public boolean hasMigrationCompleted() {
		try {
			return ((ISystemDefinitionMigrationService)getService(ISystemDefinitionMigrationService.class)).getMigrationStatusInfo().isScanningInfrastuctureMigrationCompleted();
		} catch (Exception e) {
			// Any exception while reading the status, not only TeamRepositoryException, is
			// reported as not completed.
			return false;
		}
	}

	public void migrateScanningInfrastructure() throws TeamRepositoryException {
		logger.debug("migrateScanningInfrastructure");
		// Read once here and handed to the SCD service along with the stream handles.
		boolean continueOnError = ((IMetadataCollectionService)getService(IMetadataCollectionService.class)).isContinueOnError();
		IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance();
		// kind 1 selects streams
		criteria.setKind(1);
		ItemQueryResult queryResult = 
			((IScmQueryService)getService(IScmQueryService.class)).findWorkspaces(criteria, Integer.MAX_VALUE, null);
		List<IWorkspaceHandle> streamHandleList = queryResult.getItemHandles();
		// The SCD service takes an array, so the handle list is copied into one sized exactly to
		// the list.
		IWorkspaceHandle[] streamHandles = streamHandleList.toArray(new IWorkspaceHandle[streamHandleList.size()]);

		((IScdService)getService(IScdService.class)).createScanConfigurationForPreviousScanningStreams(streamHandles, continueOnError);
		logger.debug("migrateScanningInfrastructure-");
	}

}
