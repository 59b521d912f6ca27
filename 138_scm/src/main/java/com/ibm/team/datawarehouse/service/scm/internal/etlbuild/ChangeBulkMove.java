/*
 * Copies every row of the data mart's CHANGE table into the warehouse table
 * F_TEXT_FILE_CHANGE_METRICS, keyed by the old fact id, which is stored in EXTERNAL_KEY1. execute
 * prepares four statements on the warehouse connection and keeps them in fields. For each source
 * row it resolves warehouse dimension ids and passes them to processRecord, which looks for an
 * existing row and then delegates to insertRecord or updateRecord. The helpers rely on those
 * fields being prepared, and execute closes them all when it ends, so the helpers only work during
 * an execute call. Source rows are read from the data mart connection, and every write goes to the
 * warehouse connection.
 */
package com.ibm.team.datawarehouse.service.scm.internal.etlbuild;

import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.service.common.ProjectAreaDimension;
import com.ibm.team.datawarehouse.service.scm.util.ScmDimension;
import com.ibm.team.datawarehouse.service.starjobs.internal.dimensionbuild.ComponentDimension;
import com.ibm.team.datawarehouse.service.starjobs.internal.dimensionbuild.ProjectDimension;
import com.ibm.team.datawarehouse.service.starjobs.internal.dimensionbuild.TeamDimension;
import com.ibm.team.datawarehouse.service.workitem.util.WorkItemDimension;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

/**
 * Moves the CHANGE facts of the data mart into the F_TEXT_FILE_CHANGE_METRICS
 * table, building the component, project and team dimensions first
 */
public class ChangeBulkMove {

	/**
	 * Passed unchanged to the file class lookup for each row, so every row this job writes gets
	 * the same FILE_CLASS_ID.
	 */
	private static String FILE_CLASS = "RTC File"; //$NON-NLS-1$
	/**
	 * These statements are shared between execute and the private helpers, and each execute call
	 * reassigns them, so they always hold the statements of the latest call.
	 */
	private PreparedStatement insertStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement processStatement;
	private PreparedStatement maxIdStatement;

