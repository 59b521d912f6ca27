/*
 * Loads risk work items into the ODS RISK table. One query joins the ODS REQUEST table with the
 * CALM extension tables for every request whose type external id matches a risk pattern. Each
 * resulting row is upserted by EXTERNAL_KEY2: a matching RISK row is updated, otherwise a new row
 * is inserted. prepareSqlStatements must run before loadRiskRecord because every step uses the
 * prepared-statement fields; execute prepares them first and closes them in its finally block. The
 * record counters are instance fields that are never reset, so on a reused instance they add up
 * across calls.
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
* 
* Extract risk information from the ODS and CALM schemas and load the
* RISK table of the ODS schema
*/
public class Risk implements IODSETLBuild {
	// Prepared Statement
	public PreparedStatement riskSelectOdsStmt, riskMaxOdsStmt, riskInsertOdsStmt, riskUpdateOdsStmt;

	// Record Count
	private long selectedRecordsCount = 0, insertedRecordsCount = 0, updatedRecordsCount = 0, failedRecordsCount = 0;

	// Select Query
	public static final String SELECT_RISKS_ODS_STMT = "SELECT R.REQUEST_ID, R.PROJECT_ID, R.REQUEST_TYPE_ID, R.SOURCE_ID, R.EXTERNAL_KEY2, RP.VAL AS RISK_PROBABILITY, RI.VAL AS RISK_IMPACT, PC.VAL  AS PROBABILITY_COST, CC.VAL AS CONSEQUENSE_COST, RID.VAL AS IDENTIFICATION_DATE, ROD.VAL AS OCCURRENCE_DATE" +  
														" , R.NAME, REQP.NAME AS PRIORITY, REQS.EXTERNAL_ID AS STATE" +
														" , R.OWNER_ID" +
														" FROM \"%1$s\".\"REQUEST\" R LEFT JOIN" +
														" \"%1$s\".\"REQUEST_PRIORITY\" REQP ON REQP.REQUEST_PRIORITY_ID = R.REQUEST_PRIORITY_ID LEFT JOIN" +
														" \"%1$s\".\"REQUEST_STATE\" REQS ON REQS.REQUEST_STATE_ID=R.REQUEST_STATE_ID LEFT JOIN" + 
														" \"%2$s\".\"REQUEST_LONG_EXT\" PC  ON R.REQUEST_ID = PC.REQUEST_ID AND PC.NAME= 'com.ibm.team.workitem.workItemType.risk.probabilitycost' LEFT JOIN" + 
														" \"%2$s\".\"REQUEST_LONG_EXT\" CC  ON R.REQUEST_ID = CC.REQUEST_ID AND CC.NAME= 'com.ibm.team.workitem.workItemType.risk.consequencecost' LEFT JOIN" +
														" \"%2$s\".\"REQUEST_STRING_EXT\" RP  ON R.REQUEST_ID = RP.REQUEST_ID AND RP.NAME=  'com.ibm.team.workitem.workItemType.risk.probability' LEFT JOIN" +
														" \"%2$s\".\"REQUEST_STRING_EXT\" RI  ON R.REQUEST_ID = RI.REQUEST_ID AND RI.NAME= 'com.ibm.team.workitem.workItemType.risk.impact' LEFT JOIN" +
														" \"%2$s\".\"REQUEST_TIMESTAMP_EXT\" RID  ON R.REQUEST_ID = RID.REQUEST_ID AND RID.NAME= 'com.ibm.team.workitem.workItemType.risk.identificationdate' LEFT JOIN" +
														" \"%2$s\".\"REQUEST_TIMESTAMP_EXT\" ROD  ON R.REQUEST_ID = ROD.REQUEST_ID AND ROD.NAME= 'com.ibm.team.workitem.workItemType.risk.occurrencedate'" +
														" WHERE REQUEST_TYPE_ID IN (SELECT REQUEST_TYPE_ID FROM \"%1$s\".\"REQUEST_TYPE\" WHERE EXTERNAL_ID LIKE %3$s )"; 
	
	/**
	 * Finds an existing RISK row by external key; loadRiskRecord uses whether any row comes back
	 * to choose between update and insert.
	 */
	public static final String SELECT_RISK_ODS_STMT = "SELECT RISK_ID  FROM \"%s\".\"RISK\" WHERE EXTERNAL_KEY2 = ?";
	/**
	 * Gives the base for the next RISK_ID. On an empty table MAX returns one row holding SQL NULL,
	 * getLong reads it as 0, and the first id inserted is 1.
	 */
	public static final String SELECT_MAX_RISK_ODS_STMT = "SELECT MAX(RISK_ID) FROM \"%s\".\"RISK\"";
	
