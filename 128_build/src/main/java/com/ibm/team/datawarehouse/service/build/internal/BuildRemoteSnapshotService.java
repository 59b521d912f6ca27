package com.ibm.team.datawarehouse.service.build.internal;

import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.IRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.ITransactionRunner;
import com.ibm.team.datawarehouse.service.build.IBuildRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.build.IBuildSnapshotService;
import com.ibm.team.datawarehouse.service.build.internal.etlbuild.BuildResult;
import com.ibm.team.datawarehouse.service.build.internal.etlbuild.BuildResultBulkMove;
import com.ibm.team.datawarehouse.service.build.internal.etlbuild.CompilationResult;
import com.ibm.team.datawarehouse.service.build.internal.etlbuild.CompilationResultBulkMove;
import com.ibm.team.datawarehouse.service.build.internal.etlbuild.JUnitEventsBulkMove;
import com.ibm.team.datawarehouse.service.build.internal.etlbuild.JUnitResultsBulkMove;
import com.ibm.team.datawarehouse.service.build.internal.etlbuild.UnitTestEvent;
import com.ibm.team.datawarehouse.service.build.internal.etlbuild.UnitTestResult;
import com.ibm.team.datawarehouse.service.etl.AbstractRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.etl.util.DataWarehouseFunctions;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Cast a snapshot of the current state of builds from an XDC.
 * 
 */

public class BuildRemoteSnapshotService extends AbstractRemoteSnapshotService implements IBuildRemoteSnapshotService {

	/**
	 * 
	 * BulkMove returns a Status
	 * 
	 */

	private enum Status {
		/**
		 * nodata means the build result bulk move selected zero rows. It counts as success and
		 * lets the incremental steps run even on a delta load.
		 */
		pass, fail, nodata
	}

	/*
	 * The XDC endpoint with which this snapshot will register the
	 * implementation.
	 */
	private static String XDC_CONFIGURATION_PROPERTY_ID = "com.ibm.team.build.xdc";

	/*
	 * The resource category of the ETL jobs, set statically.
	 */
	private static String RESOURCE_CATEGORY = "RTCBuild";
	

	/*
	 * Perform a catch-all refresh of the data that the snapshot provides
	 * 
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.datawarehouse.service.etl.AbstractRemoteSnapshotService
	 * #updateSnapshot
	 * (com.ibm.team.datawarehouse.service.etl.AbstractRemoteSnapshotService
	 * .IContext)
	 */
	@Override
	protected boolean updateSnapshot(
			com.ibm.team.datawarehouse.service.etl.AbstractRemoteSnapshotService.IContext context)
			throws TeamRepositoryException {

		Log logger = LogFactory.getLog(this.getClass());
		EtlLoggingUtil.logEtlJobStarted(logger, getDisplayName());

		Connection rds = null;
		boolean successful = true;

		// Only the incremental steps use this connection; the bulk move works on the warehouse and
		// local connections.
		rds = context.getDataServicesConnection(XDC_CONFIGURATION_PROPERTY_ID);

		String modifiedSince = null;

		for (String resourceId : context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).keySet()) {

			// Taken before any work for this resource group and recorded in the finally block
			// together with the outcome.
			final Timestamp startTime = new Timestamp(new Date().getTime());

			try {
				// Bail if the ODS and Data Warehouse Schema Versions are
				// inconsistent
				context.checkSchemaVersion();
				/*
				 * The following steps are necessary for all the ETL -
				 * doesn't need to be modified
				 */
				successful = true;
				try {
					modifiedSince = DataWarehouseFunctions.getModifiedSince(context.getDataWarehouseConnection(),
							context.getConfigSchemaName(), resourceId, context.getDelta());
					
				} catch (TeamRepositoryException e) {
					logger.error("Unable to retrieve modified since", e);
					successful = false;
					// Leaving here still runs the finally block, so the failure is recorded and
					// notified, but the remaining resource groups are not processed in this run.
					return false;
				}

				/*
				 * Bulk Move, logged separately because status is returned
				 */
				boolean nodata= true;
				// The bulk move runs only when the stored modified-since value is earlier than
				// 1900-01-01. A null or malformed value makes Timestamp.valueOf throw, and that is
				// wrapped below.
				if (Timestamp.valueOf(modifiedSince).before(Timestamp.valueOf("1900-01-01 00:00:00.000000"))) {
					Status status = doBulkDataMove(context.getDataWarehouseConnection(), context.getODSSchemaName(),
							context.getDWSchemaName(), (String) context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID)
									.get(resourceId), resourceId, modifiedSince, startTime, logger);
					successful = status.equals(Status.pass) || status.equals(Status.nodata);
					// If the bulk move is skipped, nodata stays true, so the incremental steps
					// still run.
					nodata = status.equals(Status.nodata);
				}

				/*
				 * Incremental
				 */

				// Runs when the bulk move found no data or this is not a delta load

				if (successful && ( nodata || (! context.getDelta()) ) ) {
					
					/*
					 Build results
					 */
					successful = new BuildResult().execute(
							context.getDataWarehouseConnection(), 
							rds,
							context.getODSSchemaName(),
							context.getCALMSchemaName(),
							context.getDWSchemaName(),
							(String) context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId),
							resourceId, 
							modifiedSince,
							logger,
							context.getDbVendor(),
							getInternalDataWarehouseService());

					/*
					 * Compilation Results
					 */
					if (successful) {
						// Each incremental step runs only if every earlier one succeeded, in the
						// order build results, compilation, unit results, unit events.
						successful = new CompilationResult().execute(
								context.getDataWarehouseConnection(), rds, 
								context.getODSSchemaName(),
								context.getCALMSchemaName(),
								context.getDWSchemaName(),
								(String) context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId),
								resourceId, modifiedSince, logger, context.getDbVendor(),
								getInternalDataWarehouseService());
					}

