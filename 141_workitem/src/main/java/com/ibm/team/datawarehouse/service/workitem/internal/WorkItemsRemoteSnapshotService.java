/*
 * Runs an incremental warehouse load of work item data, once for each resource group configured
 * under the work item XDC id. For each group it reads a modified-since marker, then runs a fixed
 * chain of build steps: the dimension builds, then work items, hierarchy, history, previous
 * history, state history, baseline, custom attributes, links and the three deleted-data builds.
 * Each step runs only while every earlier step for that group returned true. The finally block
 * stores the run's start time and outcome as the group's new modified-since marker. History steps
 * can receive an earlier cut-off taken from a configured number of days.
 */
package com.ibm.team.datawarehouse.service.workitem.internal;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.IRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.etl.AbstractRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.etl.util.DataWarehouseFunctions;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.workitem.IWorkItemsRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.DeletedLink;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.DeletedWorkItem;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.DeletedWorkItemHistory;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.IDimensionBuild;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItem;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemBaseline;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemCategory;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemCustomAttr;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemDeliverable;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemEnumeration;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemHierarchy;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemHisCustomAttr;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemHistory;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemLink;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemPreviousHistory;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemResolution;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemState;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemStateHistory;
import com.ibm.team.datawarehouse.service.workitem.internal.etlbuild.WorkItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The {@link IWorkItemsRemoteSnapshotService} implementation 
 *
 */
