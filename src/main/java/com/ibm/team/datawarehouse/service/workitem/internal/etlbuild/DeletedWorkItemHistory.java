package com.ibm.team.datawarehouse.service.workitem.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.XdcResultSet;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.workitem.util.WorkItemDimension;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

/**
 * Build history data for deleted work items, which was written to the RDS
 */
public class DeletedWorkItemHistory {
	/**
	 * The counters and timings are instance fields that are never reset, so they add up over
	 * repeated execute calls on one instance.
	 */
	private long selected;
	
	private long updated;
	
	private long timeUpdating;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;
	
	private PreparedStatement updateStatement;
	
	    
	/**
	 * Execute the ETL dimension build for deleted work items against the specified database connections and for the 
	 * specified calm database schema.
	 * @param dataWarehouseConnection Connection to the data warehouse
	 * @param rds Connection to the CSA supplied RDS tables
	 * @param ODSSchemaName the schema for the ODS tables
	 * @param CALMSchemaName the Jazz schema for the CALM tables, which might be different to ODSSchemaName
	 * @param DWSchemaName the schema for the DW tables; possibly the same schema as the ODS tables.
	 * @param dataMartSchemaName the data mart schema for CSA tables
	 * @param resourceGroupId resource group id for dimensions
	 * @param modifiedSince the time of modifiedSince value for the ETL
	 * @param logger the Jazz logger for the ETL
	 * @param dbVendor the DB vendor ("DB2", "ORACLE")
	 * @param dwService the IInternalDataWarehouseService
	 * @return true if successful, false otherwise
	 */
	public boolean execute(Connection dataWarehouseConnection,
			Connection rds, String ODSSchemaName, String CALMSchemaName, String DWSchemaName, String dataMartSchemaName, 
			String resourceGroupId, String modifiedSince, Log logger,
			String dbVendor, IInternalDataWarehouseService dwService) {
		
		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
	
		long startTime = System.currentTimeMillis();
		
		boolean succeeded = true;
		
		if (dataWarehouseConnection != null && rds != null) {
			// dbVendor must be non-null. It is read before the try block, so a null here is not
			// caught.
			boolean oracle = (dbVendor.compareToIgnoreCase("ORACLE") == 0);
			
			Statement s = null;
			XdcResultSet r = null;
			try {
				// History rows live in CALMSchemaName and are keyed by REQUEST_ID, not by
				// EXTERNAL_KEY2 as in the ODS REQUEST table.
				String q = String.format("UPDATE \"%s\".\"REQUEST_HISTORY\" " +
						"SET \"SUMMARY\"= ?, " +
						"\"TAGS\"= ?, " +
						"\"ISSOFTDELETED\"= ? " +
						"WHERE \"REQUEST_ID\" = ?", CALMSchemaName);
				
				updateStatement = 
					dataWarehouseConnection.prepareStatement(q);
				
				long startFetch;
				s= rds.createStatement();
				//Get the deleted records
				startFetch = System.currentTimeMillis();
				// Reads the same RDS DeletedWorkItem table as the REQUEST build. modifiedSince
				// goes in unquoted, and only column 1 is read below.
				r = new XdcResultSet(s.executeQuery(String.format("SELECT itemId, DATASOURCE_ID FROM %s.DeletedWorkItem where modifiedsince=%s", 
						dataMartSchemaName, modifiedSince)));
				fetchTime += System.currentTimeMillis()-startFetch;

				while (true) {
					startFetch = System.currentTimeMillis();
					boolean keepGoing = r.next();
					fetchTime += System.currentTimeMillis()-startFetch;
					if (!keepGoing) {
						break;
					}
					selected++;

					String itemId;
					if (oracle) {
						itemId = r.getItemId(1, 40, ' ');
					} else {
						itemId = r.getItemId(1);
					}
					// The item id is translated to a REQUEST_ID through the ODS schema, while the
					// update targets the CALM schema.
					long requestId = 
						WorkItemDimension.lookupRequestId(dataWarehouseConnection, ODSSchemaName, itemId);
					
					// Only results of zero or more are updated. Any other result skips the item
					// without counting it, so updated can be lower than selected.
					if (requestId > -1l) {
						updateRecord(requestId);					
					}
				}
				
			} catch (Exception e) {
				// The finally block still runs, so statistics and logs are written with succeeded
				// set to false.
				logger.error(e.getMessage(), e);
				succeeded = false;
				return false;
			} finally {
				try {
					// Statistics are refreshed even after a failure, so they include rows updated
					// before the error.
					dwService.updateStatistics(dataWarehouseConnection, CALMSchemaName, "REQUEST_HISTORY");
				} catch (TeamRepositoryException e) {
					logger.error(e.getMessage(), e);
				}
				try {
					if (r != null) {
						r.close();
					}
					if (s != null) {
						s.close();
					}
					
					// A failure closing any of these returns false and skips the record and timing
					// logs below.
					closeStatements(updateStatement);
				} catch (Exception e) {
					return false;
				}

				EtlLoggingUtil.logEtlRecords(logger, 0, selected, updated);

				totalTime = System.currentTimeMillis()-startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, 0, timeUpdating, timeLookingUp, fetchTime, totalTime);

				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
			} 
	
		} else {
			succeeded = false;
			return false;
		}
		
		return true;
	}
	
	/**
	 * Every history row with this REQUEST_ID is cleared and flagged, yet updated rises by only one
	 * per call.
	 */
	private void updateRecord(long requestId) throws SQLException {
		updateStatement.setString(1, "");
		updateStatement.setString(2, "");
		updateStatement.setBoolean(3, true);
		updateStatement.setLong(4, requestId);
		long updateStart = System.currentTimeMillis();
		updateStatement.execute();
		updated++;		
		timeUpdating += System.currentTimeMillis() - updateStart;
	}
	

	private void closeStatements(PreparedStatement ... statements) throws SQLException{
		for (PreparedStatement s : statements)
			if (s != null) {
				s.close();
			}
	}

}
