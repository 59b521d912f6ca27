/*
 * Copies every row of a data-mart TOTALS snapshot table into the warehouse table
 * F_FILE_STREAM_METRICS, replacing each row's source keys with warehouse dimension ids found
 * through ODS and warehouse lookups. execute prepares four warehouse statements into instance
 * fields, reads the data-mart rows and passes each one to processRecord. processRecord finds an
 * existing warehouse row by EXTERNAL_KEY1, which holds the data-mart fact id, and then calls
 * either insertRecord or updateRecord. The helpers depend on the fields that execute sets, and
 * execute closes those statements in its finally block. execute returns true only if every row was
 * written and every close succeeded.
 */
package com.ibm.team.datawarehouse.service.scm.internal.etlbuild;

import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.service.common.ProjectAreaDimension;
import com.ibm.team.datawarehouse.service.scm.util.ScmDimension;
import com.ibm.team.datawarehouse.service.workitem.util.WorkItemDimension;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

public class TotalsBulkMove {
	
	/**
	 * Passed to getFileClassId for each row, so every written row gets the same file stream class
	 * id.
	 */
	private static String FILE_CLASS_NAME = "RTC File";

	/**
	 * These four statements are prepared at the start of execute and closed in its finally block;
	 * processRecord, insertRecord and updateRecord use them, so those helpers only work during a
	 * call to execute.
	 */
	private PreparedStatement insertStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement processStatement;
	private PreparedStatement maxIdStatement;
	
