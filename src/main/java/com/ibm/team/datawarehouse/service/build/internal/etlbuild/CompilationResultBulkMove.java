/*
 * Loads compilation results from a data mart table into BUILD_COMPILATION_RESULT in the
 * operational schema, with one row per build and component pair. execute takes the CMP_RESULTS
 * table and its five column names from the snapshot descriptor and reads every row. It maps the
 * build result id to a build key with BuildDimension.getBuildIdByEK1 and the component name to a
 * component key, inserting the component when missing, then calls processRecord. processRecord
 * chooses insertRecord or updateRecord by looking for an existing row; both write through
 * statements prepared in execute and held in fields. Each written row gets the run's startTime,
 * the resource group id as source, the fact id as EXTERNAL_KEY1 and a soft-delete flag of false.
 */
package com.ibm.team.datawarehouse.service.build.internal.etlbuild;

import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.build.util.BuildDimension;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

public class CompilationResultBulkMove {
		/**
		 * Row counters for the final log; they start at zero per instance and execute never resets
		 * them. There is no ignored count because no row is skipped.
		 */
		private long selected;
		private long updated;
		private long inserted;
		/**
		 * Elapsed milliseconds per phase. timeInserting also includes the time spent creating
		 * missing components.
		 */
		private long timeUpdating;
		private long timeInserting;
		private long timeLookingUp;
		private long fetchTime;
		private long totalTime;
		
		/**
		 * Prepared by execute and used by the helper methods, which therefore only work after
		 * execute has prepared them.
		 */
		private PreparedStatement insertStatement;
		private PreparedStatement updateStatement;
		private PreparedStatement processStatement;
		private PreparedStatement maxIdStatement;
		
