/*
 * Fills H_MEMBER_RQRMNT_TC_BYCOLL with pairs of requirement test-case coverage facts and the
 * requirements they count, using one INSERT ... SELECT. execute gets that statement from
 * loadSelectQuery, runs it, keeps the update count as the number inserted, and then refreshes
 * statistics for the table that getHistoryFactMetricsTableName names. It then closes the statement
 * and logs counts and timings. The statement has no ETL date lookup or date filter, so it pairs
 * fact rows regardless of their DATE_ID. execute does not call loadInsertQuery's row-by-row
 * insert.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.historybuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

public class RequirementTCCoverageByCollectionCoveredByTSHistETL extends BaseHistoryETL {
	/**
	 * Record counts logged when execute finishes; this class assigns only inserted.
	 */
	private long selected;
	private long updated;
	private long inserted;
	
	private long timeUpdating;
	private long timeInserting;
	/**
	 * Hides the inherited field of the same name. This loadSelectQuery makes no lookup, so nothing
	 * adds to it before execute logs it.
	 */
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;
	
	/**
	 * Builds a single INSERT ... SELECT statement that copies the matching
	 * coverage metric / requirement pairs into the history table; every
	 * requirement joined to a test case counts as covered.
	 */
	@Override
	protected String loadSelectQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
			String dwSchemaName, String dbVendor) throws SQLException {						
		// Inner joins keep only requirements that have at least one test case and belong to at
		// least one collection. Each requirement, test case and collection combination is one row:
		// a requirement with 2 test cases in 3 collections gives 6 rows before DISTINCT. The
		// constant COVERAGE 1 matches only facts whose COVERAGE_ID is 1. The type id has no
		// COALESCE, so a requirement whose type name has no D_REQUIREMENT_TYPE row gets NULL and
		// equals no fact row.
		StringBuilder selectSQL = new StringBuilder("INSERT INTO ").append(dwSchemaName).append(".H_MEMBER_RQRMNT_TC_BYCOLL (REQ_METRIC_ID, REQUIREMENT_ID) ")
				.append(" SELECT DISTINCT F.REQ_METRIC_ID, L.REQUIREMENT_ID FROM ").append(dwSchemaName).append(".F_C_MEMBER_RQRMNT_TC_BYCOLL F JOIN (") 
				.append(" SELECT RC.REQUIREMENT_COLLECTION_ID, R.OWNER_ID, DT.REQUIREMENT_TYPE_ID,")				
				.append("1 AS COVERAGE, TC.TESTCASE_STATE_ID, R.REQUIREMENT_ID FROM ")
				.append(odsSchemaName).append(".REQUIREMENT R JOIN ").append(odsSchemaName).append(".REQUIREMENT_TESTCASE_LOOKUP RT ON ") 
				.append("R.REQUIREMENT_ID = RT.REQUIREMENT_ID JOIN ").append(odsSchemaName).append(".REQUICOL_REQUIREMENT_LOOKUP RC ON ")
				.append("R.REQUIREMENT_ID = RC.REQUIREMENT_ID JOIN ").append(odsSchemaName).append(".TESTCASE TC ON ") 
				.append("RT.TESTCASE_ID = TC.TESTCASE_ID LEFT JOIN ").append(dwSchemaName).append(".D_REQUIREMENT_TYPE DT ON ") 
				.append("UPPER(R.REQUIREMENT_TYPE) = UPPER(DT.NAME)  WHERE R.REQUIREMENT_ID > -1 AND R.ISSOFTDELETED = 0 ) L ON F.COLLECTION_ID = L.REQUIREMENT_COLLECTION_ID") 
				.append(" AND F.OWNER_ID = L.OWNER_ID ")
				.append(" AND F.REQUIREMENT_TYPE_ID = L.REQUIREMENT_TYPE_ID ")
				.append(" AND F.COVERAGE_ID = L.COVERAGE ")
				.append(" AND F.TESTCASE_STATE_ID = L.TESTCASE_STATE_ID");
		return selectSQL.toString();	
	}
	
	/**
	 * <pre>
	 * INSERT INTO DWADMIN.H_MEMBER_RQRMNT_TC_BYCOLL
		    (REQ_METRIC_ID, REQUIREMENT_ID) 
		VALUES (?,?)
	 * </pre>
	 * 
	 */
	@Override
	protected String loadInsertQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
			String dwSchemaName, String dbVendor) throws SQLException {						
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName).append(".H_MEMBER_RQRMNT_TC_BYCOLL") 
				.append(" (REQ_METRIC_ID, REQUIREMENT_ID)") 
				.append(" VALUES (?,?)");		
		return insertSQL.toString();			
	}
		
		
	@Override
	public boolean execute(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName,
			Log logger, String dbVendor,  IInternalDataWarehouseService dwService) {
		
		EtlLoggingUtil.logEtlBuildStarted(logger, this.getClass().getSimpleName());
		
		long startTime = System.currentTimeMillis();
		
		boolean succeeded = true;
		Statement s =null;		
		try {
	       	String selectSQL = loadSelectQuery(dataWarehouseConnection, odsSchemaName, calmSchemaName, dwSchemaName, dbVendor);  		
	       	s = dataWarehouseConnection.createStatement();
	       	long insertStart = System.currentTimeMillis();
	       	s.execute(selectSQL);
	       	// For this INSERT, the update count is the number of rows the database added.
	       	inserted = s.getUpdateCount();	
	       	timeInserting += System.currentTimeMillis() - insertStart; 
		}
		catch (SQLException e) {
			logger.error(e.getMessage(), e);
			succeeded = false;
			return false;
		}
		finally {	
			try {
				// A failed statistics refresh is logged and leaves the result unchanged.
				dwService.updateStatistics(dataWarehouseConnection, dwSchemaName, getHistoryFactMetricsTableName());
			} catch (TeamRepositoryException e1) {
				logger.error(e1.getMessage(), e1);
			}
			
			try {
				if(s!=null) {
					s.close();
				}
			}catch(SQLException se) {
				succeeded = false;
				return false;
			}
			finally {
				// Runs on every exit path, so each run logs its counts, times and outcome.
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);				
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass().getSimpleName(), succeeded);				
			}	        
		}
		return succeeded;
	}

	@Override
	protected String getHistoryFactMetricsTableName() {
		// Names the table execute refreshes statistics for, which is the same table the INSERT
		// fills.
		return "H_MEMBER_RQRMNT_TC_BYCOLL";		
	}
}
