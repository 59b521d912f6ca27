/*
 * Builds the RISK_REQUEST_LOOKUP link table in the ODS schema. Link rows are read over the rds
 * connection from a RiskRequest table in the schema named by resourceGroupName. Each link's two
 * external keys are resolved to the ODS RISK_ID and REQUEST_ID. Pairs not already in the lookup
 * table are queued in a JDBC batch that runs once after the loop.
 */
package com.ibm.team.datawarehouse.service.planning.ods;

import com.ibm.team.repository.common.util.NLS;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

public class RiskRequest implements IODSETLBuild
{
	/**
	 * These static strings are shared by all instances and rebuilt on each execute call, so their
	 * values reflect the most recent call's schema names.
	 */
	public static String selectQueryString, selectCheckQueryString, insertQueryString, riskLookupString, requestLookupString;

	public PreparedStatement selectCheckStatement, insertStatement, riskLookupStatement, requestLookupStatement;
	
	private long selectedRecordsCount = 0, insertedRecordsCount = 0, updatedRecordsCount = 0, failedRecordsCount = 0;
	
	@Override
	public boolean execute(Connection dataWarehouseConnection, Connection rds, String ODSSchemaName, String CALMSchemaName, String DWSchemaName, 
			String resourceGroupName, String resourceGroupId, String modifiedSince, Log logger,String dbVendor)
	{
        logger.info(NLS.bind("CRRTC8020I: Java ETL (ODS): Started Executing => {0}", this.getClass().getSimpleName()));

		if(dataWarehouseConnection == null || rds == null) return false;

		
		// Only this query runs on the rds connection; the four prepared statements below run on
		// the data warehouse connection.
		selectQueryString = String.format("SELECT RiskId, RequestId, DATASOURCE_ID FROM \"%s\".\"RiskRequest\" ", resourceGroupName);
		selectCheckQueryString = String.format("SELECT RISK_ID FROM \"%s\".\"RISK_REQUEST_LOOKUP\" WHERE RISK_ID=? AND REQUEST_ID=?", ODSSchemaName);
		insertQueryString = String.format("INSERT INTO \"%s\".\"RISK_REQUEST_LOOKUP\" (RISK_ID, REQUEST_ID) VALUES (?,?)", ODSSchemaName);
		riskLookupString = String.format("SELECT RISK_ID FROM \"%s\".\"RISK\" WHERE EXTERNAL_KEY2 = ?", ODSSchemaName);
		requestLookupString = String.format("SELECT REQUEST_ID FROM \"%s\".\"REQUEST\" WHERE EXTERNAL_KEY2 = ?", ODSSchemaName);
		
		Statement stmt = null;
		
		try {
			insertStatement = dataWarehouseConnection.prepareStatement(insertQueryString);
			riskLookupStatement = dataWarehouseConnection.prepareStatement(riskLookupString);
			requestLookupStatement = dataWarehouseConnection.prepareStatement(requestLookupString);
			selectCheckStatement = dataWarehouseConnection.prepareStatement(selectCheckQueryString);
			stmt = rds.createStatement();

			ResultSet rs =  stmt.executeQuery(selectQueryString);

			// For each risk/request link
			while (rs.next()) {
				selectedRecordsCount++;
				// Both values are external keys, matched against EXTERNAL_KEY2 in RISK and REQUEST
				// respectively.
				String riskId = rs.getString("RiskId"), requestId = rs.getString("RequestId");

				// Get the RISK_ID
				riskLookupStatement.setString(1, riskId);
				ResultSet rsLookUp = riskLookupStatement.executeQuery();
				
				// A link whose risk or request has no ODS match is skipped; it counts as selected
				// but not as inserted.
				if(rsLookUp.next()) {
					Long RISK_ID = rsLookUp.getLong("RISK_ID");
					
					// Get the REQUEST_ID
					requestLookupStatement.setString(1, requestId);
					rsLookUp = requestLookupStatement.executeQuery();

					if(rsLookUp.next()) {
						Long REQUEST_ID = rsLookUp.getLong("REQUEST_ID");
						
						// Look up an existing link record
	
						selectCheckStatement.setLong(1, RISK_ID);
						selectCheckStatement.setLong(2, REQUEST_ID);
						rsLookUp = selectCheckStatement.executeQuery();
	
						// Insert only if the record does not exist
						if (rsLookUp.next()){
							// Record already exists
						} else {
							insertStatement.setLong(1, RISK_ID);
							insertStatement.setLong(2, REQUEST_ID);
							insertStatement.addBatch();
							insertedRecordsCount++;
						}
					}
				}
			}
			
			// If the batch fails, execute returns false, and insertedRecordsCount still includes
			// every queued pair.
			insertStatement.executeBatch();
			
			return true;
			
		} catch (SQLException e) {
			logger.error(NLS.bind("CRRTC8021E: Java ETL (ODS): Failed Executing => {0}", this.getClass().getSimpleName()), e);
			return false;
		} finally {
			logger.info(NLS.bind("CRRTC8022I: Java ETL (ODS): Finished Executing => {0}", this.getClass().getSimpleName()));
			// Nothing in this class changes the updated and failed counts, so they are logged as
			// 0.
			logger.info(NLS.bind("CRRTC8025I: Java ETL (ODS): {0} Execution Result: Resource {1}, Selected Records ={2}, Inserted Records ={3}, Updated Records ={4}, Failed Records={5}",
					this.getClass().getSimpleName(), new Object[] { "", selectedRecordsCount, insertedRecordsCount, updatedRecordsCount, failedRecordsCount }));
			try {
				// Exceptions while closing are swallowed.
				if(stmt!=null) stmt.close();
				if(insertStatement!=null) insertStatement.close();
				if(riskLookupStatement != null) riskLookupStatement.close();
				if(requestLookupStatement != null) requestLookupStatement.close();
			} catch (Exception e) { }
		} 
	}

}