		/**
		 * Returns true after the last source row is written. Returns false for a null connection,
		 * for any exception during the load, or when closing the statements fails.
		 */
		public boolean execute(
				Connection dataWarehouseConnection,
				Connection dataMart,
				String dwSchema,
				String odsSchema,
				String dataMartSchema,
				String resourceGroupId,
				Log logger,
				ISnapshotDescriptor descriptor,
				Timestamp startTime,
				IInternalDataWarehouseService dwService) {
			
			EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
			final long buildStartTime = System.currentTimeMillis();
			boolean succeeded = true;
			
			// This return comes before the try block, so neither statistics nor result logging run
			// in this case.
			if(dataWarehouseConnection == null || dataMart == null) {
				return false;
			}
			Statement s = null;
			ResultSet r = null;
			try {
				// processStatement finds an existing key for a build and component; maxIdStatement
				// gives the highest key, from which insertRecord forms the next one.
				processStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT \"BUILD_COMPRES_ID\" FROM \"%s\".\"BUILD_COMPILATION_RESULT\" WHERE \"BUILD_ID\" = ? AND \"COMPONENT_ID\" = ?", odsSchema));
				maxIdStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT MAX(\"BUILD_COMPRES_ID\") FROM \"%s\".\"BUILD_COMPILATION_RESULT\"", odsSchema));
				// Nine parameters: the key is in position 7, the fact id in 8 and the soft-delete
				// flag in 9, matching the setters in insertRecord.
				insertStatement = dataWarehouseConnection.prepareStatement(
						  String.format("INSERT INTO \"%s\".\"BUILD_COMPILATION_RESULT\" (", odsSchema)
						+ "\"COMPILE_WARNING_COUNT\", " 
						+ "\"COMPILE_ERROR_COUNT\", "
						+ "\"REC_DATETIME\", "
						+ "\"SOURCE_ID\", "
						+ "\"BUILD_ID\", "
						+ "\"COMPONENT_ID\", "
						+ "\"BUILD_COMPRES_ID\", "
						+ "\"EXTERNAL_KEY1\", " 
						+ "\"ISSOFTDELETED\""
						+ ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
				// The fact id and soft-delete flag are overwritten too; the key in position 9 only
				// selects the row.
				updateStatement = dataWarehouseConnection.prepareStatement(
						  String.format("UPDATE \"%s\".\"BUILD_COMPILATION_RESULT\" ", odsSchema) 
						+ "SET \"COMPILE_WARNING_COUNT\" = ?, "
						+ "\"COMPILE_ERROR_COUNT\" = ?, "
						+ "\"REC_DATETIME\" = ?, "
						+ "\"SOURCE_ID\" = ?, "
						+ "\"BUILD_ID\" = ?, "
						+ "\"COMPONENT_ID\" = ?, "
						+ "\"EXTERNAL_KEY1\" = ?, " 
						+ "\"ISSOFTDELETED\" = ? "
						+ "WHERE \"BUILD_COMPRES_ID\" = ?");
				
				s = dataMart.createStatement(); 
				// All table and column names come from the descriptor, so the query follows
				// whatever database names it reports.
				ITableDescriptor tableDesc = descriptor.getTableDescriptor("CMP_RESULTS");
				IFieldDescriptor factIdDesc = tableDesc.getFieldDescriptor("FACT_ID");
				IFieldDescriptor buildResultIdDesc = tableDesc.getFieldDescriptor("BUILD_RESULT_ID");
				IFieldDescriptor componentDesc = tableDesc.getFieldDescriptor("COMPONENT");
				IFieldDescriptor compileErrorDesc = tableDesc.getFieldDescriptor("COMPILE_ERROR_COUNT");
				IFieldDescriptor compileWarningDesc = tableDesc.getFieldDescriptor("COMPILE_WARNING_COUNT");
				
				//Perform query
				long startFetch = System.currentTimeMillis();
				// Columns are selected as fact id, build result id, component, errors, warnings,
				// and the getters below read them by that position. The query has no filter, so
				// the whole table is read on every run.
				r = s.executeQuery(String.format(
						"SELECT %s, %s, %s, %s, %s FROM %s", factIdDesc.getQualifiedDbName(), buildResultIdDesc.getQualifiedDbName(), componentDesc.getQualifiedDbName(), compileErrorDesc.getQualifiedDbName(), compileWarningDesc.getQualifiedDbName(), tableDesc.getQualifiedDbName()));
				
				fetchTime += System.currentTimeMillis() - startFetch;
				
				//Process result set					
				while (true) {
					startFetch = System.currentTimeMillis();
					boolean notDone = r.next();
					fetchTime += System.currentTimeMillis() - startFetch;
					// Returning here still runs the finally block, which refreshes statistics,
					// closes the statements and logs again.
					if (!notDone){
						EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
						return true;
					}
					++selected;
					long factId = r.getLong(1);
					int buildResultId = r.getInt(2);
					// No check is made on the component name; every row goes on to the lookups.
					String component = r.getString(3);
					long errors = r.getLong(4);
					long warnings = r.getLong(5);
					// Every row is written with the soft-delete flag set to false.
					boolean isSoftDeleted = false;
					
					long lookupStart = System.currentTimeMillis();
					// The build is found by its external key within the resource group rather than
					// by item id.
					int buildId = BuildDimension.getBuildIdByEK1(dataWarehouseConnection, odsSchema, buildResultId, resourceGroupId);
					timeLookingUp += System.currentTimeMillis() - lookupStart;
					lookupStart = System.currentTimeMillis();
					int componentId = BuildDimension.getComponentId(dataWarehouseConnection, odsSchema, resourceGroupId, component);
					timeLookingUp += System.currentTimeMillis() - lookupStart;
					// A component id of -1 leads to a new component, which is created under the
					// resource group id.
					if (componentId == -1) {
						long insertStart = System.currentTimeMillis();
						componentId = BuildDimension.insertBuildComponent(dataWarehouseConnection, odsSchema, resourceGroupId, -1, component, false);
						timeInserting += System.currentTimeMillis() - insertStart;
					}
					
					//Process and insert/update record
					processRecord(warnings, componentId, buildId, errors, startTime, resourceGroupId, factId, isSoftDeleted);
				}
			}
			catch (Exception e) {
				// Any exception stops the remaining rows; it is logged and the method reports
				// failure.
				logger.error(e.getMessage(), e);
				succeeded = false;
				return false;
			}
			finally {
				//Run statistics
				try {
					// Statistics for both tables are refreshed after success and failure alike; a
					// TeamRepositoryException here is only logged.
					dwService.updateStatistics(dataWarehouseConnection, odsSchema, "BUILD_COMPILATION_RESULT");
					dwService.updateStatistics(dataWarehouseConnection, odsSchema, "COMPONENT");
				} catch (TeamRepositoryException e) {
					logger.error(e.getMessage(), e);
				}
				
				//Close open statements
				try {
				// Closes the result set, the source statement and then the prepared statements; an
				// exception returns false and skips the logging below.
				if (r != null) r.close();
				if (s != null) s.close();
					closeStatements(insertStatement, updateStatement, processStatement, maxIdStatement);
				}
				catch (Exception e) {
					return false;
				}
				
				//Log results
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				
				// Measured from the start of execute, including the statistics update and closing.
				totalTime = System.currentTimeMillis() - buildStartTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
			}
		}
		
		/**
		 * modified carries the run's startTime and dataSourceId carries the resource group id, as
		 * passed by execute. A matching build and component pair is updated; otherwise a new row
		 * is inserted.
		 */
		private void processRecord(long warnings, int componentId, int buildId, long errors, Timestamp modified, String dataSourceId, long factId, boolean isSoftDeleted)
		throws SQLException {
			ResultSet r = null;
			
			//Look up potential existing record
			long lookupStart = System.currentTimeMillis();
			try {
				processStatement.setInt(1, buildId);
				processStatement.setInt(2, componentId);
				r = processStatement.executeQuery();
				long compilationResultId = -1;
				if (r.next()) {
					compilationResultId =  r.getLong(1);
				}				
				// The lookup time excludes the write that follows.
				timeLookingUp += System.currentTimeMillis() - lookupStart;
				
				//Insert or update depending on whether the record already existed
				if (compilationResultId == -1) {
					insertRecord(warnings, componentId, buildId, errors, modified, dataSourceId, factId, isSoftDeleted);
				}
				else {
					updateRecord(compilationResultId, warnings, componentId, buildId, errors, modified, dataSourceId, factId, isSoftDeleted);
				}
			}
			finally {
				if (r != null) r.close();
			}
		}

		/**
		 * Inserts a row whose key is derived from the current maximum key at the moment of the
		 * call, along with the fact id and soft-delete flag.
		 */
		private void insertRecord(long warnings, int componentId, int buildId, long errors, Timestamp modified, String dataSourceId, long factId, boolean isSoftDeleted)
		throws SQLException {
			ResultSet r = null;			
			
			//Find the highest technical key used so far
			long compilationResultId = -1;
			long lookupStart = System.currentTimeMillis();
			try {
				r = maxIdStatement.executeQuery();
				if (r.next()) {
					compilationResultId =  r.getLong(1);
				}						
			}		
			finally
			{
				if (r != null) r.close();
				// Added in finally so the lookup time is counted even when the query throws.
				timeLookingUp += System.currentTimeMillis() - lookupStart;
			}
			
			//Insert record
			insertStatement.setLong(1, warnings);
			insertStatement.setLong(2, errors);
			insertStatement.setTimestamp(3, modified);
			insertStatement.setString(4, dataSourceId);
			insertStatement.setInt(5, buildId);
			insertStatement.setInt(6, componentId);
			// Key is the maximum plus one: a highest key of 7 gives 8. An empty table yields SQL
			// NULL, which getLong reads as 0, so the first row gets 1.
			insertStatement.setLong(7, ++compilationResultId);
			insertStatement.setLong(8, factId);
			insertStatement.setBoolean(9, isSoftDeleted);
			
			long insertStart = System.currentTimeMillis();
			insertStatement.execute();
			++inserted;
			timeInserting += System.currentTimeMillis() - insertStart;
		}

		/**
		 * Overwrites all eight data columns of the row processRecord found; updated counts
		 * executed statements, not affected rows.
		 */
		private void updateRecord(long compilationResultId, long warnings, int componentId, int buildId, long errors, Timestamp modified, String dataSourceId, long factId, boolean isSoftDeleted)
		throws SQLException {
			
			//Update record
			updateStatement.setLong(1, warnings);
			updateStatement.setLong(2, errors);
			updateStatement.setTimestamp(3, modified);
			updateStatement.setString(4, dataSourceId);
			updateStatement.setInt(5, buildId);
			updateStatement.setInt(6, componentId);
			updateStatement.setLong(7, factId);
			updateStatement.setBoolean(8, isSoftDeleted);
			updateStatement.setLong(9, compilationResultId);
			
			long updateStart = System.currentTimeMillis();
			updateStatement.execute();
			++updated;
			timeUpdating += System.currentTimeMillis() - updateStart;
		}
		
		/**
		 * Skips statements that were never prepared; the first close that throws stops closing the
		 * rest.
		 */
		private void closeStatements(PreparedStatement... statements )
		throws SQLException {
			for(PreparedStatement s : statements) {
				if(s != null) {
					s.close();
				}
			}
		}
}
