/*
 * Copies work item data from a remote data services connection into the warehouse's ODS, CALM and
 * DW schemas, once for each configured resource group, and can later rewrite stored URLs.
 * updateSnapshot first refreshes the shared fields ignoreTimesheetData and excludedWorkItemTypes
 * from configuration. For each resource it then runs the migration steps its stored migration
 * version still needs, and calls updateSnapshotWithCheckpoint either once or for a series of
 * 50-day checkpoints. updateSnapshotWithCheckpoint runs a fixed chain of build steps, each only
 * while every earlier one returned true, and always records the run in ETL_INFO afterwards. The
 * migration and timesheet helpers read the shared fields, so they rely on updateSnapshot having
 * set them first.
 */
package com.ibm.team.datawarehouse.service.workitem.internal;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.IRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.etl.AbstractRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.etl.util.DataWarehouseFunctions;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.workitem.IWorkItemsRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.ActivityTimesheet;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.DeletedLink;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.DeletedWorkItem;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.DeletedWorkItemHistory;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.IDimensionBuild;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.MigrateWorkItem;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.MigrateWorkItemHistory;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.MigrateWorkItemLink;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.Task;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.TimesheetDeleted;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.TimesheetLink;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.TimesheetLookups;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItem;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemApproval;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemApprovalDescriptor;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemApprovalState;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemApprovalType;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemBaseline;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemCategory;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemComplexCustomAttr;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemCustomAttr;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemDeliverable;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemEnumeration;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemHierarchy;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemHisComplexCustomAttr;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemHisCustomAttr;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemHistory;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemLink;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemPreviousHistory;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemResolution;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemReverseHierarchy;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemState;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemStateHistory;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemType;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemTypeMapping;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("restriction")
public class WorkItemsRemoteSnapshotService extends AbstractRemoteSnapshotService implements IWorkItemsRemoteSnapshotService {

	/**
	 * Gap in whole days since the last successful load above which the load is split into
	 * checkpoints, when breakdown is enabled.
	 */
	private static final long MAX_DAYS = 200;
	
	/**
	 * Width in days of each checkpoint step; one step adds 50 × 86,400,000 = 4,320,000,000 ms.
	 */
	private static final long DAYS = 50;
	
	/**
	 * Key used both to open the remote data services connection and to look up the resource groups
	 * to process.
	 */
	private static String XDC_CONFIGURATION_PROPERTY_ID = "com.ibm.team.workitem.xdc";
	
	private static String RESOURCE_CATEGORY = "RTCWorkitem";
	
	/**
	 * Migration versions stored per resource through
	 * DataWarehouseFunctions.setLastMigrationVersion; version 5 is the timesheet marker that
	 * migrateTimesheetData looks for and deletes.
	 */
	private static int CURRENT_MIGRATION_VERSION_2 = 2;
	private static int CURRENT_MIGRATION_VERSION_3 = 3;
	private static int CURRENT_MIGRATION_VERSION_5 = 5;
	private static int CURRENT_MIGRATION_VERSION_6 = 6;
	private static int CURRENT_MIGRATION_VERSION_7 = 7;
	
	/**
	 * Configuration property suffixes; each is read with the prefix "WORKITEMS_REMOTE_SNAPSHOT.".
	 */
	private static String DAYS_OF_HISTORY_CONFIGURATION_PROPERTY = "remoteSnapshot.daysOfHistory"; 
	
	private static String BREAKDOWN_INITIAL_LOAD_CONFIGURATION_PROPERTY = "remoteSnapshot.breakDownInitialLoad";
	
	private static String IGNORE_LARGE_CUSTOM_ATTRIBUTES_CONFIGURATION_PROPERTY = "remoteSnapshot.ignoreLargeCustomAttributes";
	
	private static String IGNORE_COMPLEX_CUSTOM_ATTRIBUTES_CONFIGURATION_PROPERTY = "remoteSnapshot.ignoreComplexCustomAttributes";
	
	private static String IGNORE_TIMESHEET_DATA_PROPERTY = "remoteSnapshot.ignoreTimesheetData";
	
	private static String EXCLUDED_WORKITEM_TYPES_PROPERTY = "remoteSnapshot.excludedWorkItemTypes";
	
	/**
	 * Overwritten at the start of every updateSnapshot run, and a missing property leaves it TRUE,
	 * so timesheet jobs run only when the property is set to false.
	 */
	private Boolean ignoreTimesheetData = Boolean.TRUE;
	
	/**
	 * Work item type names handed to the builds that accept this set; cleared and refilled from a
	 * comma-separated property on each run so names from an earlier run do not linger.
	 */
	private Set<String> excludedWorkItemTypes = new HashSet<String>();
	
