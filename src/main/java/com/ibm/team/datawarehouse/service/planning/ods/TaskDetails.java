/*
 * Fills the planning, baseline, actual-start and variance columns of the ODS TASK_DETAIL table in
 * four passes that share one data warehouse connection. execute first prepares the five
 * parameterized statements, then walks the latest planned snapshot per task, the latest snapshot
 * of any type, and the earliest in-progress request history date. Each pass writes into existing
 * TASK_DETAIL rows through the private update helpers. The last pass re-reads TASK_DETAIL so its
 * variance figures use the values the earlier passes just wrote. The prepared statements live in
 * fields, so the helpers work only between prepareSqlStatements and closePrepareSqlStatements.
 */
package com.ibm.team.datawarehouse.service.planning.ods;

import com.ibm.team.repository.common.util.NLS;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

/**
 * This class is the implementation of the IODSETLBuild interface to implement
 * build process for TASK_DETAIL ODS table.
 */
public class TaskDetails implements IODSETLBuild {

	/**
	 * Prepared statements built by prepareSqlStatements and used by the private update helpers;
	 * they are null until then and are closed at the end of every execute that reaches its try
	 * block.
	 */
	public PreparedStatement taskDetailUpdateStmt;
	public PreparedStatement taskDetailSnapshotUpdateStmt;
	public PreparedStatement taskDetailStartUpdateStmt;
	public PreparedStatement taskVarianceUpdateStmt;
	public PreparedStatement taskDurationSelectStmt;
	/**
	 * Counters are set only at construction and never reset, so they keep adding up across
	 * repeated execute calls on one instance.
	 */
	private long selectedRecordsCount = 0l;
	private long insertedRecordsCount = 0l;
	private long updatedRecordsCount = 0l;
	private long failedRecordsCount = 0l;
	
