/*
 * Builds per-collection requirement counts from the ODS requirement tables and writes each result
 * row, identically, into the two fact tables named by F_TABLE and F_C_TABLE. execute runs a single
 * grouped SELECT stamped with the current ETL date id. It copies each row into a reused
 * ReqRefMetrics holder and hands it to loadRecordIntoDW, which gives it the next metric id and
 * queues it on both prepared batches through insertRecord. Batches are flushed every 100 rows, and
 * the statements are closed through ETLUtil in execute's finally block. The timing and count
 * fields are shared by every method for the final log lines.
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

/**
 * This build loads the fact tables F_MEMBER_RQRMNT_WI_BYCOLL and F_C_MEMBER_RQRMNT_WI_BYCOLL
 * 
 *
 */
public class RequirementWICoverageByCollectionCovered implements IStarETLBuild {
	private final static String F_C_TABLE = "F_C_MEMBER_RQRMNT_WI_BYCOLL";
	
	private final static String F_TABLE = "F_MEMBER_RQRMNT_WI_BYCOLL";
	
	/**
	 * Both statements are built from the same INSERT text and differ only in target table, so
	 * every row is queued once on each.
	 */
	private PreparedStatement insertRecordStmt;
	private PreparedStatement insertRecordCSStmt;
	
	private String dwSchemaName;
	
	/**
	 * The next REQ_METRIC_ID to hand out; it is seeded from ETLUtil.generateId in execute and
	 * advanced once per row.
	 */
	private int baseMetricId = -1;
	
	/**
	 * Rows queued since the statements were prepared; every multiple of 100 triggers a flush of
	 * both batches.
	 */
	private long insertedBatchCount;
//ETL Stats
private long selected, updated,inserted,ignored,timeInserting,
	         timeUpdating,timeLookingUp,fetchTime,totalTime;

