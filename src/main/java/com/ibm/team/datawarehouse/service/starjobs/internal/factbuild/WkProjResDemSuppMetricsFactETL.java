/*
 * Builds a weekly fact table of per-project resource allocation and assigned work, split by city
 * and organization. execute runs one aggregate query over the operational tables. For each result
 * row, loadRecord reads the table's current largest key, and insertRecord writes the row with that
 * key plus one. Both steps use two prepared statements held in fields. prepareSqlStatements must
 * run before any row is loaded, and closePrepareSqlStatements releases those statements in
 * execute's finally block. Row counts and timings are gathered in fields along the way and logged
 * when the build ends.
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
 * Holds its prepared statements and counters in fields, which execute, loadRecord and insertRecord
 * all update.
 */
public class WkProjResDemSuppMetricsFactETL implements IStarETLBuild {

	/**
	 * The eight placeholders are filled by insertRecord in this column order: key, project,
	 * allocation, assigned, demand, week, city, organization.
	 */
	public static final String F_WK_PROJ_RES_DEM_SUPP_METRICS_INSERT_STMT = "INSERT INTO \""+ ETLUtil.dwSchemaNameStub + "\".\"F_WK_PROJ_RESDEMSUPP_METRICS\" ( "+
															"F_PROJDS_MET_ID, PROJECT_ID ,  TOTAL_ALLOCATION , TOTAL_ASSIGNED , TOTAL_DEMAND" + " " +
															" , WEEK_ID , CITY_ID , ORGANIZATION_ID ) VALUES (? , ? , ?, ?, ?, ? , ?, ?)";
	