	/**
	 * 86,400,000 fits in an int, so the int product is exact before widening; because the field is
	 * long, the day multiplications in addDays and subtractDays are done in long and do not
	 * overflow.
	 */
	private static long MILLIS_IN_ONE_DAY = 24 * 60 * 60 * 1000;
	
	/**
	 * Dimension builds run in list order at the start of every checkpoint, before the WorkItem
	 * build.
	 */
	private List<IDimensionBuild> workItemDimensions = new ArrayList<IDimensionBuild>();

	/**
	 * Registers the eight dimension builds once; the same instances are reused for every resource
	 * and every checkpoint.
	 */
	public WorkItemsRemoteSnapshotService()
	{
		workItemDimensions.add(new WorkItemCategory());
		workItemDimensions.add(new WorkItemState());
		workItemDimensions.add(new WorkItemType());
		workItemDimensions.add(new WorkItemResolution());
		workItemDimensions.add(new WorkItemEnumeration());
		workItemDimensions.add(new WorkItemDeliverable());
		workItemDimensions.add(new WorkItemApprovalState());
		workItemDimensions.add(new WorkItemApprovalType());
	}
	
	/**
	 * Returns the result for the last resource processed, because successful is reset for each
	 * resource. A failure to read the migration version or the modified-since value returns false
	 * at once and leaves later resources unprocessed. Exceptions from migrations or builds are
	 * wrapped in TeamRepositoryException and end the whole run.
	 */
	@Override
	protected boolean updateSnapshot(IContext context) throws TeamRepositoryException {
		Log logger = LogFactory.getLog(getClass());

		Connection rds = null;
		boolean successful = true;
					
		// One remote connection is shared by every resource and every build in this run.
		rds = context.getDataServicesConnection(XDC_CONFIGURATION_PROPERTY_ID);
		
		Timestamp startTime = null;
		// Computed once before the loop and used only to cap the checkpoint span.
		long repoCreationTime = getRepoCreationTime();
		
		ignoreTimesheetData = getBooleanConfigProperty("WORKITEMS_REMOTE_SNAPSHOT." + IGNORE_TIMESHEET_DATA_PROPERTY);
		if (ignoreTimesheetData == null) ignoreTimesheetData = Boolean.TRUE;
		
		excludedWorkItemTypes.clear();
		String workItemTypes = getStringConfigProperty("WORKITEMS_REMOTE_SNAPSHOT." + EXCLUDED_WORKITEM_TYPES_PROPERTY);
		if (workItemTypes != null) {
			// Empty and blank entries are dropped, so " Defect, ,Task " yields the set {"Defect",
			// "Task"}.
			String [] types = workItemTypes.split(",");
			for (String typeName : types) {
				String type = typeName.trim();
				if (type.length() > 0) excludedWorkItemTypes.add(type);
			}
		}
		
		for (String resourceId : context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).keySet())
		{		
			// Each resource gets its own start time, which is later stored as the modified-since
			// value or used as the end of the checkpoint range.
			startTime = new Timestamp(new Date().getTime());
			successful = true;

			int lastMigrationVersion = 0;
			// A failure here returns immediately for the whole run, without writing a failure
			// record or sending a notification.
			try {
				lastMigrationVersion = DataWarehouseFunctions.getLastMigrationVersion(context.getDataWarehouseConnection(), context.getConfigSchemaName(), resourceId);
			} catch (TeamRepositoryException e) {
				logger.error("Unable to retrieve last migration version since", e);
				successful = false;
				return successful;
			}
			
			// Migrations run only on delta runs for a resource whose stored version is above 0; a
			// version of 0 skips every step.
			if (successful && context.getDelta() && lastMigrationVersion > 0) 
			{
				try {
					context.checkSchemaVersion();
					
					// Steps run in ascending order, and each later step receives the previous
					// result and does nothing when it is false. For a stored version of 3, only
					// the timesheet check and the 5-to-6 and 6-to-7 steps run.
					if (lastMigrationVersion < CURRENT_MIGRATION_VERSION_2)
					{	
						successful = migradeDataFrom1To2(context, rds, resourceId, startTime, logger);
					}

					if (lastMigrationVersion < CURRENT_MIGRATION_VERSION_3)
					{
						successful = migrateDataFrom2To3(context, rds, resourceId, successful, startTime, logger);
					}
					
					// Runs on every delta run whatever the stored version, because the version-5
					// marker follows the current ignoreTimesheetData setting.
					successful = migrateTimesheetData(context, rds, resourceId, successful, startTime, logger);

					if (lastMigrationVersion < CURRENT_MIGRATION_VERSION_6)
					{
						successful = migrateDataFrom5To6(context, rds, resourceId, successful, startTime, logger);
					}
					
					if (lastMigrationVersion < CURRENT_MIGRATION_VERSION_7)
					{
						successful = migrateDataFrom6To7(context, rds, resourceId, successful, startTime, logger);
					}
				}
				catch (Exception e)
				{
					// The flag is cleared before rethrowing so the finally block records the
					// failure.
					successful = false;
					throw new TeamRepositoryException(e);
				}
				finally
				{
					// On failure the run is recorded with this resource's start time and a false
					// flag, and the load below is skipped for this resource; the loop then moves
					// on unless an exception is propagating.
					if (! successful)
					{
						DataWarehouseFunctions.setModifiedSince(context.getDataWarehouseConnection(), context.getConfigSchemaName(), successful, startTime, resourceId);
						// Send failure notification.
						getInternalDataWarehouseService().sendSnapshotFailureNotification(resourceId);
					}	
				}				
			}
			
			if (successful)
			{
				String modifiedSince = null;
				try {
					// The delta flag is passed through; how it affects the returned value is
					// decided inside DataWarehouseFunctions.
					modifiedSince = DataWarehouseFunctions.getModifiedSince(context.getDataWarehouseConnection(), context.getConfigSchemaName(), resourceId, context.getDelta());				
				} catch (TeamRepositoryException e) {
					logger.error("Unable to retrieve modified since", e);
					successful = false;
					return successful;
				}
				
				Boolean breakDownInitialLoad = getBooleanConfigProperty("WORKITEMS_REMOTE_SNAPSHOT." + BREAKDOWN_INITIAL_LOAD_CONFIGURATION_PROPERTY);
				if (breakDownInitialLoad == null)
				{
					breakDownInitialLoad = false;
				}
				
				// Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss[.f...] form and throws
				// IllegalArgumentException otherwise. The division truncates, so a gap of 250.9
				// days gives a diff of 250.
				long lastSuccessTime = Timestamp.valueOf(modifiedSince).getTime();
				long diff = (startTime.getTime() - lastSuccessTime) / MILLIS_IN_ONE_DAY;
				// Without breakdown, or with a gap of 200 days or fewer, a single unbounded call
				// loads everything since the last success.
				if (breakDownInitialLoad && diff > MAX_DAYS)
				{
					// The span is capped at the repository's age so the first checkpoint never
					// falls before the earliest repository root state found.
					long repoDays = (startTime.getTime() - repoCreationTime) / MILLIS_IN_ONE_DAY;
					if (diff  > repoDays)
					{
						diff = repoDays;
					}
					
					// Checkpoints start diff days back and advance 50 days at a time while not
					// after startTime. A diff of 250 gives six calls at 250, 200, 150, 100, 50 and
					// 0 days back; a diff of 230 gives five calls, the last 30 days back. The loop
					// stops at the first failed call, and each call re-reads modified-since after
					// the previous call recorded its run.
					Timestamp checkpointTime = subtractDays(startTime, diff);
					while (successful && checkpointTime.getTime() <= startTime.getTime())
					{
						successful = updateSnapshotWithCheckpoint(context, rds, resourceId, startTime, checkpointTime, logger);
						checkpointTime = addDays(checkpointTime, DAYS);
					}	
				}
				else
				{
					// A null checkpoint makes updateSnapshotWithCheckpoint store startTime through
					// DataWarehouseFunctions.setModifiedSince.
					successful = updateSnapshotWithCheckpoint(context, rds, resourceId, startTime, null, logger);
				}
			}
		}
		
