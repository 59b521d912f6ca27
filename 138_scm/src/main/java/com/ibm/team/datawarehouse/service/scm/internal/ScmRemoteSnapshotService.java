/*
 * Runs the SCM warehouse load once for each resource group configured under the property id
 * com.ibm.team.scm.xdc. For each group it first reads a modified-since value, then runs six build
 * steps in a fixed order: file stream classification, file classification, workspace, component,
 * workspace changes and workspace statistics. A step runs only if every step before it succeeded.
 * After each group, the group's start time and outcome go to setModifiedSince, and the finish is
 * logged. getXDCIds and getResourceCategories report the same id and category to the base class.
 */
package com.ibm.team.datawarehouse.service.scm.internal;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.IRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.etl.AbstractRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.etl.util.DataWarehouseFunctions;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.scm.IScmRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.scm.internal.etlbuild.Component;
import com.ibm.team.datawarehouse.service.scm.internal.etlbuild.Workspace;
import com.ibm.team.datawarehouse.service.scm.internal.etlbuild.WorkspaceChanges;
import com.ibm.team.datawarehouse.service.scm.internal.etlbuild.WorkspaceStatistics;
import com.ibm.team.datawarehouse.service.starjobs.internal.dimensionbuild.FileClassification;
import com.ibm.team.datawarehouse.service.starjobs.internal.dimensionbuild.FileStreamClassification;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ScmRemoteSnapshotService extends AbstractRemoteSnapshotService implements IScmRemoteSnapshotService {

	/**
	 * One id selects both the data services connection and the resource-group map, and is also
	 * returned by getXDCIds.
	 */
	private static String XDC_CONFIGURATION_PROPERTY_ID = "com.ibm.team.scm.xdc";
	private static String RESOURCE_CATEGORY = "RTCSCM";

	@Override
	protected boolean updateSnapshot(IContext context) throws TeamRepositoryException {
		Log logger = LogFactory.getLog(this.getClass());
		EtlLoggingUtil.logEtlJobStarted(logger, getDisplayName());

		Connection rds = null;
		boolean successful = true;

		rds = context.getDataServicesConnection(XDC_CONFIGURATION_PROPERTY_ID);
		Timestamp startTime = null;
		String modifiedSince = null;
		for(String resourceId : context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).keySet()){
			// The time is taken before any step runs, so setModifiedSince receives the moment this
			// group's work began, not when it ended.
			startTime = new Timestamp(new Date().getTime());
			try {
				try {
					// On failure the method returns false at once and no later group is processed.
					// The finally block still runs, so this group is recorded as failed.
					modifiedSince = DataWarehouseFunctions.getModifiedSince(context.getDataWarehouseConnection(), resourceId, context.getDelta());
				} catch (TeamRepositoryException e) {
					logger.error("Unable to retrieve modified since", e);
					successful = false;
					return successful;
				}

				if (successful) {
					// Both classification steps take only the warehouse connection and two schema
					// names. The four later steps also take the data services connection, this
					// group's map value, the resource id and modifiedSince.
					successful = new FileStreamClassification().execute(context.getDataWarehouseConnection(), context.getODSSchemaName(), context.getDWSchemaName(), logger, getInternalDataWarehouseService());
				}
				
				// successful is not reset between groups. Once a step fails, every step is skipped
				// for each later group, and each of those groups still reaches finally with false.
				if (successful) {
					successful = new FileClassification().execute(context.getDataWarehouseConnection(), context.getODSSchemaName(), context.getDWSchemaName(), logger, getInternalDataWarehouseService()) && successful;
				}

				if (successful) {
					successful = new Workspace().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, modifiedSince, logger, context.getDbVendor(), getInternalDataWarehouseService()) && successful;
				}
				
				if (successful) {
					successful = new Component().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, modifiedSince, logger, context.getDbVendor(), getInternalDataWarehouseService()) && successful;
				}
	
				if (successful) {
					successful = new WorkspaceChanges().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, modifiedSince, logger, context.getDbVendor(), getInternalDataWarehouseService()) && successful;
				}
	
				if (successful) {
					successful = new WorkspaceStatistics().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, modifiedSince, logger, context.getDbVendor(), getInternalDataWarehouseService()) && successful;
				}
			} catch (Exception e) {
				// Any exception from a step, including a runtime one, is recorded as a failure in
				// finally. It is then rethrown wrapped, which ends the loop over groups.
				successful = false;
				throw new TeamRepositoryException(e);
			} finally {
				// Runs for every group that was started: after full success, after a step that
				// returned false, after the early return, or after an exception.
				DataWarehouseFunctions.setModifiedSince(context.getDataWarehouseConnection(), successful, startTime, resourceId);
				EtlLoggingUtil.logEtlJobFinished(logger, getDisplayName(), successful);
			}
		}
		return successful;
	}

	public Precedence getPrecedence() {
		return Precedence.medium;
	}

	@Override
	protected String[] getXDCIds() {
		return new String[]{XDC_CONFIGURATION_PROPERTY_ID};
	}

	@Override
	protected String[] getResourceCategories() {
		return new String[]{RESOURCE_CATEGORY};
	}

	private IInternalDataWarehouseService getInternalDataWarehouseService() {
		return (IInternalDataWarehouseService) getService(IInternalDataWarehouseService.class);
	}
}
