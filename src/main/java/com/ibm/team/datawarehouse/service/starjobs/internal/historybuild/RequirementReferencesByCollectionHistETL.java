/*
 * Copies the pairs of collection-level requirement metric facts for the current ETL date, together
 * with the requirements those facts count, into H_RQRMNT_REF_METRICS_BYCOLL using one INSERT ...
 * SELECT. execute overrides the inherited flow: it gets that statement from loadSelectQuery, runs
 * it on a plain Statement and records the update count as the number inserted. It then refreshes
 * the table's statistics, closes the statement and logs counts and timings. The counters are this
 * class's own fields. loadInsertQuery builds a row-by-row insert into the same table, which
 * execute does not call.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.historybuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

public class RequirementReferencesByCollectionHistETL extends BaseHistoryETL {
	/**
	 * Record counts passed to the ETL logging at the end of execute; only inserted is assigned in
	 * this class.
	 */
	private long selected;
	private long updated;
	private long inserted;
	
	private long timeUpdating;
	private long timeInserting;
	/**
	 * Declared here, so it hides the inherited field of the same name; loadSelectQuery adds to
	 * this field and execute logs it.
	 */
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;
	
	/**
	 * Builds a single INSERT ... SELECT statement that copies the matching
	 * collection metric / requirement pairs of the current ETL date into the
	 * history table.
	 */
	@Override
	protected String loadSelectQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
			String dwSchemaName, String dbVendor) throws SQLException {
		long beginTime = System.currentTimeMillis();		
		// The date id goes into the subquery as a literal DATE_ID, so joining on M.DATE_ID is the
		// only date filter on the facts.
		int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName,
				dataWarehouseConnection, dbVendor);		
		timeLookingUp += System.currentTimeMillis() - beginTime;
		
		// A requirement is joined once for each collection it belongs to in
		// REQUICOL_REQUIREMENT_LOOKUP. Most dimension lookups keep MAX(id) per name and compare
		// names case-insensitively: if D_STATUS has "Open" with ids 3 and 7, a requirement with
		// status "open" gets 7. D_REQUIREMENT_TYPE is not grouped, so a repeated type name can
		// repeat rows, and DISTINCT removes those repeats. Unmatched dimensions become -1.
		// Requirement ids must be above -1, and soft-deleted requirements are skipped.
		StringBuilder selectSQL = new StringBuilder("INSERT INTO ").append(dwSchemaName).append(".H_RQRMNT_REF_METRICS_BYCOLL (REQ_METRIC_ID, REQUIREMENT_ID) ")
				.append(" SELECT DISTINCT M.REQ_METRIC_ID , RQ.REQUIREMENT_ID ")				
				.append(" FROM ").append(dwSchemaName).append(".F_C_RQRMNT_REF_METRICS_BYCOLL M JOIN ") 
				.append(" ( SELECT ").append(dateId).append(" AS DATE_ID, R.REQUIREMENT_ID, R.OWNER_ID, COLL.REQUIREMENT_COLLECTION_ID,") 
				.append(" COALESCE(S.STATUS_ID, -1) AS STATUS_ID,") 
				.append(" COALESCE(STAB.STABILITY_ID, -1) AS STABILITY_ID, COALESCE(DIF.DIFFICULTY_ID, -1) AS DIFFICULTY_ID,") 
				.append(" COALESCE(STATE.STATE_ID, -1) AS STATE_ID, COALESCE(P.PRIORITY_ID, -1) AS PRIORITY_ID,") 
				.append(" COALESCE(T.REQUIREMENT_TYPE_ID, -1) AS REQUIREMENT_TYPE_ID FROM ")
				.append(odsSchemaName).append(".REQUIREMENT R JOIN ").append(odsSchemaName).append(".REQUICOL_REQUIREMENT_LOOKUP COLL ON ") 
				.append("R.REQUIREMENT_ID = COLL.REQUIREMENT_ID LEFT JOIN ") 
				.append(" (SELECT MAX(STATUS_ID) AS STATUS_ID, NAME FROM ").append(dwSchemaName).append(".D_STATUS GROUP BY NAME) S ON UPPER(R.STATUS) = UPPER(S.NAME) LEFT JOIN ")
				.append(" (SELECT MAX(STABILITY_ID) AS STABILITY_ID, NAME FROM ").append(dwSchemaName).append(".D_STABILITY GROUP BY NAME) STAB ON UPPER(R.STABILITY) = UPPER(STAB.NAME) LEFT JOIN ") 
				.append(" (SELECT MAX(DIFFICULTY_ID) AS DIFFICULTY_ID, NAME FROM ").append(dwSchemaName).append(".D_DIFFICULTY GROUP BY NAME) DIF ON UPPER(R.DIFFICULTY) = UPPER(DIF.NAME) LEFT JOIN ") 
				.append(" (SELECT MAX(STATE_ID) AS STATE_ID, NAME FROM ").append(dwSchemaName).append(".D_REQUIREMENT_STATE GROUP BY NAME) STATE ON UPPER(R.REQUIREMENT_STATE) = UPPER(STATE.NAME) LEFT JOIN ") 				
				.append(" (SELECT MAX(PRIORITY_ID) AS PRIORITY_ID, NAME FROM ").append(dwSchemaName).append(".D_PRIORITY GROUP BY NAME) P ON UPPER(R.PRIORITY) = UPPER(P.NAME) LEFT JOIN ") 
				.append(dwSchemaName).append(".D_REQUIREMENT_TYPE T ON UPPER(R.REQUIREMENT_TYPE) = UPPER(T.NAME) ")
				.append(" WHERE R.REQUIREMENT_ID > -1 AND R.ISSOFTDELETED = 0 ) RQ ")
				.append(" ON M.DATE_ID = RQ.DATE_ID ")				
				.append(" AND M.COLLECTION_ID = RQ.REQUIREMENT_COLLECTION_ID AND M.OWNER_ID = RQ.OWNER_ID ")
				.append(" AND M.STATUS_ID = RQ.STATUS_ID AND M.STABILITY_ID = RQ.STABILITY_ID ")
				.append(" AND M.DIFFICULTY_ID = RQ.DIFFICULTY_ID AND M.STATE_ID = RQ.STATE_ID ") 
				.append(" AND M.PRIORITY_ID = RQ.PRIORITY_ID AND M.REQUIREMENT_TYPE_ID = RQ.REQUIREMENT_TYPE_ID");
				
		return selectSQL.toString();
	}
	
	/**
	 * 
	 * <pre>
	 * INSERT INTO DWADMIN.H_RQRMNT_REF_METRICS_BYCOLL
		    (REQ_METRIC_ID, REQUIREMENT_ID) 
		VALUES (?,?)
	 * </pre>
	 * 
	 */
	@Override
	protected String loadInsertQuery(Connection dataWarehouseConnection, String odsSchemaName, String calmSchemaName,
			String dwSchemaName, String dbVendor) throws SQLException {						
		StringBuilder insertSQL = new StringBuilder(" INSERT INTO ").append(dwSchemaName).append(".H_RQRMNT_REF_METRICS_BYCOLL") 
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
	       	// The returned text is a complete insert and is executed as is, not used as a query.
	       	String selectSQL = loadSelectQuery(dataWarehouseConnection, odsSchemaName, calmSchemaName, dwSchemaName, dbVendor);  		
	       	s = dataWarehouseConnection.createStatement();
	       	long insertStart = System.currentTimeMillis();
	       	s.execute(selectSQL);
	       	// For an INSERT, the update count is the number of rows the database inserted.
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
				// Statistics are refreshed whether the insert succeeded or failed; a failure here
				// is only logged and does not change the result.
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
				// This block runs on every path, including the early returns, so every run logs
				// its counts, times and outcome.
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
		// The table whose statistics execute refreshes; it matches the insert target.
		return "H_RQRMNT_REF_METRICS_BYCOLL";
	}
}