	/**
	 * Returns one row holding the largest key, or NULL when the table is empty; loadRecord uses it
	 * to pick the next key.
	 */
	public static final String F_WK_PROJ_RES_DEM_SUPP_METRICS_MAX_SELECT_STMT = "SELECT MAX(F_PROJDS_MET_ID)" + " " + "FROM" + " " + "\""+ ETLUtil.dwSchemaNameStub + "\".\"F_WK_PROJ_RESDEMSUPP_METRICS\" ";
	
	
	/**
	 * The outer SELECT yields PROJECT_ID, WEEK_NO, CITY_ID, ORGANIZATION_ID, TOTAL_ALLOCATION and
	 * TOTAL_ASSIGNED in that order. execute reads them by position 1 to 6, so reordering them here
	 * means changing execute too.
	 */
	public static String getF_WK_PROJ_RES_DEM_SUPP_METRICS_SQL(){
		StringBuilder F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL = new StringBuilder(" SELECT PROJECT_ID ,WEEK_NO ,   CITY_ID , ORGANIZATION_ID , SUM (ALLOCATION) AS TOTAL_ALLOCATION , SUM (ASSIGNED) AS TOTAL_ASSIGNED   FROM ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" (SELECT A.WEEK_NO, ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append("        A.PROJECT_ID, ");
		// A row with an owner (OWNER_ID above -1) takes the resource's city and organization;
		// otherwise it takes those of the profile it is booked against.
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append("        CASE WHEN A.OWNER_ID>-1 THEN R.CITY_ID ELSE P.CITY_ID END AS CITY_ID, ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append("        CASE WHEN A.OWNER_ID>-1 THEN R.ORGANIZATION_ID ELSE P.ORGANIZATION_ID END AS ORGANIZATION_ID, ");
		// Any project or resource calendar exception on that day zeroes the day's allocation, so
		// exception days add nothing to the weekly sum.
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append("        CASE WHEN RE.EXCEPTION_MINUTES IS NULL AND PE.EXCEPTION_MINUTES IS NULL THEN ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append("              A.UNITS  ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append("        ELSE 0 END AS ALLOCATION , 0 AS ASSIGNED , ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append("        CASE WHEN (A.PROFILE_ID>-1) THEN 1 ELSE 0 END AS IS_PROFILE ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" FROM ( ");
		// Expands each allocation into one row per D_DATE entry whose PERIOD_START_DATE lies
		// between its planned start and finish. The CASE picks the units column for that day:
		// DAY_OF_WEEK 1 is Sunday, 2 is Monday, and so on to 7 for Saturday.
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" SELECT D.WEEK_NO,D.PERIOD_START_DATE,A.OWNER_ID,A.PROJECT_ID,A.ISSOFTDELETED,A.PLANNED_FINISH,A.PLANNED_WORK,A.PLANNED_DURATION,A.PROFILE_ID, ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append("       CASE  ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 1 THEN A.SUNDAY_UNITS ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 2 THEN A.MONDAY_UNITS ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 3 THEN A.TUESDAY_UNITS ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 4 THEN A.WEDNESDAY_UNITS ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 5 THEN A.THURSDAY_UNITS ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 6 THEN A.FRIDAY_UNITS ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 7 THEN A.SATURDAY_UNITS ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append("       END AS UNITS ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" FROM  \""+ ETLUtil.odsSchemaNameStub + "\".\"PROJECT_ALLOCATION\" A ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" JOIN  \""+ ETLUtil.dwSchemaNameStub + "\".\"D_DATE\" D ON D.PERIOD_START_DATE>=A.PLANNED_START AND D.PERIOD_START_DATE<=A.PLANNED_FINISH ) A ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" LEFT JOIN  \""+ ETLUtil.odsSchemaNameStub + "\".\"RESOURCE\" R ON A.OWNER_ID=R.RESOURCE_ID ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" LEFT JOIN  \""+ ETLUtil.odsSchemaNameStub + "\".\"PROFILE\" P ON P.PROFILE_ID=A.PROFILE_ID ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" LEFT JOIN  \""+ ETLUtil.odsSchemaNameStub + "\".\"TEMP_PROJECT_CALENDAR_EXCEP\" PE ON A.PROJECT_ID=PE.PROJECT_ID AND A.PERIOD_START_DATE=PE.EXCEPTION_DATE ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" LEFT JOIN  \""+ ETLUtil.odsSchemaNameStub + "\".\"TEMP_RESOURCE_CALENDAR_EXCEP\" RE ON A.OWNER_ID=RE.RESOURCE_ID AND A.PERIOD_START_DATE=RE.EXCEPTION_DATE ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" WHERE A.ISSOFTDELETED=0 ");
		// The second branch supplies assigned work from activity details with allocation fixed at
		// 0, while the first fixes assigned at 0. Both branches must keep the same column order
		// for UNION ALL to line them up.
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" UNION ALL ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" SELECT D.WEEK_NO, ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append("        T.PROJECT_ID, ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append("        CASE WHEN A.OWNER_ID>-1 THEN R.CITY_ID ELSE P.CITY_ID END AS CITY_ID, ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append("        CASE WHEN A.OWNER_ID>-1 THEN R.ORGANIZATION_ID ELSE P.ORGANIZATION_ID END AS ORGANIZATION_ID, ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" \t 0 AS ALLOCATION , ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append("        CASE WHEN RE.EXCEPTION_MINUTES IS NULL AND PE.EXCEPTION_MINUTES IS NULL THEN ");
		// Spreads planned work evenly over the duration: work 40 with duration 5 gives 8 for each
		// dated row in the range, summed per week.
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append("             AD.PLANNED_WORK /AD.PLANNED_DURATION  ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append("        ELSE 0 END AS ASSIGNED , 0 AS IS_PROFILE  ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" FROM  \""+ ETLUtil.odsSchemaNameStub + "\".\"ACTIVITY_DETAIL\" AD ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" JOIN  \""+ ETLUtil.dwSchemaNameStub + "\".\"D_DATE\" D ON D.PERIOD_START_DATE>=AD.PLANNED_START AND D.PERIOD_START_DATE<=AD.PLANNED_FINISH ");
		// The project comes from the activity's task, and city and organization come from the
		// activity's owner or profile.
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" LEFT JOIN  \""+ ETLUtil.odsSchemaNameStub + "\".\"ACTIVITY\" A ON AD.ACTIVITY_ID=A.ACTIVITY_ID ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" LEFT JOIN  \""+ ETLUtil.odsSchemaNameStub + "\".\"TASK\" T ON T.TASK_ID=A.TASK_ID ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" LEFT JOIN  \""+ ETLUtil.odsSchemaNameStub + "\".\"RESOURCE\" R ON A.OWNER_ID=R.RESOURCE_ID ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" LEFT JOIN  \""+ ETLUtil.odsSchemaNameStub + "\".\"PROFILE\" P ON P.PROFILE_ID=A.PROFILE_ID ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" LEFT JOIN  \""+ ETLUtil.odsSchemaNameStub + "\".\"TEMP_PROJECT_CALENDAR_EXCEP\" PE ON T.PROJECT_ID=PE.PROJECT_ID AND D.PERIOD_START_DATE=PE.EXCEPTION_DATE ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" LEFT JOIN  \""+ ETLUtil.odsSchemaNameStub + "\".\"TEMP_RESOURCE_CALENDAR_EXCEP\" RE ON A.OWNER_ID=RE.RESOURCE_ID AND D.PERIOD_START_DATE=RE.EXCEPTION_DATE ");
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" WHERE A.ISSOFTDELETED=0 ) TEMPTABLE ");
		// Grouping merges both branches, so a project, city, organization and week with both
		// allocation and activity rows ends up as one row carrying both sums.
		F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.append(" GROUP BY PROJECT_ID , CITY_ID , ORGANIZATION_ID , WEEK_NO ");

		return F_WK_PROJ_RES_DEM_SUPP_METRICS_SQL.toString();

	}
	
	/**
	 * Assigned by prepareSqlStatements and closed by closePrepareSqlStatements.
	 */
	public PreparedStatement fWkProjResDemMetricsInsertStmt; 
 	public PreparedStatement fWkProjResDemMetricsMaxStmt;
 	/**
 	 * Counters and millisecond timings are added to during a run and logged in execute's finally
 	 * block; execute does not reset them at its start.
 	 */
 	private long selected, updated, inserted, failed, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime;
 	
	@Override
	public boolean execute(Connection dataWarehouseConnection, String ODSSchemaName,
			String CALMSchemaName, String DWSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService) {
		
		 
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());	
		long startTime = System.currentTimeMillis(); 
		
		// A null connection returns false at once, before the try, so no statistics update or
		// closing log is written for it.
		if (dataWarehouseConnection == null) {
			return false;
		}
		
		boolean succeeded = true;
		Statement s = null;
		ResultSet r = null;
		try{
			
			prepareSqlStatements(dataWarehouseConnection, ODSSchemaName, DWSchemaName, CALMSchemaName);
			s = dataWarehouseConnection.createStatement();
			long startFetch = System.currentTimeMillis(); 
			// The schema names are formatted into the query text before it runs; fetchTime covers
			// the query's execution as well as each later call to next.
			r = s.executeQuery(ETLUtil.formatSQL(getF_WK_PROJ_RES_DEM_SUPP_METRICS_SQL(), ODSSchemaName, DWSchemaName, CALMSchemaName, null));
			fetchTime += (System.currentTimeMillis() - startFetch); 
	    
			while(true){
				startFetch = System.currentTimeMillis(); 
				boolean notDone = r.next();
		    	fetchTime += (System.currentTimeMillis() - startFetch); 
		    	if (!notDone) break;
		    	long projectId = r.getLong(1);
				long weekId = r.getLong(2);
				long city = r.getLong(3);
				long organization = r.getLong(4);
				long allocation = r.getLong(5);
				long assignment = r.getLong(6);
		    	
		    	selected++;
		    	// An SQLException from the key lookup propagates here, leaves the loop and marks
		    	// the build failed; a failed insert is only counted inside loadRecord.
		    	loadRecord(weekId, projectId, allocation,assignment, city, organization);
			}	
		} catch (SQLException e) {
			// Rows already inserted before the error stay in place; nothing here rolls them back.
			logger.error(e.getMessage(), e);
			succeeded = false;
		}finally{
			try {
				// Statistics are refreshed for the fact table whether or not the load succeeded; a
				// failure here is only logged and does not change the result.
				dwService.updateStatistics(dataWarehouseConnection, DWSchemaName, "F_WK_PROJ_RESDEMSUPP_METRICS");
			} catch (TeamRepositoryException e1) {
				logger.error(e1.getMessage(), e1);
			}
			try{
				if (r != null){
					r.close();
				}
				if (s != null){
					s.close();
				}
				closePrepareSqlStatements();
			} catch (SQLException e) {
				// An error while closing makes the method return false from inside finally, which
				// replaces any other return value.
				succeeded = false;
				return false;
			}finally{
				// These log calls run on every path that reaches this finally, including the
				// close-failure return.
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				EtlLoggingUtil.logEtlRecordsFailed(logger, failed);
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating,	timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
			}
		}
		

		return succeeded;

	}

	/**
	 * Must be called before loadRecord, since both statements are used there; the schema names are
	 * formatted into each SQL text before it is prepared.
	 */
	public void prepareSqlStatements(Connection dataWarehouseConnection,
			String odsSchemaName, String dwSchemaName, String calmSchemaName)
			throws SQLException {
		
		fWkProjResDemMetricsInsertStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(F_WK_PROJ_RES_DEM_SUPP_METRICS_INSERT_STMT, odsSchemaName, dwSchemaName, calmSchemaName, null));		
		fWkProjResDemMetricsMaxStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(F_WK_PROJ_RES_DEM_SUPP_METRICS_MAX_SELECT_STMT, odsSchemaName, dwSchemaName, calmSchemaName, null));
	}
			
	
	private void closePrepareSqlStatements() throws SQLException {
		if (fWkProjResDemMetricsInsertStmt != null) fWkProjResDemMetricsInsertStmt.close();
		if (fWkProjResDemMetricsMaxStmt != null) fWkProjResDemMetricsMaxStmt.close();

	}
	
	/**
	 * Picks the key as the current maximum plus one, with one lookup per row. An empty table gives
	 * NULL, which getLong reads as 0, so the first key is 1; after key 1 is inserted, the next
	 * lookup returns 1 and gives 2. The lookup sees that row because the insert runs on the same
	 * connection.
	 */
	private void loadRecord(long weekId, long projectId, long allocation, long assignment, long city, long organization) throws SQLException {
		
		ResultSet q = null;
		long lookupStart = System.currentTimeMillis();
		try {
			
			long id = -1;
			
			// next id is the current maximum id plus one
			q = fWkProjResDemMetricsMaxStmt.executeQuery();
		
			// An aggregate without GROUP BY returns one row, so id normally takes the maximum; if
			// no row came back, id would stay -1 and the key would be 0.
			if (q.next()){
			  id = q.getLong(1);
			}
		
			timeLookingUp += (System.currentTimeMillis()-lookupStart);

			try {
				
					insertRecord(id+1,weekId, projectId, allocation,assignment, city, organization);
			}
			catch (Exception e) {
				failed++;
			}
			
		}
		finally {
			if (q != null) q.close();
		}
	}
	
	/**
	 * Fills parameters in the order of the INSERT column list, with city and organization at
	 * positions 7 and 8.
	 */
	private void insertRecord(long Id, long weekId, long projectId, long allocation, long assignment, long city, long organization) throws SQLException {
		
		
		fWkProjResDemMetricsInsertStmt.setLong(1, Id);  		//F_PROJDS_MET_ID
		fWkProjResDemMetricsInsertStmt.setLong(2, projectId);  	//PROJECT_ID
		fWkProjResDemMetricsInsertStmt.setLong(3, allocation);  //TOTAL_ALLOCATION
		fWkProjResDemMetricsInsertStmt.setLong(4, assignment);  //TOTAL_ASSIGNED
		// TOTAL_DEMAND is always written as 0.
		fWkProjResDemMetricsInsertStmt.setLong(5, 0);  //TOTAL_DEMAND
		
		fWkProjResDemMetricsInsertStmt.setLong(6, weekId); //WEEK_ID
		fWkProjResDemMetricsInsertStmt.setLong(7, city ); 
		fWkProjResDemMetricsInsertStmt.setLong(8, organization );

		 
		long insertStart = System.currentTimeMillis();
		// inserted and timeInserting change only after execute returns normally, so a failed
		// insert is counted only in failed.
		fWkProjResDemMetricsInsertStmt.execute();
		inserted++;
		timeInserting += (System.currentTimeMillis() - insertStart);
	}
	

}
