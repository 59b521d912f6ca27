/*
 * Builds a monthly fact table of project resource allocation and assignment for the MO scenario.
 * execute runs one aggregate query. The query expands each allocation and each activity detail
 * across the D_DATE rows in its planned range, zeroes dates hit by a project or resource calendar
 * exception, and sums the rest per project, city, organization and month. Each result row goes to
 * loadRecord, which reads the table's current highest id and calls insertRecord with the next one.
 * Both prepared statements must therefore exist before the row loop starts. Counters and timings
 * kept in fields are logged when execute finishes.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.factbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

/**
 * This script calculates the monthly project resource demand and supply for the MO scenario
 */
public class MoProjResDemSuppMetricsFactETL implements IStarETLBuild{
	
	/**
	 * Set by prepareSqlStatements and closed by closePrepareSqlStatements; loadRecord and
	 * insertRecord use them in between, so they must be prepared before any record is loaded.
	 */
	public PreparedStatement fMoProjResDemMetricsInsertStmt;
	public PreparedStatement fMoProjResDemMetricsMaxStmt;
	
	/**
	 * Run counters read by the logging in execute; they are only incremented and never reset, so
	 * repeated runs on one instance add to earlier totals.
	 */
	private long selected;	
	private long updated;
	private long inserted;
	private long failed;
	/**
	 * Millisecond totals built from System.currentTimeMillis differences and passed to
	 * logEtlBuildTimes.
	 */
	private long timeInserting;
	private long timeUpdating;
	private long timeLookingUp;	
	private long fetchTime;
	private long totalTime;
	