	/**
	 * SQL statements for populating Task Detail table
	 */
	//Selects planned dates of the latest planned snapshot
	public final static String SELECT_PLANNEDSNAPSHOT_STMT = "SELECT TASK_ID,PLANNED_START, PLANNED_FINISH, PLANNED_WORK , PLANNED_DURATION FROM   \"%1$s\".\"TEMP_BASELINE\" TB JOIN \"%1$s\".\"TASK\"  T ON T.EXTERNAL_KEY2 = TB.PARENT_ID WHERE TB.BASELINE_TYPE = 'com.ibm.team.apt.plansnapshot.planned'  AND TB.BASELINE_DATE = ( SELECT MAX(BASELINE_DATE) FROM  \"%1$s\".\"TEMP_BASELINE\" ITB  WHERE ITB.BASELINE_TYPE = 'com.ibm.team.apt.plansnapshot.planned' AND TB.PARENT_ID = ITB.PARENT_ID)" ;
	/**
	 * Same as the planned-snapshot query but with no BASELINE_TYPE filter, so each parent's newest
	 * snapshot of any type is picked.
	 */
	public final static String SELECT_SNAPSHOT_STMT = "SELECT TASK_ID,PLANNED_START, PLANNED_FINISH, PLANNED_WORK , PLANNED_DURATION FROM   \"%1$s\".\"TEMP_BASELINE\" TB JOIN \"%1$s\".\"TASK\"  T ON T.EXTERNAL_KEY2 = TB.PARENT_ID WHERE   TB.BASELINE_DATE = ( SELECT MAX(BASELINE_DATE) FROM  \"%1$s\".\"TEMP_BASELINE\" ITB  WHERE TB.PARENT_ID = ITB.PARENT_ID)" ;	
	//updates task_detail with planned snapshot
	public final static String UPDATE_TASK_PLANNED_SNAPSHOT_STMT = "UPDATE \"%1$s\".\"TASK_DETAIL\" SET PLANNED_START = ? , PLANNED_FINISH =? , PLANNED_WORK = ? , PLANNED_DURATION = ? WHERE TASK_ID = ?";
	/**
	 * Writes the BASELINE_* columns, unlike the planned update, which writes the PLANNED_*
	 * columns.
	 */
	public final static String UPDATE_TASK_SNAPSHOT_STMT = "UPDATE \"%1$s\".\"TASK_DETAIL\" SET BASELINE_START = ? , BASELINE_FINISH =? , BASELINE_WORK = ? , BASELINE_DURATION = ? WHERE TASK_ID = ?";
	/**
	 * Uses the earliest in-progress date from SELECT_TASK_START_STMT, whose REQUEST_HISTORY is
	 * read from the second format argument's schema.
	 */
	public final static String UPDATE_TASK_START_STMT    = "UPDATE \"%1$s\".\"TASK_DETAIL\" SET ACTUAL_START = ?  WHERE TASK_ID = ?";
	//Start Date of task by using IN_PROGRESS STATE TRANSITION, using Request history
	public final static String SELECT_TASK_START_STMT    = " SELECT T.TASK_ID, MIN(RH.REC_DATE) AS CHANGE_DATE  FROM \"%1$s\".\"REQUEST\" R JOIN \"%1$s\".\"TASK\" T ON T.EXTERNAL_KEY2 = R.EXTERNAL_KEY2 JOIN  \"%2$s\".\"REQUEST_HISTORY\" RH  ON  RH.REQUEST_ID = R.REQUEST_ID WHERE RH.REQUEST_STATE_ID IN (Select REQUEST_STATE_ID FROM \"%1$s\".\"REQUEST_STATE\" WHERE REFERENCE_ID = 'IN_PROGRESS_STATES') GROUP BY T.TASK_ID ";
	/**
	 * Column order here matches the getTimestamp/getLong indexes 1 to 10 in the variance loop of
	 * execute.
	 */
	public final static String SELECT_TASK_DETAIL_STMT    = "SELECT TASK_ID , ACTUAL_START , ACTUAL_FINISH , ACTUAL_WORK , PLANNED_START , PLANNED_FINISH , PLANNED_WORK, BASELINE_START , BASELINE_FINISH , BASELINE_WORK FROM \"%1$s\".\"TASK_DETAIL\"" ;
	/**
	 * Parameters 1 to 10 take the values computed in updateTaskVarianceRecord and parameter 11 the
	 * task id; the order must match the setLong calls there.
	 */
	public final static String UPDATE_TASK_DETAIL_STMT   = "UPDATE \"%1$s\".\"TASK_DETAIL\"  SET  ACTUAL_START_VARIANCE = ? , ACTUAL_FINISH_VARIANCE = ? , ACTUAL_WORK_VARIANCE = ? , START_VARIANCE  = ? , FINISH_VARIANCE = ?, WORK_VARIANCE = ? , BASELINE_START_VARIANCE = ? , BASELINE_FINISH_VARIANCE = ? , BASELINE_WORK_VARIANCE = ? , ACTUAL_DURATION = ?  WHERE TASK_ID = ?" ;
	
	/**
	 * Counts the D_DATE rows whose PERIOD_START_DATE falls between the task's PLANNED_START and
	 * PLANNED_FINISH, after the left join to resource calendar exceptions; used as the
	 * recalculated planned duration. The first format argument is the ODS schema and the second
	 * the DW schema.
	 */
	public final static String UPDATE_TASK_DURATION = "SELECT COUNT(*) AS DURATION FROM   \"%1$s\".\"TASK_DETAIL\" TD JOIN   \"%1$s\".\"TASK\" T ON T.TASK_ID= TD.TASK_ID JOIN   \"%2$s\".\"D_DATE\" D ON D.PERIOD_START_DATE>=TD.PLANNED_START AND D.PERIOD_START_DATE<=TD.PLANNED_FINISH   LEFT JOIN   \"%1$s\".\"TEMP_RESOURCE_CALENDAR_EXCEP\" RE ON T.OWNER_ID =RE.RESOURCE_ID AND D.PERIOD_START_DATE <> RE.EXCEPTION_DATE WHERE  T.TASK_ID = ?  ";

