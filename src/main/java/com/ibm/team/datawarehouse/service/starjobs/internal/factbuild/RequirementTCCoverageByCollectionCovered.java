/*
 * Builds a requirement test-case coverage fact by collection. One grouped query counts distinct
 * non-deleted requirements that have at least one test-case link, per collection, owner and
 * requirement type. Each result row is written with identical values to both the fact table and
 * its current-snapshot table. execute reserves a starting metric id and the current date id, runs
 * the query, prepares the two inserts, then streams rows through loadRecordIntoDW. The counters
 * and timers are instance fields added to during the run and logged in the finally block.
 */
package com.ibm.team.datawarehouse.service.starjobs.internal.factbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.starjobs.IStarETLBuild;
import com.ibm.team.datawarehouse.service.starjobs.util.ETLUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Formatter;

import org.apache.commons.logging.Log;

public class RequirementTCCoverageByCollectionCovered implements IStarETLBuild {

	private static final String F_C_TABLE = "F_C_MEMBER_RQRMNT_TC_BYCOLL"; //$NON-NLS-1$

	private static final String F_TABLE = "F_MEMBER_RQRMNT_TC_BYCOLL"; //$NON-NLS-1$
	
    private PreparedStatement insertRecordStmt;

    private PreparedStatement insertRecordCSStmt;
	
    private String dwSchemaName;
    
    /**
     * Stays -1 until execute stores the id from ETLUtil.generateId; after that it is the id given
     * to the next row.
     */
    private int baseMetricId = -1;

	/**
	 * Counts rows, not statements, since each row adds to both batches; it decides when the
	 * batches are executed.
	 */
	private long insertedBatchCount;

	private long selected;
	
    private long updated;

    /**
     * Grows by two per selected row, once for each table, so 40 selected rows report 80 inserted.
     */
    private long inserted;

    private long ignored;
    
    private long timeInserting;
    
    private long timeUpdating;
    
    private long timeLookingUp;
    
    private long fetchTime;
    
    private long totalTime;