	/**
	 * Builds the query that sums allocation and assignment per project, city, organization and month.
	 */
	public static String getF_MO_PROJ_RES_DEM_SUPP_METRICS_SQL() {
		// The outer select fixes the column order that execute reads by position: project, month,
		// city, organization, allocation, assigned; reordering it breaks that mapping.
		StringBuilder F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL = new StringBuilder(
				" SELECT PROJECT_ID ,MONTH_NO ,   CITY_ID , ORGANIZATION_ID , SUM (ALLOCATION) AS TOTAL_ALLOCATION , SUM (ASSIGNED) AS TOTAL_ASSIGNED   FROM ");
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" (SELECT A.MONTH_NO, "); 
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append("        A.PROJECT_ID, ");
		// Rows with OWNER_ID above -1 take the resource's city and organization; the rest take the
		// profile's, so a row matching neither groups under a null city and organization.
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append("        CASE WHEN A.OWNER_ID>-1 THEN R.CITY_ID ELSE P.CITY_ID END AS CITY_ID, ");
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append("        CASE WHEN A.OWNER_ID>-1 THEN R.ORGANIZATION_ID ELSE P.ORGANIZATION_ID END AS ORGANIZATION_ID, ");
		// An allocation date counts its units only when neither the project nor the resource has a
		// calendar exception on it. Example: Monday 2, Tuesday 3 and Wednesday 1 units with a
		// resource exception on Tuesday give 2 + 0 + 1 = 3 for that month.
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append("        CASE WHEN RE.EXCEPTION_MINUTES IS NULL AND PE.EXCEPTION_MINUTES IS NULL THEN ");
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append("              A.UNITS ");
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append("        ELSE 0 END AS ALLOCATION , 0 AS ASSIGNED , " );
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append("        CASE WHEN (A.PROFILE_ID>-1) THEN 1 ELSE 0 END AS IS_PROFILE ");	
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" FROM ( ");
		// Yields one row per allocation for each D_DATE row whose PERIOD_START_DATE lies in the
		// planned range, inclusive at both ends, picking that weekday's units, with DAY_OF_WEEK 1
		// as Sunday through 7 as Saturday.
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" SELECT D.MONTH_NO,D.PERIOD_START_DATE,A.OWNER_ID,A.PROJECT_ID,A.ISSOFTDELETED,A.PLANNED_FINISH,A.PLANNED_WORK,A.PLANNED_DURATION,A.PROFILE_ID, ");
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append("       CASE  ");
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 1 THEN A.SUNDAY_UNITS ");
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 2 THEN A.MONDAY_UNITS ");
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 3 THEN A.TUESDAY_UNITS ");
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 4 THEN A.WEDNESDAY_UNITS ");
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 5 THEN A.THURSDAY_UNITS ");
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 6 THEN A.FRIDAY_UNITS ");
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 7 THEN A.SATURDAY_UNITS ");
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append("       END AS UNITS ");
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" FROM  \""+ETLUtil.odsSchemaNameStub+"\".\"PROJECT_ALLOCATION\" A " );
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" JOIN  \""+ETLUtil.dwSchemaNameStub+"\".\"D_DATE\" D ON D.PERIOD_START_DATE>=A.PLANNED_START AND D.PERIOD_START_DATE<=A.PLANNED_FINISH ) A ");
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" LEFT JOIN  \""+ETLUtil.odsSchemaNameStub+"\".\"RESOURCE\" R ON A.OWNER_ID=R.RESOURCE_ID ");
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" LEFT JOIN  \""+ETLUtil.odsSchemaNameStub+"\".\"PROFILE\" P ON P.PROFILE_ID=A.PROFILE_ID ");
		// Exception joins match on the expanded date, so a multi-date allocation is zeroed only on
		// the exception dates themselves.
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" LEFT JOIN  \""+ETLUtil.odsSchemaNameStub+"\".\"TEMP_PROJECT_CALENDAR_EXCEP\" PE ON A.PROJECT_ID=PE.PROJECT_ID AND A.PERIOD_START_DATE=PE.EXCEPTION_DATE ");
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" LEFT JOIN  \""+ETLUtil.odsSchemaNameStub+"\".\"TEMP_RESOURCE_CALENDAR_EXCEP\" RE ON A.OWNER_ID=RE.RESOURCE_ID AND A.PERIOD_START_DATE=RE.EXCEPTION_DATE ");
		// Soft-deleted allocations are left out before the two halves are combined.
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" WHERE A.ISSOFTDELETED=0 ");
		// UNION ALL keeps duplicate rows, so identical allocation and assignment rows each add to
		// the sums.
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" UNION ALL ");

		// In this assignment half, allocation is fixed at 0, just as assigned is 0 in the first
		// half, so each sum gets values only from its own source.
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" SELECT D.MONTH_NO, "); 
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append("        T.PROJECT_ID, ");
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append("        CASE WHEN A.OWNER_ID>-1 THEN R.CITY_ID ELSE P.CITY_ID END AS CITY_ID, ");
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append("        CASE WHEN A.OWNER_ID>-1 THEN R.ORGANIZATION_ID ELSE P.ORGANIZATION_ID END AS ORGANIZATION_ID, ");
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" \t 0 AS ALLOCATION , ");
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append("        CASE WHEN RE.EXCEPTION_MINUTES IS NULL AND PE.EXCEPTION_MINUTES IS NULL THEN ");
		// Planned work is spread evenly over the planned duration. For example, work 40 over
		// duration 5 gives 8 on each of five dates, or 40 for the month if no exception hits.
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append("             AD.PLANNED_WORK/AD.PLANNED_DURATION  ");
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append("        ELSE 0 END AS ASSIGNED , 0 AS IS_PROFILE  ");
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" FROM  \""+ETLUtil.odsSchemaNameStub+"\".\"ACTIVITY_DETAIL\" AD ");
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" JOIN  \""+ETLUtil.dwSchemaNameStub+"\".\"D_DATE\" D ON D.PERIOD_START_DATE>=AD.PLANNED_START AND D.PERIOD_START_DATE<=AD.PLANNED_FINISH ");
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" LEFT JOIN  \""+ETLUtil.odsSchemaNameStub+"\".\"ACTIVITY\" A ON AD.ACTIVITY_ID=A.ACTIVITY_ID ");
		// The project comes from the activity's task, not from the activity detail itself.
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" LEFT JOIN  \""+ETLUtil.odsSchemaNameStub+"\".\"TASK\" T ON T.TASK_ID=A.TASK_ID ");		
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" LEFT JOIN  \""+ETLUtil.odsSchemaNameStub+"\".\"RESOURCE\" R ON A.OWNER_ID=R.RESOURCE_ID ");
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" LEFT JOIN  \""+ETLUtil.odsSchemaNameStub+"\".\"PROFILE\" P ON P.PROFILE_ID=A.PROFILE_ID ");
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" LEFT JOIN  \""+ETLUtil.odsSchemaNameStub+"\".\"TEMP_PROJECT_CALENDAR_EXCEP\" PE ON T.PROJECT_ID=PE.PROJECT_ID AND D.PERIOD_START_DATE=PE.EXCEPTION_DATE ");
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" LEFT JOIN  \""+ETLUtil.odsSchemaNameStub+"\".\"TEMP_RESOURCE_CALENDAR_EXCEP\" RE ON A.OWNER_ID=RE.RESOURCE_ID AND D.PERIOD_START_DATE=RE.EXCEPTION_DATE ");
		// The filter is on ACTIVITY, so detail rows with no matching activity have a null flag and
		// are dropped despite the left join.
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" WHERE A.ISSOFTDELETED=0 ) TEMPTABLE ");
		F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" GROUP BY PROJECT_ID , CITY_ID , ORGANIZATION_ID , MONTH_NO ");
		return F_MO_PROJ_RES_DEM_SUPP_METRICS_SQL.toString();
	}

	/**
	 * Eight placeholders, bound by insertRecord in this column order.
	 */
	public static final String F_MO_PROJ_RES_DEM_SUPP_METRICS_INSERT_STMT =
			new StringBuilder("INSERT INTO \"")
					.append(ETLUtil.dwSchemaNameStub)
					.append("\".\"F_MO_PROJ_RESDEMSUPP_METRICS\" ( F_PROJDS_MET_ID, PROJECT_ID ,  TOTAL_ALLOCATION , TOTAL_ASSIGNED , TOTAL_DEMAND  , MONTH_ID , CITY_ID , ORGANIZATION_ID ) " +
							"VALUES (? , ? , ?, ?, ?, ? , ?, ?)").toString();


	/**
	 * Run once per result row by loadRecord to derive the next id.
	 */
	public static final String F_MO_PROJ_RES_DEM_SUPP_METRICS_MAX_SELECT_STMT =
			new StringBuilder("SELECT MAX(F_PROJDS_MET_ID) FROM \"").append(ETLUtil.dwSchemaNameStub).append("\".\"F_MO_PROJ_RESDEMSUPP_METRICS\" ").toString();
	
	@Override
	public boolean execute(Connection dataWarehouseConnection,
			String ODSSchemaName, String CALMSchemaName, String DWSchemaName,
			Log logger, String dbVendor,  IInternalDataWarehouseService dwService) {
	
		// Start is logged before the null check, so a null connection returns false with no
		// finished entry.
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());	
		long startTime = System.currentTimeMillis();
		if (dataWarehouseConnection == null) {
			return false;
		}	
		
		boolean succeeded = true;	
		Statement statement = null;
		ResultSet resultSet = null;
		try {
			// Statements are prepared first so loadRecord can use them inside the loop; if this
			// throws, the catch marks the run failed and the finally still closes whatever was
			// prepared.
			prepareSqlStatements(dataWarehouseConnection, ODSSchemaName, DWSchemaName, CALMSchemaName);		
			statement = dataWarehouseConnection.createStatement();						
			long startFetch = System.currentTimeMillis();		
			// fetchTime covers this query and each next call below, but not the time spent in
			// loadRecord.
			resultSet = statement.executeQuery(ETLUtil.formatSQL(getF_MO_PROJ_RES_DEM_SUPP_METRICS_SQL(), ODSSchemaName, DWSchemaName, CALMSchemaName, null));
			fetchTime += (System.currentTimeMillis() - startFetch);		
			while (true) {
				startFetch = System.currentTimeMillis();
				boolean notDone = resultSet.next();	
				fetchTime += (System.currentTimeMillis() - startFetch);
				if(!(notDone)){
				break;
			   }
			    // getLong yields 0 when a grouped city or organization is SQL NULL.
			    long projectId         = resultSet.getLong(1);		
				long monthId           = resultSet.getLong(2);
				long city              = resultSet.getLong(3);				
				long organization      = resultSet.getLong(4);
				long allocation        = resultSet.getLong(5);
				long assignment        = resultSet.getLong(6);
				selected++;
				// A failed insert is counted inside loadRecord and the loop continues; a failed
				// max-id lookup throws out of the loop and ends the run.
				loadRecord(monthId, projectId, allocation, assignment, city, organization);
	        }		
		} catch (SQLException e) {
			// Either exception stops the remaining rows; rows already inserted stay, since nothing
			// here rolls back.
			logger.error(e.getMessage(), e);
			succeeded=false;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			succeeded=false;
		} finally {
			try {				
				// Statistics are refreshed even after a failure; a repository exception here is
				// only logged and does not change the result.
				dwService.updateStatistics(dataWarehouseConnection, DWSchemaName, "F_MO_PROJ_RESDEMSUPP_METRICS");		
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(),e);
			} 
			// first close the result set, then the statement used by result set,
			// then the prepared statements
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (statement != null) {
					statement.close();
				}
				closePrepareSqlStatements();
			} catch (SQLException e) {
				// A close failure returns false from inside finally and replaces any earlier
				// result, but the nested finally still logs the counts before that return
				// completes.
				succeeded=false;
				return succeeded;
			} finally {				
				// log alert for job			
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				EtlLoggingUtil.logEtlRecordsFailed(logger, failed);
				// totalTime includes the statistics update and the closing of resources.
				totalTime = (System.currentTimeMillis() - startTime);
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);							
			}
		}		
		return succeeded; 
	}
	
	/**
	 * Prepare SQL Statements
	 */
	public void prepareSqlStatements(Connection dataWarehouseConnection,
			 					     String odsSchemaName, 
			 					     String dwSchemaName, 
			 					     String calmSchemaName) throws SQLException {
		
		
		// Both statements come from the same connection as the query, so each insert is visible to
		// the next max lookup.
		fMoProjResDemMetricsInsertStmt = dataWarehouseConnection
				.prepareStatement(ETLUtil.formatSQL(F_MO_PROJ_RES_DEM_SUPP_METRICS_INSERT_STMT, odsSchemaName, dwSchemaName, calmSchemaName, null));
		fMoProjResDemMetricsMaxStmt = dataWarehouseConnection
				.prepareStatement(ETLUtil.formatSQL(F_MO_PROJ_RES_DEM_SUPP_METRICS_MAX_SELECT_STMT, odsSchemaName, dwSchemaName, calmSchemaName, null));		

	}
	
	/**
	 * Close Prepare Statements
	 */
	private void closePrepareSqlStatements() throws SQLException {
		// Null checks allow closing after a partial prepare in which the first statement was
		// created and the second threw.
		if (fMoProjResDemMetricsInsertStmt != null) {
			fMoProjResDemMetricsInsertStmt.close();
		}		
		if (fMoProjResDemMetricsMaxStmt != null) {
			fMoProjResDemMetricsMaxStmt.close();
		}
	}
	

	private void loadRecord(long monthId, long projectId, long allocation,  long assignment,
			long city, long organization)
			throws SQLException {		
	    ResultSet dwIdRS = null;
        // On an empty table MAX yields one row holding NULL, getLong reads 0 and the new id is 1;
        // -1 applies only when no row comes back, giving id 0.
        long Id = -1;
	    long	lookUpTime = System.currentTimeMillis();
		try {
			// Find the highest metric id in the fact table.
			dwIdRS = fMoProjResDemMetricsMaxStmt.executeQuery(); 
			if ( dwIdRS.next() ) {
				Id = dwIdRS.getLong(1);
			}
			
			// Lookup time stops here, so it excludes the insert.
			timeLookingUp += (System.currentTimeMillis() - lookUpTime);	  
		    try{
		    		// Example: a current maximum of 41 inserts id 42; because this insert runs
		    		// before the next row's lookup, that row gets 43.
		    		insertRecord(Id + 1 , monthId, projectId, allocation, assignment, city, organization);			
		    }catch(Exception e){
		      // Insert errors are counted and swallowed so one bad row does not stop the others;
		      // the exception itself is not logged.
		      failed++;		    	
		    }
		
		} finally {
			// The max result set is closed on every path, including when the lookup throws.
			if (dwIdRS != null) {
				dwIdRS.close();
			}
		}	
	}
	
	private void insertRecord(long Id, long monthId, long projectId, long allocation,
			long assignment, long city, long organization) throws SQLException {
				
				fMoProjResDemMetricsInsertStmt.setLong(1, Id); // incremented id
				fMoProjResDemMetricsInsertStmt.setLong(2, projectId); 
				fMoProjResDemMetricsInsertStmt.setLong(3, allocation); 
				fMoProjResDemMetricsInsertStmt.setLong(4, assignment);
				// TOTAL_DEMAND is not computed by this job and is stored as 0.
				fMoProjResDemMetricsInsertStmt.setLong(5, 0);
				fMoProjResDemMetricsInsertStmt.setLong(6, monthId);
				fMoProjResDemMetricsInsertStmt.setLong(7, city);
				fMoProjResDemMetricsInsertStmt.setLong(8, organization);			
				
				long insertStart = System.currentTimeMillis();
				fMoProjResDemMetricsInsertStmt.execute(); // if this throws, the record is not counted as inserted
				inserted++;
				// Insert time is added only for inserts that succeed.
				timeInserting += (System.currentTimeMillis() - insertStart);
				
				
		}
	
}
