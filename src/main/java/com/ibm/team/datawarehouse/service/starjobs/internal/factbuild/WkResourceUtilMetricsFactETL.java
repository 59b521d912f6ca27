/*
 * Builds the weekly resource utilization fact table F_WK_RESOURCE_UTIL_METRICS from ODS and
 * warehouse tables. execute prepares two statements, looks up a default end date ID and runs one
 * aggregating query from getF_WK_UTIL_METRICS_SQL. It then hands each grouped row to loadRecord,
 * which reads the current maximum ID and calls insertRecord with that maximum plus one. The row
 * counters and millisecond timers are instance fields shared by all these methods and logged at
 * the end of execute. prepareSqlStatements must run before loadRecord, because loadRecord uses the
 * statements it stores.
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
 * The counters and timers are private and nothing here resets them, so a reused instance adds each
 * run onto the totals logged by earlier runs.
 */
public class WkResourceUtilMetricsFactETL implements IStarETLBuild
{
	/**
	 * Prepared by prepareSqlStatements. Parameters follow the insert's column list: ID,
	 * availability, allocation, actual, assigned, week, pool, city, organization.
	 */
	public PreparedStatement fWkResourceUtilMetricsInsertStmt;
	/**
	 * Runs once for every row loaded, so each insert sees the ID written by the previous insert.
	 */
	public PreparedStatement fWkResourceUtilMetricsMaxStmt;
	
	/**
	 * selected counts rows read from the aggregate query, inserted counts inserts that completed
	 * and failed counts inserts that threw; updated is only logged and stays 0 in this class.
	 */
	private long selected = 0;
	private long updated = 0;
	private long inserted = 0;
	private long failed = 0;
	
	/**
	 * Elapsed milliseconds; timeUpdating is only logged, and timeLookingUp adds up the default
	 * date lookup and every max ID query.
	 */
	private long timeInserting = 0;
	private long timeUpdating = 0;
	private long timeLookingUp = 0;
	private long fetchTime = 0;
	private long totalTime = 0;
	
	/**
	 * The schema stub is replaced through ETLUtil.formatSQL with the schema names in
	 * prepareSqlStatements before the statement is prepared.
	 */
	public static final String F_WK_UTIL_METRICS_INSERT_STMT = 
			new StringBuilder("INSERT INTO \"")
			.append(ETLUtil.dwSchemaNameStub)
			.append("\".\"F_WK_RESOURCE_UTIL_METRICS\" ( F_RESUTIL_MET_ID,  TOTAL_AVAILABILITY, TOTAL_ALLOCATION , TOTAL_ACTUAL, TOTAL_ASSIGNED , WEEK_ID , POOL_ID , CITY_ID , ORGANIZATION_ID ) VALUES (?,?, ?, ?, ?, ?, ?, ? , ?)")
			.toString();
	
	/**
	 * MAX without GROUP BY returns one row even on an empty table; its NULL value reads as 0
	 * through getLong, so the first ID written is 1.
	 */
	public static final String F_WK_UTIL_METRICS_MAX_SELECT_STMT = 
            new StringBuilder("SELECT MAX(F_RESUTIL_MET_ID) FROM \"")
                    .append(ETLUtil.dwSchemaNameStub)
                    .append("\".\"F_WK_RESOURCE_UTIL_METRICS\" ")
                    .toString();
	