	/**
	 * Execute the bulk move ETL job
	 * 
	 * @return true if all records were moved and the resources closed
	 */
	public boolean execute(Connection dataWarehouseConnection, Connection dataMart, String DWSchemaName, 
			String ODSSchemaName, String CALMSchemaName, String dataMartSchemaName, 
			String resourceGroupId, Log logger, ISnapshotDescriptor descriptor, Timestamp startTime) {
		
		// Returns before the try block, so the finally block does not run and nothing has been
		// opened that would need closing.
		if (dataWarehouseConnection == null || dataMart == null) {
			return false;
		}
		
		Statement stmt = null;
		ResultSet rs = null;
	
		try {
			// Execute the base dimensions
			ComponentDimension componentDimension = new ComponentDimension();
			// The three dimension jobs run in this order on the warehouse connection, before any
			// statement is prepared, each with null as its last argument. Their results are not
			// inspected here.
			componentDimension.execute(dataWarehouseConnection, ODSSchemaName, CALMSchemaName, DWSchemaName, logger, null);
			
			ProjectDimension projectDimension = new ProjectDimension();
			projectDimension.execute(dataWarehouseConnection, ODSSchemaName, CALMSchemaName, DWSchemaName, logger, null);
			
			TeamDimension teamDimension = new TeamDimension();
			teamDimension.execute(dataWarehouseConnection, ODSSchemaName, CALMSchemaName, DWSchemaName, logger, null);
			
			// Create the process statement
			String processQuery = "SELECT \"FTEXTCHNG_METRICS_ID\" FROM \"%s\".\"F_TEXT_FILE_CHANGE_METRICS\" WHERE \"EXTERNAL_KEY1\" = ?"; //$NON-NLS-1$
			// String.format puts the schema name into a double-quoted identifier, and only the
			// fact id is bound as a parameter. The query returns the warehouse ids whose
			// EXTERNAL_KEY1 equals a given old fact id.
			processStatement = dataWarehouseConnection.prepareStatement(String.format(processQuery, DWSchemaName)); 
			
			// Create the max id statement
			String maxIdQuery = "SELECT MAX(\"FTEXTCHNG_METRICS_ID\") FROM \"%s\".\"F_TEXT_FILE_CHANGE_METRICS\""; //$NON-NLS-1$
			// Takes the maximum over the whole table, with no filter. insertRecord uses it to
			// derive the next id.
			maxIdStatement = dataWarehouseConnection.prepareStatement(String.format(maxIdQuery, DWSchemaName));
			
			// Create the insertStatement
			String insertQuery = "INSERT INTO \"%s\".\"F_TEXT_FILE_CHANGE_METRICS\" ("; //$NON-NLS-1$
			insertQuery += "\"DATE_ID\", \"PROJECT_ID\", \"TEAM_ID\", \"FILE_STREAM_ID\", \"COMPONENT_ID\", "; //$NON-NLS-1$
			insertQuery += "\"FILE_MODIFICATION_COUNT\", \"FILE_DELETION_COUNT\", \"FOLDER_ADDITION_COUNT\", \"CHANGE_SET_DELETION_COUNT\", "; //$NON-NLS-1$
			insertQuery += "\"SIZE_INCREASE\", \"FILE_ADDITION_COUNT\", \"FOLDER_DELETION_COUNT\", \"FOLDER_MODIFICATION_COUNT\", "; //$NON-NLS-1$
			insertQuery += "\"SIZE_DECREASE\", \"EXTERNAL_KEY1\", \"CHANGE_SET_ADDITION_COUNT\", \"SOURCE_ID\", "; //$NON-NLS-1$
			insertQuery += "\"FILE_CLASS_ID\", \"REC_DATETIME\", \"FTEXTCHNG_METRICS_ID\""; //$NON-NLS-1$
			insertQuery += ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$
			
			// The twenty placeholders follow the column list in order, and insertRecord binds them
			// by position, so reordering a column here means changing the matching setter index
			// there.
			insertStatement = dataWarehouseConnection.prepareStatement(String.format(insertQuery, DWSchemaName));
			
			// Create the update statement
			String updateQuery = "UPDATE \"%s\".\"F_TEXT_FILE_CHANGE_METRICS\" "; //$NON-NLS-1$
			updateQuery += "SET \"DATE_ID\" = ?, "; //$NON-NLS-1$
			updateQuery += "\"PROJECT_ID\" = ?, "; //$NON-NLS-1$
			updateQuery += "\"TEAM_ID\" = ?, "; //$NON-NLS-1$
			updateQuery += "\"FILE_STREAM_ID\" = ?, "; //$NON-NLS-1$
			updateQuery += "\"COMPONENT_ID\" = ?, "; //$NON-NLS-1$
			updateQuery += "\"FILE_MODIFICATION_COUNT\" = ?, "; //$NON-NLS-1$
			updateQuery += "\"FILE_DELETION_COUNT\" = ?, "; //$NON-NLS-1$
			updateQuery += "\"FOLDER_ADDITION_COUNT\" = ?, "; //$NON-NLS-1$
			updateQuery += "\"CHANGE_SET_DELETION_COUNT\" = ?, "; //$NON-NLS-1$
			updateQuery += "\"SIZE_INCREASE\" = ?, "; //$NON-NLS-1$
			updateQuery += "\"FILE_ADDITION_COUNT\" = ?, "; //$NON-NLS-1$
			updateQuery += "\"FOLDER_DELETION_COUNT\" = ?, "; //$NON-NLS-1$
			updateQuery += "\"FOLDER_MODIFICATION_COUNT\" = ?, "; //$NON-NLS-1$
			updateQuery += "\"SIZE_DECREASE\" = ?, "; //$NON-NLS-1$
			updateQuery += "\"EXTERNAL_KEY1\" = ?, "; //$NON-NLS-1$
			updateQuery += "\"CHANGE_SET_ADDITION_COUNT\" = ?, "; //$NON-NLS-1$
			updateQuery += "\"SOURCE_ID\" = ?, "; //$NON-NLS-1$
			updateQuery += "\"FILE_CLASS_ID\" = ?, "; //$NON-NLS-1$
			updateQuery += "\"REC_DATETIME\" = ? "; //$NON-NLS-1$
			updateQuery += "WHERE \"FTEXTCHNG_METRICS_ID\" = ?"; //$NON-NLS-1$
			// The SET list repeats the first nineteen insert columns in the same order, so
			// updateRecord binds positions 1 to 19 exactly as insertRecord does. Position 20 is
			// the row id in the WHERE clause.
			updateStatement = dataWarehouseConnection.prepareStatement(String.format(updateQuery, DWSchemaName));
			
			// Query the old data
			stmt = dataMart.createStatement();
			// The snapshot descriptor supplies the qualified table and column names of the data
			// mart's CHANGE table, so the SELECT below is built from those names and not from
			// literals.
			ITableDescriptor changeTableDescriptor = descriptor.getTableDescriptor("CHANGE"); //$NON-NLS-1$
			
			IFieldDescriptor factIdField = changeTableDescriptor.getFieldDescriptor("FACT_ID"); //$NON-NLS-1$
			IFieldDescriptor timeIdField = changeTableDescriptor.getFieldDescriptor("TIME_ID"); //$NON-NLS-1$
			IFieldDescriptor projectAreaIdField = changeTableDescriptor.getFieldDescriptor("PROJECT_AREA_ID"); //$NON-NLS-1$
			IFieldDescriptor teamAreaIdField = changeTableDescriptor.getFieldDescriptor("TEAM_AREA_ID"); //$NON-NLS-1$
			IFieldDescriptor streamIdField = changeTableDescriptor.getFieldDescriptor("STREAM_ID"); //$NON-NLS-1$
			IFieldDescriptor componentIdField = changeTableDescriptor.getFieldDescriptor("COMPONENT_ID"); //$NON-NLS-1$
			IFieldDescriptor changeSetAddField = changeTableDescriptor.getFieldDescriptor("CHANGE_SET_ADDITION_COUNT"); //$NON-NLS-1$
			IFieldDescriptor changeSetDeleteField = changeTableDescriptor.getFieldDescriptor("CHANGE_SET_DELETION_COUNT"); //$NON-NLS-1$
			IFieldDescriptor fileAddField = changeTableDescriptor.getFieldDescriptor("FILE_ADDITION_COUNT"); //$NON-NLS-1$
			IFieldDescriptor fileDeleteField = changeTableDescriptor.getFieldDescriptor("FILE_DELETION_COUNT"); //$NON-NLS-1$
			IFieldDescriptor fileModifyField = changeTableDescriptor.getFieldDescriptor("FILE_MODIFICATION_COUNT"); //$NON-NLS-1$
			IFieldDescriptor folderAddField = changeTableDescriptor.getFieldDescriptor("FOLDER_ADDITION_COUNT"); //$NON-NLS-1$
			IFieldDescriptor folderDeleteField = changeTableDescriptor.getFieldDescriptor("FOLDER_DELETION_COUNT"); //$NON-NLS-1$
			IFieldDescriptor folderModifyField = changeTableDescriptor.getFieldDescriptor("FOLDER_MODIFICATION_COUNT"); //$NON-NLS-1$
			IFieldDescriptor sizeIncreaseField = changeTableDescriptor.getFieldDescriptor("SIZE_INCREASE"); //$NON-NLS-1$
			IFieldDescriptor sizeDecreaseField = changeTableDescriptor.getFieldDescriptor("SIZE_DECREASE"); //$NON-NLS-1$
			
			// Sixteen column placeholders are followed by one for the table. Their order fixes the
			// result indexes 1 to 16 that the loop reads, so the two must change together.
			String changeTableQuery = "SELECT\t%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s from %s"; //$NON-NLS-1$
			rs = stmt.executeQuery(String.format(changeTableQuery, factIdField.getQualifiedDbName(), timeIdField.getQualifiedDbName(), projectAreaIdField.getQualifiedDbName(), teamAreaIdField.getQualifiedDbName(), 
					streamIdField.getQualifiedDbName(), componentIdField.getQualifiedDbName(), changeSetAddField.getQualifiedDbName(), changeSetDeleteField.getQualifiedDbName(), fileAddField.getQualifiedDbName(), 
					fileDeleteField.getQualifiedDbName(), fileModifyField.getQualifiedDbName(), folderAddField.getQualifiedDbName(), folderDeleteField.getQualifiedDbName(), folderModifyField.getQualifiedDbName(), 
					sizeIncreaseField.getQualifiedDbName(), sizeDecreaseField.getQualifiedDbName(), changeTableDescriptor.getQualifiedDbName()));
			
			// Iterate over the old data, place into new data
			while (rs.next()) {
				// The fact id is read as an int and widened to long when passed on. It becomes
				// EXTERNAL_KEY1, the key used to match rows on later runs.
				int old_fact_id = rs.getInt(1);
				// Because TIME_ID is passed to new Timestamp(long), it is treated as milliseconds
				// since the epoch.
				long timeId = rs.getLong(2);
				String projectAreaId = rs.getString(3);
				String teamAreaId = rs.getString(4);
				String streamId = rs.getString(5);
				String componentId = rs.getString(6);
				// ResultSet.getLong returns 0 for SQL NULL, so a null count or size in the source
				// row is written as 0.
				long changeSetAdded = rs.getLong(7);
				long changeSetDeleted = rs.getLong(8);
				long fileAdded = rs.getLong(9);
				long fileDeleted = rs.getLong(10);
				long fileModified = rs.getLong(11);
				long folderAdded = rs.getLong(12);
				long folderDeleted = rs.getLong(13);
				long folderModified = rs.getLong(14);
				long sizeIncrease = rs.getLong(15);
				long sizeDecrease = rs.getLong(16);
				
				// Each lookup runs on the warehouse connection. The date lookup uses the warehouse
				// schema, the others use the ODS schema, and only the component lookup also takes
				// the resource group id.
				long new_project_id = ProjectAreaDimension.getProjectId(dataWarehouseConnection, projectAreaId, ODSSchemaName);
				int new_team_id = WorkItemDimension.getTeamAreaId(dataWarehouseConnection, ODSSchemaName, teamAreaId);
				int file_stream_id = ScmDimension.getFileStreamId(dataWarehouseConnection, ODSSchemaName, streamId);
				int new_component_id = ScmDimension.getComponentId(dataWarehouseConnection, ODSSchemaName, componentId, resourceGroupId);
				int date_id = ScmDimension.getDateId(dataWarehouseConnection, DWSchemaName, new Timestamp(timeId));
				// The same lookup is repeated for every row with identical arguments.
				int file_class_id = ScmDimension.getFileClassId(dataWarehouseConnection, ODSSchemaName, FILE_CLASS);
				
				// resourceGroupId is written as SOURCE_ID and startTime as REC_DATETIME, so every
				// row written in one run shares the same source and record time.
				processRecord(date_id, new_project_id, new_team_id, file_stream_id,
						new_component_id, fileModified, fileDeleted, folderAdded,
						changeSetDeleted, sizeIncrease, fileAdded, folderDeleted,
						folderModified, sizeDecrease, old_fact_id, changeSetAdded,
						resourceGroupId, file_class_id, startTime);
			}
			
			// The finally block still runs after this return. If a close there throws, the method
			// returns false in place of this true.
			return true;
			
		} catch (SQLException e) {
			// Any SQLException, whether from preparing statements, a lookup or a row write, ends
			// the loop at that row. Rows already written are not undone by this method.
			logger.error(e.getMessage(), e);
			return false;
		} finally {
			// Always close the resources
			try {
				// The result set is closed before the statement that produced it, and then the
				// four prepared statements are closed.
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (processStatement != null) {
					processStatement.close();
				}
				if (maxIdStatement != null) {
					maxIdStatement.close();
				}
				if (updateStatement != null) {
					updateStatement.close();
				}
				if (insertStatement != null) {
					insertStatement.close();
				}
			} catch (SQLException e) {
				// A return inside finally replaces the result of the try or catch block.
				return false;
			}
		}
	}
	
