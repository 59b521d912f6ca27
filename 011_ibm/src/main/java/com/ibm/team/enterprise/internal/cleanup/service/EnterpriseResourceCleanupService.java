/*
 * Deletes obsolete enterprise build and source-code data on the server. cleanupObsoleteResources
 * runs three collectors in turn (source code data, build maps, temporary buildable subsets), each
 * built from services looked up through the hosting service. It then deletes build maps through
 * the maintenance service, and finally removes scan results, scan requests and scan workspaces
 * that hold dangling references. A TeamRepositoryException in the maintenance step or in a
 * dangling-reference step is logged, and the remaining steps still run.
 */
package com.ibm.team.enterprise.internal.cleanup.service;

import com.ibm.team.enterprise.build.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.build.buildmap.compatability.maintenance.IBuildMapMaintenanceService;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetServiceAPI;
import com.ibm.team.enterprise.cleanup.common.IEnterpriseResourceCleanupService;
import com.ibm.team.enterprise.internal.cleanup.collectors.BuildMapsGarbageCollector;
import com.ibm.team.enterprise.internal.cleanup.collectors.SourceCodeDataGarbageCollector;
import com.ibm.team.enterprise.internal.cleanup.collectors.TempBuildableSubsetGarbageCollector;
import com.ibm.team.enterprise.metadata.collection.common.service.IMetadataCollectionService;
import com.ibm.team.enterprise.scd.internal.service.IInternalScdService;
import com.ibm.team.jfs.sdk.storage.IStorageService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EnterpriseResourceCleanupService extends AbstractService implements IEnterpriseResourceCleanupService {

	public static Log logger = LogFactory.getLog(EnterpriseResourceCleanupService.class);
	
	/**
	 * Only TeamRepositoryException from the last two stages is caught here, so anything thrown out
	 * of a collector's cleanup propagates and skips every later step.
	 */
	public void cleanupObsoleteResources () {
		new SourceCodeDataGarbageCollector(getService(IMetadataCollectionService.class),
										   getService(IQueryService.class),
										   getService(IRepositoryItemService.class),
										   getService(IInternalScdService.class)).cleanup();
		new BuildMapsGarbageCollector(getService(IBuildMapService.class),
										   getService(IRepositoryItemService.class),
										   getService(IQueryService.class),
										   getService(IStorageService.class)).cleanup();
		new TempBuildableSubsetGarbageCollector(
				   getService(IBuildableSubsetServiceAPI.class)).cleanup();
		try {
			getService(IBuildMapMaintenanceService.class).deleteBuildMaps();
		} catch (TeamRepositoryException e) {
			logger.error("Failure executing IBuildMapMaintenanceService.deleteBuildMaps()", e); //$NON-NLS-1$
		}
		// Runs last, after the collectors and the build map deletion have finished.
		garbageCollectingDanglingReferences();
	}
	
	/**
	 * The three deletions are independent and each sits in its own try, so a failure in one is
	 * logged and the next is still attempted.
	 */
	private void garbageCollectingDanglingReferences () {
		try {
			getService(IInternalScdService.class).deleteScanResultsWithDanglingReferences();
		} catch (TeamRepositoryException e) {
			logger.error("Failure deleteing scan results with dangling references", e); //$NON-NLS-1$
		}
		try {
			getService(IInternalScdService.class).deleteScanRequestsWithDanglingReferences();
		} catch (TeamRepositoryException e) {
			logger.error("Failure deleting scan requests with dangling references", e); //$NON-NLS-1$
		}
		try {
			getService(IInternalScdService.class).deleteDanglingScanWorkspaces();
		} catch (TeamRepositoryException e) {
			logger.error("Failure deleting dangling scan workspaces", e); //$NON-NLS-1$
		}
	}

}
