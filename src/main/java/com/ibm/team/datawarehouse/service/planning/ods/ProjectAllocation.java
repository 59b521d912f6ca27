/*
 * Copies project team assignment rows, read from the source connection rds, into the
 * PROJECT_ALLOCATION table of the ODS schema on the data warehouse connection. execute prepares
 * seven statements, queries rds for the resource group's rows changed since modifiedSince, and
 * passes each row to loadRecord. loadRecord resolves the project and owner ids, looks for a
 * matching allocation, reads the owner's weekday work times, and then inserts or updates. The
 * prepared statements live in fields shared by these methods, so prepareSqlStatements must run
 * before loadRecord and closePrepareSqlStatements after it. The counters are instance fields that
 * execute never resets, so repeated runs on one instance add up.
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

public class ProjectAllocation implements IODSETLBuild
{
	/**
	 * Set by prepareSqlStatements and closed by closePrepareSqlStatements; loadRecord and the
	 * insert and update helpers use them without null checks.
	 */
	public PreparedStatement projectLookUpQuery;
	public PreparedStatement ownerLookUpQuery;
	public PreparedStatement projectAllocationSelectStmt;
	public PreparedStatement maxProjectAllocationStmt;
	public PreparedStatement projectAllocationInsertStmt;
	public PreparedStatement projectAllocationUpdateStmt;
	public PreparedStatement resourceWorkTimeSelectStmt;
	/**
	 * These counters are only written to the log, in execute's finally block.
	 */
	private long selectedRecordsCount = 0;
	private long insertedRecordsCount= 0;
	private long updatedRecordsCount = 0;
	private long failedRecordsCount = 0;
	/**
	 * Finds an existing allocation by project, owner, planned start and planned finish; %s takes
	 * the ODS schema name.
	 */
	public static final String SELECT_PROJECT_ALLOCATION_STMT  = "SELECT PROJECT_ALLOCATION_ID FROM \"%s\".\"PROJECT_ALLOCATION\" WHERE PROJECT_ID = ? AND OWNER_ID = ? AND PLANNED_START = ? AND PLANNED_FINISH = ?";
	
	/**
	 * loadRecord inserts new rows with this maximum plus one; on an empty table MAX yields SQL
	 * NULL, getLong reads it as 0, and the first id is 1.
	 */
	public static final String MAX_PROJECT_ALLOCATION_STMT  = "SELECT MAX(PROJECT_ALLOCATION_ID) FROM \"%s\".\"PROJECT_ALLOCATION\" ";
	/**
	 * The 14 placeholders are bound in this column order by insertAllocationRecord.
	 */
	public static final String INSERT_PROJECT_ALLOCATION_STMT  = "INSERT INTO \"%s\".\"PROJECT_ALLOCATION\"(PROJECT_ALLOCATION_ID, EXTERNAL_KEY2 , PROJECT_ID, OWNER_ID,  SOURCE_ID, PLANNED_START , PLANNED_FINISH , SUNDAY_UNITS, MONDAY_UNITS, TUESDAY_UNITS, WEDNESDAY_UNITS, THURSDAY_UNITS, FRIDAY_UNITS, SATURDAY_UNITS ) "+ 
			"  VALUES(?, ?, ?, ?, ?, ?, ?, ? , ? , ? ,? ,? ,? ,? )";
	
	/**
	 * Unlike the select above, the update matches rows by EXTERNAL_KEY2, which receives the item
	 * id as its twelfth parameter.
	 */
	public static final String UPDATE_PROJECT_ALLOCATION_STMT  = "UPDATE \"%s\".\"PROJECT_ALLOCATION\" SET PROJECT_ID =? , OWNER_ID = ? , PLANNED_START = ? , PLANNED_FINISH = ?  ,SUNDAY_UNITS = ? , MONDAY_UNITS = ? , TUESDAY_UNITS = ? , WEDNESDAY_UNITS = ? , THURSDAY_UNITS = ? , FRIDAY_UNITS = ? , SATURDAY_UNITS = ? WHERE EXTERNAL_KEY2 = ? ";

	/**
	 * Columns are read by position, Sunday first, into the seven day variables in loadRecord.
	 */
	public static final String RESOURCE_WORKING_TIME_SELECT_STMT  = "SELECT  SUNDAY_WORKTIME , MONDAY_WORKTIME  , TUESDAY_WORKTIME  ,WEDNESDAY_WORKTIME , THURSDAY_WORKTIME , FRIDAY_WORKTIME , SATURDAY_WORKTIME   FROM \"%s\".\"TEMP_RESOURCE_CALENDAR\" WHERE RESOURCE_ID = ?";

	/**
	 * %1$s lets a single format argument fill both schema references; the same key is bound twice,
	 * once for PROJECT and once for M_PROJECT, and UNION drops duplicate ids.
	 */
	public static final String PROJECT_LOOKUP_QUERY = 
			"SELECT PROJECT_ID FROM \"%1$s\".\"PROJECT\" WHERE EXTERNAL_KEY2 = ? "
			+ "UNION  "
			+ "SELECT TARGET_PROJECT_ID AS PROJECT_ID FROM \"%1$s\".\"M_PROJECT\" WHERE EXTERNAL_KEY2 = ?";
	
	public static final String OWNER_LOOKUP_QUERY = 
			"SELECT RESOURCE_ID FROM \"%1$s\".\"RESOURCE\" WHERE EXTERNAL_KEY2 = ? " +
			" UNION "+
			"SELECT TARGET_RESOURCE_ID AS RESOURCE_ID FROM \"%1$s\".\"M_RESOURCE\" WHERE EXTERNAL_KEY2 = ?";
	
	/**
	 * Only ODSSchemaName is used to build the statements. If one prepare throws, the fields
	 * assigned before it stay set.
	 */
	public void prepareSqlStatements(Connection dataWarehouseConnection, String ODSSchemaName, String CALMSchemaName, String DWSchemaName) throws SQLException
	{
		try 
		{
			projectLookUpQuery = dataWarehouseConnection.prepareStatement(String.format(PROJECT_LOOKUP_QUERY, ODSSchemaName));
			ownerLookUpQuery = dataWarehouseConnection.prepareStatement(String.format(OWNER_LOOKUP_QUERY, ODSSchemaName));
			projectAllocationSelectStmt = dataWarehouseConnection.prepareStatement(String.format(SELECT_PROJECT_ALLOCATION_STMT, ODSSchemaName));
			maxProjectAllocationStmt = dataWarehouseConnection.prepareStatement(String.format(MAX_PROJECT_ALLOCATION_STMT, ODSSchemaName));
			projectAllocationInsertStmt = dataWarehouseConnection.prepareStatement(String.format(INSERT_PROJECT_ALLOCATION_STMT, ODSSchemaName));
			projectAllocationUpdateStmt = dataWarehouseConnection.prepareStatement(String.format(UPDATE_PROJECT_ALLOCATION_STMT, ODSSchemaName));
			resourceWorkTimeSelectStmt = dataWarehouseConnection.prepareStatement(String.format(RESOURCE_WORKING_TIME_SELECT_STMT,ODSSchemaName));
		}
		catch (SQLException ex) 
		{
			throw ex;
		} 
	}
	
	/**
	 * Closes each non-null statement; if a close throws, the ones after it stay open. The fields
	 * keep their references after closing.
	 */
	public void closePrepareSqlStatements() throws SQLException
	{
		try
		{
			if (projectLookUpQuery!= null )
			{
				projectLookUpQuery.close();
			}
			if (ownerLookUpQuery!= null )
			{
				ownerLookUpQuery.close();
			}
			if(projectAllocationSelectStmt!= null) 
			{
				projectAllocationSelectStmt.close();
			}
			if(maxProjectAllocationStmt!= null) 
			{
				maxProjectAllocationStmt.close();
			}
			if(projectAllocationInsertStmt!= null) 
			{
				projectAllocationInsertStmt.close();
			}
			if(projectAllocationUpdateStmt!= null) 
			{
				projectAllocationUpdateStmt.close();
			}
			if (resourceWorkTimeSelectStmt != null)
			{
				resourceWorkTimeSelectStmt.close();
			}
		}
		catch (SQLException ex)
		{
			throw ex;
		}
	}
	/**
	 * Returns false when either connection is null or any SQLException occurs, and true otherwise.
	 * A failure in loadRecord for one row leaves the loop, so the rest of the rows are not
	 * processed.
	 */
	@Override
	public boolean execute(Connection dataWarehouseConnection, Connection rds, String ODSSchemaName, String CALMSchemaName, String DWSchemaName, String resourceGroupName, String resourceGroupId, String modifiedSince, Log logger, String dbVendor) 
	{
		logger.info(NLS.bind("CRRTC8020I: Java ETL (ODS): Started Executing => {0}", this.getClass().getSimpleName()));
		// This return comes before the try block, so the finish and result log lines are not
		// written.
		if ((dataWarehouseConnection == null  || rds == null))
		{
			return false;
		}
		Statement statement = null; //Connection statement.
		ResultSet resultSet = null;

		
		try 
		{	
			this.prepareSqlStatements(dataWarehouseConnection, ODSSchemaName, CALMSchemaName, DWSchemaName);
			statement = rds.createStatement();
			// %S upper-cases the resource group name, and modifiedSince is inserted as raw text
			// without quotes; the whole string, including the #with suffix, goes to the rds driver
			// as written.
			resultSet = statement.executeQuery(String.format("SELECT  itemId, projectAreaItemId,  assignment, contributerItemId, stateId, startDate, endDate, DATASOURCE_ID FROM \"%S\".\"ProjectTeamAssignment\" where modifiedsince=%s #with PAGESIZE=10", resourceGroupName, modifiedSince)); 
			while(resultSet.next()) 
			{
				selectedRecordsCount++;
				String itemId = resultSet.getString("itemId");
				String projectItemId = resultSet.getString("projectAreaItemId");
				// getLong returns 0 when the column is SQL NULL.
				long allocation = resultSet.getLong("assignment");
				String resourceItemId = resultSet.getString("contributerItemId");
				Timestamp startDate= resultSet.getTimestamp("startDate");
				Timestamp endDate= resultSet.getTimestamp("endDate");
				String sourceId = resultSet.getString("DATASOURCE_ID");
				// Rows with an empty itemId are counted as selected but not loaded; a null itemId
				// still passes this test and reaches loadRecord.
				if (!"".equals(itemId))
				{
					loadRecord (itemId, projectItemId, allocation, resourceItemId, sourceId, startDate, endDate );
				}
			}
			
		}
		catch (SQLException e) 
		{
			logger.error(NLS.bind("CRRTC8021E: Java ETL (ODS): Failed Executing => {0}", this.getClass().getSimpleName()), e);
			// Counts one failure per failed run, not per record.
			failedRecordsCount++;
			return false;
		} 
		finally
		{
			logger.info(NLS.bind("CRRTC8022I: Java ETL (ODS): Finished Executing => {0}", this.getClass().getSimpleName()));
			// The Resource placeholder is always filled with an empty string.
			logger.info(NLS.bind("CRRTC8025I: Java ETL (ODS): {0} Execution Result: Resource {1}, Selected Records ={2}, Inserted Records ={3}, Updated Records ={4}, Failed Records={5}", this.getClass().getSimpleName(), "" , selectedRecordsCount, insertedRecordsCount, updatedRecordsCount, failedRecordsCount));
			// Closes the result set, then the prepared statements, then the statement. Any
			// SQLException here is swallowed, and if closing the prepared statements throws, the
			// statement is not closed.
			try 
			{
				if (resultSet != null)
				{
					resultSet.close();
				}
				this.closePrepareSqlStatements();
				if (statement != null)
				{
					statement.close();
				}
			}
			catch(SQLException ex) 
			{
				// Do nothing. 
			}
		}
		// Reached only when the try block completes without an exception.
		return true;
	}
	
	/**
	 * Requires prepareSqlStatements to have run on this instance. SQLExceptions propagate to
	 * execute, which ends the run.
	 */
	public void loadRecord (String itemId, String projectItemId, long allocation, String resourceitemId, String sourceId, Timestamp startDate , Timestamp endDate ) throws SQLException
	{
		ResultSet allocationSelectResult = null;
		ResultSet projectResult = null;
		ResultSet maxAllocationResult = null;
		ResultSet ownerResult = null;
		ResultSet workTimeResult = null;
		
		try 
		{
			long sunday = 0;
			long monday = 0;
			long tuesday = 0;
			long wednesday = 0;
			long thursday = 0;
			long friday = 0;
			long saturday = 0;
			// Each lookup binds the same id twice, once for each side of its UNION.
			projectLookUpQuery.setString(1, projectItemId);
			projectLookUpQuery.setString(2, projectItemId);
			ownerLookUpQuery.setString(1, resourceitemId);
			ownerLookUpQuery.setString(2, resourceitemId);		
			projectResult = projectLookUpQuery.executeQuery();
			ownerResult = ownerLookUpQuery.executeQuery();
			maxAllocationResult = maxProjectAllocationStmt.executeQuery();
			// -1 stays in place when a lookup finds no row, and is then bound as-is into the
			// select, the work-time query and the insert or update.
			long projectId = -1;
			long ownerId= -1;
			long allocationId = -1;
			long maxAllocation = -1;
			// MAX is read again for every record, so an insert earlier in the run raises the id
			// given to the next insert.
			if (maxAllocationResult.next())
			{
				maxAllocation = maxAllocationResult.getLong(1);
			}
			if (projectResult.next())
			{
				projectId = projectResult.getLong(1);
			}
			if (ownerResult.next())
			{
				ownerId = ownerResult.getLong(1);
			}
			projectAllocationSelectStmt.setLong(1, projectId);
			projectAllocationSelectStmt.setLong(2, ownerId);
			projectAllocationSelectStmt.setTimestamp(3, startDate);
			projectAllocationSelectStmt.setTimestamp(4, endDate);
			allocationSelectResult = projectAllocationSelectStmt.executeQuery();
			// Only the first matching allocation id is used.
			if (allocationSelectResult.next())
			{
				allocationId = allocationSelectResult.getLong(1);
			}
			resourceWorkTimeSelectStmt.setLong(1, ownerId);
			workTimeResult = resourceWorkTimeSelectStmt.executeQuery();
			// With no calendar row for the owner, all seven day values stay 0, so every stored
			// unit is 0.
			if (workTimeResult.next())
			{
				sunday = workTimeResult.getLong(1);
				monday = workTimeResult.getLong(2);
				tuesday = workTimeResult.getLong(3);
				wednesday = workTimeResult.getLong(4);
				thursday = workTimeResult.getLong(5);
				friday = workTimeResult.getLong(6);
				saturday = workTimeResult.getLong(7);
			}
			// No matching allocation means a new row; for example, a current maximum of 41 gives
			// the new row id 42.
			if (allocationId == -1)
			{
				insertAllocationRecord(maxAllocation+1, itemId, projectId,  allocation, ownerId, sourceId, startDate , endDate, sunday, monday, tuesday, wednesday, thursday, friday, saturday);
			}
			else
			{
				updateAllocationRecord( itemId, projectId,  allocation, ownerId, sourceId, startDate , endDate, sunday, monday, tuesday, wednesday, thursday, friday, saturday);
			}
		}
		catch (SQLException ex) 
		{
			throw ex;
		} 
		finally
		{
			// A close that throws here skips the closes after it.
			if (maxAllocationResult != null)
			{
				maxAllocationResult.close();
			}
			if (projectResult != null)
			{
				projectResult.close();
			}
			if (allocationSelectResult != null)
			{
				allocationSelectResult.close();
			}
			if (ownerResult != null)
			{
				ownerResult.close();
			}
			if (workTimeResult != null)
			{
				workTimeResult.close();
			}
		}
	}

	
	/**
	 * Each day's units are allocation times that day's work time divided by 100, using integer
	 * division that truncates. For example, allocation 50 with 480 on Monday gives 240, and
	 * allocation 33 with 8 gives 264/100 = 2.
	 */
	private void insertAllocationRecord(long allocationId, String itemId, long projectId, long allocation, long ownerId, String sourceId, Timestamp startDate, Timestamp endDate, long sunday, long monday, long tuesday, long wednesday, long thursday, long friday, long saturday) throws SQLException
	{
		try 
		{	
			projectAllocationInsertStmt.setLong(1, allocationId);
			projectAllocationInsertStmt.setString(2, itemId);
			projectAllocationInsertStmt.setLong(3, projectId);
			projectAllocationInsertStmt.setLong(4, ownerId);
			projectAllocationInsertStmt.setString(5, sourceId);
			projectAllocationInsertStmt.setTimestamp(6, startDate);
			projectAllocationInsertStmt.setTimestamp(7, endDate);
			projectAllocationInsertStmt.setLong(8, allocation*sunday/100);
			projectAllocationInsertStmt.setLong(9, allocation*monday/100);
			projectAllocationInsertStmt.setLong(10, allocation*tuesday/100);
			projectAllocationInsertStmt.setLong(11, allocation*wednesday/100);
			projectAllocationInsertStmt.setLong(12, allocation*thursday/100);
			projectAllocationInsertStmt.setLong(13, allocation*friday/100);
			projectAllocationInsertStmt.setLong(14, allocation*saturday/100);
			projectAllocationInsertStmt.execute();
			insertedRecordsCount++;
		}
		catch (SQLException ex) 
		{
			throw ex;
		} 
	}

	/**
	 * Uses the same unit formula as insertAllocationRecord. The row is chosen by itemId, bound
	 * last.
	 */
	private void updateAllocationRecord(String itemId, long projectId, long allocation, long ownerId, String sourceId, Timestamp startDate, Timestamp endDate, long sunday, long monday, long tuesday, long wednesday, long thursday, long friday, long saturday) throws SQLException 
	{
		try 
		{
			projectAllocationUpdateStmt.setLong(1, projectId);
			projectAllocationUpdateStmt.setLong(2, ownerId);
			projectAllocationUpdateStmt.setTimestamp(3, startDate);
			projectAllocationUpdateStmt.setTimestamp(4, endDate);
			projectAllocationUpdateStmt.setLong(5, allocation*sunday/100);
			projectAllocationUpdateStmt.setLong(6, allocation*monday/100);
			projectAllocationUpdateStmt.setLong(7, allocation*tuesday/100);
			projectAllocationUpdateStmt.setLong(8, allocation*wednesday/100);
			projectAllocationUpdateStmt.setLong(9, allocation*thursday/100);
			projectAllocationUpdateStmt.setLong(10, allocation*friday/100);
			projectAllocationUpdateStmt.setLong(11, allocation*saturday/100);
			projectAllocationUpdateStmt.setString(12, itemId);
			projectAllocationUpdateStmt.execute();
			// Incremented after execute regardless of how many rows the update changed.
			updatedRecordsCount++;
		}
		catch (SQLException ex) 
		{
			throw ex;
		} 
	}
}