	// Insert Query
	public static final String INSERT_RISK_ODS_STMT = "INSERT INTO \"%s\".\"RISK\" ( RISK_ID,  PROJECT_ID, IMPACT, PROBABILITY, PROBABILITY_COST, CONSEQUENCE_COST, EXTERNAL_KEY2, SOURCE_ID, OWNER_ID" +
														" , CREATION_DATE , OCCURED_DATETIME , NAME , RISK_STATE , PRIORITY , RISK_SCORE )" +
														" VALUES ( ? ,? ,?, ?, ?, ?, ?, ?, ?, ?, ? , ?, ? , ? ,?)";
	
	// Update Query
	public static final String UPDATE_RISK_ODS_STMT = "UPDATE \"%s\".\"RISK\" SET PROJECT_ID= ?, IMPACT = ?, PROBABILITY = ?, PROBABILITY_COST = ?, CONSEQUENCE_COST =?" +
														" , OWNER_ID = ? , CREATION_DATE = ? , OCCURED_DATETIME = ? , NAME = ? , RISK_STATE = ? , PRIORITY = ? , RISK_SCORE = ?" +
														"  WHERE RISK_ID = ? ";

	/**
	 * Only the ODS schema name is formatted into these four statements; the CALM schema goes into
	 * the bulk select built in execute.
	 */
	public void prepareSqlStatements(Connection dataWarehouseConnection, String ODSSchemaName, String CALMSchemaName,String DWSchemaName)throws SQLException  {
		try {
			// Define Prepared Statements
			riskSelectOdsStmt = dataWarehouseConnection.prepareStatement(String.format(SELECT_RISK_ODS_STMT, ODSSchemaName));
			riskMaxOdsStmt = dataWarehouseConnection.prepareStatement(String.format(SELECT_MAX_RISK_ODS_STMT, ODSSchemaName));
			riskInsertOdsStmt = dataWarehouseConnection.prepareStatement(String.format(INSERT_RISK_ODS_STMT, ODSSchemaName));
			riskUpdateOdsStmt = dataWarehouseConnection.prepareStatement(String.format(UPDATE_RISK_ODS_STMT, ODSSchemaName));
		} catch (SQLException e) {
			throw e;
		}
	}
	
	/**
	 * The null checks let this run after prepareSqlStatements failed partway, when some fields are
	 * still unset.
	 */
	private void closePrepareSqlStatements() throws SQLException {
		try {
			if(riskSelectOdsStmt != null) riskSelectOdsStmt.close();
			if(riskMaxOdsStmt != null) riskMaxOdsStmt.close();
			if(riskInsertOdsStmt != null) riskInsertOdsStmt.close();
			if(riskUpdateOdsStmt != null) riskUpdateOdsStmt.close();
		} catch (SQLException e) {
			throw e;
		}
	}
	