public class WorkItemsRemoteSnapshotService extends
		AbstractRemoteSnapshotService implements
		IWorkItemsRemoteSnapshotService {
	
	/**
	 * Key used both to get the data services connection and to look up the resource groups, which
	 * map product area UUID to a group value passed to each build.
	 */
	private static String XDC_CONFIGURATION_PROPERTY_ID = "com.ibm.team.workitem.xdc"; //$NON-NLS-1$
	private static String RESOURCE_CATEGORY = "RTCWorkitem"; //$NON-NLS-1$
	private static String DAYS_OF_HISTORY_CONFIGURATION_PROPERTY = "remoteSnapshot.daysOfHistory"; //$NON-NLS-1$
	
	/**
	 * The order of this list is the order in which the builds run in updateSnapshot, and it is
	 * filled once in the constructor.
	 */
	private List<IDimensionBuild> workItemDimensions = new ArrayList<IDimensionBuild>();
	
	
	/**
	 * 1000 × 60 × 60 × 24 = 86,400,000 ms. It is a long, so multiplying it by an int day count is
	 * done in long arithmetic.
	 */
	private static long MILLIS_IN_ONE_DAY = 1000L * 60L * 60L * 24L;
	
	public WorkItemsRemoteSnapshotService() {
		workItemDimensions.add(new WorkItemCategory());
		workItemDimensions.add(new WorkItemState());
		workItemDimensions.add(new WorkItemType());
		workItemDimensions.add(new WorkItemResolution());
		workItemDimensions.add(new WorkItemEnumeration());
		workItemDimensions.add(new WorkItemDeliverable());		
	}

	
	public boolean updateSnapshot(IContext context) throws TeamRepositoryException {
		
		Log logger = LogFactory.getLog(getClass());
		
		EtlLoggingUtil.logEtlJobStarted(logger, getDisplayName());
		
		Connection connection = null;
		Timestamp startDate = null;
		boolean success = true;
		
		// One source connection is fetched once and shared by all resource groups and builds. It
		// is not closed in this method.
		connection = context.getDataServicesConnection(XDC_CONFIGURATION_PROPERTY_ID);
		
		for(String productAreaUUID : context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).keySet()){
			String lastModified = null;
			// Captured before any build runs for this group. The same instant is passed to
			// WorkItemBaseline and then stored as the next modified-since marker.
			startDate = new Timestamp(new Date().getTime());
			try {
				// Update mod since:
				success = true;
				
				try {
					// On failure the method returns at once. The finally block still runs and
					// records this group with success false, and later groups are not processed.
					lastModified = DataWarehouseFunctions.getModifiedSince(context.getDataWarehouseConnection(), productAreaUUID,context.getDelta());
				} catch (TeamRepositoryException e) {
					logger.error("Unable to retrieve modified since",e); //$NON-NLS-1$
					success = false;
					return false;
				}
				
				for(IDimensionBuild dimension : workItemDimensions){
					
					if (! success)
						break;
					
					// The loop breaks as soon as a build returns false, so later dimensions are
					// skipped. The trailing "&& success" keeps an earlier false from ever being
					// turned back into true.
					success = dimension.execute(context.getDataWarehouseConnection(), connection, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), (String) context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(productAreaUUID), productAreaUUID, lastModified, logger, context.getDbVendor(), getInternalDataWarehouseService()) && success;
				}
				
				if (success)
					success = new WorkItem().execute(context.getDataWarehouseConnection(), connection, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), (String) context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(productAreaUUID), productAreaUUID, lastModified, logger, context.getDbVendor(), getInternalDataWarehouseService()) && success; 
				
				if (success){
					// This call passes no database vendor, unlike most of the other builds.
					success = new WorkItemHierarchy().execute(context.getDataWarehouseConnection(), connection, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), (String) context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(productAreaUUID), productAreaUUID, lastModified, logger, getInternalDataWarehouseService()) && success;
				}
				
				
				Integer daysOfHistory = getIntegerConfigProperty("WORKITEMS_REMOTE_SNAPSHOT." + DAYS_OF_HISTORY_CONFIGURATION_PROPERTY); //$NON-NLS-1$
				//Default to -1 (all history) if not set
				if((daysOfHistory == null) || (daysOfHistory < 0)){
					daysOfHistory = -1; 
				}
				
				String lastHistoryModified = lastModified;
				// The cut-off applies only when a day limit is set and lastModified equals this
				// fixed timestamp exactly. Otherwise the history builds get the same lastModified
				// as every other build.
				if((daysOfHistory != -1 && Timestamp.valueOf(lastModified).equals(Timestamp.valueOf("1899-12-31 00:00:00.000000"))) ){ //$NON-NLS-1$

					//Set new day's time to last possible ms
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(startDate.getTime());
					// set to today if sync is run in Jan 1st
					cal.set(Calendar.DAY_OF_YEAR, (cal.get(Calendar.DAY_OF_YEAR) > 1) ? cal.get(Calendar.DAY_OF_YEAR) -1 : 1);
					cal.set(Calendar.HOUR_OF_DAY, 23);
					cal.set(Calendar.MINUTE, 59);
					cal.set(Calendar.SECOND, 59);
					cal.set(Calendar.MILLISECOND, 999);
					lastHistoryModified = subtractDays(cal.getTimeInMillis(), daysOfHistory).toString();
				}
				
				if (success){
					WorkItemHistory workItemHistory = new WorkItemHistory();
					// WorkItemHistory and WorkItemPreviousHistory are the only builds given
					// lastHistoryModified. All later builds use lastModified.
					success = workItemHistory.execute(context.getDataWarehouseConnection(), connection, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), (String) context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(productAreaUUID), productAreaUUID, lastHistoryModified, logger, context.getDbVendor(), getInternalDataWarehouseService()) && success;
				}
				
				if (success){
					WorkItemPreviousHistory workItemPreviousHistory = new WorkItemPreviousHistory();
					// Unlike the other builds, this one takes the database vendor before the
					// logger.
					success = workItemPreviousHistory.execute(context.getDataWarehouseConnection(), connection, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), (String) context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(productAreaUUID), productAreaUUID, lastHistoryModified, context.getDbVendor(), logger, getInternalDataWarehouseService()) && success;
				}
				
				if (success){
					WorkItemStateHistory workItemStateHistory = new WorkItemStateHistory();
					// This step uses only the warehouse connection. It is not given the source
					// connection, the group value or the product area.
					success = workItemStateHistory.execute(context.getDataWarehouseConnection(), context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), lastModified, logger, getInternalDataWarehouseService()) && success;
				}
				
				if (success){
					WorkItemBaseline workItemBaseline = new WorkItemBaseline();
					// Also receives startDate, the same instant that will be stored as the
					// modified-since marker.
					success = workItemBaseline.execute(context.getDataWarehouseConnection(), context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), productAreaUUID, startDate, lastModified, logger, getInternalDataWarehouseService()) && success;
				}
				
				
				if (success){
					WorkItemCustomAttr workItemCA = new WorkItemCustomAttr();
					success = workItemCA.execute(context.getDataWarehouseConnection(), connection, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), (String) context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(productAreaUUID), productAreaUUID, lastModified, logger, context.getDbVendor(), getInternalDataWarehouseService()) && success;
				}
				
				if (success){
					WorkItemHisCustomAttr workItemHisCA = new WorkItemHisCustomAttr();
					success = workItemHisCA.execute(context.getDataWarehouseConnection(), connection, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), (String) context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(productAreaUUID), productAreaUUID, lastModified, logger, context.getDbVendor(), getInternalDataWarehouseService()) && success;
				}
				
				if (success){
					WorkItemLink workItemLink = new WorkItemLink();
					success = workItemLink.execute(context.getDataWarehouseConnection(), connection, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), (String) context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(productAreaUUID), productAreaUUID, lastModified, logger, context.getDbVendor(), getInternalDataWarehouseService()) && success;
				}
				
				if (success){
					DeletedWorkItem deletedWorkItem = new DeletedWorkItem();
					success = deletedWorkItem.execute(context.getDataWarehouseConnection(), connection, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), (String) context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(productAreaUUID), productAreaUUID, lastModified, logger, context.getDbVendor(), getInternalDataWarehouseService()) && success;
				}
				
				if (success){
					DeletedWorkItemHistory deletedWorkItemHis = new DeletedWorkItemHistory();
					success = deletedWorkItemHis.execute(context.getDataWarehouseConnection(), connection, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), (String) context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(productAreaUUID), productAreaUUID, lastModified, logger, context.getDbVendor(), getInternalDataWarehouseService()) && success;
				}
				
				if (success){
					DeletedLink workItemDeletedLink = new DeletedLink();
					success = workItemDeletedLink.execute(context.getDataWarehouseConnection(), connection, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), (String) context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(productAreaUUID), productAreaUUID, lastModified, logger, context.getDbVendor(), getInternalDataWarehouseService()) && success;
				}	
				
			}catch(Exception e){
				success = false;
				// Any exception from a build is wrapped and rethrown, which stops the remaining
				// groups. The finally block still stores success false for this group first.
				throw new TeamRepositoryException(e);
			}finally{
				DataWarehouseFunctions.setModifiedSince(context.getDataWarehouseConnection(),success, startDate, productAreaUUID);
				EtlLoggingUtil.logEtlJobFinished(logger, getDisplayName(), success);
			}
		}
		
		// success is reset to true at the start of each group, so the value returned comes from
		// the last group processed. If there are no resource groups, the loop never runs and true
		// is returned.
		return success;
	}
	
	public IRemoteSnapshotService.Precedence getPrecedence() {
		return IRemoteSnapshotService.Precedence.high;
	}
	

	@Override
	protected String[] getXDCIds() {
		// Supplies the XDC id to the base class.
		return new String[] { XDC_CONFIGURATION_PROPERTY_ID };
	}

	
	@Override
	protected String[] getResourceCategories() {
		// Supplies the resource category to the base class.
		return new String[] { RESOURCE_CATEGORY };
	}
	
	
	private Timestamp subtractDays(long referenceTime, int days){
		// Subtracts a whole number of 24-hour periods from a millisecond time. For example, 30
		// days removes 2,592,000,000 ms.
		return new Timestamp(referenceTime - (days * MILLIS_IN_ONE_DAY) );
	}
	
	private IInternalDataWarehouseService getInternalDataWarehouseService() {
		// Looks up the warehouse service through the base class on every call. Each build receives
		// the result as its last argument.
		return (IInternalDataWarehouseService) getService(IInternalDataWarehouseService.class);
	}
}
