/*
 * Loads requirement data into the data warehouse, one resource group at a time. For each group it
 * reads the group's modified-since marker, brings the warehouse up through up to three migration
 * steps and optionally cleans up on a full load. It then loads link types and requirement pages
 * through a chain of ETL jobs, reading rows from the group's tables over a data-services
 * connection, and records the run's start time and success status. Two shared fields, an open
 * result set and its statement, hold the paging cursor used by both page readers and the
 * migrations; resetPages must close them before a different query starts, and the finally block of
 * updateSnapshot closes them and calls cleanup on the jobs. Configuration flags are static fields
 * refreshed from properties at the start of each run. The service also decides whether it can run,
 * rewrites the auth type in data configurations, and repairs URL columns in four warehouse tables.
 */
package com.ibm.team.datawarehouse.service.rrc.internal;

import com.ibm.rational.etl.data.model.ResourceGroup;
import com.ibm.rational.etl.data.model.ResourceGroupCategory;
import com.ibm.rational.etl.data.model.XMLDataConfiguration;
import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.IRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.etl.AbstractRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.etl.util.DataWarehouseFunctions;
import com.ibm.team.datawarehouse.service.rrc.IRRCODSETLBuild;
import com.ibm.team.datawarehouse.service.rrc.IRemoteRRCSnapshotService;
import com.ibm.team.datawarehouse.service.rrc.RRCETLFilter;
import com.ibm.team.datawarehouse.service.rrc.RRCETLMetrics;
import com.ibm.team.datawarehouse.service.rrc.internal.etlbuild.RRCCustomAttributeDefETL;
import com.ibm.team.datawarehouse.service.rrc.internal.etlbuild.RRCCustomAttributeETL;
import com.ibm.team.datawarehouse.service.rrc.internal.etlbuild.RRCExternalLinkETL;
import com.ibm.team.datawarehouse.service.rrc.internal.etlbuild.RRCLinkTypeETL;
import com.ibm.team.datawarehouse.service.rrc.internal.etlbuild.RRCMigrateRequirementLinksTimestampsETL;
import com.ibm.team.datawarehouse.service.rrc.internal.etlbuild.RRCMigrateRequirementPrimaryText;
import com.ibm.team.datawarehouse.service.rrc.internal.etlbuild.RRCRequirementETL;
import com.ibm.team.datawarehouse.service.rrc.internal.etlbuild.RRCRequirementTypeETL;
import com.ibm.team.datawarehouse.service.rrc.internal.etlbuild.RRCRequirementsLookupsETL;
import com.ibm.team.datawarehouse.service.rrc.util.ETLTracer;
import com.ibm.team.datawarehouse.service.rrc.util.FullTableName;
import com.ibm.team.datawarehouse.service.rrc.util.RESTLinkTypeRow;
import com.ibm.team.datawarehouse.service.rrc.util.RESTResourceRow;
import com.ibm.team.datawarehouse.service.rrc.util.RRCUtil;
import com.ibm.team.datawarehouse.service.rrc.util.RRCUtil.VersionInfo;
import com.ibm.team.datawarehouse.service.util.FriendsUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IServerDescriptionService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.common.util.EList;

/**
 * Instances keep the metrics object, the cached run decision and the paging cursor as instance
 * fields, so concurrent calls on one instance would share the same cursor fields. The
 * configuration flags are static and therefore shared by every instance.
 */