					if (successful) {
						successful = new UnitTestResult().execute(context.getDataWarehouseConnection(), rds,
								context.getODSSchemaName(),
								context.getCALMSchemaName(),
								context.getDWSchemaName(),
								(String) context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId),
								resourceId, modifiedSince, logger, context.getDbVendor(),
								getInternalDataWarehouseService());
					}

					if (successful) {
						successful = new UnitTestEvent().execute(context.getDataWarehouseConnection(), rds,
								context.getODSSchemaName(),
								context.getCALMSchemaName(),
								context.getDWSchemaName(),
								(String) context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId),
								resourceId, modifiedSince, logger, context.getDbVendor(),
								getInternalDataWarehouseService());
					}
				}

			} catch (Exception e) {
				// Set before rethrowing so the finally block records and notifies a failure.
				successful = false;
				throw new TeamRepositoryException(e);
			} finally {
				// Unconditional
				DataWarehouseFunctions.setModifiedSince(context.getDataWarehouseConnection(),
						context.getConfigSchemaName(), successful, startTime, resourceId);
				EtlLoggingUtil.logEtlJobFinished(logger, getDisplayName(), successful);

				// Notify about the failed resource
				if (!successful) {
					// Sent once per failed resource group, after its modified-since value has been
					// stored.
					getInternalDataWarehouseService().sendSnapshotFailureNotification(resourceId);
				}
			}
		}
		// Reflects only the last resource group processed; earlier failures surface through
		// notifications. It is true when there are no resource groups.
		return successful;
	}

	/**
	 * Copy ODS content to the local DW schema.
	 * 
	 * This is not a copy into the snapshot, it is a copy into the build
	 * fact tables.
	 * 
	 * @param dataWarehouseConnection
	 *            The data warehouse connection
	 * @param odsSchema
	 *            The schema name for ods
	 */
	private Status doBulkDataMove(final Connection dataWarehouseConnection, final String odsSchema, final String dwSchema,
			final String dataMartSchema, final String resourceGroupId, final String modifiedSince,
			final Timestamp startTime, final Log logger) throws TeamRepositoryException {

		
		// the snapshot must be prepared to contain the incremental ETL
		ISnapshotDescriptor scmDescriptor = getDataWarehouseService().fetchSnapshotDescriptor(
				IInternalDataWarehouseService.ProviderType.local, IBuildSnapshotService.SNAPSHOT_NAME);

		// Without the local build snapshot nothing is moved, and the fail status skips the
		// incremental steps as well.
		if (scmDescriptor == null) {
			return Status.fail;
		}

		// The anonymous runnable below reads this final copy.
		final ISnapshotDescriptor scmDesc = scmDescriptor;

		// The runnable returns a Status, hence the cast.
		return (Status) getDataWarehouseService().getTransactionRunner(IInternalDataWarehouseService.ProviderType.local)
				.read(new ITransactionRunner.IRunnable() {
					public Object run(Connection connection) throws TeamRepositoryException {
						boolean successful = false;
						// Build result fact table first
						BuildResultBulkMove buildResultBulkMove = new BuildResultBulkMove();
						// Each later move runs only if all earlier ones succeeded; the
						// short-circuit && skips the rest after the first failure.
						successful = buildResultBulkMove.execute(dataWarehouseConnection, connection, dwSchema, odsSchema,
								dataMartSchema, resourceGroupId, logger, scmDesc, startTime,
								getInternalDataWarehouseService());

						// Then the compilation results
						
						successful = successful
								&& new CompilationResultBulkMove().execute(dataWarehouseConnection, connection, dwSchema,
										odsSchema, dataMartSchema, resourceGroupId, logger, scmDesc, startTime,
										getInternalDataWarehouseService());

						// Then the JUnit events
						successful = successful
								&& new JUnitEventsBulkMove().execute(dataWarehouseConnection, connection, dwSchema,
										odsSchema, dataMartSchema, resourceGroupId, logger, scmDesc, startTime,
										getInternalDataWarehouseService());

						// Then the JUnit results
						successful = successful
								&& new JUnitResultsBulkMove().execute(dataWarehouseConnection, connection, odsSchema, dwSchema, dataMartSchema, resourceGroupId, logger, scmDesc, startTime, getInternalDataWarehouseService());

						// Only the build result move's selected count decides nodata. Zero rows
						// there gives nodata even if later moves found rows.
						return successful ? ((buildResultBulkMove.getSelected() == 0) ? Status.nodata : Status.pass) : Status.fail;

					}
				});
	}

	public Precedence getPrecedence() {
		return Precedence.medium;
	}

	/*
	 * This snapshot describes the endpoint that it supports.
	 * 
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.datawarehouse.service.etl.AbstractRemoteSnapshotService
	 * #getXDCIds()
	 */
	@Override
	protected String[] getXDCIds() {
		// The single XDC id; updateSnapshot walks the resource groups of this same id.
		return new String[] {
				XDC_CONFIGURATION_PROPERTY_ID
		};
	}

	/*
	 * The resource categories this snapshot handles.
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.datawarehouse.service.etl.AbstractRemoteSnapshotService
	 * #getResourceCategories()
	 */
	@Override
	protected String[] getResourceCategories() {
		return new String[] {
				RESOURCE_CATEGORY
		};
	}

	private IInternalDataWarehouseService getInternalDataWarehouseService() {
		// Looked up on every call rather than kept in a field.
		return (IInternalDataWarehouseService) getService(IInternalDataWarehouseService.class);
	}

}