	/**
	 * DWSchemaName names the warehouse table and the date lookup, and ODSSchemaName names the
	 * other dimension lookups. resourceGroupId is written as SOURCE_ID and also scopes the
	 * component lookup, and startTime becomes REC_DATETIME on every row this run writes.
	 */
	public boolean execute(Connection dataWarehouseConnection, Connection dataMart, String DWSchemaName, String ODSSchemaName, String dataMartSchemaName, String resourceGroupId, Log logger, ISnapshotDescriptor descriptor, Timestamp startTime) {

		// The method returns before anything is prepared, so there is nothing to close here.
		if (dataWarehouseConnection == null || dataMart == null) {
			return false;
		}
		
		ResultSet resultSet = null;
		Statement statement = null;
		
		int dateId;
		long projectKey;
		int teamId;
		int streamId;
		int componentId;
		int fileStreamClassId;
		long compressedContentSize;

		long recordId;
		long itemCount;
		long uncompressedContentSize;
		
		try {
			// Finds the warehouse row that already holds a given data-mart fact id, so the same
			// fact is not inserted twice.
			processStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT \"FSTREAM_METRICS_ID\" FROM \"%s\".\"F_FILE_STREAM_METRICS\" WHERE \"EXTERNAL_KEY1\" = ?", DWSchemaName));
			// Gives the highest existing id; insertRecord adds one to it to get the id for a new
			// row.
			maxIdStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT MAX(\"FSTREAM_METRICS_ID\") FROM \"%s\".\"F_FILE_STREAM_METRICS\"", DWSchemaName));
			
			// The column order fixes the parameter indexes 1 to 13 that insertRecord sets, with
			// FSTREAM_METRICS_ID last.
			StringBuilder insertStatementBuilder = new StringBuilder(String.format("INSERT INTO \"%s\".\"F_FILE_STREAM_METRICS\" (", DWSchemaName));
			insertStatementBuilder.append("\"DATE_ID\", ");
			insertStatementBuilder.append("\"PROJECT_ID\", ");
			insertStatementBuilder.append("\"TEAM_ID\", ");
			insertStatementBuilder.append("\"FILE_STREAM_ID\", ");
			insertStatementBuilder.append("\"COMPONENT_ID\", ");
			insertStatementBuilder.append("\"FILE_STREAM_CLASS_ID\", ");
			insertStatementBuilder.append("\"TOTALS_CONTENT_COMPRESSED_SUM\", ");
			insertStatementBuilder.append("\"EXTERNAL_KEY1\", ");
			insertStatementBuilder.append("\"TOTALS_ITEM_COUNT\", ");
			insertStatementBuilder.append("\"TOTALS_CONTENT_UNCOMPRESSE_SUM\", ");
			insertStatementBuilder.append("\"SOURCE_ID\", ");
			insertStatementBuilder.append("\"REC_DATETIME\", ");
			insertStatementBuilder.append("\"FSTREAM_METRICS_ID\"");
			insertStatementBuilder.append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			insertStatement = dataWarehouseConnection.prepareStatement(insertStatementBuilder.toString());

			// Parameters 1 to 12 follow the same column order as the insert, and the row id is
			// parameter 13 in the WHERE clause, matching updateRecord.
			StringBuilder updateStatementBuilder = new StringBuilder(String.format("UPDATE \"%s\".\"F_FILE_STREAM_METRICS\" ", DWSchemaName));
			updateStatementBuilder.append("SET \"DATE_ID\" = ?, ");
			updateStatementBuilder.append("\"PROJECT_ID\" = ?, ");
			updateStatementBuilder.append("\"TEAM_ID\" = ?, ");
			updateStatementBuilder.append("\"FILE_STREAM_ID\" = ?, ");
			updateStatementBuilder.append("\"COMPONENT_ID\" = ?, ");
			updateStatementBuilder.append("\"FILE_STREAM_CLASS_ID\" = ?, ");
			updateStatementBuilder.append("\"TOTALS_CONTENT_COMPRESSED_SUM\" = ?, ");
			updateStatementBuilder.append("\"EXTERNAL_KEY1\" = ?, ");
			updateStatementBuilder.append("\"TOTALS_ITEM_COUNT\" = ?, ");
			updateStatementBuilder.append("\"TOTALS_CONTENT_UNCOMPRESSE_SUM\" = ?, ");
			updateStatementBuilder.append("\"SOURCE_ID\" = ?, ");
			updateStatementBuilder.append("\"REC_DATETIME\" = ? ");
			updateStatementBuilder.append("WHERE \"FSTREAM_METRICS_ID\" = ?");
			updateStatement = dataWarehouseConnection.prepareStatement(updateStatementBuilder.toString());
			
			statement = dataMart.createStatement();
			
			// The descriptor supplies the qualified data-mart names of the table and its columns,
			// and the order used in the SELECT below fixes the indexes 1 to 9 read in the loop.
			ITableDescriptor tableDesc = descriptor.getTableDescriptor("TOTALS");
			IFieldDescriptor factIdDesc = tableDesc.getFieldDescriptor("FACT_ID");
			IFieldDescriptor timeIdDesc = tableDesc.getFieldDescriptor("TIME_ID");
			IFieldDescriptor projectAreaIdDesc = tableDesc.getFieldDescriptor("PROJECT_AREA_ID");
			IFieldDescriptor teamAreaId = tableDesc.getFieldDescriptor("TEAM_AREA_ID");
			IFieldDescriptor streamIdDesc = tableDesc.getFieldDescriptor("STREAM_ID");
			IFieldDescriptor componentIdDesc = tableDesc.getFieldDescriptor("COMPONENT_ID");
			IFieldDescriptor itemCountDesc = tableDesc.getFieldDescriptor("ITEM_COUNT");
			IFieldDescriptor compressedSizeDesc = tableDesc.getFieldDescriptor("CONTENT_SIZE_COMPRESSED");
			IFieldDescriptor uncompressedSizeDesc = tableDesc.getFieldDescriptor("CONTENT_SIZE_UNCOMPRESSED");
			
			// Nine column placeholders come first and the table name last, in the same order as
			// the arguments passed to format.
			StringBuilder query = new StringBuilder("SELECT %s, %s, %s, %s, %s, %s, %s, %s, %s FROM %s");
			resultSet = statement.executeQuery(String.format(query.toString(),
							factIdDesc.getQualifiedDbName(), 
							timeIdDesc.getQualifiedDbName(),
							projectAreaIdDesc.getQualifiedDbName(), 
							teamAreaId.getQualifiedDbName(), 
							streamIdDesc.getQualifiedDbName(),
							componentIdDesc.getQualifiedDbName(), 
							itemCountDesc.getQualifiedDbName(), 
							compressedSizeDesc.getQualifiedDbName(),
							uncompressedSizeDesc.getQualifiedDbName(),
							tableDesc.getQualifiedDbName()));
			
			// Rows are written one at a time, and an SQLException on any row stops the loop and
			// makes execute return false.
			while (resultSet.next()) {
				//Get fact id in data mart, stored as external key in data warehouse
				recordId = resultSet.getInt(1);
				
				// The value is passed to the Timestamp(long) constructor, so it is read as
				// milliseconds since the epoch.
				long date = resultSet.getLong(2);
								
				String projectAreaId = resultSet.getString(3);
				String teamAreaKey = resultSet.getString(4);
				String streamItemId = resultSet.getString(5);
				String componentItemId = resultSet.getString(6);
				
				itemCount = resultSet.getLong(7);
				compressedContentSize = resultSet.getLong(8);
				uncompressedContentSize = resultSet.getLong(9);
				
				//Search ODS for correct id to use in data warehouse
				projectKey = ProjectAreaDimension.getProjectId(dataWarehouseConnection, projectAreaId, ODSSchemaName);
				teamId = WorkItemDimension.getTeamAreaId(dataWarehouseConnection, ODSSchemaName, teamAreaKey);
				streamId = ScmDimension.getFileStreamId(dataWarehouseConnection, ODSSchemaName, streamItemId);
				componentId = ScmDimension.getComponentId(dataWarehouseConnection, ODSSchemaName, componentItemId, resourceGroupId);
				// The argument never changes, but this lookup still runs once for each row.
				fileStreamClassId = ScmDimension.getFileClassId(dataWarehouseConnection, ODSSchemaName, FILE_CLASS_NAME);
				// Unlike the lookups above, the date id is looked up in the warehouse schema
				// rather than the ODS schema.
				dateId = ScmDimension.getDateId(dataWarehouseConnection, DWSchemaName, new Timestamp(date));
				
				//Insert or update in data warehouse
				processRecord(
						dateId,
						projectKey,
						teamId,
						streamId,
						componentId,
						fileStreamClassId,
						compressedContentSize,
						recordId,
						itemCount,
						uncompressedContentSize,
						resourceGroupId,
						startTime);
				
			}
			
		} catch (SQLException exception) {
			// The finally block still runs after this return and closes whatever was opened.
			logger.error(exception.getMessage(), exception);
			return false;
		} finally {
			// A failing close skips the closes after it, and the return inside this finally
			// replaces any earlier result with false.
			try {
				if(resultSet != null) resultSet.close();
				if(statement != null) statement.close();
				if(processStatement != null) processStatement.close();
				if(maxIdStatement != null) maxIdStatement.close();
				if(updateStatement != null) updateStatement.close();
				if(insertStatement != null) insertStatement.close();
			} catch (SQLException e) {
				return false;
			}
		}
		
		return true;
		
	}
	
	/**
	 * Chooses between inserting and updating by looking up recordId in EXTERNAL_KEY1, so running
	 * execute again over the same data-mart rows rewrites those warehouse rows instead of adding
	 * duplicates.
	 */
	private void processRecord(
			int dateId,
			long projectKey,
			int teamId,
			int streamId,
			int componentId,
			int fileStreamClassId,
			long compressedContentSize,
			long recordId,
			long itemCount,
			long uncompressedContentSize,
			String dataSourceId,
			Timestamp recordTime) throws SQLException {
		
		ResultSet resultSet = null;
				
		try {
			processStatement.setLong(1, recordId);
			resultSet = processStatement.executeQuery();
			
			// -1 marks "no matching row", so a stored id of -1 would also be treated as missing.
			long metricId = -1;
			
			// Only the first row returned is used; if several warehouse rows share this external
			// key, only that one is updated.
			if (resultSet.next()) {
				metricId = resultSet.getLong(1);
			}
			
			if (metricId == -1) {
				insertRecord(
						dateId,
						projectKey,
						teamId,
						streamId,
						componentId,
						fileStreamClassId,
						compressedContentSize,
						recordId,
						itemCount,
						uncompressedContentSize,
						dataSourceId,
						recordTime);
			} else {
				updateRecord(metricId, 
						dateId,
						projectKey,
						teamId,
						streamId,
						componentId,
						fileStreamClassId,
						compressedContentSize,
						recordId,
						itemCount,
						uncompressedContentSize,
						dataSourceId,
						recordTime);
			}	
			
		} finally {
			if (resultSet != null) {
				resultSet.close();
			}
		}
	}
	
	/**
	 * Gets a new id from the current maximum and writes all twelve values plus that id in one
	 * insert.
	 */
	private void insertRecord(
			int dateId,
			long projectKey,
			int teamId,
			int streamId,
			int componentId,
			int fileStreamClassId,
			long compressedContentSize,
			long recordId,
			long itemCount,
			long uncompressedContentSize,
			String dataSourceId,
			Timestamp recordTime) throws SQLException {
		
		ResultSet resultSet = null;
		
		// On an empty table MAX yields SQL NULL, which getLong returns as 0, so the first id
		// written is 1; with a maximum of 41 the new row gets 42.
		long metricId = -1;
		
		try {
			resultSet = maxIdStatement.executeQuery();
			if (resultSet.next()) {
				metricId = resultSet.getLong(1);
			}
		} finally {
			if (resultSet != null) {
				resultSet.close();
			}
		}
			
		insertStatement.setInt(1, dateId);
		insertStatement.setLong(2, projectKey);
		insertStatement.setInt(3, teamId);
		insertStatement.setInt(4, streamId);
		insertStatement.setInt(5, componentId);
		insertStatement.setInt(6, fileStreamClassId);
		insertStatement.setLong(7, compressedContentSize);
		insertStatement.setLong(8, recordId);
		insertStatement.setLong(9, itemCount);
		insertStatement.setLong(10, uncompressedContentSize);
		insertStatement.setString(11, dataSourceId);
		insertStatement.setTimestamp(12,recordTime);
		// The id is computed here rather than by the database, so it depends on the row with the
		// current maximum having already been written.
		insertStatement.setLong(13, metricId + 1);

		insertStatement.execute();
		
	}
	
	/**
	 * Overwrites every column of the row found by processRecord, including EXTERNAL_KEY1, which is
	 * set again to the same recordId.
	 */
	private void updateRecord(
			long metricId,
			int dateId,
			long projectKey,
			int teamId,
			int streamId,
			int componentId,
			int fileStreamClassId,
			long compressedContentSize,
			long recordId,
			long itemCount,
			long uncompressedContentSize,
			String dataSourceId,
			Timestamp recordTime) throws SQLException {
		
		updateStatement.setInt(1, dateId);
		updateStatement.setLong(2, projectKey);
		updateStatement.setInt(3, teamId);
		updateStatement.setInt(4, streamId);
		updateStatement.setInt(5, componentId);
		updateStatement.setInt(6, fileStreamClassId);
		updateStatement.setLong(7, compressedContentSize);
		updateStatement.setLong(8, recordId);
		updateStatement.setLong(9, itemCount);
		updateStatement.setLong(10, uncompressedContentSize);
		updateStatement.setString(11, dataSourceId);
		updateStatement.setTimestamp(12, recordTime);
		// The id found by processRecord picks the single row that the WHERE clause changes.
		updateStatement.setLong(13, metricId);
		
		updateStatement.execute();
		
	}

}