	/**
	 * Formats the schema names into the SQL templates and prepares one statement per template; it
	 * must run before any update helper, and any SQLException goes straight to the caller.
	 */
	public void prepareSqlStatements(Connection dataWarehouseConnection, String ODSSchemaName, String CALMSchemaName, String DWSchemaName) throws SQLException {		
		try {
			taskDetailUpdateStmt = dataWarehouseConnection.prepareStatement(String.format(UPDATE_TASK_PLANNED_SNAPSHOT_STMT, ODSSchemaName));
			taskDetailSnapshotUpdateStmt = dataWarehouseConnection.prepareStatement(String.format(UPDATE_TASK_SNAPSHOT_STMT, ODSSchemaName));	
			taskDetailStartUpdateStmt = dataWarehouseConnection.prepareStatement(String.format(UPDATE_TASK_START_STMT, ODSSchemaName));
			taskVarianceUpdateStmt = dataWarehouseConnection.prepareStatement(String.format(UPDATE_TASK_DETAIL_STMT, ODSSchemaName));
			taskDurationSelectStmt = dataWarehouseConnection.prepareStatement(String.format(UPDATE_TASK_DURATION, ODSSchemaName, DWSchemaName));
		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * Closes each prepared statement that was created, so it is harmless after a
	 * prepareSqlStatements call that failed partway.
	 */
	public void closePrepareSqlStatements() throws SQLException {
		try {
			if(taskDetailUpdateStmt != null) taskDetailUpdateStmt.close();
			if(taskDetailSnapshotUpdateStmt != null) taskDetailSnapshotUpdateStmt.close();
			if(taskDetailStartUpdateStmt != null) taskDetailStartUpdateStmt.close();
			if(taskVarianceUpdateStmt != null) taskVarianceUpdateStmt.close();
			if(taskDurationSelectStmt != null) taskDurationSelectStmt.close();
		} catch (SQLException e) {
			throw e;
		} 
	}

	/**
	 * Runs the four passes in order and returns true only if all of them finish; any SQLException
	 * is logged and turns into false, and updates already executed before the failure are not
	 * undone here.
	 */
	@Override
	public boolean execute(Connection dataWarehouseConnection, Connection rds, String ODSSchemaName, String CALMSchemaName, String DWSchemaName, String resourceGroupName, String  resourceGroupId, String modifiedSince, Log logger, String dbVendor) {
		logger.info(NLS.bind("CRRTC8020I: Java ETL (ODS): Started Executing => {0}", this.getClass().getSimpleName() )); //$NON-NLS-1$
		// Returns before the try block, so neither the finished message nor the counters are
		// logged for a null connection.
		if (dataWarehouseConnection == null || rds == null)
		{
			return false;
		}
		Statement plannedStmt = null;
		ResultSet plannedRs = null;
		Statement snapshotStmt = null;
		ResultSet snapshotRs = null;
		Statement startStmt = null;
		ResultSet startRs = null;
		Statement varianceStmt = null;
		ResultSet varianceRs = null;
		ResultSet durationRs=null;

		try {
			prepareSqlStatements(dataWarehouseConnection, ODSSchemaName, CALMSchemaName, DWSchemaName);	
		
			//Get planned estimates for Taks
			 plannedStmt = dataWarehouseConnection.createStatement();
			 // Only the selectedRecordsCount counter is counted in this pass; the later passes do
			 // not add to it.
			 plannedRs = plannedStmt.executeQuery(String.format(SELECT_PLANNEDSNAPSHOT_STMT, ODSSchemaName));
			 
			while (plannedRs.next())	{
				selectedRecordsCount = selectedRecordsCount + 1;
				
				long taskId = plannedRs.getLong(1);
				Timestamp plannedStartDate = plannedRs.getTimestamp(2);
				Timestamp plannedEndDate = plannedRs.getTimestamp(3);
				long plannedWork = plannedRs.getLong(4);
				long plannedDuration = plannedRs.getLong(5);
				
				// Planned duration is recalculated as the number of records for the task in the Date calendar (we use DW)
				if(plannedStartDate!=null&&plannedEndDate!=null) {
					// Runs only when both planned dates are present; otherwise the
					// PLANNED_DURATION from the snapshot row is written unchanged.
					taskDurationSelectStmt.setLong(1, taskId);
					durationRs = taskDurationSelectStmt.executeQuery();
					// COUNT(*) yields one row, so the loop sets the duration once; if no calendar
					// rows match, the count is 0 and 0 is stored.
					while (durationRs.next()) {
						plannedDuration = durationRs.getLong(1);
					}	
				
				}
				
				//Update Task Information from planned snapshot
				updateTaskRecord(taskId, plannedStartDate,plannedEndDate,plannedWork,plannedDuration);				
			}
			
			//Get latest snapshot estimates for Task
			 snapshotStmt = dataWarehouseConnection.createStatement();
			 // Runs after the planned pass; it fills different columns, so the two passes do not
			 // overwrite each other.
			 snapshotRs = snapshotStmt.executeQuery(String.format(SELECT_SNAPSHOT_STMT, ODSSchemaName));
			 
			while (snapshotRs.next())	{
				
				long taskId = snapshotRs.getLong(1);
				Timestamp snapshotStartDate = snapshotRs.getTimestamp(2);
				Timestamp snapshotEndDate = snapshotRs.getTimestamp(3);				
				long snapshotWork = snapshotRs.getLong(4);
				long snapshotDuration = snapshotRs.getLong(5);
				
				//Update Task Information from snapshot
				updateTaskSnapshotRecord(taskId, snapshotStartDate,snapshotEndDate,snapshotWork,snapshotDuration);				
			}
				
			// in progress states update
			 startStmt = dataWarehouseConnection.createStatement();
			 // The ODS schema is the first format argument and the CALM schema the second,
			 // matching the placeholders in SELECT_TASK_START_STMT.
			 startRs = startStmt.executeQuery(String.format(SELECT_TASK_START_STMT, ODSSchemaName, CALMSchemaName));
			 
			while (startRs.next())	{
					
				long taskId = startRs.getLong(1);
				Timestamp startDate = startRs.getTimestamp(2);
					
				updateTaskStartRecord(taskId, startDate);				
			}
			
			
			varianceStmt = dataWarehouseConnection.createStatement();
			 // Must stay after the three update passes, because the variances are derived from the
			 // dates and work those passes just stored.
			 varianceRs = varianceStmt.executeQuery(String.format(SELECT_TASK_DETAIL_STMT, ODSSchemaName));
			 
			while (varianceRs.next())	{
					
				long taskId = varianceRs.getLong(1);
				Timestamp actualstartDate = varianceRs.getTimestamp(2);
				Timestamp actualFinishDate = varianceRs.getTimestamp(3);
				long actualWork = varianceRs.getLong(4);
				Timestamp plannedStartDate = varianceRs.getTimestamp(5);
				Timestamp plannedFinishDate = varianceRs.getTimestamp(6);
				long plannedWork = varianceRs.getLong(7);
				Timestamp BaselineStartDate = varianceRs.getTimestamp(8);
				Timestamp BaselineFinishDate = varianceRs.getTimestamp(9);
				long BaselineWork = varianceRs.getLong(10);
				
				updateTaskVarianceRecord(taskId, actualstartDate,actualFinishDate, actualWork,
						plannedStartDate,plannedFinishDate, plannedWork,BaselineStartDate,BaselineFinishDate, BaselineWork);		
			}

			// Reached only if every pass finished; the finally block still runs its logging and
			// cleanup before the return takes effect.
			return true;
		} catch (SQLException e) {
			logger.error(NLS.bind("CRRTC8021E: Java ETL (ODS): Failed Executing => {0}", this.getClass().getSimpleName()), e); //$NON-NLS-1$
			return false;
		} finally {
			logger.info(NLS.bind("CRRTC8022I: Java ETL (ODS): Finished Executing => {0}", this.getClass().getSimpleName() )); //$NON-NLS-1$
			// Passes an empty resource label; the counts shown are the accumulated instance
			// counters.
			logger.info(NLS.bind("CRRTC8025I: Java ETL (ODS): {0} Execution Result: Resource {1}, Selected Records ={2}, Inserted Records ={3}, Updated Records ={4}, Failed Records={5}", this.getClass().getSimpleName(), "", selectedRecordsCount, insertedRecordsCount, updatedRecordsCount, failedRecordsCount )); //$NON-NLS-1$
			if (plannedRs != null) { try { plannedRs.close(); } catch (SQLException sqle) {} }
			if (snapshotRs != null) { try { snapshotRs.close(); } catch (SQLException sqle) {} }
			if (startRs != null) { try { startRs.close(); } catch (SQLException sqle) {} }
			if (varianceRs != null) { try { varianceRs.close(); } catch (SQLException sqle) {} }
			if (durationRs != null) { try { durationRs.close(); } catch (SQLException sqle) {} }
			// Close failures are swallowed so that cleanup never changes the boolean result of
			// execute.
			try { closePrepareSqlStatements(); } catch (SQLException sqle) {}
		}
	}
		
	
	/**
	 * Binds the planned values in the parameter order of UPDATE_TASK_PLANNED_SNAPSHOT_STMT; a null
	 * Timestamp is bound as SQL NULL.
	 */
	private void updateTaskRecord(long taskId,
			Timestamp plannedStartDate, Timestamp plannedEndDate,
			long plannedWork, long plannedDuration)
			throws SQLException {
		try {
			taskDetailUpdateStmt.setTimestamp(1, plannedStartDate);
			taskDetailUpdateStmt.setTimestamp(2, plannedEndDate);
			taskDetailUpdateStmt.setLong(3, plannedWork);	
			taskDetailUpdateStmt.setLong(4, plannedDuration);	
			taskDetailUpdateStmt.setLong(5, taskId);
			taskDetailUpdateStmt.execute();

		} catch (SQLException e) {
			throw e;
		} 
	}

/**
 * Writes the latest snapshot values into the BASELINE_* columns of the matching TASK_DETAIL row.
 */
private void updateTaskSnapshotRecord(long taskId,
		Timestamp snapshotStartDate, Timestamp snapshotEndDate,
		long snapshotWork, long snapshotDuration) throws SQLException {
	try {
		taskDetailSnapshotUpdateStmt.setTimestamp(1, snapshotStartDate);
		taskDetailSnapshotUpdateStmt.setTimestamp(2, snapshotEndDate);
		taskDetailSnapshotUpdateStmt.setLong(3, snapshotWork);	
		taskDetailSnapshotUpdateStmt.setLong(4, snapshotDuration);	
		taskDetailSnapshotUpdateStmt.setLong(5, taskId);
		taskDetailSnapshotUpdateStmt.execute();
		// Counts each executed update, even one that matched no TASK_DETAIL row, because the
		// affected row count is not checked.
		updatedRecordsCount = updatedRecordsCount + 1;
	} catch (SQLException e) {
		throw e;
	} 
}

/**
 * Stores the earliest in-progress date from request history as ACTUAL_START.
 */
private void updateTaskStartRecord(long taskId,
		Timestamp startDate) throws SQLException {
	try {
		taskDetailStartUpdateStmt.setTimestamp(1, startDate);	
		taskDetailStartUpdateStmt.setLong(2, taskId);
		taskDetailStartUpdateStmt.execute();

	} catch (SQLException e) {
		throw e;
	} 
}

/**
 * Computes the nine variances and the actual duration for one task and writes them in a single
 * update; any pair with a missing date leaves its variance at 0.
 */
private void updateTaskVarianceRecord(long taskId,
		Timestamp actualStartDate, Timestamp actualFinishDate,
		long actualWork, Timestamp plannedStartDate, 
		Timestamp plannedFinishDate, long plannedWork,
		Timestamp baselineStartDate, Timestamp baselineFinishDate,
		long baselineWork) throws SQLException {
	try {
		long ActualStartVariance=0;
		long ActualFinishVariance=0;
		long ActualWorkVariance=0;
		long startVariance=0;
		long finishVariance=0;
		long workVariance=0;
		long baselineStartVariance=0;
		long baselineFinishVariance=0;
		long baselineWorkVariance=0;
		long actualDuration=0;
	
		
		if(actualStartDate!=null&&plannedStartDate!=null){
				// Whole days by integer division, truncated toward zero: actual start 3.5 days
				// after planned gives 3, and 1.5 days before gives -1.
				ActualStartVariance= (actualStartDate.getTime()- plannedStartDate.getTime()) / (1000 * 60 * 60 * 24) ;
			}
		if(actualFinishDate!=null&&plannedFinishDate!=null){
			ActualFinishVariance= (actualFinishDate.getTime()- plannedFinishDate.getTime()) / (1000 * 60 * 60 * 24) ;
		}
		
		// Work variances have no null check; getLong returns 0 for SQL NULL, so a missing work
		// value counts as 0.
		ActualWorkVariance= actualWork-plannedWork;
		if(plannedStartDate!=null && baselineStartDate!=null){
			 startVariance= (plannedStartDate.getTime()- baselineStartDate.getTime()) / (1000 * 60 * 60 * 24) ;
		 }
		if(plannedFinishDate!=null && baselineFinishDate!=null){
			 finishVariance= (plannedFinishDate.getTime()- baselineFinishDate.getTime()) / (1000 * 60 * 60 * 24) ;
		}
		// The planned-versus-baseline variance is planned minus baseline, so a positive value
		// means the current plan is later or larger than the baseline.
		workVariance=plannedWork-baselineWork;
		
		if(actualStartDate!=null && baselineStartDate!=null){
			 baselineStartVariance= (actualStartDate.getTime()- baselineStartDate.getTime()) / (1000 * 60 * 60 * 24) ;
		 }
		if(actualFinishDate!=null && baselineFinishDate!=null){
			 baselineFinishVariance= (actualFinishDate.getTime()- baselineFinishDate.getTime()) / (1000 * 60 * 60 * 24) ;
		}
		baselineWorkVariance=actualWork-baselineWork;
		
		if(actualFinishDate!=null && actualStartDate!=null){
			// Counts inclusive days: start and finish 30 hours apart gives 1 + 1 = 2, and the same
			// instant gives 1.
			actualDuration= ((actualFinishDate.getTime()- actualStartDate.getTime()) / (1000 * 60 * 60 * 24)) +1 ;
		}
		
		// Parameter indexes follow the SET column order in UPDATE_TASK_DETAIL_STMT, with
		// ACTUAL_DURATION at 10 and TASK_ID at 11.
		taskVarianceUpdateStmt.setLong(1, ActualStartVariance);		
		taskVarianceUpdateStmt.setLong(2, ActualFinishVariance);	
		taskVarianceUpdateStmt.setLong(3, ActualWorkVariance);	
		taskVarianceUpdateStmt.setLong(4, startVariance);	

		taskVarianceUpdateStmt.setLong(5, finishVariance);	
		taskVarianceUpdateStmt.setLong(6, workVariance);	
		taskVarianceUpdateStmt.setLong(7, baselineStartVariance);	
		taskVarianceUpdateStmt.setLong(8, baselineFinishVariance);	
		taskVarianceUpdateStmt.setLong(9, baselineWorkVariance);	
		
		taskVarianceUpdateStmt.setLong(10, actualDuration);	
		taskVarianceUpdateStmt.setLong(11, taskId);	
		
		// Neither this helper nor the other helpers change failedRecordsCount; a failure here
		// propagates and ends execute with false.
		taskVarianceUpdateStmt.execute();

	} catch (SQLException e) {
		throw e;
	} 
}

}