@SuppressWarnings("nls")
public class RemoteRRCSnapshotService extends AbstractRemoteSnapshotService
		implements IRemoteRRCSnapshotService {
	
	// The enums are used to keep track of the RM tables for which urls need to
	// be fixed.
	private enum Schemas {
		/**
		 * Tags the schema a table constant lives in; getSchema turns the tag into a concrete name
		 * through the context's matching accessor.
		 */
		CALM, DW, ODS
	}

	/**
	 * Describes each warehouse table whose URL column fixupSnapshot repairs. The constant's name
	 * is the table name, and its fields name the primary key, URL, EXTERNAL_ID and source id
	 * columns plus the schema. Declaration order is the order in which fixupSnapshot processes the
	 * tables.
	 */
	private enum RM_DW_TABLES_WURL {
		/**
		 * RQRMENT_HISTORY lives in the CALM schema and the other three in the ODS schema. All four
		 * use the same URL, EXTERNAL_ID and SOURCE_ID column names and differ only in their
		 * primary key column.
		 */
		RQRMENT_HISTORY("REQUIREMENT_HISTORY_ID", "URL", "EXTERNAL_ID",
				"SOURCE_ID", Schemas.CALM), REQUIREMENT(
				"REQUIREMENT_ID", "URL", "EXTERNAL_ID", "SOURCE_ID",
				Schemas.ODS), REQUIREMENT_COLLECTION(
				"REQUIREMENT_COLLECTION_ID", "URL", "EXTERNAL_ID",
				"SOURCE_ID", Schemas.ODS), REQUIREMENT_LINK_TYPE(
				"LINK_TYPE_ID", "URL", "EXTERNAL_ID", "SOURCE_ID", Schemas.ODS);

		private Schemas schema;
		private String pk;
		private String url;
		/**
		 * Holds a column name (EXTERNAL_ID for every constant), not a hash value; fixupURLs
		 * receives it as the column to check against.
		 */
		private String md5;
		private String srcId;

		RM_DW_TABLES_WURL(String pk, String url, String md5, String srcId,
				Schemas schema) {
			this.schema = schema;
			this.pk = pk;
			this.url = url;
			this.md5 = md5;
			this.srcId = srcId;

		}

		/**
		 * Resolves the tag on every call through the given context, so the result follows the
		 * context's configured schema names. The default branch can only be reached if a Schemas
		 * value is added without a matching case here.
		 */
		public String getSchema(IContext context)
				throws TeamRepositoryException {
			switch (schema) {
			case CALM:
				return context.getCALMSchemaName();
			case DW:
				return context.getDWSchemaName();
			case ODS:
				return context.getODSSchemaName();
			default:
				throw new TeamRepositoryException("Unrecognized parameter "
						+ schema);
			}
		}

		public String getPk() {
			return pk;
		}

		public String getUrl() {
			return url;
		}

		public String getMd5() {
			return md5;
		}

		public String getSrcId() {
			return srcId;
		}
	}

	/**
	 * Each constant's name is used verbatim as the table name in the query built by
	 * getNextResourcesPage and is also passed to RESTResourceRow.init. The main load uses
	 * AllResources or AllResourcesPT, the link migration uses AllResources, and the primary text
	 * migration uses AllResourcesNoLinksPT.
	 */
	public enum RequestType {
		AllResources, AllResourcesLinksOnly, AllResourcesNoLinks,
		AllResourcesPT, AllResourcesLinksOnlyPT, AllResourcesNoLinksPT
	}

	/**
	 * Target number of requirement rows per page; getNextResourcesPage can return more than this
	 * so that consecutive rows with the same UUID stay on one page.
	 */
	private static int PAGE_SIZE = 100;
	/**
	 * Upper limit on link type rows per page in getNextLinkTypesPage; a page is never larger.
	 */
	private static int LINKS_PAGE_SIZE = 100;
	// The default failure threshold passed to the ETL jobs
	private static int etlFailureThreshold = 0;
	/**
	 * These flags are static and are overwritten only when their property read returns a non-null
	 * value. A value picked up in an earlier run therefore stays in effect for later runs and for
	 * every instance.
	 */
	private static boolean filterETLRows = true;
	private static boolean etlNameGen = false;
	private static boolean loadPrimaryText = false;
	private static boolean cleanupBeforeFullLoad = true;
	private static String defaultModuleViewType = "";

	/**
	 * Property keys read at the start of updateSnapshot; a missing key or a failed read keeps the
	 * current static value.
	 */
	private static final String RM_ETL_THRESHOLD = "REMOTE_RM_SNAPSHOT.job.threshold";
	private static final String RM_ETL_METRICS_FLAG = "REMOTE_RM_SNAPSHOT.remoteSnapshot.metrics";
	private static final String RM_ETL_FILTER_ROWS_FLAG = "REMOTE_RM_SNAPSHOT.remoteSnapshot.filterRows";
	private static final String RM_ETL_NAME_GEN_FLAG = "REMOTE_RM_SNAPSHOT.remoteSnapshot.nameGen";
	private static final String RM_ETL_PRIMARY_TEXT_FLAG = "REMOTE_RM_SNAPSHOT.remoteSnapshot.primaryText";
	private static final String RM_ETL_CLEANUP_B4_FULL = "REMOTE_RM_SNAPSHOT.remoteSnapshot.fullLoadCleanup";
	private static final String RM_ETL_DEFAULT_MODULE_VIEW_TYPE = "REMOTE_RM_SNAPSHOT.remoteSnapshot.moduleViewDefaultType";

	/**
	 * Key used both to get the data-services connection and to list the resource groups, as a map
	 * from id to group name, from the context; getXDCIds also reports it to the base class.
	 */
	private static String XDC_CONFIGURATION_PROPERTY_ID = "com.ibm.team.datawarehouse.service.rrc.rrc.xdc";
	private static String RESOURCE_CATEGORY = "RRC";
	private static final Log g_logger = LogFactory
			.getLog(RemoteRRCSnapshotService.class);
	/*
	 * Keeps track of the migration version the data warehouse is currently at.
	 * Version history:
	 * 
	 * 2: collection url migration
	 * 
	 * 4: requirement links and timestamps migration
	 * 
	 * 6: This version is used when a 4.0.5 RM server is detected and
	 * primaryText is requested
	 */
	private static final int RRC_FIRST_MIGRATION_VERSION = 2;
	private static final int RRC_PREVIOUS_MIGRATION_VERSION = 4;
	private static final int RRC_CURRENT_MIGRATION_VERSION = 6;
	/**
	 * Created on the first run and reset on later runs, then handed to every ETL job and migration
	 * step built during the run.
	 */
	private RRCETLMetrics metrics = null;

	/**
	 * Returns the RRC Snapshot Service name
	 * 
	 * @return String
	 */
	public String getSnapshotName() {
		return "REMOTE_RM_SNAPSHOT"; //$NON-NLS-1$
	}

	/**
	 * For each resource group it reads the modified-since marker, runs the migrations still needed
	 * and cleans up on a full load if enabled. It then loads link types page by page and passes
	 * each requirement page through six jobs in a fixed order, before updating statistics and
	 * recording modified-since with the success flag. Returns false when the modified-since lookup
	 * fails; otherwise returns the latest ETL job result, or true if no job ran.
	 */
	@Override
	/**
	 * Add metrics in the log to see if the ETL is making progress or is idling
	 */
	public boolean updateSnapshot(IContext d) throws TeamRepositoryException {

		// The tracer collects a trail of steps that is dumped to the log when something fails.
		ETLTracer _tracer = new ETLTracer();
		final String tracerSource = getSource("updateSnapshot(?)");
		_tracer.record(tracerSource, "CALL", d);

		// Primary ETL operation -- don't change string
		final String opETL = "Requirements Composer ETL jobs"; 
		g_logger.info(opETL);
		g_logger.info("-=START=-");

		RRCLinkTypeETL typesETLjob = null;
		ArrayList<IRRCODSETLBuild> etlPhaseRequirementJobs = null;

		_tracer.record(tracerSource, "Initializing ETL properties");
		// Enable metrics by default
		boolean provideMetrics = true;
		// Each property read below has its own try block, so a missing or unreadable property only
		// logs a message and keeps the current value. The finally block logs whichever value ends
		// up in effect.
		try {
			Boolean prop = getBooleanConfigProperty(RM_ETL_METRICS_FLAG);
			if (prop != null) {
				provideMetrics = prop.booleanValue();
			}
		} catch (Exception e) {
			g_logger
					.info("Metrics property not specified. Using the default value...");
		} finally {
			g_logger.info("Will collect metrics: " + provideMetrics);
		}

		// The metrics object survives between runs on the same instance; reset applies this run's
		// metrics flag to it.
		if (metrics == null) {
			metrics = new RRCETLMetrics(provideMetrics);
		} else {
			metrics.reset(provideMetrics);
		}

		metrics.start(opETL, 0);

		Connection rds = null;
		// successful holds the latest job result, and migrationWasSuccessful is reset for every
		// resource group. allETLSuccess is cleared on any job failure and is not set back to true
		// for later groups in the same call.
		boolean successful = true;
		boolean migrationWasSuccessful = true;
		boolean allETLSuccess = true;
		// Taken again at the start of each resource group; it becomes the modified-since value
		// recorded for that group and the time stored with the migration version.
		Timestamp startTime = new Timestamp(new Date().getTime());

		// Kept outside the loop so the outer catch can record failure and send a notification for
		// the group that was being processed. It is still null if the failure happens before the
		// first group reaches this point.
		String currentResourceId = null;

		try {
			Integer prop = getIntegerConfigProperty(RM_ETL_THRESHOLD);
			if (prop != null) {
				etlFailureThreshold = prop.intValue();
			}
		} catch (Exception e) {
			g_logger
					.info("Threshold property not specified. Using the default value...");
		} finally {
			g_logger.info("Using threshold value " + etlFailureThreshold);
		}

		try {
			Boolean prop = getBooleanConfigProperty(RM_ETL_FILTER_ROWS_FLAG);
			if (prop != null) {
				filterETLRows = prop.booleanValue();
			}
		} catch (Exception e) {
			g_logger
					.info("Filter rows property not specified. Using the default value...");
		} finally {
			g_logger.info("Will filter incomplete rows: " + filterETLRows);
		}

		if (filterETLRows) {
			RRCETLFilter.info("Filter is ON");
		}

		try {
			Boolean prop = getBooleanConfigProperty(RM_ETL_PRIMARY_TEXT_FLAG);
			if (prop != null) {
				loadPrimaryText = prop.booleanValue();
			}
		} catch (Exception e) {
			g_logger
					.info("Primary text property not specified. Using the default value...");
		} finally {
			g_logger.info("Will load requirement primary text: "
					+ loadPrimaryText);
		}
		if (loadPrimaryText) {
			RRCETLFilter.info("ETL will load the requirements primary text");
		}

		try {
			Boolean prop = getBooleanConfigProperty(RM_ETL_NAME_GEN_FLAG);
			if (prop != null) {
				etlNameGen = prop.booleanValue();
			}
		} catch (Exception e) {
			g_logger
					.info("Name generation property not specified. Using the default value...");
		} finally {
			g_logger.info("Will generate names if empty: " + etlNameGen);
		}

		try {
			Boolean prop = getBooleanConfigProperty(RM_ETL_CLEANUP_B4_FULL);
			if (prop != null) {
				cleanupBeforeFullLoad = prop.booleanValue();
			}
		} catch (Exception e) {
			g_logger
					.info("Cleanup property not found or not specified. Using the default value...");
		} finally {
			g_logger.info("Will cleanup if a full load is detected: "
					+ cleanupBeforeFullLoad);
		}

		// Trimmed so surrounding spaces in the property value never reach the requirement job's
		// default view type.
		try {
			String prop = getStringConfigProperty(RM_ETL_DEFAULT_MODULE_VIEW_TYPE);
			if (prop != null) {
				defaultModuleViewType = prop.trim();
			}
		} catch (Exception e) {
			g_logger
					.info("The module view default type was not specified...");
		} finally {
			g_logger.info("Module views type will be set to: " + defaultModuleViewType);
		}
		
		if (loadPrimaryText) {
			RRCETLFilter.info("ETL will load the requirements primary text");
		}

		if (loadPrimaryText == true) {
			RRCETLFilter.info("ETL will load the requirements primary text");
		}

		_tracer.record(tracerSource, "Begining the ETL process");
		try {
			// The data-services connection is obtained once and shared by every resource group,
			// the version check and the page readers below.
			rds = d.getDataServicesConnection(XDC_CONFIGURATION_PROPERTY_ID);

			String modifiedSince = null;
			IInternalDataWarehouseService dwHelperService = getDataWarehouseService();
			Connection dwConnection = d.getDataWarehouseConnection();

			// Any exception thrown inside this loop is caught by the outer catch, which ends
			// processing of every remaining resource group for this call.
			for (String resourceId : d.getResourceGroups(
					XDC_CONFIGURATION_PROPERTY_ID).keySet()) {
				g_logger.info("Processing resource group " + resourceId);
				_tracer.record(tracerSource,
						"Processing next resource group", resourceId);
				/*
				 * Check if the job should be aborted
				 */
				stopIfRequested();

				try {
					_tracer
							.record(tracerSource, "Getting modified date",
									resourceId);
					// A BEGINNING_OF_TIME result marks a full load for this group; the migration
					// steps, the version bookkeeping and the cleanup step below all branch on it.
					modifiedSince = DataWarehouseFunctions.getModifiedSince(
							dwConnection, d.getConfigSchemaName(), resourceId,
							d.getDelta());
					_tracer.record(tracerSource, "Got modified date",
							modifiedSince);
				} catch (TeamRepositoryException e) {
					g_logger.error("Unable to retrieve modified since", e);
					_tracer.dump();
					// Returning here still runs the finally block, so the cursor is closed and
					// jobs built for an earlier group are cleaned up.
					return false;
				}

				currentResourceId = resourceId;

				d.checkSchemaVersion();

				startTime = new Timestamp(new Date().getTime());
				migrationWasSuccessful = true;

				VersionInfo versionInfo = new VersionInfo();

				// The map values are group names; each serves as the schema prefix for every
				// data-services table queried for this group.
				String resourceGroupName = d.getResourceGroups(
						XDC_CONFIGURATION_PROPERTY_ID).get(resourceId);
				// Check if the RM server reports its version

				boolean rmVersionIsPresent = checkIfVersionIsPresent(rds,
						resourceGroupName, _tracer, versionInfo);
				_tracer.record(tracerSource, "Getting the migration version",
						resourceId);
				// The stored version decides which of the three steps (to 2, 4 and 6) still have
				// to run for this group.
				int lastMigrationVersion = DataWarehouseFunctions
						.getLastMigrationVersion(d.getDataWarehouseConnection(),
								d.getConfigSchemaName(), resourceId);
				// When true, the stored version is not written back at the end of the migration
				// steps. Stored 6 always skips; stored 4 skips only when primary text loading is
				// off, because then only the step to 6 would remain and that step needs the flag;
				// stored 0 or 2 never skips.
				boolean skipMigration = (lastMigrationVersion == RRC_CURRENT_MIGRATION_VERSION);
				
				if (!skipMigration) {
					skipMigration = lastMigrationVersion == RRC_PREVIOUS_MIGRATION_VERSION && !loadPrimaryText;
				} 
				_tracer.record(tracerSource,
						"Check if migration is required for "
								+ lastMigrationVersion, resourceId);
				// The step to 2 runs only for incremental loads; on a full load a version below 2
				// is just raised to 2. For example, stored 0 on an incremental load, with a
				// version row present, a server that versionIsAtLeast405 accepts and the flag on,
				// runs the steps to 2, 4 and 6 and stores 6. Stored 0 on a full load with the flag
				// off is raised to 2 and then 4, and 4 is stored.
				if (lastMigrationVersion < RRC_FIRST_MIGRATION_VERSION
						&& !DataWarehouseFunctions.BEGINNING_OF_TIME
								.equals(modifiedSince)) {
					g_logger.info("Migration required for " + resourceId
							+ " to version " + RRC_FIRST_MIGRATION_VERSION);

					migrationWasSuccessful = migrateCollectionUrl(
							dwConnection, d, resourceId, _tracer);

					if (migrationWasSuccessful) {
						lastMigrationVersion = RRC_FIRST_MIGRATION_VERSION;
					}
					// On failure the group is recorded as unsuccessful with this group's start
					// time, and a notification is sent before the exception passes control to the
					// outer catch.
					if (!migrationWasSuccessful) {
						DataWarehouseFunctions.setModifiedSince(
								d.getDataWarehouseConnection(), d
										.getConfigSchemaName(), false,
								startTime, resourceId);

						getInternalDataWarehouseService()
								.sendSnapshotFailureNotification(resourceId);
						throw new Exception(
								"Could not migrate the collection urls");
					}
				} else {
					if (DataWarehouseFunctions.BEGINNING_OF_TIME
							.equals(modifiedSince)
							&& lastMigrationVersion < RRC_FIRST_MIGRATION_VERSION) {

						lastMigrationVersion = RRC_FIRST_MIGRATION_VERSION;
					}
				}

				boolean shouldMigrateLinks = false;
				// The step to 4 runs after a successful earlier step on incremental loads, and
				// only when the server reported a usable version row. Otherwise a warning is
				// logged and added to the metrics, and the version stays where it was, so the step
				// is tried again on the next run.
				if (migrationWasSuccessful
						&& lastMigrationVersion < RRC_PREVIOUS_MIGRATION_VERSION
						&& !DataWarehouseFunctions.BEGINNING_OF_TIME
								.equals(modifiedSince)) {
					shouldMigrateLinks = rmVersionIsPresent;
					if (shouldMigrateLinks) {
						g_logger.info("Migration required for " + resourceId
								+ " to version "
								+ RRC_PREVIOUS_MIGRATION_VERSION);
						migrationWasSuccessful = migrateRequirementLinksAndTimestamps(
								dwConnection, d, resourceId, _tracer,
								versionInfo);

						if (migrationWasSuccessful) {
							lastMigrationVersion = RRC_PREVIOUS_MIGRATION_VERSION;
						}
						if (!migrationWasSuccessful) {
							DataWarehouseFunctions.setModifiedSince(d
									.getDataWarehouseConnection(), d
									.getConfigSchemaName(), false, startTime,
									resourceId);
							getInternalDataWarehouseService()
									.sendSnapshotFailureNotification(
											resourceId);
							throw new Exception(
									"Could not migrate the collection urls");

						}
					} else {
						g_logger.warn("");
						String msg = "The RM server version is too low and does not allow links migration!";
						g_logger.warn(msg);
						// Record message after printing it to the console
						metrics.addImportantInfo(msg);
						g_logger.warn("");
					}
					// END ==== link migration
				} else {
					// On a full load a stored version below 4 is raised to 4 without running the
					// migration.
					if (DataWarehouseFunctions.BEGINNING_OF_TIME
							.equals(modifiedSince)
							&& lastMigrationVersion < RRC_PREVIOUS_MIGRATION_VERSION) {
						lastMigrationVersion = RRC_PREVIOUS_MIGRATION_VERSION;
					}
				}
				// END ==== migrating steps
				
				// start ==== Optional primary text migration
				if (migrationWasSuccessful
						&& lastMigrationVersion < RRC_CURRENT_MIGRATION_VERSION
						&& !DataWarehouseFunctions.BEGINNING_OF_TIME
								.equals(modifiedSince)) {

					// The step to 6 needs both a version that versionIsAtLeast405 accepts and the
					// primary text flag. When it cannot run, the warning names the first missing
					// condition, checked in the order version row, version level, flag.
					boolean atLeast405 = RRCUtil
							.versionIsAtLeast405(versionInfo);
					if ((atLeast405) && (loadPrimaryText)) {

						// Reset the pages here, otherwise the rows retrieved for
						// links migration will be mixed up with the
						// actual primary text migration rows.
						resetPages(_tracer);

						g_logger.info("Migration required for " + resourceId
								+ " to version "
								+ RRC_CURRENT_MIGRATION_VERSION);
						migrationWasSuccessful = migrateRequirementPrimaryText(
								dwConnection, d, resourceId, _tracer,
								versionInfo);

						if (migrationWasSuccessful) {
							lastMigrationVersion = RRC_CURRENT_MIGRATION_VERSION;
						}
						if (!migrationWasSuccessful) {
							DataWarehouseFunctions.setModifiedSince(d
									.getDataWarehouseConnection(), d
									.getConfigSchemaName(), false, startTime,
									resourceId);
							getInternalDataWarehouseService()
									.sendSnapshotFailureNotification(
											resourceId);
							throw new Exception(
									"Could not migrate the requirements primary text");

						}
					} else {
						g_logger.warn("");
						String msg;
						if (!rmVersionIsPresent) {
							msg = "The RM server version is too low and does not allow links migration!";							
						} else if (!atLeast405) {
							msg = "The RM server version is too low and does not support primary text migration!";
						} else if (!loadPrimaryText) {
							msg = "The primary text information was not migrated because the 'Load Requirement Primary Text' property is disabled";
						} else {
							// Unexpected conditions.
							msg = "Unexpected conditions prevent the primary text migration at this time.";
						}
						g_logger.warn(msg);
						// Record message after printing it to the console
						metrics.addImportantInfo(msg);
						g_logger.warn("");
					}
					// END ==== primary text migration
				} else {
					// On a full load the version is raised to 6 only when primary text loading is
					// on. With the flag off a full load ends at 4, so the step to 6 can still run
					// on a later incremental run once the flag is turned on.
					if (DataWarehouseFunctions.BEGINNING_OF_TIME
							.equals(modifiedSince) && loadPrimaryText && lastMigrationVersion < RRC_CURRENT_MIGRATION_VERSION) {
						lastMigrationVersion = RRC_CURRENT_MIGRATION_VERSION;
					}
				}	
				// END ==== migrating steps

				if (migrationWasSuccessful && !skipMigration) {
					// Update the version number only if there were no
					// exceptions in the migration process
					DataWarehouseFunctions.setLastMigrationVersion(
							d.getDataWarehouseConnection(),
							d.getConfigSchemaName(), lastMigrationVersion,
							startTime, resourceId);
				}
				

				// Do this clean-up step before starting any data load
				if (DataWarehouseFunctions.BEGINNING_OF_TIME
						.equals(modifiedSince)) {
					// A failed cleanup is logged and the tracer dumped, but the exception is
					// swallowed so the full load still goes ahead.
					if (cleanupBeforeFullLoad) {
						g_logger
								.info("Full load detected. Cleaning the data warehouse.)");
						_tracer
								.record(tracerSource,
										"Full load detected; cleaning up the data warehouse",
										resourceGroupName);
						try {
							RRCUtil.cleanupForFullLoad(dwConnection,
									dwHelperService, resourceId, _tracer,
									versionInfo);
						} catch (Exception e) {
							g_logger
							.warn("The data warehouse cleanup has failed! The ETL process will attempt to continue.");							
							g_logger.warn(e);
							_tracer.dump();
						}
					} else {
						g_logger
								.info("Full load detected, but cleaning the data warehouse is disabled.)");
					}

				}

				// Closes any cursor left by the migration steps so the link type reader starts a
				// fresh query on the LinkType table.
				resetPages(_tracer);

				// Stop again if request
				boolean stopOnError = false;
				stopIfRequested();

				// Stays true when the link type loop ends on an empty page. It becomes false only
				// when a link type job fails and does not allow continuing, and that also skips
				// the whole requirement phase below.
				boolean morePages = true;

				_tracer.record(tracerSource, "First pass", resourceGroupName);

				/* Step 1. Get the link types */
				g_logger.info("-=LINKS=-");
				// Begin First Operation - don't change string
				final String opLinks = "Load all RRC link types";
				g_logger.info(opLinks);
				metrics.start(opLinks, 1);
				// Held in the outer variable so the finally block can call cleanup on it even if a
				// later step throws.
				typesETLjob = new RRCLinkTypeETL(dwConnection, dwHelperService,
						etlFailureThreshold, metrics, filterETLRows, _tracer,
						versionInfo);
				RESTLinkTypeRow[] types = null;

				_tracer.record(tracerSource, opLinks);

				while (morePages) {
					// Begin Operation - don't change string
					final String opGetLinksPage = "Get page - RRC link types";					
					metrics.start(opGetLinksPage, 2);					
					types = getNextLinkTypesPage(rds, resourceGroupName, _tracer);

					// An empty array means the cursor is exhausted; the fetch operation is
					// cancelled rather than stopped in the metrics.
					if (types == null || types.length == 0) {
						_tracer.record(tracerSource,
								"Empty link types page returned");
						metrics.cancel(opGetLinksPage);
						break;
					}
					_tracer.record(tracerSource,
							"Link types page retrieved");
					// End Operation
					metrics.stop(opGetLinksPage);

					// Begin Operation. Don't change the string
					final String opLoadLinksPage = "Load page - RRC link types";					
					metrics.start(opLoadLinksPage, 2);
					successful = typesETLjob.execute(dwConnection, types,
							modifiedSince);
					// End Operation
					metrics.stop(opLoadLinksPage);
					if (successful == false) {
						allETLSuccess = false;
						g_logger.warn(typesETLjob.getClass().getName()
								+ " failed to complete");
						// A failed job either lets the loop go on with the next page or, when
						// continueOnFailure is false, ends link type loading and, through
						// morePages, the requirement phase too.
						if (!typesETLjob.continueOnFailure()) {
							g_logger.error("!!!" + this.getClass().getName()
									+ " has failed. Aborting all the jobs !!!");
							morePages = false;
							stopOnError = true;
							break;
						}
					}
				}

				// End operation for loading ALL link types
				metrics.stop(opLinks);
				
				// Statistics for REQUIREMENT_LINK_TYPE are refreshed only when no job aborted and
				// the job asks for it; a failed refresh is only logged and cancelled in the
				// metrics.
				if (!stopOnError) {
					if (typesETLjob.needsStatisticsUpdate()) {
						// Begin Operation - don't change string
						final String opUpdateStats = "Updating RRC tables statistics";
						try {							
							metrics.start(opUpdateStats, 1);
							final String tableName = "REQUIREMENT_LINK_TYPE";
							_tracer.record(tracerSource,
									"Updating link types stats", tableName);
							g_logger.info("Updating statistics for "
									+ tableName);
							dwHelperService
									.updateStatistics(dwConnection, d
											.getODSSchemaName(), tableName);
							// End Operation
							metrics.stop(opUpdateStats);							 
						} catch (Exception e) {
							g_logger.warn(e);
							_tracer.dump();
							metrics.cancel(opUpdateStats);
						}
					}					
				}

				/* Step 2. Get the requirement types and attributes */
				resetPages(_tracer);
				// Becomes false only when the very first requirement page call finds no rows; in
				// that case no requirement statistics are updated.
				boolean someDataWasReturned = true;
				// One-element array used as an out parameter; getNextResourcesPage sets it to
				// false when the cursor runs out.
				boolean[] more = { true };
				
				// Begin Operation			
				final String opRequirements = "Loading requirements";
				g_logger.info("-=REQUIREMENTS=-");
				
				// The job list is built only when link type loading did not abort, and it is built
				// again for every resource group with that group's version info.
				if (morePages) {
					_tracer.record(tracerSource,
							"Loading RRC requirements data");

					final String opInit1 = "Initializing jobs for Requirements Phase";
					_tracer.record(tracerSource, opInit1);
					metrics.start(opInit1, 1);
					// Every page goes to these jobs in list order: requirement types, attribute
					// definitions, requirements, custom attributes, lookups and external links.
					etlPhaseRequirementJobs = new ArrayList<IRRCODSETLBuild>();

					// record the etl jobs in the array list.
					etlPhaseRequirementJobs.add(new RRCRequirementTypeETL(
							dwConnection, dwHelperService, etlFailureThreshold,
							metrics, filterETLRows, _tracer, versionInfo));
					
					etlPhaseRequirementJobs.add(new RRCCustomAttributeDefETL(
							dwConnection, dwHelperService, etlFailureThreshold,
							metrics, filterETLRows, _tracer, versionInfo));
					
					// The requirement job also receives the name generation flag, the primary text
					// flag and the trimmed default module view type read at the start of the run.
					RRCRequirementETL requirementJob = new RRCRequirementETL(
							dwConnection, dwHelperService, etlFailureThreshold,
							metrics, filterETLRows, _tracer, versionInfo);
					requirementJob.setGenerateName(etlNameGen);
					requirementJob.setLoadPrimaryText(loadPrimaryText);
					requirementJob.setDefaultViewType(defaultModuleViewType);
					etlPhaseRequirementJobs.add(requirementJob);
					
					etlPhaseRequirementJobs.add(new RRCCustomAttributeETL(
							dwConnection, dwHelperService, etlFailureThreshold,
							metrics, filterETLRows, _tracer, versionInfo));
					etlPhaseRequirementJobs.add(new RRCRequirementsLookupsETL(
							dwConnection, dwHelperService, etlFailureThreshold,
							metrics, filterETLRows, _tracer, versionInfo));
					
					// The external link ETL pass runs last
					etlPhaseRequirementJobs.add(new RRCExternalLinkETL(
							dwConnection, dwHelperService, etlFailureThreshold,
							metrics, filterETLRows, _tracer, versionInfo));
					
					// End Operation
					metrics.stop(opInit1);

					// Begin Operation
					metrics.start(opRequirements, 1);					
				}

				int pageNo = 0;

				// Labelled so that a failing job can leave both the job loop and the page loop at
				// once.
				requirementLoop: while (morePages) {
					final String opGetReqsPage = "Get page - RRC requirements";
					_tracer.record(tracerSource, opGetReqsPage,			
							new Integer(pageNo++));
					metrics.start(opGetReqsPage, 2);
					
					// The table and the filter are fixed by the first call on a fresh cursor;
					// later calls keep reading the same result set.
					List<RESTResourceRow> resPage = getNextResourcesPage(rds,
							resourceGroupName, modifiedSince, PAGE_SIZE, loadPrimaryText? RequestType.AllResourcesPT
							: RequestType.AllResources, more, _tracer);
					// On the last page morePages turns false here, but that page is still
					// processed below before the loop ends.
					morePages = more[0];

					// A null page only comes from the first call, when the query returns no rows
					// at all.
					if (resPage == null) {
						morePages = false;
						someDataWasReturned = false;						
						metrics.cancel(opGetReqsPage);
						metrics.cancel(opRequirements);
						_tracer.record(tracerSource,
								"Empty requirements page returned",						
								new Integer(pageNo));
						g_logger.info("No more pages");
						break;
					}
					
					// End operation
					metrics.stop(opGetReqsPage);
					_tracer.record(tracerSource,
							"Requirements page retrieved",						
							new Integer(pageNo));
						// When a job fails but continueOnFailure is true, the later jobs in the
						// list still receive the same page.
						for (IRRCODSETLBuild etl : etlPhaseRequirementJobs) {
							stopIfRequested();
							// Operation for loading one page
							final String opLoadNoLinksPage = "Load page - RRC requirements";							
							metrics.start(opLoadNoLinksPage, 2);
							successful = etl.execute(dwConnection, resPage,
									modifiedSince);
							// end operation for loading one page
							metrics.stop(opLoadNoLinksPage);

							if (successful) {
								continue;
							} else {
								allETLSuccess = false;
								g_logger.warn(etl.getClass().getName()
										+ " failed to complete");
								if (!etl.continueOnFailure()) {
									g_logger
											.error("!!!"
													+ this.getClass()
															.getName()
													+ " has failed. Aborting all the jobs !!!");
									morePages = false;
									stopOnError = true;
									//Operation complete
									// Cancel for the sub-operation plus the top-level one
									metrics.cancel(opRequirements);
									
									break requirementLoop;
								}
							}
						}
				} // End while loop

				// End operation for while loop
				g_logger.info("End of loading requirements");
				if (morePages) {					
					metrics.stop(opRequirements);
				}

				// Statistics are refreshed per job and per reported table only when some data was
				// read and no job aborted. Each failed refresh is logged and cancelled in the
				// metrics, and the remaining tables are still processed.
				if (someDataWasReturned) {
					if (!stopOnError) {
						_tracer.record(tracerSource,
								"Updating requirement tables statistics");
						for (IRRCODSETLBuild etl : etlPhaseRequirementJobs) {
							stopIfRequested();
							if (etl.needsStatisticsUpdate()) {
								final FullTableName[] tableNames = etl
										.getTableNamesForStats();
								for (FullTableName tableName : tableNames) {
									_tracer.record(tracerSource,
											"Updating table statistics",
											tableName);
									g_logger.info("Updating statistics for "
											+ tableName.toString());
									try {									
										metrics.start("Updating RRC tables statistics", 1);
										dwHelperService
												.updateStatistics(
														dwConnection,
														tableName.getSchema(),
														tableName.getTableName());
										// Operation successful
										metrics.stop("Updating RRC tables statistics");
									} catch (TeamRepositoryException e) {
										g_logger.warn(e.getMessage());
										metrics.cancel("Updating RRC tables statistics");										
									}
								}
							}
						}
					}
				}
				g_logger.debug("Setting modified since and status...");
				_tracer.record(tracerSource, "Updating modified status",
						startTime);				
				// Records this group's outcome with the start time taken before its migrations;
				// when allETLSuccess is false a failure notification is also sent below.
				DataWarehouseFunctions.setModifiedSince(dwConnection, d
						.getConfigSchemaName(), allETLSuccess, startTime,
						resourceId);
				if (!allETLSuccess) {
					getInternalDataWarehouseService()
							.sendSnapshotFailureNotification(resourceId);
				}

				g_logger.info("-=END=-");
				// End operation for top-level operation			
				metrics.stop(opETL);
				_tracer.record(tracerSource, "Printing metrics report");
				try {
					metrics.printReport();
				} catch (Exception e) {
					g_logger.error(e);
				}								
			}
		} catch (Exception e) {
			// Records failure for the group being processed, using currentResourceId, and sends
			// the notification. The exception is not rethrown, so the method returns the current
			// value of successful.
			g_logger.error(e);
			_tracer.dump();
			allETLSuccess = false;
			DataWarehouseFunctions.setModifiedSince(d
					.getDataWarehouseConnection(), d.getConfigSchemaName(),
					allETLSuccess, startTime, currentResourceId);
			getInternalDataWarehouseService().sendSnapshotFailureNotification(
					currentResourceId);
		} finally {
			// Closes the shared cursor, then calls cleanup on the last link type job and on each
			// requirement job; a job variable is non-null only if its phase was reached.
			resetPages(_tracer);
			_tracer.record(tracerSource, "Cleaning up the ETL jobs");
			if (typesETLjob != null) {
				typesETLjob.cleanup();
			}
			if (etlPhaseRequirementJobs != null) {
				for (IRRCODSETLBuild job : etlPhaseRequirementJobs) {
					job.cleanup();
				}
			}
		}
		return successful;
	}

	/**
	 * Reads the first row of the group's RMVersion table into v and reports whether it carries the
	 * expected application id with non-empty major and minor versions. Any exception, for example
	 * a missing table, is logged and gives false, leaving v unchanged; an empty table also gives
	 * false. The values in v are later used by versionIsAtLeast405 and passed to every ETL job.
	 */
	private boolean checkIfVersionIsPresent(Connection con,
			String resourceGroupName, ETLTracer tracer, VersionInfo v) {
		g_logger.debug("Checking the reporting server version...");
		final String tracerSource = getSource("checkIfVersionIsPresent(Connection con, String resourceGroupName)");
		tracer.record(tracerSource, "CALL", con, resourceGroupName);
		ResultSet rSet = null;
		PreparedStatement ps = null;
		// The group name is concatenated into the statement as a schema prefix rather than bound,
		// because JDBC parameters cannot stand for identifiers.
		StringBuilder stmt = new StringBuilder("SELECT * FROM ");
		stmt.append(resourceGroupName);
		stmt.append(".RMVersion");
		try {
			ps = con.prepareStatement(stmt.toString());
			g_logger.trace("Executing the query against the REST table...");
			tracer.record(getSource("checkIfVersionIsPresent(?,?)"),
					"Querying the XDC table");
			rSet = ps.executeQuery();
			tracer.record(getSource("checkIfVersionIsPresent(?,?)"), "Getting the XDC rows");
			if (rSet.next()) {
				v.setAppId(rSet.getString("appId"));
				v.setvMajor(rSet.getString("vMajor"));
				v.setvMinor(rSet.getString("vMinor"));
			}
		} catch (Exception ex) {
			g_logger.error(ex.getMessage());
			return false;
		} finally {
			RRCUtil.close(rSet, g_logger);
			RRCUtil.close(ps, g_logger);
		}

		g_logger.info("App: " + v.getAppId() + " Major: " + v.getvMajor()
				+ " Minor: " + v.getvMinor());
		if ("RRC".equals(v.getAppId()) && !RRCUtil.isNullOrEmpty(v.getvMajor())
				&& !RRCUtil.isNullOrEmpty(v.getvMinor())) {
			return true;
		}
		return false;
	}

	/**
	 * Tells the base class which data configuration this service uses; it is the same key as the
	 * one used for resource group lookups.
	 */
	@Override
	protected String[] getXDCIds() {
		return new String[] { XDC_CONFIGURATION_PROPERTY_ID };
	}

	/**
	 * The single resource category reported to the base class.
	 */
	@Override
	protected String[] getResourceCategories() {
		return new String[] { RESOURCE_CATEGORY };
	}

	public String getQualifiedClassName() {
		return this.getClass().getName();
	}

	public IRemoteSnapshotService.Precedence getPrecedence() {
		return IRemoteSnapshotService.Precedence.low;
	}

	public boolean jtsOnly() {
		return true;
	}

	/**
	 * Cache for canRun: the value is computed on the first call and then returned unchanged for
	 * the life of the instance, so registration changes after that call are not seen.
	 */
	private boolean canRun = false;
	private boolean canRunIsCached = false;
	private boolean oldRMpresent = false;

	/**
	 * True only when legacy servers are registered, this server is a team server or a standalone
	 * server, and the friend passed to hasServerFriend exists. When no legacy server is registered
	 * canRun stays false without consulting the server description service.
	 */
	@Override
	/**
	 * If the RM legacy application is not present, the ETL will not run. 
	 * If it is present, the ETL runs on a JTS or standalone server that
	 * has the RM server as a friend.
	 */
	public boolean canRun() {
		if (!canRunIsCached) {
			oldRMpresent = FriendsUtil.areLegacyRMServersRegistered(g_logger);
			
			if (oldRMpresent) {
				g_logger.info("JTS server detected: "
						+ getServerDescriptionService().isThisJazzTeamServer());
				g_logger.info("Standlone: "
						+ getServerDescriptionService().isThisStandalone());
				g_logger.info("Has RM as friend: "
						+ FriendsUtil.hasServerFriend("$rrc"));
				
				canRun = ((getServerDescriptionService().isThisJazzTeamServer())
						|| (getServerDescriptionService().isThisStandalone()))
						&& FriendsUtil.hasServerFriend("$rrc");			
				g_logger.info("Legacy RM app detected; canRun=" + canRun);
			} else {
				g_logger.info("Legacy RM app not detected; canRun=" + canRun);
			}
			
			canRunIsCached = true;
		}
		return canRun;
	}

	/**
	 * Looks the service up on each call through the base class getService and casts it.
	 */
	private IServerDescriptionService getServerDescriptionService() {
		return (IServerDescriptionService) getService(IServerDescriptionService.class);
	}

	private IInternalDataWarehouseService getInternalDataWarehouseService() {
		return (IInternalDataWarehouseService) this
				.getService(IInternalDataWarehouseService.class);
	}

	/**
	 * Both processing paths run the base class step first and then overwrite the auth type on the
	 * resource groups.
	 */
	@Override
	protected void postProcessXDC(XMLDataConfiguration dataConfiguration)
			throws TeamRepositoryException {
		super.postProcessXDC(dataConfiguration);
		setAuthTypeToOAuth(dataConfiguration);
	}

	@Override
	protected void postProcessXDCForDownload(
			XMLDataConfiguration dataConfiguration, List<String> serverVariables)
			throws TeamRepositoryException {
		super.postProcessXDCForDownload(dataConfiguration, serverVariables);
		setAuthTypeToOAuth(dataConfiguration);
	}

	/**
	 * Walks from the main category to its first subcategory only, and then to that subcategory's
	 * resource groups; groups under later subcategories are left unchanged. Every non-null group
	 * gets 4 when the warehouse reports AuthType.jts and 3 otherwise. A missing or empty level
	 * ends the method without any change.
	 */
	private void setAuthTypeToOAuth(XMLDataConfiguration dataConfiguration)
			throws TeamRepositoryException {
		ResourceGroupCategory mainGroupCategory = (ResourceGroupCategory) dataConfiguration
				.getResourceGroupCategory();
		if (mainGroupCategory != null) {
			EList<ResourceGroupCategory> firstLevelGroupCats = mainGroupCategory
					.getResourceGroupCategory();
			if (firstLevelGroupCats != null && firstLevelGroupCats.size() > 0) {
				ResourceGroupCategory firstGroupCategory = (ResourceGroupCategory) firstLevelGroupCats
						.get(0);
				if (firstGroupCategory != null) {
					EList<ResourceGroup> resourceGroups = firstGroupCategory
							.getResourceGroup();
					if (resourceGroups != null && resourceGroups.size() > 0) {
						IInternalDataWarehouseService.AuthType authType = getDataWarehouseService()
								.getXdcAuthType();
						for (ResourceGroup resGroup : resourceGroups) {
							if (resGroup != null) {
								resGroup
										.setAuthtype(authType.equals(IInternalDataWarehouseService.AuthType.jts) ? 4
												: 3);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Shared paging state: the open result set and its statement. getNextResourcesPage leaves the
	 * cursor on the first unread row, while getNextLinkTypesPage leaves it on the last row read,
	 * so the two readers must not share an open cursor. resetPages closes both fields and sets
	 * them to null.
	 */
	private ResultSet resourceRSet = null;
	private PreparedStatement psResourceRSet = null;

	/**
	 * Returns the next page of rows for the group and clears more[0] once the result set is
	 * exhausted. It returns null only when a fresh query has no rows. Pages are filled to pageSize
	 * and may then grow so that consecutive rows sharing a UUID are not split between pages.
	 */
	private List<RESTResourceRow> getNextResourcesPage(Connection con,
			String resourceGroupName, String modifiedSince, int pageSize,
			RequestType requestType, boolean[] more, ETLTracer tracer)
			throws Exception {
		g_logger.debug("Getting next page for resources...");
		tracer.record(getSource("getNextResourcesPage(Connection con, String resourceGroupName, String modifiedSince, int pageSize, boolean linksOnly, boolean[] more"), "CALL", con, resourceGroupName, modifiedSince, pageSize, more);
		// Only the first call after resetPages builds and runs the query; requestType and
		// modifiedSince are ignored while a cursor is open.
		if (resourceRSet == null) {

			StringBuilder stmt = new StringBuilder("SELECT * FROM ");
			stmt.append(resourceGroupName);
			stmt.append(".");
			stmt.append(requestType.name());
			// The trimmed modified-since value goes into the SQL text between quotes as an
			// equality filter on the table's modifiedsince column.
			stmt.append(" WHERE modifiedsince='");
			stmt.append(modifiedSince.trim());
			stmt.append("'");
			psResourceRSet = con.prepareStatement(stmt.toString());

			g_logger.trace("Executing the query against the REST table...");
			tracer.record(getSource("getNextResPage(?,...)"), "Querying the XDC table");
			resourceRSet = psResourceRSet.executeQuery();

			// Moves the cursor onto the first row; the loop below expects the cursor to already
			// rest on an unread row.
			if (!resourceRSet.next()) {
				more[0] = false;
				return null;
			}
		}

		// Sized for pageSize, but the list grows past it when rows after a full page are added
		// below.
		List<RESTResourceRow> page = new ArrayList<RESTResourceRow>(pageSize);

		RESTResourceRow row = null;
		RESTResourceRow prevRow = null;
		boolean pageNotComplete = true;
		tracer.record(getSource("getNextResPage(?,...)"), "Getting the XDC rows");
		do {

			try {
				stopIfRequested();
				row = new RESTResourceRow();
				row.init(resourceRSet, requestType);
				// While the page is not full, each row is added and the cursor advanced; the loop
				// ends when the result set runs out.
				if (page.size() < pageSize) {
					page.add(row);
					prevRow = row;
					pageNotComplete = resourceRSet.next();
					if (!pageNotComplete) {
						more[0] = pageNotComplete;
					}
				} else {
					// The page is full, but the row under the cursor is still added, and reading
					// goes on while each next row has the same UUID as the row before it. The
					// first row with a different UUID stays under the cursor and opens the next
					// page. Example: with pageSize 100, rows 101 to 103 sharing one UUID and row
					// 104 another, the page holds 103 rows and the next call starts at row 104.
					prevRow = row;
					pageNotComplete = resourceRSet.next();
					// If the result set ends right after this row, the row is added and more[0] is
					// cleared, so the caller stops after this page.
					if (!pageNotComplete) {
						page.add(row);
						more[0] = pageNotComplete;
						break;
					}
					page.add(row);
					row = new RESTResourceRow();
					row.init(resourceRSet, requestType);
					pageNotComplete = row.UUID.equals(prevRow.UUID);
				}
			} catch (Exception e) {
				// The row being read is logged before the exception is passed on to the caller.
				g_logger.warn(e);
				g_logger.warn(row.toString());
				throw e;
			}
		} while (pageNotComplete);

		return page;
	}

	/**
	 * Reads up to LINKS_PAGE_SIZE rows from the group's LinkType table, opening the query on the
	 * first call after resetPages. It returns an empty array once the cursor is exhausted and has
	 * no separate flag for more rows, so the caller stops on the first empty page. Example: 230
	 * link types give pages of 100, 100 and 30, followed by an empty page.
	 */
	private RESTLinkTypeRow[] getNextLinkTypesPage(Connection con,
			String resourceGroupName, ETLTracer tracer) throws SQLException {
		g_logger.debug("Getting next page for links...");
		tracer.record(getSource("getNextLinkTypesPage(Connection con, String resourceGroupName)"), "CALL", con, resourceGroupName);
		if (resourceRSet == null) {
			StringBuilder stmt = new StringBuilder("SELECT * FROM ");
			stmt.append(resourceGroupName);
			stmt.append(".LinkType");
			psResourceRSet = con.prepareStatement(stmt.toString());
			g_logger.trace("Executing the query against the REST table...");
			tracer.record(getSource("getNextLinkTypesPage(?,?)"), "Querying the XDC table");	
			resourceRSet = psResourceRSet.executeQuery();
		}

		Vector<RESTLinkTypeRow> types = new Vector<RESTLinkTypeRow>(
				LINKS_PAGE_SIZE);
		int i = 0;
		tracer.record(getSource("getNextLinkTypesPage(?,?)"), "Getting the XDC rows");	
		while (resourceRSet.next()) {
			stopIfRequested();
			RESTLinkTypeRow row = new RESTLinkTypeRow();
			row.init(resourceRSet);
			types.add(row);
			i++;
			// Stopping right after the row is read leaves the cursor on it; the next call's next()
			// then moves past it to the first unread row.
			if (i == LINKS_PAGE_SIZE) {
				break;
			}
		}
		return types.toArray(new RESTLinkTypeRow[0]);
	}

	/**
	 * Throws if either close reports failure, which leaves the remaining field as it was. After a
	 * successful reset both fields are null, so the next page call on either reader starts a new
	 * query.
	 */
	private void resetPages(ETLTracer tracer) throws TeamRepositoryException {	
		tracer.record(getSource("resetPages()"), "CALL");
		if (!RRCUtil.close(resourceRSet, g_logger)) {
			throw new TeamRepositoryException("Could not close pages resource set");
		}
		resourceRSet = null;
		if (!RRCUtil.close(psResourceRSet, g_logger)) {
			throw new TeamRepositoryException("Could not close pages resource set");
		}
		psResourceRSet = null;
	}

	/**
	 * Builds tracer source labels such as RemoteRRCSnapshotService::resetPages() from the runtime
	 * class's simple name.
	 */
	private String getSource(String method) {
		return String.format("%s::%s",this.getClass().getSimpleName(), method);
	}
	
	/**
	 * Returns false without doing anything when canFixup refuses. Otherwise, for every resource
	 * group and every table constant in declaration order, it has fixupURLs repair URL values
	 * using that constant's column names. The first failure returns false at once; any exception
	 * is logged and rethrown wrapped in a TeamRepositoryException.
	 */
	@Override
	protected boolean fixupSnapshot(IContext d) throws TeamRepositoryException {
		g_logger.debug("fixupSnapshot()");
		if (!canFixup()) {
			return false;
		}

		boolean successful = true;

		for (String resourceId : d.getResourceGroups(
				XDC_CONFIGURATION_PROPERTY_ID).keySet()) {
			try {

				for (RM_DW_TABLES_WURL rmTable : RM_DW_TABLES_WURL.values()) {
					g_logger.debug("Fix " + rmTable.name());
					// The table name passed on is the constant's name, and the schema is resolved
					// through the context on every call.
					successful = DataWarehouseFunctions.fixupURLs(d
							.getDataWarehouseConnection(), rmTable
							.getSchema(d), rmTable.name(), rmTable.getPk(),
							rmTable.getUrl(), rmTable.getMd5(), rmTable
									.getSrcId(), resourceId, g_logger, d
									.getDbVendor());
					if (!successful) {
						g_logger.debug("Could not fix " + rmTable.name());
						return false;
					}
				}
			} catch (Exception e) {
				g_logger.error(e.getMessage());
				throw new TeamRepositoryException(e);
			}
		}

		return successful;
	}

	/**
	 * Allowed only on a team server or a standalone server; also false when the server description
	 * service is unavailable.
	 */
	@Override
	public boolean canFixup() {
		g_logger.debug("canFixup()?");

		IServerDescriptionService service = getServerDescriptionService();
		if (service == null) {
			g_logger.debug("No server description service!");
			return false;
		}

		boolean canFix = (service.isThisJazzTeamServer() || service
				.isThisStandalone());
		if (!canFix)
			g_logger.debug("Can't fix");

		g_logger.debug("TRUE");
		return canFix;
	}

	/**
	 * Selects the collections of one SOURCE_ID with ids above the second parameter, in id order.
	 * The ordering lets migrateCollectionUrl resume after the last processed id when it reopens
	 * this query; callers close the statement.
	 */
	private PreparedStatement prepareCollectionSelect(Connection dw,
			IContext d) throws SQLException, TeamRepositoryException {
		PreparedStatement selectUrl = dw.prepareStatement("SELECT "
				+ "REQUIREMENT_COLLECTION_ID, EXTERNAL_KEY2, SOURCE_ID, EXTERNAL_ID FROM "
				+ d.getODSSchemaName() + ".REQUIREMENT_COLLECTION "
				+ "WHERE SOURCE_ID = ? AND REQUIREMENT_COLLECTION_ID > ? "
				+ "ORDER BY REQUIREMENT_COLLECTION_ID");
		return selectUrl;
	}

	/**
	 * Same filter as prepareCollectionSelect but returns only a count; migrateCollectionUrl passes
	 * -1 as the lower id bound.
	 */
	private PreparedStatement prepareCollectionCount(Connection dw,
			IContext d) throws SQLException, TeamRepositoryException {
		PreparedStatement selectUrl = dw.prepareStatement("SELECT "
				+ "COUNT(REQUIREMENT_COLLECTION_ID) FROM "
				+ d.getODSSchemaName() + ".REQUIREMENT_COLLECTION "
				+ "WHERE SOURCE_ID = ? AND REQUIREMENT_COLLECTION_ID > ? ");
		return selectUrl;
	}

	/**
	 * Only the first row is read by migrateCollectionUrl; with no ORDER BY, the database decides
	 * which requirement supplies the sample URL.
	 */
	private PreparedStatement prepareRequirementUrlSelect(Connection dw,
			IContext d) throws SQLException, TeamRepositoryException {
		PreparedStatement selectUrl = dw.prepareStatement("SELECT "
				+ "URL FROM " + d.getODSSchemaName() + ".REQUIREMENT "
				+ "WHERE SOURCE_ID = ? AND REQUIREMENT_ID > ? ");
		return selectUrl;
	}

	/**
	 * Parameter 1 is the new URL and parameter 2 the collection id; rows are added to a batch and
	 * executed in bulk.
	 */
	private PreparedStatement prepareCollectionUrlUpdate(Connection dw,
			IContext d) throws SQLException, TeamRepositoryException {
		PreparedStatement updateUrl = dw.prepareStatement("UPDATE "
				+ d.getODSSchemaName() + ".REQUIREMENT_COLLECTION SET "
				+ "URL = ? WHERE REQUIREMENT_COLLECTION_ID = ?");
		return updateUrl;
	}

	/**
	 * Sets each collection URL of a source to the base of a sample requirement URL plus the
	 * collection's trimmed EXTERNAL_KEY2, but only while the hash of the new URL matches the
	 * stored EXTERNAL_ID. It returns true when there are no collections or no requirements. It
	 * returns false on a null or slashless sample URL, a null key or a hash mismatch. Updates are
	 * batched and committed every 50000 rows and once at the end, and the finally block closes
	 * whatever statements remain open.
	 */
	private boolean migrateCollectionUrl(Connection dw, IContext d,
			String resourceId, ETLTracer _tracer) throws Exception {
		final String tracerSource = getSource("migrateCollectionUrl(?,?,...)");
		_tracer.record(getSource("migrateCollectionUrl(Connection dw, IContext context, String resourceId)"), "CALL", dw, d, resourceId);

		PreparedStatement selectUrl = null, updateUrl = null;
		ResultSet rs = null;

		try {

			selectUrl = prepareCollectionCount(dw, d);
			selectUrl.setString(1, resourceId);
			selectUrl.setInt(2, -1);

			_tracer.record(tracerSource, "Counting collections to see if migration is needed");
			rs = selectUrl.executeQuery();
			// A COUNT query always yields one row, so the result of next() is not checked.
			rs.next();
			int totalCollections = rs.getInt(1);

			// Verify if migration is needed
			//  Early abort; don't spend processing future steps 
			if (totalCollections == 0) {
				rs.close();
				selectUrl.close();

				return true;
			}

			rs.close();
			selectUrl.close();

			selectUrl = prepareRequirementUrlSelect(dw, d);
			selectUrl.setString(1, resourceId);
			selectUrl.setInt(2, -1);

			_tracer.record(tracerSource, "Selecting one requirement for its url");
			rs = selectUrl.executeQuery();

			// With collections present but no requirements, no base URL can be derived; the method
			// reports success and changes nothing.
			if (!rs.next()) {
				// No requirements
				rs.close();
				selectUrl.close();

				return true;
			}

			String sampleRequirementUrl = rs.getString(1);

			if (sampleRequirementUrl == null) {
				// The collection url cannot be derived from a null requirement url
				_tracer.record(tracerSource,
						"Requirement has a null url. Cannot calculate collection url");
				rs.close();
				selectUrl.close();
				return false;
			}

			// Strip the last path segment from the requirement url
			int lastIndex = sampleRequirementUrl.lastIndexOf('/');

			// A URL without any slash has no path segment to strip, so the migration stops and
			// reports failure.
			if (lastIndex == -1) {
				// No last index found. Bad url
				_tracer.record(tracerSource, "Malformed requirement url: "
						+ sampleRequirementUrl);
				rs.close();
				selectUrl.close();
				return false;
			}

			// Example: a sample URL a/b/r1 gives the base a/b, and a collection with key c9 then
			// gets the URL a/b/c9.
			sampleRequirementUrl = sampleRequirementUrl.substring(0, lastIndex);

			// Finished retrieving a requirement url
			rs.close();
			selectUrl.close();

			// We have a valid base url now
			_tracer.record(tracerSource, "Preparing collection statements");
			selectUrl = prepareCollectionSelect(dw, d);
			updateUrl = prepareCollectionUrlUpdate(dw, d);

			selectUrl.setString(1, resourceId);
			selectUrl.setInt(2, -1);

			_tracer.record(tracerSource, "Looking up the collection");
			rs = selectUrl.executeQuery();
			int count = 0;

			String collectionUrl, md5, md5NonTrimmed;
			while (rs.next()) {
				long id = rs.getLong(1);
				String eKey = rs.getString(2);
				String externalId = rs.getString(4);
				// A null key ends the method with false; updates still in the batch are not
				// executed, and the finally block closes the statements.
				if (eKey == null) {
					// Invalid collection
					_tracer.record(tracerSource, "Collection " + id
							+ " has eKey null");
					return false;
				}

				// The eKey is trimmed
				collectionUrl = sampleRequirementUrl + "/" + eKey.trim();

				_tracer.record(tracerSource, "Generating MD5");
				md5 = DataWarehouseFunctions.convertToMD5(collectionUrl);
				// Both hashes are computed because EXTERNAL_ID may have been built from the
				// untrimmed key. Either match lets the row through, but the URL written always
				// uses the trimmed key.
				md5NonTrimmed = DataWarehouseFunctions.convertToMD5(sampleRequirementUrl + "/"
						+ eKey);

				// On a mismatch the rows batched so far are still executed, but no commit follows
				// here, and the method returns false.
				if (!externalId.equals(md5) && !externalId.equals(md5NonTrimmed)) {
					// The calculated MD5 does not match the current. Unsafe to
					// continue
					_tracer.record(tracerSource, String.format("MD5 '%s' does not match external id '%s'", md5, externalId));
					updateUrl.executeBatch();
					updateUrl.clearBatch();

					rs.close();
					selectUrl.close();

					// Migration failed
					updateUrl.close();
					return false;
				}
				
				if (externalId.equals(md5NonTrimmed)) {
					g_logger.warn("Collection was previously using a non-trimmed external_id.  This collection is likely from an earlier release (2.x)");					
				}

				updateUrl.setString(1, collectionUrl);
				updateUrl.setLong(2, id);

				_tracer.record(tracerSource, "Adding update to batch");
				updateUrl.addBatch();

				// Flush for every 50k collections
				if (++count == 50000) {
					_tracer.record(tracerSource, "Executing the collection update batch");
					count = 0;
					updateUrl.executeBatch();
					updateUrl.clearBatch();

					rs.close();
					selectUrl.close();
					updateUrl.close();

					dw.commit();

					selectUrl = prepareCollectionSelect(dw, d);
					updateUrl = prepareCollectionUrlUpdate(dw, d);
					selectUrl.setString(1, resourceId);
					// Continue after the last processed collection
					selectUrl.setLong(2, id);

					rs = selectUrl.executeQuery();
				}
			}

			// Only a nonzero remainder is flushed and committed; when the total is a multiple of
			// 50000, the last commit already happened inside the loop.
			if (count > 0) {
				// Final flush
				_tracer.record(tracerSource, "Final execution of the collection update batch");
				updateUrl.executeBatch();
				updateUrl.clearBatch();

				rs.close();
				selectUrl.close();

				rs = null;
				selectUrl = null;

				updateUrl.close();
				updateUrl = null;

				dw.commit();
			}

			return true;
		} finally {
			RRCUtil.close(rs, g_logger);
			RRCUtil.close(selectUrl, g_logger);
			RRCUtil.close(updateUrl, g_logger);
		}
	}

	/**
	 * Reads every requirement of the group again, using AllResources with BEGINNING_OF_TIME and so
	 * ignoring the group's marker, and runs each page through the links-and-timestamps job and
	 * then the custom attribute job, both with a failure threshold of 0. It returns true at once
	 * when needsMigration finds nothing to migrate. The result is the latest job result, and
	 * statistics are refreshed only when it is true.
	 */
	private boolean migrateRequirementLinksAndTimestamps(Connection dw,
			IContext d, String resourceId, ETLTracer _tracer,
			VersionInfo vInfo) throws Exception {
		final String tracerSource = getSource("migrateRequirementLinksAndTimestamp(?,?,...)");
		_tracer.record(getSource("migrateRequirementLinksAndTimestamps(Connection dw, IContext context, String resourceId)"), "CALL", dw, d, resourceId);
		boolean morePages = true;
		int pageNo = 0;
		boolean[] more = new boolean[] { true };
		boolean successful;
		// The data-services connection is taken from the context again; paging goes through the
		// same shared cursor fields that updateSnapshot uses.
		Connection rds = d
				.getDataServicesConnection(XDC_CONFIGURATION_PROPERTY_ID);
		String resourceGroupName = d.getResourceGroups(
				XDC_CONFIGURATION_PROPERTY_ID).get(resourceId);
		RRCMigrateRequirementLinksTimestampsETL etl1 = new RRCMigrateRequirementLinksTimestampsETL(
				dw, getDataWarehouseService(), 0, metrics, filterETLRows,
				_tracer, vInfo);
		RRCCustomAttributeETL etl2 = new RRCCustomAttributeETL(
				dw, getDataWarehouseService(), 0, metrics, filterETLRows,
				_tracer, vInfo);		
		successful = true;
		_tracer.record(tracerSource, "Checking if there are any requirements in the DW that could be migrated");		
		// Asking the first job whether the warehouse holds any requirements for this group avoids
		// reading the whole group when there is nothing to migrate.
		if (!etl1.needsMigration(resourceId)) {
			g_logger.info("No requirements found, so no migration needed");
			return successful;
		}
		
		int processedPages = 0;
		
		while (morePages) {
			// Check if the job should be aborted
			stopIfRequested();

			// operation started
			final String opGetReqsPage = "Get page - RRC requirements";
			_tracer.record(tracerSource, opGetReqsPage, (new Integer(pageNo++)));
			metrics.start(opGetReqsPage, 2);

			List<RESTResourceRow> resPage = getNextResourcesPage(rds,
					resourceGroupName, DataWarehouseFunctions.BEGINNING_OF_TIME,
					PAGE_SIZE, RequestType.AllResources, more, _tracer);
			// The last page clears morePages here but is still migrated below before the loop
			// ends.
			morePages = more[0];

			// A null page only comes from the first call on a fresh cursor that finds no rows.
			if (resPage == null) {
				morePages = false;
				metrics.cancel(opGetReqsPage);
				_tracer.record(tracerSource, "Empty requirements page returned",
						new Integer(pageNo));
				g_logger.info("No more pages");
				break;				
			} else {
				metrics.stop(opGetReqsPage);

				_tracer.record(tracerSource, "Requirements page retrieved",
						new Integer(pageNo));
				final String opLoadPage = "Migrate RRC requirement links and timestamps";
				metrics.start(opLoadPage, 2);
			
				// At this point, the requirements were retrieved from the RRC extension
				
				// ETL for created/modified fields & links migration
				successful = etl1.execute(dw, resPage, DataWarehouseFunctions.BEGINNING_OF_TIME);				
				// Just report some feedback for long-running ETL
				if (processedPages%10 == 0) {					
					g_logger.info(""+(++processedPages)+ " pages of data processed so far...");
				}

				// A failed first job ends the loop only when continueOnFailure is false; otherwise
				// the second job still gets the same page.
				if (successful == false) {
					g_logger.warn(etl1.getClass().getName()
							+ " failed to complete");
					if (!etl1.continueOnFailure()) {
						g_logger.error("!!!" + this.getClass().getName()
								+ " has failed. Aborting all the jobs !!!");
						morePages = false;						
						break;
					}
				}
				// ETL for custom attributes migration
				successful = etl2.execute(dw, resPage, DataWarehouseFunctions.BEGINNING_OF_TIME);
				
				if (processedPages%10 == 0) {					
					g_logger.info(""+(++processedPages)+ " pages of data processed so far...");
				}
				
				// operation completed
				metrics.stop(opLoadPage);

				// ========= end  			
				if (successful)	continue;
					
				g_logger.warn(etl2.getClass().getName()
									+ " failed to complete");
				if (!etl2.continueOnFailure()) {
					g_logger.error("!!!" + this.getClass().getName()
							+ " has failed. Aborting all the jobs !!!");
					morePages = false;						
					break;			
				}	
			} 
		} // end while loop		

		// post-execution stage (statistics update)
		if (successful) {
			if (etl1.needsStatisticsUpdate()) {
				final String traceSource = getSource("migrateRequirementLinksAndTimestamps(?,...)");
				_tracer.record(traceSource, "Updating statistics for migrated links");
				final String opUpdateStats = "Updating RRC tables statistics";
				metrics.start(opUpdateStats, 2);
				// Only the first table name reported by the links-and-timestamps job is refreshed.
				final FullTableName tableName = etl1.getTableNamesForStats()[0];
				_tracer.record(traceSource, "Updating statistics", tableName);
				g_logger.info("Updating statistics for "
						+ tableName.getTableName());
				try {
					getDataWarehouseService()
							.updateStatistics(dw, tableName.getSchema(),
									tableName.getTableName());
				} catch (TeamRepositoryException e) {
					g_logger.warn(e.getMessage());					
					_tracer.dump();
				}
				metrics.stop(opUpdateStats);
			}
			if (etl2.needsStatisticsUpdate()) {
				final String traceSource = getSource("migrateRequirementLinksAndTimestamps(?,...)");
				_tracer.record(traceSource, "Updating statistics for migrated attributes");
				final String opUpdateStats = "Updating RRC tables statistics";
				metrics.start(opUpdateStats, 2);
				// Every table reported by the custom attribute job is refreshed; each failure is
				// logged and the remaining tables are still processed.
				for (final FullTableName tableName : etl2.getTableNamesForStats()) {			
					_tracer.record(tracerSource, "Updating table statistics", tableName);							
					g_logger.info("Updating statistics for "
							+ tableName.toString());
					try {						
						getDataWarehouseService()
								.updateStatistics(dw, tableName.getSchema(),
										tableName.getTableName());						
								metrics.stop(opUpdateStats);
					} catch (TeamRepositoryException e) {
						g_logger.warn(e.getMessage());						
						metrics.cancel(opUpdateStats);
						_tracer.dump();
					}
				}
			}
		}

		return successful;
	}

	/**
	 * Uses the same paging pattern as the links migration but with a single job, reading
	 * AllResourcesNoLinksPT rows for the whole group from BEGINNING_OF_TIME. It returns true at
	 * once when needsMigration finds nothing, and otherwise returns the latest job result.
	 */
	private boolean migrateRequirementPrimaryText(Connection dw,
			IContext d, String resourceId, ETLTracer _tracer,
			VersionInfo vInfo) throws Exception {
		final String tracerSource = getSource("migrateRequirementPrimaryText(?,?,...)");
		_tracer.record(getSource("migrateRequirementPrimaryText(Connection dw, IContext context, String resourceId)"), "CALL", dw, d, resourceId);
		boolean morePages = true;
		int pageNo = 0;
		boolean[] more = new boolean[] { true };
		boolean successful;
		Connection rds = d
				.getDataServicesConnection(XDC_CONFIGURATION_PROPERTY_ID);
		String resourceGroupName = d.getResourceGroups(
				XDC_CONFIGURATION_PROPERTY_ID).get(resourceId);
		RRCMigrateRequirementPrimaryText etl = new RRCMigrateRequirementPrimaryText(
				dw, getDataWarehouseService(), 0, metrics, filterETLRows,
				_tracer, vInfo);

		successful = true;

		_tracer.record(tracerSource, "Checking if there are any requirements in the DW that could be migrated");
		if (!etl.needsMigration(resourceId)) {
			g_logger.info("No requirements found, so no migration needed");
			return successful;
		}
		
		int processedPages = 0;
		
		while (morePages) {
			// Check if the job should be aborted
			stopIfRequested();

			// operation started
			final String opGetReqsPage = "Get page - RRC requirements";
			_tracer.record(tracerSource, opGetReqsPage, (new Integer(pageNo++)));
			metrics.start(opGetReqsPage, 2);
			
			List<RESTResourceRow> resPage = getNextResourcesPage(rds,
					resourceGroupName, DataWarehouseFunctions.BEGINNING_OF_TIME,
					PAGE_SIZE, RequestType.AllResourcesNoLinksPT, more, _tracer);
			morePages = more[0];

			// A null page only comes from the first call when the query returns no rows; a later
			// last page clears more[0] instead.
			if (resPage != null) {
				metrics.stop(opGetReqsPage);

				_tracer.record(tracerSource, "Requirements page retrieved",
						new Integer(pageNo));
				final String opLoadPage = "Migrate RRC requirement primary text";
				metrics.start(opLoadPage, 2);

				// At this point, the requirements were retrieved from the RRC extension
			
		
				successful = etl.execute(dw, resPage,
							DataWarehouseFunctions.BEGINNING_OF_TIME);
				if (processedPages%10 == 0) {					
					g_logger.info(""+(++processedPages)+ " pages of data processed so far...");
				}

				// A failure ends the loop only when continueOnFailure is false; otherwise the next
				// page is still migrated.
				if (successful == false) {
					g_logger.warn(etl.getClass().getName()
							+ " failed to complete");
					if (!etl.continueOnFailure()) {
						g_logger.error("!!!" + this.getClass().getName()
								+ " has failed. Aborting all the jobs !!!");
						morePages = false;
						break;
					}
				}

				// operation completed
				metrics.stop(opLoadPage);

				// ========= end  			
			} else {	
				morePages = false;
				metrics.cancel(opGetReqsPage);
				_tracer.record(tracerSource, "Empty requirements page returned",
						new Integer(pageNo));
				g_logger.info("No more pages");
				break;
			}
		} // end while

		// post-execution stage (statistics)
		if (successful) {
			if (etl.needsStatisticsUpdate()) {
				final String traceSource = getSource("migrateRequirementPrimaryText(?,...)");
				_tracer.record(traceSource, "Updating statistics for migrated primary text");
				final String opUpdateStats = "Updating RRC tables statistics";
				metrics.start(opUpdateStats, 2);
				// Only the first table name reported by the primary text job is refreshed; a
				// failure is logged and the tracer dumped.
				final FullTableName tableName = etl.getTableNamesForStats()[0];
				_tracer.record(traceSource, "Updating statistics", tableName);
				g_logger.info("Updating statistics for "
						+ tableName.getTableName());
				try {
					getDataWarehouseService()
							.updateStatistics(dw, tableName.getSchema(),
									tableName.getTableName());
				} catch (TeamRepositoryException e) {
					g_logger.warn(e.getMessage());
					_tracer.dump();
				}
				metrics.stop(opUpdateStats);
			}
		}

		return successful;
	}
}