	@Override
	public boolean execute(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName,
			String dwSchemaName, Log logger, String dbVendor,
			IInternalDataWarehouseService dwService) {
		
    	EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		
    	long startTime = System.currentTimeMillis();
    	
		boolean succeeded = true;
		
		Statement statement = null;

		ResultSet resultSet = null;
		
		this.dwSchemaName = dwSchemaName;
		
		// A single holder is reused for every row; each field it carries is overwritten before a
		// row is loaded, so no values leak between rows.
		ReqRefMetrics reqRefMetrics = new ReqRefMetrics();
		
		try {
		
            long lookupStart = System.currentTimeMillis();
        
			// Every row takes the next id counting up from this value, so a base of 500 numbers
			// the first three rows 500, 501 and 502.
			baseMetricId = ETLUtil.generateId(dataWarehouseConnection, "REQ_METRIC_ID", F_TABLE, dwSchemaName, 0); //$NON-NLS-1$
			
            timeLookingUp += (System.currentTimeMillis() - lookupStart);
            
            lookupStart = System.currentTimeMillis();
            
            int dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(), dwSchemaName, dataWarehouseConnection, dbVendor);
            
            timeLookingUp += (System.currentTimeMillis() - lookupStart);
			
 			// The date id is written into the select list as a literal, so every row carries the
 			// same run date. The inner joins keep only requirements with both a test-case link and
 			// a collection. The left join on upper-cased names keeps requirements whose type has
 			// no dimension row.
 			final StringBuilder selectSQL = new StringBuilder(
 				"SELECT ").append(dateId).append(" AS DATE_ID, ") //$NON-NLS-1$ //$NON-NLS-2$
 				.append(" RC.REQUIREMENT_COLLECTION_ID AS COLLECTION_ID, R.OWNER_ID, DT.REQUIREMENT_TYPE_ID, ") //$NON-NLS-1$
 				.append(" COUNT(DISTINCT R.REQUIREMENT_ID) AS TOTAL_MBR_RQRMNTS ") //$NON-NLS-1$
 				.append(" FROM ").append(odsSchemaName).append(".REQUIREMENT R ") //$NON-NLS-1$ //$NON-NLS-2$
 				.append(" JOIN ").append(odsSchemaName).append(".REQUIREMENT_TESTCASE_LOOKUP RT ") //$NON-NLS-1$ //$NON-NLS-2$
 				.append(" ON R.REQUIREMENT_ID = RT.REQUIREMENT_ID ") //$NON-NLS-1$
 				.append(" JOIN ").append(odsSchemaName).append(".REQUICOL_REQUIREMENT_LOOKUP RC ") //$NON-NLS-1$ //$NON-NLS-2$
 				.append(" ON R.REQUIREMENT_ID = RC.REQUIREMENT_ID ") //$NON-NLS-1$
 				.append(" LEFT JOIN ").append(dwSchemaName).append(".D_REQUIREMENT_TYPE DT ") //$NON-NLS-1$ //$NON-NLS-2$
 				.append(" ON UPPER(R.REQUIREMENT_TYPE) = UPPER(DT.NAME) ") //$NON-NLS-1$
 				.append(" WHERE R.REQUIREMENT_ID > -1 AND R.ISSOFTDELETED = 0 ") //$NON-NLS-1$
 				.append(" GROUP BY RC.REQUIREMENT_COLLECTION_ID, R.OWNER_ID, DT.REQUIREMENT_TYPE_ID"); //$NON-NLS-1$

			statement = dataWarehouseConnection.createStatement();			
			
			long startFetch = System.currentTimeMillis();
			
			resultSet = statement.executeQuery(selectSQL.toString());
			
			fetchTime += (System.currentTimeMillis() - startFetch);
						
 			// The inserts are prepared only after the query succeeds; if the query throws, these
 			// statements are never created.
 			initPrepareStatements(dataWarehouseConnection);
			
			// Each fetch is timed separately from the insert work so the logged fetch time covers
			// only result-set reads.
			while (true) {
								
	            startFetch = System.currentTimeMillis();
	        
	            boolean notDone = resultSet.next();
	            
	            fetchTime += (System.currentTimeMillis() - startFetch);
	            
	            if (!notDone) {
	            	break;
	            }
	            
	            reqRefMetrics.dateId = resultSet.getInt("DATE_ID"); //$NON-NLS-1$
	            reqRefMetrics.collectionId = resultSet.getInt("COLLECTION_ID"); //$NON-NLS-1$
	            reqRefMetrics.ownerId = resultSet.getInt("OWNER_ID"); //$NON-NLS-1$
	            // An unmatched requirement type comes back as SQL NULL, which getInt returns as 0.
	            reqRefMetrics.requirementTypeId = resultSet.getInt("REQUIREMENT_TYPE_ID"); //$NON-NLS-1$
	            reqRefMetrics.totalRefCount = resultSet.getInt("TOTAL_MBR_RQRMNTS"); //$NON-NLS-1$
	            
	            // Coverage and test-case state are fixed for this fact rather than read from the
	            // query.
	            reqRefMetrics.coverageId = 1;
	            reqRefMetrics.testStateId = -1;
				
				selected++;
				
				loadRecordIntoDW(dataWarehouseConnection, reqRefMetrics);
				
			}			
			
		} catch (SQLException e) {
			
			logger.error(e.getMessage(), e);
			succeeded = false;
			
		} finally{
			
			// Closing the batch statements has its own try, so a failure there is only logged and
			// the result set and query statement are still closed.
			try {
				closeStatements();
			} catch(Exception e) {
				logger.error(e.getMessage(), e);
			}
			
			try {
				if (resultSet != null) {
					resultSet.close();
				}

				if (statement != null) {
					statement.close();
				}
			} catch (SQLException e1) {
				// A failure to close marks the run failed but is not logged.
				succeeded = false;
			} finally{

				// These log calls sit in an inner finally, so counts and times are reported even
				// when closing fails.
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
				totalTime = (System.currentTimeMillis() - startTime);
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);				
			}
		}

		return succeeded;
	}

	/**
	 * Prepares the batch insert statements for the fact table and its current snapshot table.
	 * 
	 * @param conn
	 * @throws SQLException
	 */
	private void initPrepareStatements(Connection conn) throws SQLException {
		
		// The %s placeholder is filled by Formatter with a dot and a table name, so a schema of DW
		// yields INSERT INTO DW.F_MEMBER_RQRMNT_TC_BYCOLL. One template serves both tables.
		final StringBuilder insertSQL = new StringBuilder(
				" INSERT INTO ").append(dwSchemaName).append("%s") //$NON-NLS-1$ //$NON-NLS-2$
				.append(" (REQ_METRIC_ID, DATE_ID, COLLECTION_ID, OWNER_ID,") //$NON-NLS-1$
				.append(" REQUIREMENT_TYPE_ID, COVERAGE_ID, TESTCASE_STATE_ID, TOTAL_MBR_RQRMNTS,") //$NON-NLS-1$
				.append(" REC_DATETIME) ") //$NON-NLS-1$
				.append(" VALUES (?,?,?,?,?,?,?,?,?)"); //$NON-NLS-1$
		
		insertRecordStmt = conn.prepareStatement(
			new Formatter().format(insertSQL.toString(), "." + F_TABLE).toString()); //$NON-NLS-1$
		insertRecordCSStmt = conn.prepareStatement(
			new Formatter().format(insertSQL.toString(), "." + F_C_TABLE).toString()); //$NON-NLS-1$

	}
	
	/**
	 * Adds the record to both insert batches, executing them every 100 records.
	 * 
	 * @param dw
	 * @param reqRefMetrics
	 * @throws SQLException
	 */
	private void loadRecordIntoDW(Connection dw, ReqRefMetrics reqRefMetrics) throws SQLException {

	    // The id is taken before either insert, so the fact row and the snapshot row share the
	    // same REQ_METRIC_ID.
	    reqRefMetrics.reqMetricId = baseMetricId++;
	    
		insertRecord(dw, insertRecordStmt, reqRefMetrics);
		
		insertRecord(dw, insertRecordCSStmt, reqRefMetrics);
		
		insertedBatchCount++;
		
		// Both batches run whenever the row count reaches a multiple of 100. For example, after
		// 250 rows they have run at 100 and 200, and 50 rows are still pending when
		// closeStatements is reached.
		if ((insertedBatchCount % 100) == 0) {
		    long insertStart = System.currentTimeMillis();
			insertRecordStmt.executeBatch();
            insertRecordCSStmt.executeBatch();
            timeInserting += (System.currentTimeMillis() - insertStart); 
		}
		  
	}


	/**
	 * Binds the nine insert columns in the order of the template's column list and queues the row
	 * on the given batch without executing it.
	 */
	private void insertRecord(Connection dw, PreparedStatement statement, 
			ReqRefMetrics requMetrics) throws SQLException {
	    
	    statement.setInt(1, requMetrics.reqMetricId);
	    
	    statement.setInt(2, requMetrics.dateId);
	    
	    statement.setInt(3, requMetrics.collectionId);
	    
	    statement.setInt(4, requMetrics.ownerId);
	    
	    statement.setInt(5, requMetrics.requirementTypeId);
	    
	    statement.setInt(6, requMetrics.coverageId);
	    
	    statement.setInt(7, requMetrics.testStateId);
	    
	    statement.setInt(8, requMetrics.totalRefCount);
	    
	    // The record timestamp is set through a separate ETLUtil.getCurrentTime call for each
	    // statement.
	    statement.setTimestamp(9, ETLUtil.getCurrentTime());
	    	    
	    statement.addBatch();
	    
	    inserted++;
	    
	}


    /**
     * Closes both batch insert statements.
     * 
     * @throws SQLException
     */
    private void closeStatements() throws SQLException {
    	ETLUtil.closeBatchStatement(insertRecordStmt);
    	ETLUtil.closeBatchStatement(insertRecordCSStmt);
    }


    /**
     * A mutable row holder whose id fields default to -1 and whose count defaults to 0.
     */
    private class ReqRefMetrics {
    	
    	public ReqRefMetrics() {
    		super();
    	}
    	
    	public int dateId = -1;
    	
    	public int collectionId = -1;
    	
    	public int ownerId = -1;
    	
    	public int coverageId = -1;
    	
    	public int testStateId = -1;
    	
    	public int requirementTypeId = -1;
    	
    	public int reqMetricId = -1;
    	
    	public int totalRefCount = 0;

	}
    
}
