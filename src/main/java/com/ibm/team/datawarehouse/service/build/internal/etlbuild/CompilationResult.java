/*
 * Copies compilation results read from the data mart schema into the BUILD_COMPILATION_RESULT
 * table of the operational schema, inserting new rows and updating existing ones. execute prepares
 * four statements held in fields. For each source row it resolves the build and component keys
 * through BuildDimension, creating the component when it is missing, and hands the values to
 * processRecord. processRecord looks for a row with the same build and component and routes to
 * insertRecord or updateRecord, which reuse the prepared statements and add to the shared counters
 * and timers. The finally block of execute refreshes statistics, closes everything and logs the
 * totals.
 */
package com.ibm.team.datawarehouse.service.build.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.XdcResultSet;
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

public class CompilationResult {
		
		/**
		 * Row counters reported in the final log; they start at zero per instance and execute
		 * never resets them.
		 */
		private long selected;
		private long updated;
		private long inserted;
		private long ignored;
		/**
		 * Elapsed milliseconds summed per phase; totalTime is set once, in the finally block, from
		 * the start of execute.
		 */
		private long timeUpdating;
		private long timeInserting;
		private long timeLookingUp;
		private long fetchTime;
		private long totalTime;
		
		/**
		 * Prepared by execute and shared with the helper methods, so processRecord, insertRecord
		 * and updateRecord only work after execute has prepared them.
		 */
		private PreparedStatement insertStatement;
		private PreparedStatement updateStatement;
		private PreparedStatement processStatement;
		private PreparedStatement maxIdStatement;
		
		/**
		 * Returns true once every source row has been handled. Returns false when either
		 * connection is null, when any step throws, or when closing fails. dbVendor must not be
		 * null because it is compared before the try block.
		 */
		public boolean execute (
				Connection dataWarehouseConnection,
				Connection rds,
				String odsSchema,
				String calmSchema,
				String dwSchema,
				String dataMartSchema,
				String resourceGroupId,
				String modifiedSince,
				Log logger,
				String dbVendor,
				IInternalDataWarehouseService dwService) {
			
			EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
			final long startTime = System.currentTimeMillis();
			boolean succeeded = true;
			
			// This return comes before the try block, so no statistics update, closing or result
			// logging happens for missing connections.
			if(dataWarehouseConnection == null || rds == null) {
				return false;
			}
			// Decides which getItemId overload reads the build result item id below.
			boolean oracle = dbVendor.compareToIgnoreCase("ORACLE") == 0;

			Statement s = null;
			XdcResultSet r = null;
			try {
				//Setup statements to be used
				processStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT \"BUILD_COMPRES_ID\" FROM \"%s\".\"BUILD_COMPILATION_RESULT\" WHERE \"BUILD_ID\" = ? AND \"COMPONENT_ID\" = ?", odsSchema));
				// Supplies the highest existing key, which insertRecord raises by one to form the
				// next key.
				maxIdStatement = dataWarehouseConnection.prepareStatement(String.format("SELECT MAX(\"BUILD_COMPRES_ID\") FROM \"%s\".\"BUILD_COMPILATION_RESULT\"", odsSchema));
				// The parameter order here matches the setters in insertRecord, with the new key
				// in position 7.
				insertStatement = dataWarehouseConnection.prepareStatement(
						  String.format("INSERT INTO \"%s\".\"BUILD_COMPILATION_RESULT\" (", odsSchema)
						+ "\"COMPILE_WARNING_COUNT\", "
						+ "\"COMPILE_ERROR_COUNT\", "
						+ "\"REC_DATETIME\", "
						+ "\"SOURCE_ID\", "
						+ "\"BUILD_ID\", "
						+ "\"COMPONENT_ID\", "
						+ "\"BUILD_COMPRES_ID\""
						+ ") VALUES (?, ?, ?, ?, ?, ?, ?)");
				// The key in position 7 only selects the row; the other six columns are all
				// overwritten.
				updateStatement = dataWarehouseConnection.prepareStatement(
						  String.format("UPDATE \"%s\".\"BUILD_COMPILATION_RESULT\" ", odsSchema)
						+ "SET \"COMPILE_WARNING_COUNT\" = ?, "
						+ "\"COMPILE_ERROR_COUNT\" = ?, "
						+ "\"REC_DATETIME\" = ?, "
						+ "\"SOURCE_ID\" = ?, "
						+ "\"BUILD_ID\" = ?, "
						+ "\"COMPONENT_ID\" = ? "
						+ "WHERE \"BUILD_COMPRES_ID\" = ?"
						);
				
				//Perform query
				s = rds.createStatement();
				long startFetch = System.currentTimeMillis();
				// Only non-personal builds are read, and modifiedSince is placed into the query
				// text exactly as given.
				ResultSet r1 = 	s.executeQuery(
								String.format("SELECT warnings, component, buildResultItemId, errors, modified, DATASOURCE_ID FROM %s.CompilationResult where modifiedsince=%s and personalBuild=false",
										dataMartSchema, modifiedSince));
				r = new XdcResultSet(r1);
				// Fetch time covers running the query and, inside the loop, each call to next.
				fetchTime += System.currentTimeMillis() - startFetch;
				