		return successful;
	}

	@Override
	protected boolean fixupSnapshot(IContext context) throws TeamRepositoryException {
		Log logger = LogFactory.getLog(getClass());
		
		boolean successful = true;
		
		for (String resourceId : context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).keySet())
		{	
			try {
				// Request Categories
				successful = DataWarehouseFunctions.fixupURLs(context.getDataWarehouseConnection(),  context.getODSSchemaName(), "REQUEST_CATEGORY", "REQUEST_CATEGORY_ID", "URL",  "EXTERNAL_ID",  "SOURCE_ID", resourceId, logger, context.getDbVendor());
				// Requests
				if (successful)
				{
					successful = DataWarehouseFunctions.fixupURLs(context.getDataWarehouseConnection(),  context.getODSSchemaName(), "REQUEST", "REQUEST_ID", "URL",  "EXTERNAL_ID",  "SOURCE_ID", resourceId, logger, context.getDbVendor());
				}
				// Request History
				if (successful)
				{
					successful = DataWarehouseFunctions.fixupURLs(context.getDataWarehouseConnection(),  context.getCALMSchemaName(), "REQUEST_HISTORY", "REQUEST_HISTORY_ID", "URL",  "EXTERNAL_ID",  "SOURCE_ID", resourceId, logger, context.getDbVendor());
				}
				// Request Relational Links
				if (successful)
				{
					successful = DataWarehouseFunctions.fixupURLs(context.getDataWarehouseConnection(),  context.getODSSchemaName(), "REQUEST_RELATIONAL_LINK", "REQUEST_RELATION_ID", "URL",  "EXTERNAL_ID",  "SOURCE_ID", resourceId, logger, context.getDbVendor());
				}
			}
			catch (Exception e)
			{
				successful = false;
				throw new TeamRepositoryException(e);
			}
		}
		
		return successful;
	}
	
	@Override
	public IRemoteSnapshotService.Precedence getPrecedence() {
		return IRemoteSnapshotService.Precedence.medium;
	}

	@Override
	protected String[] getXDCIds() {
		// The single XDC id is the same key used for connections and resource groups throughout
		// this class.
		String[] xdcs = { XDC_CONFIGURATION_PROPERTY_ID };
		
		return xdcs;
	}

	@Override
	protected String[] getResourceCategories() {
		String[] categories = { RESOURCE_CATEGORY };
		
		return categories;
	}

	/**
	 * Runs the full build chain for one resource, passing checkpointTime, null for an unbounded
	 * load, to the builds that accept it. The order is dimensions, work items, approvals,
	 * hierarchies, history, baseline, custom attributes, links, deletions, type mapping, then
	 * timesheets, and each step runs only while successful is still true. The finally block
	 * records the run even when a step fails or throws, so the next modified-since value depends
	 * on this call.
	 */
	private boolean updateSnapshotWithCheckpoint(IContext context, Connection rds, String resourceId, Timestamp startTime, Timestamp checkpointTime, Log logger) throws TeamRepositoryException
	{
		// Wall-clock start used to derive the recorded end time of a checkpoint run.
		long buildStartTime = new Date().getTime();
		boolean successful = true;
	
		// Add information for start of ETL Job
		EtlLoggingUtil.logEtlJobStarted(logger, getDisplayName());		
		try {
			// Read once and shared by every step, except that the two history builds may receive
			// the narrower historyModifiedSince computed below.
			String modifiedSince= DataWarehouseFunctions.getModifiedSince(context.getDataWarehouseConnection(), context.getConfigSchemaName(), resourceId, context.getDelta());

			for (IDimensionBuild dimension : workItemDimensions)
			{
				// Stops at the first dimension build that returns false.
				if (! successful) break;
				successful = dimension.execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, checkpointTime, modifiedSince, logger, context.getDbVendor(), getInternalDataWarehouseService());
			}
			
			if (successful)
			{
				successful = new WorkItem().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, checkpointTime, modifiedSince, excludedWorkItemTypes, logger, context.getDbVendor(), getInternalDataWarehouseService());
			}

			if (successful) {
				successful = new WorkItemApprovalDescriptor().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, checkpointTime, modifiedSince, excludedWorkItemTypes, logger, context.getDbVendor(), getInternalDataWarehouseService());
			}

			if (successful) {
				successful = new WorkItemApproval().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, checkpointTime, modifiedSince, excludedWorkItemTypes, logger, context.getDbVendor(), getInternalDataWarehouseService());
			}

			if (successful) {
				successful = new WorkItemHierarchy().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, checkpointTime, modifiedSince, excludedWorkItemTypes, logger, getInternalDataWarehouseService());
			}
			
			if (successful) {
				successful = new WorkItemReverseHierarchy().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, checkpointTime, modifiedSince, excludedWorkItemTypes, logger, getInternalDataWarehouseService());
			}
			
			// A missing or negative property becomes -1, which disables the history window.
			Integer daysOfHistory = getIntegerConfigProperty("WORKITEMS_REMOTE_SNAPSHOT." + DAYS_OF_HISTORY_CONFIGURATION_PROPERTY);
			if (daysOfHistory == null || daysOfHistory < 0)
			{
				daysOfHistory = -1;
			}

			// The window is applied only when modifiedSince equals the sentinel timestamp compared
			// below; any other value leaves history on modifiedSince unchanged.
			String historyModifiedSince = modifiedSince;
			if (daysOfHistory != -1)
			{
				if (Timestamp.valueOf(modifiedSince).equals(Timestamp.valueOf("1899-12-31 00:00:00.000000")))
				{
					// History starts daysOfHistory days before the end of the day preceding the checkpoint
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(checkpointTime == null ? startTime.getTime() : checkpointTime.getTime());
					// Day 1 of the year stays day 1 instead of stepping into the previous year, so
					// for a checkpoint on the first day the window ends at that same day's
					// 23:59:59.999.
					c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) > 1 ? c.get(Calendar.DAY_OF_YEAR) - 1 : 1);
					c.set(Calendar.HOUR_OF_DAY, 23);
					c.set(Calendar.MINUTE, 59);
					c.set(Calendar.SECOND, 59);
					c.set(Calendar.MILLISECOND, 999);
					// Example: daysOfHistory 30 and a checkpoint at 10:00 on day 100 give day 99
					// at 23:59:59.999, minus 30 fixed 24-hour spans, so day 69 at 23:59:59.999;
					// the clock time shifts by an hour if a daylight-saving change lies between.
					// toString yields the JDBC form that Timestamp.valueOf accepts.
					historyModifiedSince = subtractDays(c.getTimeInMillis(), daysOfHistory).toString();
				}
			}
			
			if (successful) {
				// The two history builds receive historyModifiedSince; every other step keeps
				// modifiedSince.
				successful = new WorkItemHistory().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, checkpointTime, historyModifiedSince, excludedWorkItemTypes, logger, context.getDbVendor(), getInternalDataWarehouseService());
			}
			
			if (successful) {
				// Argument order differs here: dbVendor comes before logger.
				successful = new WorkItemPreviousHistory().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, checkpointTime, historyModifiedSince, excludedWorkItemTypes, context.getDbVendor(), logger, getInternalDataWarehouseService());
			}
			
			if (successful)	{
				// State history and baseline take neither the remote connection nor the resource
				// group.
				successful = new WorkItemStateHistory().execute(context.getDataWarehouseConnection(), context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), resourceId, checkpointTime, modifiedSince, logger, getInternalDataWarehouseService());
			}
			
			if (successful)	{
				// Baseline always gets a concrete time: the checkpoint, or startTime on an
				// unbounded load.
				successful = new WorkItemBaseline().execute(context.getDataWarehouseConnection(), context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), resourceId, checkpointTime == null ? startTime : checkpointTime, modifiedSince, logger, getInternalDataWarehouseService());	
			}
			
			// Read on each call, so a change takes effect at the next checkpoint; missing means
			// false.
			Boolean ignoreLargeCustomAttributes = getBooleanConfigProperty("WORKITEMS_REMOTE_SNAPSHOT." + IGNORE_LARGE_CUSTOM_ATTRIBUTES_CONFIGURATION_PROPERTY);
			if (ignoreLargeCustomAttributes == null) ignoreLargeCustomAttributes = false;
			
			if (successful)	{
				successful = new WorkItemCustomAttr().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, checkpointTime, modifiedSince, ignoreLargeCustomAttributes, excludedWorkItemTypes, logger, context.getDbVendor(), getInternalDataWarehouseService());		
			}
			
			if (successful)	{
				successful = new WorkItemHisCustomAttr().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, checkpointTime, modifiedSince, ignoreLargeCustomAttributes, excludedWorkItemTypes, logger, context.getDbVendor(), getInternalDataWarehouseService());
			}
			
			Boolean ignoreComplexCustomAttributes = getBooleanConfigProperty("WORKITEMS_REMOTE_SNAPSHOT." + IGNORE_COMPLEX_CUSTOM_ATTRIBUTES_CONFIGURATION_PROPERTY);
			if (ignoreComplexCustomAttributes == null) ignoreComplexCustomAttributes = false;
			
			// When the property is true, both complex attribute builds are skipped and successful
			// keeps its value.
			if (! ignoreComplexCustomAttributes) {
				if (successful)	{
					successful = new WorkItemComplexCustomAttr().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, checkpointTime, modifiedSince, excludedWorkItemTypes, logger, context.getDbVendor(), getInternalDataWarehouseService());
				}
				
				if (successful)	{
					successful = new WorkItemHisComplexCustomAttr().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, checkpointTime, modifiedSince, excludedWorkItemTypes, logger, context.getDbVendor(), getInternalDataWarehouseService());
				}
			}
			
			if (successful)	{
				successful = new WorkItemLink().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, checkpointTime, modifiedSince, logger, context.getDbVendor(), getInternalDataWarehouseService());
			}
			
			if (successful) {
				successful = new DeletedWorkItem().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, checkpointTime, modifiedSince, logger, context.getDbVendor(), getInternalDataWarehouseService());
			}
			
			if (successful) {
				successful = new DeletedWorkItemHistory().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, checkpointTime, modifiedSince, logger, context.getDbVendor(), getInternalDataWarehouseService());
			}
			
			if (successful) {
				successful = new DeletedLink().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, checkpointTime, modifiedSince, logger, context.getDbVendor(), getInternalDataWarehouseService());
			}
			
			if (successful) {
				successful = new WorkItemTypeMapping().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, checkpointTime, modifiedSince, logger, context.getDbVendor(), getInternalDataWarehouseService());
			}
			
			// Timesheet jobs are bounded by this call's modifiedSince and take no checkpoint time.
			if (successful && ! ignoreTimesheetData)
			{	
				successful = runTimesheetJobs(context, rds, resourceId, logger, modifiedSince);
			}
			
			if (successful)
			{		
				// Only raise the migration version; a higher one stays as it is
				int lastMigrationVersion = DataWarehouseFunctions.getLastMigrationVersion(context.getDataWarehouseConnection(), context.getConfigSchemaName(), resourceId);
				// Re-read because the migration steps earlier in this run may have stored a new
				// version.
				if (lastMigrationVersion < CURRENT_MIGRATION_VERSION_7)
				{
					// Stamped with the current time rather than startTime.
					DataWarehouseFunctions.setLastMigrationVersion(context.getDataWarehouseConnection(), context.getConfigSchemaName(), CURRENT_MIGRATION_VERSION_7, new Timestamp(new Date().getTime()), resourceId);
				}	
			}
		}
		catch (Exception e)
		{
			// The flag is cleared before rethrowing so the finally block records a failed run.
			successful = false;
			throw new TeamRepositoryException(e);
		}
		finally
		{
			// An unbounded load stores startTime through DataWarehouseFunctions. A checkpoint run
			// inserts its own ETL_INFO row ending at the checkpoint plus the build's elapsed time,
			// so a checkpoint at T and a five-minute build record T to T plus five minutes.
			if (checkpointTime == null)
			{
				DataWarehouseFunctions.setModifiedSince(context.getDataWarehouseConnection(), context.getConfigSchemaName(), successful, startTime, resourceId);
			}
			else
			{
				Timestamp endTime = new Timestamp(checkpointTime.getTime() + new Date().getTime() - buildStartTime);
				setModifiedSince(context.getDataWarehouseConnection(), context.getConfigSchemaName(), successful, checkpointTime, endTime, resourceId);
			}
			
			// Logged on success, failure and exception alike.
			EtlLoggingUtil.logEtlJobFinished(logger, getDisplayName(), successful);
		}
		
		return successful;
	}
	
	/**
	 * Runs five timesheet builds in fixed order, stopping at the first that returns false;
	 * modifiedSince bounds them and no checkpoint time is passed. Called from the regular load
	 * and, with BEGINNING_OF_TIME, from migrateTimesheetData.
	 */
	private boolean runTimesheetJobs(IContext context, Connection rds, String resourceId, Log logger, String modifiedSince) throws TeamRepositoryException
	{
		boolean successful = true;
		
		successful = new Task().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, modifiedSince, logger, context.getDbVendor(), getInternalDataWarehouseService());
			
		if (successful)
		{
			successful = new ActivityTimesheet().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, modifiedSince, logger, context.getDbVendor(), getInternalDataWarehouseService());
		}
		
		if (successful)
		{
			successful = new TimesheetLookups().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, modifiedSince, logger, context.getDbVendor(), getInternalDataWarehouseService());
		}
		
		if (successful)
		{	
			successful = new TimesheetLink().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, modifiedSince, logger, context.getDbVendor(), getInternalDataWarehouseService());
		}

		if (successful)
		{	
			successful = new TimesheetDeleted().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, modifiedSince, logger, context.getDbVendor(), getInternalDataWarehouseService());
		}
		
		return successful;
	}
	
	/**
	 * Reloads categories from BEGINNING_OF_TIME with no checkpoint, then runs the work item,
	 * history and link migration builds, the first two receiving excludedWorkItemTypes. Version 2
	 * is stored with the resource's startTime only if all four return true. Unlike the later steps
	 * it takes no prior result, as it is always the first step run.
	 */
	private boolean migradeDataFrom1To2(IContext context, Connection rds, String resourceId, Timestamp startTime, Log logger) throws TeamRepositoryException
	{
		boolean successful = true;
		
		// Load work item categories
		successful = new WorkItemCategory().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, null, DataWarehouseFunctions.BEGINNING_OF_TIME, logger, context.getDbVendor(), getInternalDataWarehouseService());
				
		if (successful)
		{
			successful = new MigrateWorkItem().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, excludedWorkItemTypes, logger, context.getDbVendor(), getInternalDataWarehouseService());
		}
		
		if (successful)
		{
			successful = new MigrateWorkItemHistory().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, excludedWorkItemTypes, logger, context.getDbVendor(), getInternalDataWarehouseService());
		}
		
		if (successful)
		{
			successful = new MigrateWorkItemLink().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, logger, context.getDbVendor(), getInternalDataWarehouseService());
		}
		
		if (successful)
		{
			DataWarehouseFunctions.setLastMigrationVersion(context.getDataWarehouseConnection(), context.getConfigSchemaName(), CURRENT_MIGRATION_VERSION_2, startTime, resourceId);
		}	
		
		return successful;
	}

	/**
	 * Does nothing when the incoming flag is false; otherwise reloads type mapping over the whole
	 * range with no checkpoint and stores version 3 on success.
	 */
	private boolean migrateDataFrom2To3(IContext context, Connection rds, String resourceId, boolean successful, Timestamp startTime, Log logger) throws TeamRepositoryException
	{
		// Reload the work item type mapping data
		if (successful)
		{
			successful = new WorkItemTypeMapping().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, null, DataWarehouseFunctions.BEGINNING_OF_TIME, logger, context.getDbVendor(), getInternalDataWarehouseService());
		}
		
		if (successful)
		{
			DataWarehouseFunctions.setLastMigrationVersion(context.getDataWarehouseConnection(), context.getConfigSchemaName(), CURRENT_MIGRATION_VERSION_3, startTime, resourceId);
		}
				
		return successful;
	}
		
	/**
	 * Keeps the version-5 marker in step with ignoreTimesheetData. When timesheets are ignored it
	 * deletes this resource's marker rows; when they are not, it loads all timesheet data once if
	 * no marker row exists and then writes the marker. Errors, including a failed close, are
	 * logged and turn the result false instead of being thrown, so updateSnapshot records a failed
	 * run rather than aborting.
	 */
	private boolean migrateTimesheetData(IContext context, Connection rds, String resourceId, boolean successful, Timestamp startTime, Log logger) throws TeamRepositoryException
	{
		if (successful)
		{
			if (ignoreTimesheetData)
			{
				// Remove the migration step 5 marker so the timesheet migration runs again once timesheets are no longer ignored
				PreparedStatement statement = null;
				
				try
				{
					// The schema name is formatted into a quoted identifier, while the status and
					// resource id are bound parameters.
					statement = context.getDataWarehouseConnection().prepareStatement(String.format("DELETE FROM \"%s\".\"ETL_INFO\" WHERE \"STATUS\" = ? AND \"DATASOURCE_ID\" = ? ", context.getConfigSchemaName()));
					statement.setLong(1, CURRENT_MIGRATION_VERSION_5);
					statement.setString(2, resourceId);
					statement.execute();
				}
				catch (Exception e)
				{
					logger.error(e.getMessage(), e);
					successful = false;
				}
		        finally	{
		            try {
		                if (statement != null) statement.close();
		            } catch(Exception e) {
		            	logger.error(e.getMessage(), e);
		            	successful = false;
					}
		        } 
				
			}	
			else
			{
				ResultSet data = null;
				PreparedStatement statement = null;			
				
				try
				{
					statement = context.getDataWarehouseConnection().prepareStatement(String.format("SELECT \"STATUS\" FROM \"%s\".\"ETL_INFO\" WHERE \"STATUS\" = ? AND \"DATASOURCE_ID\" = ? ", context.getConfigSchemaName()));
					statement.setLong(1, CURRENT_MIGRATION_VERSION_5);
					statement.setString(2, resourceId);
					
					data = statement.executeQuery();
					
					// Only presence matters: statusETL stays -1 when no row matches; otherwise the
					// first row's value is read.
					long statusETL = -1;
					if (data.next()) statusETL = data.getLong(1);
					
					if (statusETL == -1)
					{
						// Load all timesheet data
						successful = runTimesheetJobs(context, rds, resourceId, logger, DataWarehouseFunctions.BEGINNING_OF_TIME);
						
						if (successful)
						{
							// Written only after all five timesheet builds succeed, so a failed
							// full load is attempted again on the next run.
							DataWarehouseFunctions.setLastMigrationVersion(context.getDataWarehouseConnection(), context.getConfigSchemaName(), CURRENT_MIGRATION_VERSION_5, startTime, resourceId);
						}
					}
				}
				catch (Exception e)
				{
					logger.error(e.getMessage(), e);
					successful = false;
				}
		        finally	{
		            try {
		                if (data != null) data.close();
		                if (statement != null) statement.close();
		            } catch(Exception e) {
		            	logger.error(e.getMessage(), e);
		            	successful = false;
					}
		        } 
			}
		}
		
		return successful;
	}

	/**
	 * Does nothing when the incoming flag is false; otherwise loads approval states, types,
	 * descriptors and approvals over the whole range with no checkpoint, in that order, and stores
	 * version 6 with startTime only if all four return true.
	 */
	private boolean migrateDataFrom5To6(IContext context, Connection rds, String resourceId, boolean successful, Timestamp startTime, Log logger) throws TeamRepositoryException
	{
		if (successful)
		{
			successful = new WorkItemApprovalState().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, null, DataWarehouseFunctions.BEGINNING_OF_TIME, logger, context.getDbVendor(), getInternalDataWarehouseService());
		}

		if (successful)
		{
			successful = new WorkItemApprovalType().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, null, DataWarehouseFunctions.BEGINNING_OF_TIME, logger, context.getDbVendor(), getInternalDataWarehouseService());
		}

		if (successful) {
			successful = new WorkItemApprovalDescriptor().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, null, DataWarehouseFunctions.BEGINNING_OF_TIME, excludedWorkItemTypes, logger, context.getDbVendor(), getInternalDataWarehouseService());
		}

		if (successful) {
			successful = new WorkItemApproval().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, null, DataWarehouseFunctions.BEGINNING_OF_TIME, excludedWorkItemTypes, logger, context.getDbVendor(), getInternalDataWarehouseService());
		}

		if (successful)
		{
			DataWarehouseFunctions.setLastMigrationVersion(context.getDataWarehouseConnection(), context.getConfigSchemaName(), CURRENT_MIGRATION_VERSION_6, startTime, resourceId);
		}	

		return successful;
	}

	/**
	 * Does nothing when the incoming flag is false; otherwise reloads states and resolutions over
	 * the whole range with no checkpoint and stores version 7 on success.
	 */
	private boolean migrateDataFrom6To7(IContext context, Connection rds, String resourceId, boolean successful, Timestamp startTime, Log logger) throws TeamRepositoryException
	{
		if (successful)
		{
			successful = new WorkItemState().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, null, DataWarehouseFunctions.BEGINNING_OF_TIME, logger, context.getDbVendor(), getInternalDataWarehouseService());
		}

		if (successful)
		{
			successful = new WorkItemResolution().execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, null, DataWarehouseFunctions.BEGINNING_OF_TIME, logger, context.getDbVendor(), getInternalDataWarehouseService());
		}

		if (successful)
		{
			DataWarehouseFunctions.setLastMigrationVersion(context.getDataWarehouseConnection(), context.getConfigSchemaName(), CURRENT_MIGRATION_VERSION_7, startTime, resourceId);
		}
	
		return successful;
	}
	
	/**
	 * Takes the earliest modified time among all stored states of the repository root, starting
	 * from the current root's own modified time. With a current time of 900 ms and earlier states
	 * at 300 and 700 ms the result is 300. Each state is fetched with only its modified property.
	 */
	private long getRepoCreationTime() throws TeamRepositoryException
	{
		IRepositoryItemService itemService = getItemService();
		
		IRepositoryRoot root  = itemService.getRepositoryRoot();
		long creationTime = root.modified().getTime();
		
		try
		{
			for (IAuditableHandle h : itemService.fetchAllStates(root))
			{
				IRepositoryRoot repoRoot =(IRepositoryRoot) itemService.fetchState(h, new String[] {IItem.MODIFIED_PROPERTY});
				long modifiedTime = repoRoot.modified().getTime();
				if (modifiedTime < creationTime) creationTime = modifiedTime;
			}
		}
		catch (Exception e)
		{
			// Fall back to the modified time found so far
		}
			
		return creationTime;
	}
	
	/**
	 * Inserts a new ETL_INFO row on each call under a fresh random UUID, storing the checkpoint
	 * range and the success flag in STATUS; it never updates existing rows. SQL errors, including
	 * a failed close, are rethrown as TeamRepositoryException. It is separate from
	 * DataWarehouseFunctions.setModifiedSince, which takes a single time.
	 */
	private static void setModifiedSince(Connection connection, String configSchema, boolean successful, Timestamp startTime, Timestamp endTime, String resourceId)
	throws TeamRepositoryException
	{
		PreparedStatement s = null;
		try
		{
			s = connection.prepareStatement ("INSERT INTO " + configSchema + ".ETL_INFO (ETL_ID, DATASOURCE_ID, START_DATETIME, END_DATETIME, STATUS) VALUES(?, ?, ?, ?, ?)");            
			s.setString(1, UUID.randomUUID().toString());
			s.setString(2, resourceId);
			s.setTimestamp(3, startTime);
			s.setTimestamp(4, endTime);			
			s.setBoolean(5, successful);
			s.execute();
			
		} catch (SQLException e) {
			throw new TeamRepositoryException(e);
		}
		finally {
			try {
				if (s != null)
					s.close();
			} catch (SQLException e) {
				throw new TeamRepositoryException(e);
			}
		}
	}
	
	/**
	 * Both overloads count fixed 24-hour days, so subtractDays(t, 200) is t minus 17,280,000,000
	 * ms whatever the calendar does in between.
	 */
	private Timestamp subtractDays(Timestamp time, long days)
	{
		return subtractDays(time.getTime(), days);
	}
	
	private Timestamp subtractDays(long time, long days)
	{
		return new Timestamp(time - (MILLIS_IN_ONE_DAY * days));
	}
	
	/**
	 * Fixed 24-hour days again; addDays(t, 50) is t plus 4,320,000,000 ms, which exceeds the int
	 * range and relies on the long constant.
	 */
	private Timestamp addDays(Timestamp time, long days)
	{
		return addDays(time.getTime(), days);
	}
	
	private Timestamp addDays(long time, long days)
	{
		return new Timestamp(time + (MILLIS_IN_ONE_DAY * days));
	}

	/**
	 * Looked up through getService on each call and cast to the requested interface.
	 */
	private IInternalDataWarehouseService getInternalDataWarehouseService() {
		return (IInternalDataWarehouseService) getService(IInternalDataWarehouseService.class);
	}
	
	private IRepositoryItemService getItemService() {
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}
	
}