	/**
	 * Returns false when either connection is null or any SQLException occurs. In the second case
	 * processing stops at the failing row, and rows handled before it have already been written
	 * through the same connection.
	 */
	@Override
	public boolean execute(Connection dataWarehouseConnection, Connection rds, String ODSSchemaName, String CALMSchemaName, String DWSchemaName, 
			String resourceGroupName, String resourceGroupId, String modifiedSince, Log logger,String dbVendor) {

		logger.info(NLS.bind("CRRTC8020I: Java ETL (ODS): Started Executing => {0}", this.getClass().getSimpleName()));

		// Exit Prematurely if Connection is Null
		if (dataWarehouseConnection == null || rds == null)
			return false;

		Statement requestStmt = null;
		ResultSet requestRs = null;
		
		try {
			// Initialize PreparedStatement
			prepareSqlStatements(dataWarehouseConnection, ODSSchemaName, CALMSchemaName,DWSchemaName);
			// Retrieve Records
			requestStmt = dataWarehouseConnection.createStatement();
			// %1$s becomes the ODS schema, %2$s the CALM schema and %3$s a quoted LIKE pattern
			// whose leading % matches any type EXTERNAL_ID ending in that text. Because of the
			// LEFT JOINs, a risk that lacks an extension value is still returned, with NULL in
			// that column.
			requestRs = requestStmt.executeQuery(String.format(SELECT_RISKS_ODS_STMT, ODSSchemaName, CALMSchemaName, "'%com.ibm.team.workitem.workItemType.risk'"));

			while (requestRs.next()) {
				selectedRecordsCount++;
				// Column indexes follow the SELECT list: 8 is the probability cost, 9 the
				// consequence cost and 15 OWNER_ID. getLong turns SQL NULL into 0, while getString
				// and getTimestamp keep it as null.
				long p_request_id = requestRs.getLong(1) , p_project_id = requestRs.getLong(2) , p_request_type_id = requestRs.getLong(3) , prob_cost = requestRs.getLong(8) , cons_cost = requestRs.getLong(9), owner_id = requestRs.getLong(15);
				String p_source_id = requestRs.getString(4), p_external_key2 = requestRs.getString(5), p_probability = requestRs.getString(6),p_impact =requestRs.getString(7) , name = requestRs.getString(12) , state = requestRs.getString(14), priority = requestRs.getString(13);
				Timestamp idenDate = requestRs.getTimestamp(10) , occrDate = requestRs.getTimestamp(11); 
				loadRiskRecord(name,p_request_id, p_project_id, p_request_type_id, p_source_id, p_external_key2, p_probability, p_impact, cons_cost, prob_cost, idenDate, occrDate,state,priority,owner_id);
			}
			return true;
		} catch (SQLException e) {
			logger.error(NLS.bind("CRRTC8021E: Java ETL (ODS): Failed Executing => {0}", this.getClass().getSimpleName()), e);
			return false;
		} finally {
			logger.info(NLS.bind("CRRTC8022I: Java ETL (ODS): Finished Executing => {0}", this.getClass().getSimpleName()));
			// The Resource placeholder is filled with an empty string.
			logger.info(NLS.bind("CRRTC8025I: Java ETL (ODS): {0} Execution Result: Resource {1}, Selected Records ={2}, Inserted Records ={3}, Updated Records ={4}, Failed Records={5}",
					this.getClass().getSimpleName(), new Object[] { "", selectedRecordsCount, insertedRecordsCount, updatedRecordsCount, failedRecordsCount }));
			try {
				closePrepareSqlStatements();				
			} catch (SQLException e) {
				// Failures while closing are ignored
			}
		}
	}
	
	/**
	 * Upserts one risk keyed on EXTERNAL_KEY2. If several RISK rows share the key, only the first
	 * row returned is updated. An SQLException from the lookup, insert or update is rethrown to
	 * execute after the finally block runs.
	 */
	public void loadRiskRecord(String name , long p_request_id, long p_project_id, long p_request_type_id, String p_source_id, String p_external_key2, String p_probability,
			String p_impact, long cons_cost, long prob_cost, Timestamp idenDate, Timestamp occrDate,String state,String priority ,long owner_id) throws SQLException {		
		
		// Declare Result Sets
		ResultSet riskRs = null , extRs = null;

		try {
			
			// Get Risk ID
			riskSelectOdsStmt.setString(1, p_external_key2);
			
						
			riskRs = riskSelectOdsStmt.executeQuery();
			
			// -1 means no match; any RISK_ID returned replaces it and selects the update branch.
			long p_risk_id = -1;
			
			if(riskRs.next()) {
				p_risk_id = riskRs.getLong(1);	
			}
			
			// Check if Exists
			if(p_risk_id == -1) {
				insertRiskRecord(name , p_request_id, p_project_id, p_request_type_id, p_source_id, p_external_key2, p_probability,
						p_impact, cons_cost, prob_cost, idenDate, occrDate,state,priority,owner_id);
				insertedRecordsCount++;
			} else {
				updateRiskRecord(name,p_risk_id, p_request_id, p_project_id, p_request_type_id, p_source_id, p_external_key2, p_probability,
						p_impact, cons_cost, prob_cost, idenDate, occrDate,state,priority,owner_id);
				updatedRecordsCount++;
			}
		} catch(SQLException e) {
			throw e;
		} finally {
			if(riskRs != null) riskRs.close();
			if(extRs != null) riskRs.close();

			
		}
	}
	
