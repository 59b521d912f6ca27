/*
 * Runs a fixed list of ODS ETL jobs against each resource group configured for the planning XDC
 * property. For each group it reads a modified-since value, runs every job with it, and counts
 * passes and failures. A finally block then hands the group's start time and success flag to
 * DataWarehouseFunctions.setModifiedSince. Start, finish and pass/fail totals are logged on the
 * way out, whether the run succeeded, returned early or threw.
 */
package com.ibm.team.datawarehouse.service.planning.internal;

import com.ibm.team.datawarehouse.service.etl.AbstractRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.etl.util.DataWarehouseFunctions;
import com.ibm.team.datawarehouse.service.planning.IPlanningRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.planning.ods.Activity;
import com.ibm.team.datawarehouse.service.planning.ods.IODSETLBuild;
import com.ibm.team.datawarehouse.service.planning.ods.IterationBaseline;
import com.ibm.team.datawarehouse.service.planning.ods.ProjectAllocation;
import com.ibm.team.datawarehouse.service.planning.ods.ProjectAllocationHours;
import com.ibm.team.datawarehouse.service.planning.ods.ProjectBaseline;
import com.ibm.team.datawarehouse.service.planning.ods.ResourceException;
import com.ibm.team.datawarehouse.service.planning.ods.ResourceExceptionRange;
import com.ibm.team.datawarehouse.service.planning.ods.ResourceStartDate;
import com.ibm.team.datawarehouse.service.planning.ods.ResourceWorkTime;
import com.ibm.team.datawarehouse.service.planning.ods.Risk;
import com.ibm.team.datawarehouse.service.planning.ods.RiskRequest;
import com.ibm.team.datawarehouse.service.planning.ods.Task;
import com.ibm.team.datawarehouse.service.planning.ods.TaskBaseline;
import com.ibm.team.datawarehouse.service.planning.ods.TaskDetails;
import com.ibm.team.datawarehouse.service.planning.ods.Timesheet;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * Service that produces a planning snapshot based remotely on the planning data (taken from
 * the XDC).
 */
public class PlanningRemoteSnapshotService extends AbstractRemoteSnapshotService implements IPlanningRemoteSnapshotService {
	private static String XDC_CONFIGURATION_PROPERTY_ID = "com.ibm.team.planning.xdc"; //$NON-NLS-1$
	private static String RESOURCE_CATEGORY = "PLANNING";	

	/**
	 * Built once in the constructor and reused by every updateSnapshot call; jobs run in the
	 * list's insertion order.
	 */
	private final List<IODSETLBuild> odsJobsList;

	/**
	 * The order of the add calls is the execution order for each resource group, so a new job must
	 * be inserted where its inputs are already loaded.
	 */
	public PlanningRemoteSnapshotService() {
		odsJobsList = new ArrayList<IODSETLBuild>();
		odsJobsList.add(new Task());
		odsJobsList.add(new ResourceWorkTime());
		odsJobsList.add(new ResourceExceptionRange());
		odsJobsList.add(new ResourceException());
		odsJobsList.add(new ProjectAllocation());
		odsJobsList.add(new ProjectAllocationHours());
		odsJobsList.add(new ResourceStartDate());
		odsJobsList.add(new Risk());
		odsJobsList.add(new RiskRequest());
		odsJobsList.add(new TaskDetails());
		odsJobsList.add(new Activity());
		odsJobsList.add(new Timesheet());
		odsJobsList.add(new ProjectBaseline());
		odsJobsList.add(new IterationBaseline());
		odsJobsList.add(new TaskBaseline());
	}