	/**
	 * Each UNION ALL branch fills exactly one measure and sets the other three to 0, so the outer
	 * SUM per week, pool, city and organization totals each measure on its own. DateId is used
	 * only in the availability branch, as the end date for resources that have no discontinue
	 * date.
	 */
	public static String getF_WK_UTIL_METRICS_SQL(int DateId){
	  // execute reads the result by position, so this column order is relied on: 1 week, 2 to 4
	  // pool, city and organization, 5 allocation, 6 assigned, 7 actual, 8 availability.
	  StringBuilder F_WK_UTIL_METRICS_SQL = new StringBuilder("SELECT WEEK_NO , POOL_ID , CITY_ID , ORGANIZATION_ID, SUM(ALLOCATION) AS TOTAL_ALLOCATION , SUM (ASSIGNED) AS TOTAL_ASSIGNED  , SUM (ACTUAL_TIME) AS TOTAL_ACTUAL_TIME ,  SUM (AVAILABILITY) AS TOTAL_AVAILABILITY FROM ");
	  F_WK_UTIL_METRICS_SQL.append(" (SELECT A.WEEK_NO, ");
	  // Owners with no matching RESOURCE row leave these NULL; -1 makes them group together under
	  // a fixed key instead.
	  F_WK_UTIL_METRICS_SQL.append("        COALESCE(R.POOL_ID,-1) AS POOL_ID, ");
	  F_WK_UTIL_METRICS_SQL.append("        COALESCE(R.CITY_ID,-1) AS CITY_ID, ");
	  F_WK_UTIL_METRICS_SQL.append("        COALESCE(R.ORGANIZATION_ID,-1) AS ORGANIZATION_ID, ");
      // A day's allocation counts only when neither the project nor the resource has a calendar
      // exception that day; otherwise it adds 0.
      F_WK_UTIL_METRICS_SQL.append("        CASE WHEN RE.EXCEPTION_MINUTES IS NULL AND PE.EXCEPTION_MINUTES IS NULL THEN ");
      F_WK_UTIL_METRICS_SQL.append("              A.UNITS  ");
      F_WK_UTIL_METRICS_SQL.append("        ELSE 0 END AS ALLOCATION , 0 As ASSIGNED , 0 AS ACTUAL_TIME , 0 AS AVAILABILITY ");
  	  F_WK_UTIL_METRICS_SQL.append(" FROM ( ");
  	  // Expands each allocation into one row for each D_DATE row whose PERIOD_START_DATE lies in
  	  // the planned range, inclusive. The row takes the units column for that weekday, with
  	  // DAY_OF_WEEK 1 mapping to Sunday through 7 to Saturday.
  	  F_WK_UTIL_METRICS_SQL.append(" SELECT D.WEEK_NO,D.PERIOD_START_DATE,A.OWNER_ID,A.PROJECT_ID,A.ISSOFTDELETED,A.PLANNED_FINISH,A.PLANNED_WORK,A.PLANNED_DURATION, ");
  	  F_WK_UTIL_METRICS_SQL.append("       CASE  ");
  	  F_WK_UTIL_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 1 THEN A.SUNDAY_UNITS ");
      F_WK_UTIL_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 2 THEN A.MONDAY_UNITS ");
      F_WK_UTIL_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 3 THEN A.TUESDAY_UNITS ");
      F_WK_UTIL_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 4 THEN A.WEDNESDAY_UNITS ");
      F_WK_UTIL_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 5 THEN A.THURSDAY_UNITS ");
      F_WK_UTIL_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 6 THEN A.FRIDAY_UNITS ");
      F_WK_UTIL_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 7 THEN A.SATURDAY_UNITS ");
      F_WK_UTIL_METRICS_SQL.append("       END AS UNITS ");
  	  F_WK_UTIL_METRICS_SQL.append(new StringBuilder(" FROM  \"")
  	          .append(ETLUtil.odsSchemaNameStub)
  	          .append("\".\"PROJECT_ALLOCATION\" A ").toString());
      F_WK_UTIL_METRICS_SQL.append(new StringBuilder(" JOIN  \"")
              .append(ETLUtil.dwSchemaNameStub)
              .append("\".\"D_DATE\" D ON D.PERIOD_START_DATE>=A.PLANNED_START AND D.PERIOD_START_DATE<=A.PLANNED_FINISH ").toString());
  	  F_WK_UTIL_METRICS_SQL.append(" ) A ");
      F_WK_UTIL_METRICS_SQL.append(new StringBuilder(" LEFT JOIN  \"")
              .append(ETLUtil.odsSchemaNameStub)
              .append("\".\"RESOURCE\" R ON A.OWNER_ID=R.RESOURCE_ID ").toString());
      // Exceptions are matched on the exact day, so a single exception day zeroes only that day's
      // allocation and the rest of the week still counts.
      F_WK_UTIL_METRICS_SQL.append(new StringBuilder(" LEFT JOIN  \"")
              .append(ETLUtil.odsSchemaNameStub)
              .append("\".\"TEMP_PROJECT_CALENDAR_EXCEP\" PE ON A.PROJECT_ID=PE.PROJECT_ID AND A.PERIOD_START_DATE=PE.EXCEPTION_DATE ").toString());
      F_WK_UTIL_METRICS_SQL.append(new StringBuilder(" LEFT JOIN  \"")
              .append(ETLUtil.odsSchemaNameStub)
              .append("\".\"TEMP_RESOURCE_CALENDAR_EXCEP\" RE ON A.OWNER_ID=RE.RESOURCE_ID AND A.PERIOD_START_DATE=RE.EXCEPTION_DATE ").toString());
      // Drops soft-deleted allocations and owner IDs of -1 or below.
      F_WK_UTIL_METRICS_SQL.append(" WHERE A.OWNER_ID>-1 AND A.ISSOFTDELETED=0 ");
   
	  // UNION ALL keeps identical rows from different sources or days, so equal contributions are
	  // each summed rather than merged.
	  F_WK_UTIL_METRICS_SQL.append(" UNION ALL ");
	  
 
  	  // Assigned work is spread evenly over the planned days. For example, planned work 40 over
  	  // duration 5 adds 8 for each D_DATE row in the range, unless that day has an exception.
  	  F_WK_UTIL_METRICS_SQL.append(" SELECT D.WEEK_NO, ");
  	  F_WK_UTIL_METRICS_SQL.append("        COALESCE(R.POOL_ID,-1) AS POOL_ID, ");
  	  F_WK_UTIL_METRICS_SQL.append("        COALESCE(R.CITY_ID,-1) AS CITY_ID, ");
  	  F_WK_UTIL_METRICS_SQL.append("        COALESCE(R.ORGANIZATION_ID,-1) AS ORGANIZATION_ID, ");
      F_WK_UTIL_METRICS_SQL.append("        0 AS ALLOCATION , ");
      F_WK_UTIL_METRICS_SQL.append("        CASE WHEN RE.EXCEPTION_MINUTES IS NULL AND PE.EXCEPTION_MINUTES IS NULL THEN ");
      F_WK_UTIL_METRICS_SQL.append("             AD.PLANNED_WORK/AD.PLANNED_DURATION  ");
      F_WK_UTIL_METRICS_SQL.append("        ELSE 0 END AS ASSIGNED ,  0 AS ACTUAL_TIME ,  0 AS AVAILABILITY "); 
  	  F_WK_UTIL_METRICS_SQL.append(new StringBuilder(" FROM  \"")
  	          .append(ETLUtil.odsSchemaNameStub)
  	          .append("\".\"ACTIVITY_DETAIL\" AD ").toString());
      F_WK_UTIL_METRICS_SQL.append(new StringBuilder(" JOIN  \"")
              .append(ETLUtil.dwSchemaNameStub)
              .append("\".\"D_DATE\" D ON D.PERIOD_START_DATE>=AD.PLANNED_START AND D.PERIOD_START_DATE<=AD.PLANNED_FINISH ").toString());
  	  // The WHERE below tests this table's OWNER_ID and ISSOFTDELETED, so detail rows with no
  	  // matching ACTIVITY are dropped despite the LEFT JOIN.
  	  F_WK_UTIL_METRICS_SQL.append(new StringBuilder(" LEFT JOIN  \"")
  	          .append(ETLUtil.odsSchemaNameStub)
  	          .append("\".\"ACTIVITY\" A ON A.ACTIVITY_ID=AD.ACTIVITY_ID ").toString());
  	  // TASK supplies the project ID that the project calendar exception join needs.
  	  F_WK_UTIL_METRICS_SQL.append(new StringBuilder(" LEFT JOIN  \"")
  	          .append(ETLUtil.odsSchemaNameStub)
  	          .append("\".\"TASK\" T ON A.TASK_ID=T.TASK_ID ").toString());
  	  F_WK_UTIL_METRICS_SQL.append(new StringBuilder(" LEFT JOIN  \"")
  	          .append(ETLUtil.odsSchemaNameStub)
  	          .append("\".\"RESOURCE\" R ON A.OWNER_ID=R.RESOURCE_ID ").toString());
  	  F_WK_UTIL_METRICS_SQL.append(new StringBuilder(" LEFT JOIN  \"")
  	          .append(ETLUtil.odsSchemaNameStub)
                    .append("\".\"TEMP_PROJECT_CALENDAR_EXCEP\" PE ON T.PROJECT_ID=PE.PROJECT_ID AND D.PERIOD_START_DATE=PE.EXCEPTION_DATE ")
  	                .toString());
  	  F_WK_UTIL_METRICS_SQL.append(new StringBuilder(" LEFT JOIN  \"")
  	          .append(ETLUtil.odsSchemaNameStub)
    	          .append("\".\"TEMP_RESOURCE_CALENDAR_EXCEP\" RE ON A.OWNER_ID=RE.RESOURCE_ID AND D.PERIOD_START_DATE=RE.EXCEPTION_DATE ")
  	                .toString());
      F_WK_UTIL_METRICS_SQL.append(" WHERE A.OWNER_ID>-1 AND A.ISSOFTDELETED=0 ");
  	  
	  F_WK_UTIL_METRICS_SQL.append(" UNION ALL ");
	  
  
  	  // Actual time comes only from approved, non-deleted timesheets, and no calendar exception is
  	  // applied to it.
  	  F_WK_UTIL_METRICS_SQL.append(" SELECT D.WEEK_NO, ");
  	  F_WK_UTIL_METRICS_SQL.append("        COALESCE(R.POOL_ID,-1) AS POOL_ID, ");
  	  F_WK_UTIL_METRICS_SQL.append("        COALESCE(R.CITY_ID,-1) AS CITY_ID, ");
  	  F_WK_UTIL_METRICS_SQL.append("        COALESCE(R.ORGANIZATION_ID,-1) AS ORGANIZATION_ID, ");
      F_WK_UTIL_METRICS_SQL.append(" \t0 AS ALLOCATION , 0 AS ASSIGNED , TS.ACTUAL_TIME ,   0 AS AVAILABILITY ");
      F_WK_UTIL_METRICS_SQL.append(" FROM ( ");
  	  // Each weekday's date and hours are turned into a separate row. COALESCE keeps a missing
  	  // half from nulling the sum; for example, regular 6 with NULL overtime gives 6.
  	  F_WK_UTIL_METRICS_SQL.append(" SELECT MONDAY_DATE AS ACTUAL_DATE, (COALESCE(MONDAY_REGULAR_TIME,0)+COALESCE(MONDAY_OVT,0)) AS ACTUAL_TIME, TS.ACTIVITY_ID ");
  	  F_WK_UTIL_METRICS_SQL.append(new StringBuilder(" FROM  \"")
      	          .append(ETLUtil.odsSchemaNameStub)
    	          .append("\".\"TIMESHEET\" TS ").toString());
  	  F_WK_UTIL_METRICS_SQL.append(" WHERE TIMESHEET_STATE='Approved' AND TS.ISSOFTDELETED=0 ");
  	  // Plain UNION removes duplicate rows, so two timesheet days with the same date, hours and
  	  // activity count once.
  	  F_WK_UTIL_METRICS_SQL.append(" UNION ");
  	  F_WK_UTIL_METRICS_SQL.append(" SELECT TUESDAY_DATE AS ACTUAL_DATE, (COALESCE(TUESDAY_REGULAR_TIME,0)+COALESCE(TUESDAY_OVT,0)) AS ACTUAL_TIME, TS.ACTIVITY_ID ");
  	  F_WK_UTIL_METRICS_SQL.append(new StringBuilder(" FROM  \"")
      	          .append(ETLUtil.odsSchemaNameStub)
    	          .append("\".\"TIMESHEET\" TS ").toString());
  	  F_WK_UTIL_METRICS_SQL.append(" WHERE TIMESHEET_STATE='Approved' AND TS.ISSOFTDELETED=0 ");
  	  F_WK_UTIL_METRICS_SQL.append(" UNION ");
  	  F_WK_UTIL_METRICS_SQL.append(" SELECT WEDNESDAY_DATE AS ACTUAL_DATE, (COALESCE(WEDNESDAY_REGULAR_TIME,0)+COALESCE(WEDNESDAY_OVT,0)) AS ACTUAL_TIME, TS.ACTIVITY_ID ");
  	  F_WK_UTIL_METRICS_SQL.append(new StringBuilder(" FROM  \"")
      	          .append(ETLUtil.odsSchemaNameStub)
    	          .append("\".\"TIMESHEET\" TS ").toString());
  	  F_WK_UTIL_METRICS_SQL.append(" WHERE TIMESHEET_STATE='Approved' AND TS.ISSOFTDELETED=0 ");
  	  F_WK_UTIL_METRICS_SQL.append(" UNION ");
  	  F_WK_UTIL_METRICS_SQL.append(" SELECT THURSDAY_DATE AS ACTUAL_DATE, (COALESCE(THURSDAY_REGULAR_TIME,0)+COALESCE(THURSDAY_OVT,0)) AS ACTUAL_TIME, TS.ACTIVITY_ID ");
  	  F_WK_UTIL_METRICS_SQL.append(new StringBuilder(" FROM  \"")
      	          .append(ETLUtil.odsSchemaNameStub)
    	          .append("\".\"TIMESHEET\" TS ").toString());
  	  F_WK_UTIL_METRICS_SQL.append(" WHERE TIMESHEET_STATE='Approved' AND TS.ISSOFTDELETED=0 ");
  	  F_WK_UTIL_METRICS_SQL.append(" UNION ");
      F_WK_UTIL_METRICS_SQL.append(" SELECT FRIDAY_DATE AS ACTUAL_DATE, (COALESCE(FRIDAY_REGULAR_TIME,0)+COALESCE(FRIDAY_OVT,0)) AS ACTUAL_TIME, TS.ACTIVITY_ID ");
      F_WK_UTIL_METRICS_SQL.append(new StringBuilder(" FROM  \"")
        	  .append(ETLUtil.odsSchemaNameStub)
    	          .append("\".\"TIMESHEET\" TS ").toString());
  	  F_WK_UTIL_METRICS_SQL.append(" WHERE TIMESHEET_STATE='Approved' AND TS.ISSOFTDELETED=0 ");
  	  F_WK_UTIL_METRICS_SQL.append(" UNION ");
      F_WK_UTIL_METRICS_SQL.append(" SELECT SATURDAY_DATE AS ACTUAL_DATE, (COALESCE(SATURDAY_REGULAR_TIME,0)+COALESCE(SATURDAY_OVT,0)) AS ACTUAL_TIME, TS.ACTIVITY_ID ");
      F_WK_UTIL_METRICS_SQL.append(new StringBuilder(" FROM  \"")
        	  .append(ETLUtil.odsSchemaNameStub)
    	          .append("\".\"TIMESHEET\" TS ").toString());
  	  F_WK_UTIL_METRICS_SQL.append(" WHERE TIMESHEET_STATE='Approved' AND TS.ISSOFTDELETED=0 ");  	  
  	  F_WK_UTIL_METRICS_SQL.append(" UNION ");
  	  F_WK_UTIL_METRICS_SQL.append(" SELECT SUNDAY_DATE AS ACTUAL_DATE, (COALESCE(SUNDAY_REGULAR_TIME,0)+COALESCE(SUNDAY_OVT,0)) AS ACTUAL_TIME, TS.ACTIVITY_ID ");
  	  F_WK_UTIL_METRICS_SQL.append(new StringBuilder(" FROM  \"")
      	          .append(ETLUtil.odsSchemaNameStub)
    	          .append("\".\"TIMESHEET\" TS ").toString());
  	  F_WK_UTIL_METRICS_SQL.append(" WHERE TIMESHEET_STATE='Approved' AND TS.ISSOFTDELETED=0 ");
  	  F_WK_UTIL_METRICS_SQL.append(" ) TS ");
  	  // The exact date match assigns each timesheet day to its WEEK_NO; days with no D_DATE row
  	  // are dropped.
  	  F_WK_UTIL_METRICS_SQL.append(new StringBuilder(" JOIN  \"")
              .append(ETLUtil.dwSchemaNameStub)
              .append("\".\"D_DATE\" D ON D.PERIOD_START_DATE=TS.ACTUAL_DATE ").toString());
      // These joins only supply the owner's dimensions. There is no WHERE clause, so hours whose
      // activity or owner is missing fall into the -1 groups.
      F_WK_UTIL_METRICS_SQL.append(new StringBuilder(" LEFT JOIN  \"")
              .append(ETLUtil.odsSchemaNameStub)
              .append("\".\"ACTIVITY\" AC ON TS.ACTIVITY_ID=AC.ACTIVITY_ID ").toString());
      F_WK_UTIL_METRICS_SQL.append(new StringBuilder(" LEFT JOIN  \"")
              .append(ETLUtil.odsSchemaNameStub)
              .append("\".\"RESOURCE\" R ON AC.OWNER_ID=R.RESOURCE_ID ").toString());
  
  
      F_WK_UTIL_METRICS_SQL.append(" UNION ALL ");
      
  	  // Pool, city and organization come straight from RESOURCE without COALESCE here.
  	  F_WK_UTIL_METRICS_SQL.append(" SELECT  D.WEEK_NO, R.POOL_ID, R.CITY_ID, R.ORGANIZATION_ID , 0 AS ALLOCATION , 0 AS ASSIGNED ,  0 AS ACTUAL_TIME , ");
      // Availability is the resource calendar's worktime for that weekday, and 0 on a day with a
      // resource exception; project exceptions are not consulted.
      F_WK_UTIL_METRICS_SQL.append("        CASE WHEN RE.EXCEPTION_MINUTES IS NULL THEN ");
  	  F_WK_UTIL_METRICS_SQL.append("       \tCASE  ");
  	  F_WK_UTIL_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 1 THEN RC.SUNDAY_WORKTIME ");
      F_WK_UTIL_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 2 THEN RC.MONDAY_WORKTIME ");
      F_WK_UTIL_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 3 THEN RC.TUESDAY_WORKTIME ");
      F_WK_UTIL_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 4 THEN RC.WEDNESDAY_WORKTIME ");
      F_WK_UTIL_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 5 THEN RC.THURSDAY_WORKTIME ");
      F_WK_UTIL_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 6 THEN RC.FRIDAY_WORKTIME ");
      F_WK_UTIL_METRICS_SQL.append("            WHEN D.DAY_OF_WEEK = 7 THEN RC.SATURDAY_WORKTIME END ");
      F_WK_UTIL_METRICS_SQL.append("          ELSE 0 END  AS AVAILABILITY ");
      // Picks non-deleted resources and gives an open-ended resource a discontinue date equal to
      // the PERIOD_START_DATE of the DateId row in D_DATE.
      F_WK_UTIL_METRICS_SQL.append(" FROM (SELECT R.RESOURCE_ID,R.POOL_ID,R.CITY_ID,R.ORGANIZATION_ID, ");
      F_WK_UTIL_METRICS_SQL.append(" R.EFFECTIVE_DATE, COALESCE(R.DISCONTINUE_DATE,D.PERIOD_START_DATE) AS DISCONTINUE_DATE ");
      F_WK_UTIL_METRICS_SQL.append(new StringBuilder(" FROM  \"")
    	          .append(ETLUtil.odsSchemaNameStub)
    	          .append("\".\"RESOURCE\" R ").toString());
      // DateId is an int and is appended directly to the SQL text.
      F_WK_UTIL_METRICS_SQL.append(new StringBuilder(" JOIN  \"")
    	          .append(ETLUtil.dwSchemaNameStub)
    	          .append("\".\"D_DATE\" D ON D.DATE_ID= ").toString()).append(DateId);
      F_WK_UTIL_METRICS_SQL.append(" WHERE R.ISSOFTDELETED=0 ");
      F_WK_UTIL_METRICS_SQL.append(" ) R ");    	  
      // Expands each resource into one row for each date between its effective and discontinue
      // dates, inclusive.
      F_WK_UTIL_METRICS_SQL.append(new StringBuilder(" JOIN  \"")
    	          .append(ETLUtil.dwSchemaNameStub)
      	          .append("\".\"D_DATE\" D ON D.PERIOD_START_DATE>=R.EFFECTIVE_DATE AND D.PERIOD_START_DATE<=R.DISCONTINUE_DATE ").toString());  	  
      F_WK_UTIL_METRICS_SQL.append(new StringBuilder(" LEFT JOIN  \"")
    	          .append(ETLUtil.odsSchemaNameStub)
    	          .append("\".\"TEMP_RESOURCE_CALENDAR_EXCEP\" RE ON R.RESOURCE_ID=RE.RESOURCE_ID AND D.PERIOD_START_DATE=RE.EXCEPTION_DATE ").toString());
      // A resource with no calendar row gets a NULL worktime from the CASE, and SUM skips it.
      F_WK_UTIL_METRICS_SQL.append(new StringBuilder(" LEFT JOIN  \"")
              .append(ETLUtil.odsSchemaNameStub)
             .append("\".\"TEMP_RESOURCE_CALENDAR\" RC ON R.RESOURCE_ID=RC.RESOURCE_ID ").toString());
  	  // Excludes resource IDs of -1 or below.
  	  F_WK_UTIL_METRICS_SQL.append(" WHERE R.RESOURCE_ID>-1 ");
      
      // The four group keys become the fact row's week, pool, city and organization.
      F_WK_UTIL_METRICS_SQL.append(" ) TEMPTABLE GROUP BY WEEK_NO , POOL_ID , CITY_ID , ORGANIZATION_ID  ");
      
	return F_WK_UTIL_METRICS_SQL.toString();
	}
	
	
	
	
 