				//Process result set
				while (true) {
					startFetch = System.currentTimeMillis();
					boolean notDone = r.next();
					fetchTime += System.currentTimeMillis() - startFetch;
					// Returning here still runs the finally block, which logs the totals and
					// returns false instead if closing fails.
					if (!notDone) {
						return true;
					}
					++selected;
					long warnings = r.getLong(1);
					String s1 = r1.getString(2);
					// Rows with a null or empty component are only counted as ignored. On a
					// successful run, selected therefore equals ignored plus inserted plus
					// updated.
					if (null == s1 || s1.length() == 0) {
						// Component is mandatory
						++ignored;
						continue;
					}
					String component = r.getString(2);
					String buildResultItemId = oracle ? r.getItemId(3, 40, ' ') : r.getItemId(3);
					long errors = r.getLong(4);
					Timestamp modified = r.getTimestamp(5);
					String dataSourceId = r.getString(6);
					
					//Look up identifiers for the build and component referenced in this record
					long lookupStart = System.currentTimeMillis();
					int buildId = BuildDimension.getBuildId(dataWarehouseConnection, odsSchema, buildResultItemId);
					timeLookingUp += System.currentTimeMillis() - lookupStart;
					lookupStart = System.currentTimeMillis();
					int componentId = BuildDimension.getComponentId(dataWarehouseConnection, odsSchema, resourceGroupId, component);
					timeLookingUp += System.currentTimeMillis() - lookupStart;
					// A component id of -1 leads to a new component being inserted under the row's
					// data source id, and its returned id is used for the record.
					if (componentId == -1) {
						componentId = BuildDimension.insertBuildComponent(dataWarehouseConnection, odsSchema, dataSourceId, -1, component, false);
					}
					
					//Process and insert/update record
					processRecord(warnings, componentId, buildId, errors, modified, dataSourceId);
				}
			}
			catch (Exception e) {
				// Any exception stops processing of the remaining rows; it is logged and the
				// method reports failure.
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
					// Closes the result set, then the source statement, then the four prepared
					// statements. Any exception makes the method return false and skips the result
					// logging below.
					if (r != null) r.close();
					if (s != null) s.close();
					closeStatements(insertStatement, updateStatement, processStatement, maxIdStatement);
				}
				catch (Exception e) {
					return false;
				}
				
				//Log results
				EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
				EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
				totalTime = System.currentTimeMillis() - startTime;
				EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
				EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
			}
		}
		
		/**
		 * Finds the key of an existing row for this build and component pair, with -1 marking that
		 * none was found, then writes through insertRecord or updateRecord. Only the first
		 * matching row is read.
		 */
		private void processRecord(long warnings, int componentId, int buildId, long errors, Timestamp modified, String dataSourceId)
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
					insertRecord(warnings, componentId, buildId, errors, modified, dataSourceId);
				}
				else {
					updateRecord(compilationResultId, warnings, componentId, buildId, errors, modified, dataSourceId);
				}
			}
			finally {
				if (r != null) r.close();
			}
		}
		
		/**
		 * Inserts a row whose key is derived from the current maximum key at the moment of the
		 * call.
		 */
		private void insertRecord(long warnings, int componentId, int buildId, long errors, Timestamp modified, String dataSourceId)
		throws SQLException {
			ResultSet r = null;			
			
			//Find a unique technical key for the new record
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
			// The new key is the maximum plus one: with a highest key of 41 the row gets 42. On an
			// empty table MAX yields SQL NULL, which getLong reads as 0, so the first row gets 1.
			insertStatement.setLong(7, ++compilationResultId);
			
			long insertStart = System.currentTimeMillis();
			insertStatement.execute();
			++inserted;
			timeInserting += System.currentTimeMillis() - insertStart;
		}
		
		/**
		 * Overwrites every column of the row whose key processRecord found; updated counts
		 * executed statements, not affected rows.
		 */
		private void updateRecord(long compilationResultId, long warnings, int componentId, int buildId, long errors, Timestamp modified, String dataSourceId)
		throws SQLException {
			
			//Update record
			updateStatement.setLong(1, warnings);
			updateStatement.setLong(2, errors);
			updateStatement.setTimestamp(3, modified);
			updateStatement.setString(4, dataSourceId);
			updateStatement.setInt(5, buildId);
			updateStatement.setInt(6, componentId);
			updateStatement.setLong(7, compilationResultId);
			
			long updateStart = System.currentTimeMillis();
			updateStatement.execute();
			++updated;
			timeUpdating += System.currentTimeMillis() - updateStart;
		}
		
		/**
		 * Skips statements that were never prepared, as when preparing failed part way; the first
		 * close that throws stops closing the rest.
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