	@Override
	public boolean updateSnapshot(IContext context) throws TeamRepositoryException {

		Connection rds = null;
		// successful is reset to true at the start of each resource group, while pass and failed
		// keep counting across all groups.
		boolean successful=true, currentRun=false;
		int pass=0, failed=0, total = odsJobsList.size();
		Log logger = getLog();

		try {
			// Source connection handed to every job alongside the warehouse connection.
			rds = context.getDataServicesConnection(XDC_CONFIGURATION_PROPERTY_ID);

			Timestamp startTime= null;
			String modifiedSince = null;

          String dbVendor = getDataWarehouseService().getDbVendor();
          
			for (String resourceId: context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).keySet()) {
			    
				try {				    
				    try {
	                    // Taken before any job runs, so the time later passed to setModifiedSince
	                    // precedes every read made in this group's run.
	                    startTime= new Timestamp(new Date().getTime());
	                    modifiedSince = DataWarehouseFunctions.getModifiedSince(context.getDataWarehouseConnection(),resourceId, context.getDelta());
				    } catch (TeamRepositoryException e) {
					logger.error("Unable to retrieve modified since", e); //$NON-NLS-1$
					// Skips all remaining groups, but the inner finally still calls
					// setModifiedSince for this group and the outer finally still logs the totals.
					return false;
				    }
				    successful=true;
					logger.info(NLS.bind("CRRTC8020I: Java ETL (ODS): Started Executing => {0}",this.getClass().getSimpleName())); //$NON-NLS-1$
			
					for (IODSETLBuild odsBuild: odsJobsList) {
					    // Each job receives both connections, the ODS, CALM and DW schema names,
					    // this group's entry from the resource-group map, its id, the
					    // modified-since value, the logger and the database vendor.
					    currentRun = odsBuild.execute(context.getDataWarehouseConnection(), rds, context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, modifiedSince, logger, dbVendor);			    
						// currentRun is evaluated first, so every job still runs after an earlier
						// failure; for results true, false, true the group's flag ends false.
						successful = currentRun && successful;
						if (currentRun){
							logger.info(NLS.bind("CRRTC8023I: Java ETL (ODS): Passed Executing => {0}",odsBuild.getClass().getSimpleName())); //$NON-NLS-1$
							pass++;
						}
						else{
							failed++;
							logger.error(NLS.bind("CRRTC8021E: Java ETL (ODS): Failed Executing => {0}",odsBuild.getClass().getSimpleName())); //$NON-NLS-1$
						}
					}
					// failed is cumulative, so once any group has a failure, every later group
					// takes the error branch.
					if (failed ==0)
					    logger.info(NLS.bind("CRRTC8026I: Java ETL (ODS): Updated modified-since date {0} for {1}, ResourceGroupId ={2}",startTime,this.getClass().getSimpleName(),resourceId)); //$NON-NLS-1$
					
	                else
	                    logger.error(NLS.bind("CRRTC8027I: Java ETL (ODS): Not updated modified-since date for {0}, ResourceGroupId ={1}",this.getClass().getSimpleName(),resourceId)); //$NON-NLS-1$
					
				} catch (Exception e) {
					// Setting the flag before rethrowing makes the finally pass false; the wrapped
					// exception stops the remaining groups.
					successful = false;
					throw new TeamRepositoryException(e);
				}
				finally{
				    // Runs after normal completion, the early return and a thrown exception alike.
				    DataWarehouseFunctions.setModifiedSince(context.getDataWarehouseConnection(), successful, startTime, resourceId);
				}
			}
			// Holds only the last processed group's flag, since it is reset per group; with no
			// resource groups the loop never runs and true is returned.
			return successful;
		}
		finally {
			logger.info(NLS.bind("CRRTC8022I: Java ETL (ODS): Finished Executing => {0}",this.getClass().getSimpleName())); //$NON-NLS-1$
			// Failed is derived as total minus pass, where total is the job count (15); with one
			// group and 13 passes it logs Failed=2.
			logger.info(NLS.bind("CRRTC8024I: Java ETL (ODS): {0} Execution Result: Total={1}, Passed={2}, Failed={3}",this.getClass().getSimpleName(),total,pass,(total-pass))); //$NON-NLS-1$
		}	
	}


  /**
   * The single XDC property id this service reads its resource groups from.
   */
  @Override
  protected String[] getXDCIds() {
      return new String[] {XDC_CONFIGURATION_PROPERTY_ID};
  }

  @Override
  protected String[] getResourceCategories() {
      return new String[] {RESOURCE_CATEGORY};
  }
    
  /**
   * Ranks this service as low precedence among snapshot services.
   */
  @Override
  public Precedence getPrecedence() {
      return Precedence.low;
  }
}