	/**
	 * Returns true only if the query and every close succeed. A failed single insert is counted in
	 * failed without failing the run.
	 */
	public boolean execute(Connection dataWarehouseConnection, String ODSSchemaName, String CALMSchemaName, String DWSchemaName, Log log, String dbVendor, IInternalDataWarehouseService dwService){
		EtlLoggingUtil.logEtlBuildStarted(log, this.getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		
			
		// A null connection returns false after the start was logged but before any finish or
		// statistics logging.
		if(dataWarehouseConnection==null) return false;
		boolean succeeded = true;
		Statement s = null;
		ResultSet r = null;
		try{
			
			// Must come first, because loadRecord uses the statements created here.
			prepareSqlStatements(dataWarehouseConnection, ODSSchemaName, DWSchemaName, CALMSchemaName);
			long lookupStart = System.currentTimeMillis();
			// Gives the DATE_ID used as the end date for resources that have no discontinue date.
			int DefaultDate = ETLUtil.getDefaultEndDate(dataWarehouseConnection, dbVendor, ODSSchemaName, DWSchemaName, CALMSchemaName);
			timeLookingUp += System.currentTimeMillis()-lookupStart;
			
			s = dataWarehouseConnection.createStatement();
			long startFetch = System.currentTimeMillis();
			r = s.executeQuery(ETLUtil.formatSQL(getF_WK_UTIL_METRICS_SQL(DefaultDate), ODSSchemaName, DWSchemaName, CALMSchemaName, null));
			fetchTime += System.currentTimeMillis() - startFetch;
			// Each next call is timed so that fetch time is kept apart from the lookup and insert
			// time spent inside loadRecord.
			while(true){
				startFetch = System.currentTimeMillis();
				boolean next = r.next();
				fetchTime += System.currentTimeMillis() - startFetch;
				if (!next) {
					break;
				} else {
					// Column 1 is WEEK_NO from the query; its value is stored in the fact table's
					// WEEK_ID column.
					long week_id = r.getLong(1);
					
					long pool_id = r.getLong(2);
					long city_id = r.getLong(3);
					long organization_id = r.getLong(4);					
					
					long allocation  = r.getLong(5);
					long assigned   = r.getLong(6);
					long total_actual_time   = r.getLong(7);
					long total_availability   = r.getLong(8);
				    

					selected ++;
					// loadRecord takes availability before allocation and actual before assigned,
					// which is a different order from the one the values were read in.
					loadRecord(week_id, total_availability,allocation, total_actual_time,assigned,pool_id,city_id, organization_id);

				}
			}
		} catch (SQLException e){
			log.error(e.getMessage(), e);
			succeeded = false;
		} catch (Exception e){
			log.error(e.getMessage(), e);
			succeeded = false;
		} finally {
		  try {
              // Runs whether or not the load succeeded; a failure here is logged but leaves
              // succeeded unchanged.
              dwService.updateStatistics(dataWarehouseConnection, DWSchemaName, "F_WK_RESOURCE_UTIL_METRICS");
          } catch (TeamRepositoryException e) {
              log.error(e.getMessage(), e);
          }
			// The result set is closed before its statement, then the prepared statements are
			// closed.
			try{
				if(r!=null){ 
					r.close();
				}
				if(s!=null){
					s.close();
				} 
			
				closePrepareSqlStatements();	
			} catch (SQLException e){
				succeeded = false;
				return false;
			}finally{
				// Logs the instance's running totals, which include earlier runs if the instance
				// is reused.
				EtlLoggingUtil.logEtlRecords(log, inserted, selected, updated);
				EtlLoggingUtil.logEtlRecordsFailed(log, failed);
				
				totalTime = System.currentTimeMillis()-startTime;
				EtlLoggingUtil.logEtlBuildTimes(log, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(log, this.getClass().getSimpleName(), succeeded);
			}			
		}
		
		return succeeded;
	}

	/**
	 * Stores both statements in the public fields, with schema names filled in by
	 * ETLUtil.formatSQL.
	 */
	public void prepareSqlStatements(Connection dataWarehouseConnection, String ODSSchemaName, String DWSchemaName, String CALMSchemaName) throws SQLException{
	
		fWkResourceUtilMetricsInsertStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(F_WK_UTIL_METRICS_INSERT_STMT,  ODSSchemaName, DWSchemaName, CALMSchemaName, null));
		fWkResourceUtilMetricsMaxStmt = dataWarehouseConnection.prepareStatement(ETLUtil.formatSQL(F_WK_UTIL_METRICS_MAX_SELECT_STMT,  ODSSchemaName, DWSchemaName, CALMSchemaName, null));
	}
	
  /**
   * The null checks skip any statement that was never prepared.
   */
  private void closePrepareSqlStatements() throws SQLException {
    if(fWkResourceUtilMetricsInsertStmt != null) {fWkResourceUtilMetricsInsertStmt.close();}
    if(fWkResourceUtilMetricsMaxStmt!=null){ fWkResourceUtilMetricsMaxStmt.close();}
  }
	
	/**
	 * Uses one max ID lookup and one insert per grouped row. For example, a current maximum of 41
	 * gives the new row ID 42. An insert failure is counted and swallowed so that execute moves on
	 * to the next row; a failure of the max query propagates and ends the run.
	 */
	private void loadRecord(long week_id, long total_availability,long allocation, long total_actual_time,long assigned,long pool_id,long city_id,long organization_id) throws SQLException{
		ResultSet q = null;

		long lookupStart = System.currentTimeMillis();
		try{
			// Stays -1 only if the max query returns no row, which would give ID 0.
			long CORE_TABLE_ID = -1;

			// The new row's ID is one past the current maximum ID in the fact table
			q = fWkResourceUtilMetricsMaxStmt.executeQuery();
		
			if (q.next())
			{
				CORE_TABLE_ID = q.getLong(1);
			}
			// Time is added only when the max query succeeds.
			timeLookingUp += System.currentTimeMillis()-lookupStart;
			try{
				
				insertRecord(CORE_TABLE_ID +1, week_id,total_availability, allocation, total_actual_time,assigned,pool_id,city_id,organization_id);
				
			} catch (Exception e){
				failed++;
			}
		} finally {
			if(q!=null){
				q.close();
			}
		}
	}
	

	/**
	 * The binding positions follow the insert's column list. Only execute is timed, and inserted
	 * goes up only after it returns without an exception.
	 */
	private void insertRecord(long Id, long week_id, long total_availability,long allocation, long total_actual_time,long assigned,long pool_id,long city_id,long organization_id) throws SQLException{
		fWkResourceUtilMetricsInsertStmt.setLong(1, Id);
		fWkResourceUtilMetricsInsertStmt.setLong(2, total_availability);
		fWkResourceUtilMetricsInsertStmt.setLong(3, allocation);
		fWkResourceUtilMetricsInsertStmt.setLong(4, total_actual_time);
		fWkResourceUtilMetricsInsertStmt.setLong(5, assigned);		
		fWkResourceUtilMetricsInsertStmt.setLong(6, week_id);	
		fWkResourceUtilMetricsInsertStmt.setLong(7, pool_id);	
		fWkResourceUtilMetricsInsertStmt.setLong(8, city_id);
		fWkResourceUtilMetricsInsertStmt.setLong(9, organization_id);
		
		
		long insertStart = System.currentTimeMillis();
		fWkResourceUtilMetricsInsertStmt.execute();
		inserted++;
		timeInserting += System.currentTimeMillis()-insertStart;
	}

	
}