	/**
	 * Upserts a single warehouse row for one old fact id. It first looks up the existing id
	 * through processStatement, then either inserts with a new id or updates the row it found.
	 */
	private void processRecord(int dateId, long projectId, int teamId, int fileStreamId, int componentId, 
			long fileModCount, long fileDelCount, long folderAddCount, long csDelCount, 
			long sizeInc, long fileAddCount, long folderDelCount, long folderModCount, 
			long sizeDec, long fact_id, long csAddCount, String resourceGroup, int file_class_id, Timestamp rec_datetime) throws SQLException {
		
		// Process the record
		ResultSet rs = null;
		try {
			// Check for existence of record
			processStatement.setLong(1, fact_id);
			rs = processStatement.executeQuery();
			// -1 marks "no row found". If several rows share the same EXTERNAL_KEY1, only the
			// first id returned is used.
			long ftechchng_metrics_id = -1;
			if (rs.next()) {
				ftechchng_metrics_id = rs.getLong(1);
			}
			
			// Record does not currently exist
			if (ftechchng_metrics_id == -1) {
				insertRecord(dateId, projectId, teamId, fileStreamId, componentId, fileModCount, fileDelCount, folderAddCount, csDelCount, sizeInc, fileAddCount, folderDelCount, folderModCount, sizeDec, fact_id, csAddCount, resourceGroup, file_class_id, rec_datetime);
			} else {
				// Every column is overwritten, including EXTERNAL_KEY1 with the same fact id and
				// REC_DATETIME with this run's start time.
				updateRecord(ftechchng_metrics_id, dateId, projectId, teamId, fileStreamId, componentId, fileModCount, fileDelCount, folderAddCount, csDelCount, sizeInc, fileAddCount, folderDelCount, folderModCount, sizeDec, fact_id, csAddCount, resourceGroup, file_class_id, rec_datetime);
			}
		} finally {
			// processStatement is executed again for the next row, so its result set is closed
			// here after each row.
			if (rs != null) {
				rs.close();
			}
		}
	}
	

	
	/**
	 * Appends a new row whose id is one greater than the current maximum FTEXTCHNG_METRICS_ID. The
	 * remaining values are bound in the same positions as the insert column list.
	 */
	private void insertRecord(int dateId, long projectId, int teamId, int fileStreamId, int componentId, 
			long fileModCount, long fileDelCount, long folderAddCount, long csDelCount, 
			long sizeInc, long fileAddCount, long folderDelCount, long folderModCount, 
			long sizeDec, long fact_id, long csAddCount, String resourceGroup, int file_class_id, Timestamp rec_datetime) throws SQLException {

		ResultSet rs = null;
		long max = -1;
		try {
			// MAX always yields one row. On an empty table its value is SQL NULL, so getLong gives
			// 0 and the new id is 1. If the current maximum is 41, the new id is 42.
			rs = maxIdStatement.executeQuery();
			if (rs.next()) {
				max = rs.getLong(1);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
		
		insertStatement.setInt(1, dateId);
		insertStatement.setLong(2, projectId);
		insertStatement.setInt(3, teamId);
		insertStatement.setInt(4, fileStreamId);
		insertStatement.setInt(5, componentId);
		insertStatement.setLong(6, fileModCount);
		insertStatement.setLong(7, fileDelCount);
		insertStatement.setLong(8, folderAddCount);
		insertStatement.setLong(9, csDelCount);
		insertStatement.setLong(10, sizeInc);
		insertStatement.setLong(11, fileAddCount);
		insertStatement.setLong(12, folderDelCount);
		insertStatement.setLong(13, folderModCount);
		insertStatement.setLong(14, sizeDec);
		insertStatement.setLong(15, fact_id);
		insertStatement.setLong(16, csAddCount);
		insertStatement.setString(17, resourceGroup);
		insertStatement.setInt(18, file_class_id);
		insertStatement.setTimestamp(19, rec_datetime);
		// The maximum is queried again for each insert on the same connection that did the
		// previous inserts, so consecutive inserts in one run get ids that go up by one.
		insertStatement.setLong(20, max+1);
		
		insertStatement.execute();
	}
	
	/**
	 * Overwrites the row found by processRecord, binding the same nineteen values in the same
	 * order as insertRecord.
	 */
	private void updateRecord(long ftechchng_metrics_id, int dateId, long projectId, int teamId, int fileStreamId, int componentId, 
			long fileModCount, long fileDelCount, long folderAddCount, long csDelCount, 
			long sizeInc, long fileAddCount, long folderDelCount, long folderModCount, 
			long sizeDec, long fact_id, long csAddCount, String resourceGroup, int file_class_id, Timestamp rec_datetime) throws SQLException {

		updateStatement.setInt(1, dateId);
		updateStatement.setLong(2, projectId);
		updateStatement.setInt(3, teamId);
		updateStatement.setInt(4, fileStreamId);
		updateStatement.setInt(5, componentId);
		updateStatement.setLong(6, fileModCount);
		updateStatement.setLong(7, fileDelCount);
		updateStatement.setLong(8, folderAddCount);
		updateStatement.setLong(9, csDelCount);
		updateStatement.setLong(10, sizeInc);
		updateStatement.setLong(11, fileAddCount);
		updateStatement.setLong(12, folderDelCount);
		updateStatement.setLong(13, folderModCount);
		updateStatement.setLong(14, sizeDec);
		updateStatement.setLong(15, fact_id);
		updateStatement.setLong(16, csAddCount);
		updateStatement.setString(17, resourceGroup);
		updateStatement.setInt(18, file_class_id);
		updateStatement.setTimestamp(19, rec_datetime);
		// The WHERE key is the warehouse id that processRecord found, not the old fact id, which
		// is bound at position 15.
		updateStatement.setLong(20, ftechchng_metrics_id);
		
		updateStatement.execute();
	}
}