	/**
	 * Assigns the new id as the current MAX(RISK_ID) plus one, read just before the insert.
	 */
	private void insertRiskRecord(String name, long p_request_id, long p_project_id, long p_request_type_id, String p_source_id, String p_external_key2, String p_probability,
			String p_impact, long cons_cost, long prob_cost,  Timestamp idenDate, Timestamp occrDate,String state,String priority,long owner_id) throws SQLException {
		
		ResultSet riskRs = null;
		
		long p_risk_id = -1;
		
		try {
			riskRs = riskMaxOdsStmt.executeQuery();
			
			if(riskRs.next()) {
				p_risk_id = riskRs.getLong(1);	
			}
		} finally {
			if(riskRs != null) riskRs.close();
		}
		
		// Business Logic

		try {
			
			long prob = 0, imp = 0 , riskscore = 0;
			
			// The probability value is parsed as a long from the characters after index 26, and
			// the impact value from those after index 21. A null or shorter value leaves 0. A
			// non-numeric suffix throws NumberFormatException, which is not an SQLException, so
			// execute's catch does not handle it; only its finally block runs.
			if (p_probability != null && p_probability.length() > 26)
				prob = Long.parseLong(p_probability.substring(26));
			
			if (p_impact != null && p_impact.length() > 21)
				imp = Long.parseLong(p_impact.substring(21));
			
			// Uses integer division: probability 40 and impact 50 give 2000/100 = 20, while 30 and
			// 3 give 90/100 = 0.
			riskscore = (prob * imp)/100;
			
			// The parameter indexes match the INSERT column list. 13 is RISK_STATE and 14 is
			// PRIORITY, so binding them out of order below still puts each value in the right
			// column.
			riskInsertOdsStmt.setLong(1, p_risk_id + 1);
		
			riskInsertOdsStmt.setLong(2, p_project_id);
			riskInsertOdsStmt.setLong(3, imp);
			riskInsertOdsStmt.setLong(4, prob);
			riskInsertOdsStmt.setLong(5, prob_cost);
			riskInsertOdsStmt.setLong(6, cons_cost);
			
			riskInsertOdsStmt.setString(7, p_external_key2);
			riskInsertOdsStmt.setString(8, p_source_id);
			
			
			riskInsertOdsStmt.setLong(9, owner_id);
			// The identification date is stored as CREATION_DATE and the occurrence date as
			// OCCURED_DATETIME.
			riskInsertOdsStmt.setTimestamp(10, idenDate);
			riskInsertOdsStmt.setTimestamp(11, occrDate);
			riskInsertOdsStmt.setString(12, name);
			riskInsertOdsStmt.setString(14, priority);
			riskInsertOdsStmt.setString(13, state);
			riskInsertOdsStmt.setLong(15, riskscore);
			riskInsertOdsStmt.execute();
			
			
		} catch (SQLException e) {
			throw e;
		}
	}
	
	/**
	 * Uses the same score rule as the insert path. It rewrites every SET column but leaves
	 * RISK_ID, EXTERNAL_KEY2 and SOURCE_ID as stored.
	 */
	private void updateRiskRecord(String name, long p_risk_id, long p_request_id, long p_project_id, long p_request_type_id, String p_source_id, String p_external_key2, String p_probability,
			String p_impact, long cons_cost, long prob_cost, Timestamp idenDate, Timestamp occrDate,String state,String priority ,long owner_id) throws SQLException {
		
		try {
			
			long prob = 0, imp = 0 , riskscore = 0;
			
			if(p_probability != null && p_probability.length() > 26)
				prob = Long.parseLong(p_probability.substring(26)); 

			if(p_impact != null && p_impact.length() > 21)
				imp = Long.parseLong(p_impact.substring(21));
			
			riskscore = (prob * imp)/100;
			
			// Parameter 13 is the WHERE RISK_ID; parameters 1 to 12 follow the SET column order.
			riskUpdateOdsStmt.setLong(13, p_risk_id);
			riskUpdateOdsStmt.setLong(1, p_project_id);
			riskUpdateOdsStmt.setLong(2, imp);
			riskUpdateOdsStmt.setLong(3, prob);
			riskUpdateOdsStmt.setLong(4, prob_cost);
			riskUpdateOdsStmt.setLong(5, cons_cost);
			riskUpdateOdsStmt.setLong(6, owner_id);
			riskUpdateOdsStmt.setTimestamp(7, idenDate);
			riskUpdateOdsStmt.setTimestamp(8, occrDate);
			riskUpdateOdsStmt.setString(9, name);
			riskUpdateOdsStmt.setString(10, state);
			riskUpdateOdsStmt.setString(11, priority);
			riskUpdateOdsStmt.setLong(12, riskscore);
			riskUpdateOdsStmt.execute();
			
			
		} catch (SQLException e) {
			throw e;
		}
	}
	
	
}