	@Override
	public boolean execute(Connection dataWarehouseConnection,
			String odsSchemaName, String calmSchemaName, String dwSchemaName,
			Log logger, String dbVendor,
			IInternalDataWarehouseService dwService) {
	
		//Log beginning of start statement. 
		EtlLoggingUtil.logEtlBuildStarted(logger,this.getClass().getSimpleName());
		//Set the start time for stats tracking
		long st = System.currentTimeMillis();
		boolean success = true;
		//Define the query to execute
		
		Statement stmt = null;
		ResultSet rs = null;

		this.dwSchemaName = dwSchemaName;
		
		ReqRefMetrics reqRefMetrics = new ReqRefMetrics();
		
		int dateId;

		try {
			long lt = System.currentTimeMillis();
			// Seeds the id counter from F_TABLE only; the same id is then written to F_C_TABLE
			// too, so both tables share ids row for row.
			baseMetricId = ETLUtil.generateId(dataWarehouseConnection, "REQ_METRIC_ID",
					F_TABLE, dwSchemaName,0);
			timeLookingUp += System.currentTimeMillis() - lt;
			
			lt = System.currentTimeMillis();
			dateId = ETLUtil.getETLDateId(ETLUtil.getCurrentTime(),
					dwSchemaName, dataWarehouseConnection, dbVendor);
			timeLookingUp += System.currentTimeMillis() - lt;
			
			// Counts distinct live requirements per collection, owner and requirement type. The
			// LEFT JOIN keeps requirements whose type matches no dimension row,
			// case-insensitively, and groups them under a null type.
			StringBuilder query = new StringBuilder("SELECT ")
			.append(dateId).append(" AS DATE_ID,")
			.append(" RC.REQUIREMENT_COLLECTION_ID AS COLLECTION_ID, ")
			.append(" R.OWNER_ID, DT.REQUIREMENT_TYPE_ID, ")
			.append(" COUNT(DISTINCT R.REQUIREMENT_ID) AS TOTAL_MBR_RQRMNTS FROM ")
			.append(odsSchemaName).append(".REQUIREMENT R JOIN ").append(odsSchemaName).append(".REQUIREMENT_REQUEST_LOOKUP RR ON R.REQUIREMENT_ID = RR.REQUIREMENT_ID JOIN ")
			.append(odsSchemaName).append(".REQUICOL_REQUIREMENT_LOOKUP RC ON R.REQUIREMENT_ID = RC.REQUIREMENT_ID LEFT JOIN ")
			.append(dwSchemaName).append(".D_REQUIREMENT_TYPE DT ON UPPER(R.REQUIREMENT_TYPE) = UPPER(DT.NAME) ")
			.append("WHERE R.REQUIREMENT_ID > -1 AND R.ISSOFTDELETED = 0 ")
			.append("GROUP BY RC.REQUIREMENT_COLLECTION_ID, R.OWNER_ID, DT.REQUIREMENT_TYPE_ID");


			stmt = dataWarehouseConnection.createStatement();
			
		//timer for rs query
		long timerTemp = System.currentTimeMillis();
			rs = stmt.executeQuery(query.toString());
		// Increment the fetch timer
		fetchTime +=System.currentTimeMillis()-timerTemp;
			
			// The insert statements need dwSchemaName, which is set above, and must exist before
			// the first loadRecordIntoDW call.
			initPrepareStatements(dataWarehouseConnection);
			
			while (true){
				//Fetch Timer for each loop result
				timerTemp = System.currentTimeMillis();
				boolean notDone = rs.next();
				// Increment the fetch timer
				fetchTime +=System.currentTimeMillis()-timerTemp;
				//If no result links selected, break out of loop
				if (!notDone){
					break;
				}
				
				// One holder is reused for every row; this is possible because insertRecord copies
				// each field into statement parameters before the next row overwrites it.
				reqRefMetrics.dateId = rs.getInt("DATE_ID");
				reqRefMetrics.collectionId = rs.getInt("COLLECTION_ID");
				reqRefMetrics.ownerId = rs.getInt("OWNER_ID");
				// A null type from the LEFT JOIN reads as 0 here, since getInt returns 0 for SQL
				// NULL.
				reqRefMetrics.requirementTypeId = rs.getInt("REQUIREMENT_TYPE_ID");
				reqRefMetrics.totalRefCount = rs.getInt("TOTAL_MBR_RQRMNTS");
				// These three columns are not in the query; each row is written with coverage 1
				// and -1 for request type and status.
				reqRefMetrics.coverageId = 1;
				reqRefMetrics.requestTypeId = -1;
				reqRefMetrics.requestStatusId = -1;
			
				//Increment the selected counter - for logging
				selected++ ;

				//Load the new F Summary Record into DW
				 loadRecordIntoDW(dataWarehouseConnection, reqRefMetrics);
	
			}
		} catch (SQLException ex) {
			logger.error(ex.getMessage(), ex);
			// Set success boolean to false and Log the message to the system log
			success = false;
			
		} finally {
			
			try {
				// Runs before the result set is closed, so rows queued since the last multiple of
				// 100 are handed to ETLUtil.closeBatchStatement.
				closeStatements();
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
			}
			
			// Always clean up your connections. 
			try { 
				if (rs != null) {
					rs.close();
				}
				
				if (stmt != null) 
					stmt.close();
			} catch (SQLException ex) {
				success = false;
				// A close failure makes execute report false, but the nested finally below still
				// logs the stats and the finished message first.
				return false;
			}			
			finally{
				//Log stats
					EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
					EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
					totalTime=System.currentTimeMillis()-st;
					EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting,
							timeUpdating, timeLookingUp, fetchTime, totalTime);
				//Log end of start happened.
					EtlLoggingUtil.logEtlBuildFinished(logger, this.getClass()
							.getSimpleName(), success);

			}
		}
		return success;


	}

	
	/**
	 * Builds the INSERT with a %s placeholder after the schema name and formats it twice. For
	 * example, with schema DW the first becomes INSERT INTO DW.F_MEMBER_RQRMNT_WI_BYCOLL (...).
	 */
	private void initPrepareStatements(Connection conn) throws SQLException{
		StringBuilder insertRecordStmtBldr = new StringBuilder(" INSERT INTO ")
		.append(dwSchemaName).append("%s")
		.append(" (REQ_METRIC_ID, DATE_ID, COLLECTION_ID, OWNER_ID,")
		.append(" REQUIREMENT_TYPE_ID, COVERAGE_ID, REQUEST_TYPE_ID, REQUEST_STATUS_ID, TOTAL_MBR_RQRMNTS,")
		.append(" REC_DATETIME) ")
		.append(" VALUES (?,?,?,?,?,?,?,?,?,?)");
		insertRecordStmt = conn.prepareStatement(new Formatter().format(insertRecordStmtBldr.toString(), "." + F_TABLE).toString());
		insertRecordCSStmt = conn.prepareStatement(new Formatter().format(insertRecordStmtBldr.toString(), "." + F_C_TABLE).toString());

	}
		
	private void loadRecordIntoDW(Connection dw, ReqRefMetrics reqRefMetrics) throws SQLException {
						
		// Takes the current id, then advances it, so consecutive rows get consecutive ids starting
		// at the generated seed.
		reqRefMetrics.reqMetricId = baseMetricId++;
		
		insertRecord(dw, insertRecordStmt, reqRefMetrics);
		insertRecord(dw, insertRecordCSStmt, reqRefMetrics);
		
		
		insertedBatchCount++;
		// With 250 rows, both batches are executed after rows 100 and 200; the last 50 rows are
		// still queued when the loop ends.
		if (insertedBatchCount % 100 == 0) {
			long st = System.currentTimeMillis();
			insertRecordStmt.executeBatch();
			insertRecordCSStmt.executeBatch();

			timeInserting += System.currentTimeMillis() - st;
		}

	}
	
	private void insertRecord(Connection dw,PreparedStatement ps, ReqRefMetrics reqRefMetrics)
	throws SQLException {

		//insert the fact into the given fact table
		ps.setInt( 1, reqRefMetrics.reqMetricId);
		ps.setInt( 2, reqRefMetrics.dateId);
		ps.setInt( 3, reqRefMetrics.collectionId);
		ps.setInt( 4, reqRefMetrics.ownerId);
		ps.setInt( 5, reqRefMetrics.requirementTypeId);
		ps.setInt( 6, reqRefMetrics.coverageId);
		ps.setInt( 7, reqRefMetrics.requestTypeId);
		ps.setInt( 8, reqRefMetrics.requestStatusId);
		ps.setInt( 9, reqRefMetrics.totalRefCount);
		// Each call reads the clock separately, so the two tables can get slightly different
		// REC_DATETIME values for the same row.
		ps.setTimestamp( 10, ETLUtil.getCurrentTime());
		
		ps.addBatch();	
		// Counted per queued statement, so each selected row adds 2 to inserted.
		inserted++;


	}
	

	/**
	 * Mutable holder for one fact row. The -1 and 0 defaults stand until execute assigns every
	 * field except reqMetricId, which loadRecordIntoDW sets.
	 */
	private class ReqRefMetrics  {
		public int dateId = -1; 
		public int collectionId = -1;
		public int ownerId = -1;
		public int coverageId = -1;
		public int requestTypeId = -1;
		public int requestStatusId = -1;
		public int requirementTypeId = -1;
		public int reqMetricId = -1;
		public int totalRefCount = 0;
	}
	
	/**
	 * Closes the main-table statement before the F_C statement; if the first throws, the second is
	 * not reached.
	 */
	private void closeStatements() throws SQLException {
		ETLUtil.closeBatchStatement(insertRecordStmt);
		ETLUtil.closeBatchStatement(insertRecordCSStmt);
	}

	
}
