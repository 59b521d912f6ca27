/*
 * Builds the monthly resource-utilization fact table. One aggregate query over the operational
 * store and the date dimension sums allocation, assigned work, approved actual time and
 * availability per month, pool, city and organization, and each resulting row is inserted into
 * F_MO_RESOURCE_UTIL_METRICS. execute drives the run: it prepares the insert and max-id
 * statements, looks up the end date id, runs the query from getF_MO_UTIL_METRICS_SQL, and passes
 * every row to loadRecord, which takes the next id from the current maximum and calls
 * insertRecord. Counters and timings kept in fields are shared by these methods and logged when
 * execute finishes.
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

public class MoResourceUtilMetricsFactETL implements IStarETLBuild{

	
	/**
	 * Both statements are created by prepareSqlStatements and closed at the end of execute;
	 * loadRecord and insertRecord use them, so they must be prepared before either runs.
	 */
	public PreparedStatement fMoResourceUtilMetricsInsertStmt;
	public PreparedStatement fMoResourceUtilMetricsMaxStmt;
	
	/**
	 * Row counts and millisecond timings added to by execute, loadRecord and insertRecord and
	 * reported in execute's final block; nothing here resets them, so calling execute again on the
	 * same instance reports running totals.
	 */
	private long selected;
	private long updated;
	private long inserted;
	private long failed;
	private long timeInserting;
	private long timeUpdating;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;
	
	/**
	 * The column list fixes the parameter positions that insertRecord binds: 1 id, 2 availability,
	 * 3 allocation, 4 actual, 5 assigned, 6 month, 7 pool, 8 city, 9 organization.
	 */
	public static final String F_MO_UTIL_METRICS_INSERT_STMT = new StringBuilder(
		    "INSERT INTO \"")
		    .append(ETLUtil.dwSchemaNameStub).append("\".\"F_MO_RESOURCE_UTIL_METRICS\" (")
		    .append(" F_RESUTIL_MET_ID,  TOTAL_AVAILABILITY, TOTAL_ALLOCATION , TOTAL_ACTUAL, TOTAL_ASSIGNED , MONTH_ID , POOL_ID , CITY_ID , ORGANIZATION_ID )")
		    .append(" VALUES (?,?, ?, ?, ?, ?, ?, ? , ?)").toString();	
	/**
	 * Returns a single row holding the highest existing id; on an empty table MAX yields SQL NULL,
	 * which getLong in loadRecord reads as 0.
	 */
	public static final String F_MO_UTIL_METRICS_MAX_SELECT_STMT = new StringBuilder(
		    "SELECT MAX(F_RESUTIL_MET_ID) FROM \"")
		    .append(ETLUtil.dwSchemaNameStub).append("\".\"F_MO_RESOURCE_UTIL_METRICS\"").toString();	
	
	/**
	 * Four branches joined by UNION ALL each fill one measure and set the other three to 0, so the
	 * outer SUM per group adds each measure only from its own branch. dateId is used only in the
	 * availability branch, as the end date for resources that have no discontinue date.
	 */
	public static String getF_MO_UTIL_METRICS_SQL(int dateId){
		StringBuilder F_MO_UTIL_METRICS_SQL = new StringBuilder();
		F_MO_UTIL_METRICS_SQL.append("SELECT MONTH_NO , POOL_ID , CITY_ID , ORGANIZATION_ID, SUM(ALLOCATION) AS TOTAL_ALLOCATION , SUM (ASSIGNED) AS TOTAL_ASSIGNED  , ");
		F_MO_UTIL_METRICS_SQL.append("SUM (ACTUAL_TIME) AS TOTAL_ACTUAL_TIME ,  SUM (AVAILABILITY) AS TOTAL_AVAILABILITY FROM ");
		F_MO_UTIL_METRICS_SQL.append(" (SELECT A.MONTH_NO, ");
		// Rows whose owner has no RESOURCE match fall into a -1 pool, city and organization group
		// instead of being dropped.
		F_MO_UTIL_METRICS_SQL.append("        COALESCE(R.POOL_ID,-1) AS POOL_ID, ");
		F_MO_UTIL_METRICS_SQL.append("        COALESCE(R.CITY_ID,-1) AS CITY_ID, ");
		F_MO_UTIL_METRICS_SQL.append("        COALESCE(R.ORGANIZATION_ID,-1) AS ORGANIZATION_ID, ");
		// If the project or the owner has a calendar exception on that day, the day adds 0
		// allocation.
		F_MO_UTIL_METRICS_SQL.append("        CASE WHEN RE.EXCEPTION_MINUTES IS NULL AND PE.EXCEPTION_MINUTES IS NULL THEN ");
		F_MO_UTIL_METRICS_SQL.append("              A.UNITS ");
		F_MO_UTIL_METRICS_SQL.append("        ELSE 0 END AS ALLOCATION , 0 As ASSIGNED , 0 AS ACTUAL_TIME , 0 AS AVAILABILITY ");
		F_MO_UTIL_METRICS_SQL.append(" FROM ( ");
		F_MO_UTIL_METRICS_SQL.append(" SELECT D.MONTH_NO,D.PERIOD_START_DATE,A.OWNER_ID,A.PROJECT_ID,A.ISSOFTDELETED,A.PLANNED_FINISH,A.PLANNED_WORK,A.PLANNED_DURATION, ");
		// Picks the weekday's units for each day: DAY_OF_WEEK 1 maps to Sunday through 7 to
		// Saturday, so a row with DAY_OF_WEEK 4 takes WEDNESDAY_UNITS. The join below yields one
		// row per D_DATE row whose PERIOD_START_DATE lies in the planned range, inclusive at both
		// ends.
		F_MO_UTIL_METRICS_SQL.append("       CASE  ");
		F_MO_UTIL_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 1 THEN A.SUNDAY_UNITS ");
		F_MO_UTIL_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 2 THEN A.MONDAY_UNITS ");
		F_MO_UTIL_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 3 THEN A.TUESDAY_UNITS ");
		F_MO_UTIL_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 4 THEN A.WEDNESDAY_UNITS ");
		F_MO_UTIL_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 5 THEN A.THURSDAY_UNITS ");
		F_MO_UTIL_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 6 THEN A.FRIDAY_UNITS ");
		F_MO_UTIL_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 7 THEN A.SATURDAY_UNITS ");
		F_MO_UTIL_METRICS_SQL.append("       END AS UNITS ");
		F_MO_UTIL_METRICS_SQL.append(new StringBuilder(" FROM  \"").append(ETLUtil.odsSchemaNameStub).append("\".\"PROJECT_ALLOCATION\" A ").toString());
		F_MO_UTIL_METRICS_SQL.append(new StringBuilder(" JOIN  \"").append(ETLUtil.dwSchemaNameStub).append("\".\"D_DATE\" D ON D.PERIOD_START_DATE>=A.PLANNED_START AND D.PERIOD_START_DATE<=A.PLANNED_FINISH ").toString());
		F_MO_UTIL_METRICS_SQL.append(" ) A ");
		F_MO_UTIL_METRICS_SQL.append(new StringBuilder(" LEFT JOIN  \"").append(ETLUtil.odsSchemaNameStub).append("\".\"RESOURCE\" R ON A.OWNER_ID=R.RESOURCE_ID ").toString());
		F_MO_UTIL_METRICS_SQL.append(new StringBuilder(" LEFT JOIN  \"").append(ETLUtil.odsSchemaNameStub).append("\".\"TEMP_PROJECT_CALENDAR_EXCEP\" PE ON A.PROJECT_ID=PE.PROJECT_ID AND A.PERIOD_START_DATE=PE.EXCEPTION_DATE ").toString());
		F_MO_UTIL_METRICS_SQL.append(new StringBuilder(" LEFT JOIN  \"").append(ETLUtil.odsSchemaNameStub).append("\".\"TEMP_RESOURCE_CALENDAR_EXCEP\" RE ON A.OWNER_ID=RE.RESOURCE_ID AND A.PERIOD_START_DATE=RE.EXCEPTION_DATE ").toString());
		// Excludes allocations with no owner (OWNER_ID -1 or lower) and soft-deleted allocations.
		F_MO_UTIL_METRICS_SQL.append(" WHERE A.OWNER_ID>-1 AND A.ISSOFTDELETED=0 ");
		F_MO_UTIL_METRICS_SQL.append(" UNION ALL ");
		// Assigned-work branch: PLANNED_WORK divided by PLANNED_DURATION is counted on every date
		// in the activity detail's planned range, for example work 40 over duration 5 gives 8 per
		// day.
		F_MO_UTIL_METRICS_SQL.append(" SELECT D.MONTH_NO, ");
		F_MO_UTIL_METRICS_SQL.append("        COALESCE(R.POOL_ID,-1) AS POOL_ID, ");
		F_MO_UTIL_METRICS_SQL.append("        COALESCE(R.CITY_ID,-1) AS CITY_ID, ");
		F_MO_UTIL_METRICS_SQL.append("        COALESCE(R.ORGANIZATION_ID,-1) AS ORGANIZATION_ID, ");
		F_MO_UTIL_METRICS_SQL.append("        0 AS ALLOCATION , ");
		F_MO_UTIL_METRICS_SQL.append("        CASE WHEN RE.EXCEPTION_MINUTES IS NULL AND PE.EXCEPTION_MINUTES IS NULL THEN ");
		F_MO_UTIL_METRICS_SQL.append("             AD.PLANNED_WORK /AD.PLANNED_DURATION  ");
		F_MO_UTIL_METRICS_SQL.append("        ELSE 0 END AS ASSIGNED ,  0 AS ACTUAL_TIME ,  0 AS AVAILABILITY ");
		F_MO_UTIL_METRICS_SQL.append(new StringBuilder(" FROM  \"").append(ETLUtil.odsSchemaNameStub).append("\".\"ACTIVITY_DETAIL\" AD ").toString());
		F_MO_UTIL_METRICS_SQL.append(new StringBuilder(" JOIN  \"").append(ETLUtil.dwSchemaNameStub).append("\".\"D_DATE\" D ON D.PERIOD_START_DATE>=AD.PLANNED_START AND D.PERIOD_START_DATE<=AD.PLANNED_FINISH ").toString());
		// ACTIVITY supplies the owner and soft-delete flag, and TASK supplies the project used to
		// find project calendar exceptions.
		F_MO_UTIL_METRICS_SQL.append(new StringBuilder(" LEFT JOIN  \"").append(ETLUtil.odsSchemaNameStub).append("\".\"ACTIVITY\" A ON A.ACTIVITY_ID=AD.ACTIVITY_ID ").toString());
		F_MO_UTIL_METRICS_SQL.append(new StringBuilder(" LEFT JOIN  \"").append(ETLUtil.odsSchemaNameStub).append("\".\"TASK\" T ON A.TASK_ID=T.TASK_ID ").toString());
		F_MO_UTIL_METRICS_SQL.append(new StringBuilder(" LEFT JOIN  \"").append(ETLUtil.odsSchemaNameStub).append("\".\"RESOURCE\" R ON A.OWNER_ID=R.RESOURCE_ID ").toString());
		F_MO_UTIL_METRICS_SQL.append(new StringBuilder(" LEFT JOIN  \"").append(ETLUtil.odsSchemaNameStub).append("\".\"TEMP_PROJECT_CALENDAR_EXCEP\" PE ON T.PROJECT_ID=PE.PROJECT_ID AND D.PERIOD_START_DATE=PE.EXCEPTION_DATE ").toString());
		F_MO_UTIL_METRICS_SQL.append(new StringBuilder(" LEFT JOIN  \"").append(ETLUtil.odsSchemaNameStub).append("\".\"TEMP_RESOURCE_CALENDAR_EXCEP\" RE ON A.OWNER_ID=RE.RESOURCE_ID AND D.PERIOD_START_DATE=RE.EXCEPTION_DATE ").toString());
		// Because this filter tests ACTIVITY columns, detail rows with no matching activity have
		// NULL there and are removed, so the LEFT JOIN to ACTIVITY acts as an inner join.
		F_MO_UTIL_METRICS_SQL.append(" WHERE A.OWNER_ID>-1 AND A.ISSOFTDELETED=0 ");
		F_MO_UTIL_METRICS_SQL.append(" UNION ALL ");
		// Actual-time branch: only approved, non-deleted timesheets count, and no calendar
		// exceptions are applied.
		F_MO_UTIL_METRICS_SQL.append(" SELECT D.MONTH_NO, ");
		F_MO_UTIL_METRICS_SQL.append("        COALESCE(R.POOL_ID,-1) AS POOL_ID, ");
		F_MO_UTIL_METRICS_SQL.append("        COALESCE(R.CITY_ID,-1) AS CITY_ID, ");
		F_MO_UTIL_METRICS_SQL.append("        COALESCE(R.ORGANIZATION_ID,-1) AS ORGANIZATION_ID, ");
		F_MO_UTIL_METRICS_SQL.append(" \t0 AS ALLOCATION , 0 AS ASSIGNED , TS.ACTUAL_TIME ,   0 AS AVAILABILITY ");
		F_MO_UTIL_METRICS_SQL.append(" FROM ( ");
		// Each weekly timesheet row is split into seven rows of (date, hours, activity); regular
		// time and overtime are added with NULLs read as 0, so regular 480 with NULL overtime
		// gives 480.
		F_MO_UTIL_METRICS_SQL.append(" SELECT MONDAY_DATE AS ACTUAL_DATE, (COALESCE(MONDAY_REGULAR_TIME,0)+COALESCE(MONDAY_OVT,0)) AS ACTUAL_TIME, TS.ACTIVITY_ID ");
		F_MO_UTIL_METRICS_SQL.append(new StringBuilder(" FROM  \"").append(ETLUtil.odsSchemaNameStub).append("\".\"TIMESHEET\" TS ").toString());
		F_MO_UTIL_METRICS_SQL.append(" WHERE TIMESHEET_STATE='Approved' AND TS.ISSOFTDELETED=0 ");
		// UNION, unlike the outer UNION ALL, removes rows identical in date, time and activity.
		F_MO_UTIL_METRICS_SQL.append(" UNION ");
		F_MO_UTIL_METRICS_SQL.append(" SELECT TUESDAY_DATE AS ACTUAL_DATE, (COALESCE(TUESDAY_REGULAR_TIME,0)+COALESCE(TUESDAY_OVT,0)) AS ACTUAL_TIME, TS.ACTIVITY_ID ");
		F_MO_UTIL_METRICS_SQL.append(new StringBuilder(" FROM  \"").append(ETLUtil.odsSchemaNameStub).append("\".\"TIMESHEET\" TS ").toString());
		F_MO_UTIL_METRICS_SQL.append(" WHERE TIMESHEET_STATE='Approved' AND TS.ISSOFTDELETED=0 ");
		F_MO_UTIL_METRICS_SQL.append(" UNION ");
		F_MO_UTIL_METRICS_SQL.append(" SELECT WEDNESDAY_DATE AS ACTUAL_DATE, (COALESCE(WEDNESDAY_REGULAR_TIME,0)+COALESCE(WEDNESDAY_OVT,0)) AS ACTUAL_TIME, TS.ACTIVITY_ID ");
		F_MO_UTIL_METRICS_SQL.append(new StringBuilder(" FROM  \"").append(ETLUtil.odsSchemaNameStub).append("\".\"TIMESHEET\" TS ").toString());
		F_MO_UTIL_METRICS_SQL.append(" WHERE TIMESHEET_STATE='Approved' AND TS.ISSOFTDELETED=0 ");
		F_MO_UTIL_METRICS_SQL.append(" UNION ");
		F_MO_UTIL_METRICS_SQL.append(" SELECT THURSDAY_DATE AS ACTUAL_DATE, (COALESCE(THURSDAY_REGULAR_TIME,0)+COALESCE(THURSDAY_OVT,0)) AS ACTUAL_TIME, TS.ACTIVITY_ID ");
		F_MO_UTIL_METRICS_SQL.append(new StringBuilder(" FROM  \"").append(ETLUtil.odsSchemaNameStub).append("\".\"TIMESHEET\" TS ").toString());
		F_MO_UTIL_METRICS_SQL.append(" WHERE TIMESHEET_STATE='Approved' AND TS.ISSOFTDELETED=0 ");
		F_MO_UTIL_METRICS_SQL.append(" UNION ");
		F_MO_UTIL_METRICS_SQL.append(" SELECT FRIDAY_DATE AS ACTUAL_DATE, (COALESCE(FRIDAY_REGULAR_TIME,0)+COALESCE(FRIDAY_OVT,0)) AS ACTUAL_TIME, TS.ACTIVITY_ID ");
		F_MO_UTIL_METRICS_SQL.append(new StringBuilder(" FROM  \"").append(ETLUtil.odsSchemaNameStub).append("\".\"TIMESHEET\" TS ").toString());
		F_MO_UTIL_METRICS_SQL.append(" WHERE TIMESHEET_STATE='Approved' AND TS.ISSOFTDELETED=0 ");
		F_MO_UTIL_METRICS_SQL.append(" UNION ");
		F_MO_UTIL_METRICS_SQL.append(" SELECT SATURDAY_DATE AS ACTUAL_DATE, (COALESCE(SATURDAY_REGULAR_TIME,0)+COALESCE(SATURDAY_OVT,0)) AS ACTUAL_TIME, TS.ACTIVITY_ID ");
		F_MO_UTIL_METRICS_SQL.append(new StringBuilder(" FROM  \"").append(ETLUtil.odsSchemaNameStub).append("\".\"TIMESHEET\" TS ").toString());
		F_MO_UTIL_METRICS_SQL.append(" WHERE TIMESHEET_STATE='Approved' AND TS.ISSOFTDELETED=0 ");
		F_MO_UTIL_METRICS_SQL.append(" UNION ");
		F_MO_UTIL_METRICS_SQL.append(" SELECT SUNDAY_DATE AS ACTUAL_DATE, (COALESCE(SUNDAY_REGULAR_TIME,0)+COALESCE(SUNDAY_OVT,0)) AS ACTUAL_TIME, TS.ACTIVITY_ID ");
		F_MO_UTIL_METRICS_SQL.append(new StringBuilder(" FROM  \"").append(ETLUtil.odsSchemaNameStub).append("\".\"TIMESHEET\" TS ").toString());
		F_MO_UTIL_METRICS_SQL.append(" WHERE TIMESHEET_STATE='Approved' AND TS.ISSOFTDELETED=0 ");
		F_MO_UTIL_METRICS_SQL.append(" ) TS ");
		// Each split day is matched to the date dimension by its exact date to find its month.
		F_MO_UTIL_METRICS_SQL.append(new StringBuilder(" JOIN  \"").append(ETLUtil.dwSchemaNameStub).append("\".\"D_DATE\" D ON D.PERIOD_START_DATE=TS.ACTUAL_DATE ").toString());
		F_MO_UTIL_METRICS_SQL.append(new StringBuilder(" LEFT JOIN  \"").append(ETLUtil.odsSchemaNameStub).append("\".\"ACTIVITY\" AC ON TS.ACTIVITY_ID=AC.ACTIVITY_ID ").toString());
		F_MO_UTIL_METRICS_SQL.append(new StringBuilder(" LEFT JOIN  \"").append(ETLUtil.odsSchemaNameStub).append("\".\"RESOURCE\" R ON AC.OWNER_ID=R.RESOURCE_ID ").toString());
		F_MO_UTIL_METRICS_SQL.append(" UNION ALL ");		
		// Availability branch: one row per resource per day it is in effect, with that weekday's
		// work time from the resource calendar.
		F_MO_UTIL_METRICS_SQL.append(" SELECT  D.MONTH_NO, R.POOL_ID, R.CITY_ID, R.ORGANIZATION_ID , 0 AS ALLOCATION , 0 AS ASSIGNED ,  0 AS ACTUAL_TIME , ");
		// Only resource calendar exceptions zero a day here; with no TEMP_RESOURCE_CALENDAR row
		// the work time is NULL, which SUM skips.
		F_MO_UTIL_METRICS_SQL.append("        CASE WHEN RE.EXCEPTION_MINUTES IS NULL THEN ");
		F_MO_UTIL_METRICS_SQL.append("       \tCASE  ");
		F_MO_UTIL_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 1 THEN RC.SUNDAY_WORKTIME ");
		F_MO_UTIL_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 2 THEN RC.MONDAY_WORKTIME ");
		F_MO_UTIL_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 3 THEN RC.TUESDAY_WORKTIME ");
		F_MO_UTIL_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 4 THEN RC.WEDNESDAY_WORKTIME ");
		F_MO_UTIL_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 5 THEN RC.THURSDAY_WORKTIME ");
		F_MO_UTIL_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 6 THEN RC.FRIDAY_WORKTIME ");
		F_MO_UTIL_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 7 THEN RC.SATURDAY_WORKTIME END");
		F_MO_UTIL_METRICS_SQL.append("          ELSE 0 END  AS AVAILABILITY ");		
		// A NULL DISCONTINUE_DATE is replaced by the PERIOD_START_DATE of the D_DATE row whose
		// DATE_ID equals dateId, so open-ended resources count as available through that date.
		F_MO_UTIL_METRICS_SQL.append(" FROM (SELECT R.RESOURCE_ID,R.POOL_ID,R.CITY_ID,R.ORGANIZATION_ID, ");
		F_MO_UTIL_METRICS_SQL.append(" R.EFFECTIVE_DATE, COALESCE(R.DISCONTINUE_DATE,D.PERIOD_START_DATE) AS DISCONTINUE_DATE ");
		F_MO_UTIL_METRICS_SQL.append(new StringBuilder(" FROM  \"").append(ETLUtil.odsSchemaNameStub).append("\".\"RESOURCE\" R ").toString());
		// dateId is an int and is appended as a literal, not bound as a parameter.
		F_MO_UTIL_METRICS_SQL.append(new StringBuilder(" JOIN  \"").append(ETLUtil.dwSchemaNameStub).append("\".\"D_DATE\" D ON D.DATE_ID= ").append(dateId).toString());
		F_MO_UTIL_METRICS_SQL.append(" WHERE R.ISSOFTDELETED=0 ");
		F_MO_UTIL_METRICS_SQL.append(" ) R ");
		F_MO_UTIL_METRICS_SQL.append(new StringBuilder(" JOIN  \"").append(ETLUtil.dwSchemaNameStub).append("\".\"D_DATE\" D ON D.PERIOD_START_DATE>=R.EFFECTIVE_DATE AND D.PERIOD_START_DATE<=R.DISCONTINUE_DATE ").toString());
		F_MO_UTIL_METRICS_SQL.append(new StringBuilder(" LEFT JOIN  \"").append(ETLUtil.odsSchemaNameStub).append("\".\"TEMP_RESOURCE_CALENDAR_EXCEP\" RE ON R.RESOURCE_ID=RE.RESOURCE_ID AND D.PERIOD_START_DATE=RE.EXCEPTION_DATE ").toString());
		F_MO_UTIL_METRICS_SQL.append(new StringBuilder(" LEFT JOIN  \"").append(ETLUtil.odsSchemaNameStub).append("\".\"TEMP_RESOURCE_CALENDAR\" RC ON R.RESOURCE_ID=RC.RESOURCE_ID ").toString());
		F_MO_UTIL_METRICS_SQL.append(" WHERE R.RESOURCE_ID>-1 ");
		// Groups all branch rows by month and the three resource attributes; the outer SELECT
		// order (sums of allocation, assigned, actual, availability) is what execute reads by
		// position.
		F_MO_UTIL_METRICS_SQL.append(" ) TEMPTABLE GROUP BY MONTH_NO , POOL_ID , CITY_ID , ORGANIZATION_ID  ");
	return F_MO_UTIL_METRICS_SQL.toString();
}

	
	/**
	 * Returns false right after logging the start if the connection is null. Otherwise returns
	 * true unless preparing, querying, looking up an id or closing throws; single failed inserts
	 * are only counted in failed. Rows already inserted stay when a later step fails.
	 */
	@Override
	public boolean execute(Connection dataWarehouseConnection, String ODSSchemaName, String CALMSchemaName, String DWSchemaName, Log logger, String dbVendor, IInternalDataWarehouseService dwService){
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		if(dataWarehouseConnection == null){
			return false;
		}
		boolean succeeded = true;
		Statement s = null;
		ResultSet r = null;
		try{
			prepareSqlStatements(dataWarehouseConnection, ODSSchemaName, DWSchemaName, CALMSchemaName);
			long timeIn = System.currentTimeMillis();
			// The end date id feeds the availability branch of the query; its lookup time counts
			// toward timeLookingUp.
			int dateId = ETLUtil.getDefaultEndDate(dataWarehouseConnection, dbVendor ,ODSSchemaName, DWSchemaName, CALMSchemaName);
			timeLookingUp += (System.currentTimeMillis()-timeIn);
			s = dataWarehouseConnection.createStatement();
			timeIn = System.currentTimeMillis();
			// Schema stubs in the built SQL are resolved through ETLUtil.formatSQL with the schema
			// names before the query runs; time spent executing it is added to fetchTime.
			r = s.executeQuery(ETLUtil.formatSQL(getF_MO_UTIL_METRICS_SQL(dateId),ODSSchemaName, DWSchemaName, CALMSchemaName, null));
			fetchTime +=(System.currentTimeMillis()-timeIn);
			// Each call to next is timed separately so fetchTime covers row retrieval as well as
			// query execution.
			while (true) {
				timeIn = System.currentTimeMillis();
				boolean cont = r.next();
				fetchTime +=(System.currentTimeMillis()-timeIn);
				if (!cont) {
					break;
				}
				// Positions follow the query's SELECT list: 5 allocation, 6 assigned, 7 actual, 8
				// availability; getLong returns 0 for a NULL sum.
				long monthId = r.getLong(1);
				long poolId = r.getLong(2);
				long cityId = r.getLong(3);
				long organizationId = r.getLong(4);
				long allocation = r.getLong(5);
				long assignment = r.getLong(6);
				long actual = r.getLong(7);
				long availability = r.getLong(8);
				selected++;
				// Arguments follow loadRecord's parameter order, which puts availability before
				// allocation, not the query's column order.
				loadRecord(monthId,availability,allocation,actual,assignment, poolId,cityId,organizationId);				
			}
		} catch (SQLException e) {
			// An SQLException from preparing, querying or the max-id lookup stops the loop here;
			// later rows are not processed.
			logger.error(e.getMessage(), e);
			succeeded = false;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			succeeded = false;
		}finally{
			try{
				// Statistics are updated even when the build failed; an error here is logged but
				// does not change the result.
				dwService.updateStatistics(dataWarehouseConnection, DWSchemaName, "F_MO_RESOURCE_UTIL_METRICS");
			} catch (TeamRepositoryException e) {
				logger.error(e.getMessage(), e);			
			}
			try{
				if(r != null) r.close();
				if(s != null) s.close();
				// A failure while closing sets the result to false without logging.
				closePrepareSqlStatements();
			} catch (SQLException e) {
				succeeded = false;
			} finally{
				// Counts and timings are logged whatever happened above, including after a
				// failure.
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				EtlLoggingUtil.logEtlRecordsFailed(logger, failed);				
				totalTime = (System.currentTimeMillis()-startTime);
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);
			}
		}
		return succeeded;
	}
	
	/**
	 * Must run before loadRecord or insertRecord; each call replaces the statements held in the
	 * public fields.
	 */
	public void prepareSqlStatements(Connection dataWarehouseConnection, String odsSchemaName, String dwSchemaName, String calmSchemaName) throws SQLException {		
		fMoResourceUtilMetricsInsertStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(F_MO_UTIL_METRICS_INSERT_STMT, odsSchemaName, dwSchemaName, calmSchemaName, null));
		fMoResourceUtilMetricsMaxStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(F_MO_UTIL_METRICS_MAX_SELECT_STMT, odsSchemaName, dwSchemaName, calmSchemaName, null));		
	}
	
	private void closePrepareSqlStatements() throws SQLException{
		if(fMoResourceUtilMetricsInsertStmt != null){
			fMoResourceUtilMetricsInsertStmt.close();
		}
		if(fMoResourceUtilMetricsMaxStmt != null){
			fMoResourceUtilMetricsMaxStmt.close();
		}		
	}
	
	/**
	 * The highest id is queried again for every row, so ids follow one another within a run: a
	 * maximum of 41 gives 42, and an empty table gives 1. Any exception from the insert is counted
	 * in failed and swallowed, while an SQLException from the lookup propagates to execute.
	 */
	private void loadRecord(long monthId,  long availability, long allocation, long actual, long assignment,long poolId, long cityId,
			long organizationId)throws SQLException {
		ResultSet q = null;		
		long timeIn = System.currentTimeMillis();
		try {		
			long id = -1;
			q = fMoResourceUtilMetricsMaxStmt.executeQuery();
			if(q.next()){
				id = q.getLong(1);
			}
			// Only the max-id lookup is charged to timeLookingUp; the insert's time is added
			// inside insertRecord.
			timeLookingUp += (System.currentTimeMillis()-timeIn);
			try{	
				insertRecord(id + 1 ,monthId,availability,allocation,actual,assignment, poolId,cityId,organizationId);				
			} catch(Exception e){
				failed++;
			}
		} finally{
			if(q != null) q.close();
		}
	}
	
	/**
	 * Binds values to the insert's parameter positions, which match its column list rather than
	 * this method's parameter order.
	 */
	private void insertRecord(long Id, long monthId, long availability, long allocation,
			long actual, long assignment, long poolId, long cityId, long organizationId) throws SQLException {
		fMoResourceUtilMetricsInsertStmt.setLong(1, Id);
		fMoResourceUtilMetricsInsertStmt.setLong(2, availability);
		fMoResourceUtilMetricsInsertStmt.setLong(3, allocation);
		fMoResourceUtilMetricsInsertStmt.setLong(4, actual);
		fMoResourceUtilMetricsInsertStmt.setLong(5, assignment);
		fMoResourceUtilMetricsInsertStmt.setLong(6, monthId);
		fMoResourceUtilMetricsInsertStmt.setLong(7, poolId);
		fMoResourceUtilMetricsInsertStmt.setLong(8, cityId);
		fMoResourceUtilMetricsInsertStmt.setLong(9, organizationId);		
		long timeIn = System.currentTimeMillis();		
		fMoResourceUtilMetricsInsertStmt.execute();
		// inserted is incremented only after the statement returns without throwing.
		inserted++;
		timeInserting += (System.currentTimeMillis()-timeIn);
	}
	
}
