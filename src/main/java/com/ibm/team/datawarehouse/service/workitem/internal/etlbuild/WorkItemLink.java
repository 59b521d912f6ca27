/*
 * Copies work item links from a data mart Link view into warehouse ODS tables in one pass. execute
 * prepares every statement on the warehouse connection, reads the link rows selected by
 * modifiedSince from the rds connection, and resolves each link's ends to request ids. When one
 * end is not a request, it looks for a test case, execution result, execution work item or
 * requirement instead. Links between two requests are inserted or updated in
 * REQUEST_RELATIONAL_LINK through processRecord1, while other resolved links go to processRecord2
 * to processRecord5, which add a lookup row only when the pair is absent. The helpers share the
 * prepared statements and counters held in fields, so they only work while execute has those
 * statements open.
 */
package com.ibm.team.datawarehouse.service.workitem.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.XdcResultSet;
import com.ibm.team.datawarehouse.service.etl.util.EtlLoggingUtil;
import com.ibm.team.datawarehouse.service.workitem.util.WorkItemDimension;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;

public class WorkItemLink {
	
	/**
	 * Row counters reported at the end of execute; they are never reset, so calling execute again
	 * on the same instance adds to the previous totals.
	 */
	private long selected;
	private long updated;
	private long inserted;
	private long ignored;

	/**
	 * Elapsed milliseconds per phase, gathered from System.currentTimeMillis differences around
	 * each query; fetchTime covers the source query and every next() call.
	 */
	private long timeUpdating;
	private long timeInserting;
	private long timeLookingUp;
	private long fetchTime;
	private long totalTime;

	/**
	 * Statements for REQUEST_RELATIONAL_LINK; they are prepared once per execute and reused by
	 * processRecord1, insertRecord1 and updateRecord1.
	 */
	private PreparedStatement insertStatement1;
	private PreparedStatement updateStatement1;
	private PreparedStatement processStatement1;
	private PreparedStatement maxIdStatement1;
	
	/**
	 * Each numbered pair below checks for and inserts one request-to-entity pair in its own lookup
	 * table, used by the processRecord method with the same number.
	 */
	private PreparedStatement insertStatement2;
	private PreparedStatement countStatement2;
	
	private PreparedStatement insertStatement3;
	private PreparedStatement countStatement3;
	
	private PreparedStatement insertStatement4;
	private PreparedStatement countStatement4;
	
	private PreparedStatement insertStatement5;
	private PreparedStatement countStatement5;
	
	/**
	 * Returns true only when every row was read and handled without an exception; any failure is
	 * logged and yields false, and the connections are not closed here.
	 */
	public boolean execute(final Connection dataWarehouseConnection, Connection rds, String ODSSchemaName, String CALMSchemaName, 
			String DWSchemaName, String dataMartSchemaName, String resourceGroupId, String modifiedSince, final Log logger, String dbVendor,
			IInternalDataWarehouseService dwService) {

		EtlLoggingUtil.logEtlBuildStarted(logger, getClass().getSimpleName());
		long startTime = System.currentTimeMillis();
		boolean succeeded = true;
		if (dataWarehouseConnection == null || rds == null) {
			// if we don't have both connections, we can't do anything
			succeeded = false;
			return false;
		}

		// dbVendor must not be null, because this comparison runs before the try block and its
		// exception would not be caught.
		boolean oracle = dbVendor.compareToIgnoreCase("ORACLE") == 0;		
		
		Statement s = null;
		XdcResultSet r = null;
		// The statements are prepared in sequence, so if one prepare fails the later fields stay
		// null; closeStatements skips nulls for that reason.
		try {
			// lookup the request id for the active link with the given id
			processStatement1 = dataWarehouseConnection.prepareStatement(
					  String.format("SELECT ")
					+ "\"REQUEST_RELATION_ID\" "
					+ String.format("FROM \"%s\".\"REQUEST_RELATIONAL_LINK\" ", ODSSchemaName)
					+ "WHERE \"EXTERNAL_KEY2\" = ?"					
				);

			maxIdStatement1 = dataWarehouseConnection.prepareStatement(
					 String.format("SELECT ")
					+ "MAX(\"REQUEST_RELATION_ID\") "
					+ String.format("FROM \"%s\".\"REQUEST_RELATIONAL_LINK\"", ODSSchemaName)
				);

			insertStatement1 = dataWarehouseConnection.prepareStatement(
					  String.format("INSERT INTO \"%s\".\"REQUEST_RELATIONAL_LINK\" (", ODSSchemaName)
					+ "\"REQUEST_RELATION_ID\", "
					+ "\"EXTERNAL_KEY2\", "
					+ "\"NAME\", "
					+ "\"REC_DATETIME\", "
					+ "\"EXTERNAL_ID\", "
					+ "\"URL\", "
					+ "\"SOURCE_ID\", "
					+ "\"REQUEST1_ID\", "
					+ "\"REQUEST2_ID\""
					+ ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)"
				);

			updateStatement1 = dataWarehouseConnection.prepareStatement(
					  String.format("UPDATE \"%s\".\"REQUEST_RELATIONAL_LINK\" ", ODSSchemaName)
					+ "SET \"EXTERNAL_KEY2\" = ?, "
					+ "\"NAME\" = ?, "
					+ "\"REC_DATETIME\" = ?, "
					+ "\"EXTERNAL_ID\" = ?, "
					+ "\"URL\" = ?, "
					+ "\"SOURCE_ID\" = ?, "
					+ "\"REQUEST1_ID\" = ?, "
					+ "\"REQUEST2_ID\" = ? "
					+ "WHERE \"REQUEST_RELATION_ID\" = ?"									
				);	

			countStatement2 = dataWarehouseConnection.prepareStatement(
					 String.format("SELECT COUNT (*) FROM \"%s\".\"REQUEST_TESTCASE_LOOKUP\" WHERE \"REQUEST_ID\" = ? AND \"TESTCASE_ID\" = ?", ODSSchemaName)
				);

			insertStatement2 = dataWarehouseConnection.prepareStatement(
					  String.format("INSERT INTO \"%s\".\"REQUEST_TESTCASE_LOOKUP\" (", ODSSchemaName)
					+ "\"REQUEST_ID\", \"TESTCASE_ID\") VALUES (?, ?)"
				);

			countStatement3 = dataWarehouseConnection.prepareStatement(
					 String.format("SELECT COUNT (*) FROM \"%s\".\"EXECRES_REQUEST_LOOKUP\" WHERE \"REQUEST_ID\" = ? AND \"EXECUTION_RESULT_ID\" = ?", ODSSchemaName)
				);

			insertStatement3 = dataWarehouseConnection.prepareStatement(
					  String.format("INSERT INTO \"%s\".\"EXECRES_REQUEST_LOOKUP\" (", ODSSchemaName)
					+ "\"REQUEST_ID\", \"EXECUTION_RESULT_ID\") VALUES (?, ?)"
				);

			countStatement4 = dataWarehouseConnection.prepareStatement(
					 String.format("SELECT COUNT (*) FROM \"%s\".\"EXECWORKITEM_REQUEST_LOOKUP\" WHERE \"REQUEST_ID\" = ? AND \"EXECWORKITEM_ID\" = ?", ODSSchemaName)
				);

			insertStatement4 = dataWarehouseConnection.prepareStatement(
					  String.format("INSERT INTO \"%s\".\"EXECWORKITEM_REQUEST_LOOKUP\" (", ODSSchemaName)
					+ "\"REQUEST_ID\", \"EXECWORKITEM_ID\") VALUES (?, ?)"
				);

			countStatement5 = dataWarehouseConnection.prepareStatement(
					 String.format("SELECT COUNT (*) FROM \"%s\".\"REQUIREMENT_REQUEST_LOOKUP\" WHERE \"REQUEST_ID\" = ? AND \"REQUIREMENT_ID\" = ?", ODSSchemaName)
				);

			insertStatement5 = dataWarehouseConnection.prepareStatement(
					  String.format("INSERT INTO \"%s\".\"REQUIREMENT_REQUEST_LOOKUP\" (", ODSSchemaName)
					+ "\"REQUEST_ID\", \"REQUIREMENT_ID\") VALUES (?, ?)"
				);

			s = rds.createStatement();
			long startFetch = System.currentTimeMillis();
			// modifiedSince is written directly into the SQL text, so the caller must pass it in a
			// form the rds database accepts in that comparison.
			r = new XdcResultSet(s.executeQuery(
					 String.format("SELECT name, sourceItemId, modified, uniqueId, targetUniqueId, sourceUniqueId, href, targetItemId, itemId, DATASOURCE_ID FROM %s.Link where modifiedsince=%s",
							 dataMartSchemaName, modifiedSince)
				));
			fetchTime += (System.currentTimeMillis() - startFetch);
			
			// The loop times only the next() call by hand, which is why it breaks inside the body
			// instead of testing r.next() in the while condition.
			while(true) {
				startFetch = System.currentTimeMillis();
				final boolean notDone = r.next();
				fetchTime += (System.currentTimeMillis() - startFetch);
				if(!notDone) break;
				++selected;
				
				// pull all of the data out of the result
				String name = r.getString(1);
				// A link without a type name cannot be matched to any branch below, because each
				// later branch calls name.equals, so it is counted as ignored.
				if(name==null) {
					++ignored;
					continue;
				}
				// On Oracle the item id columns are read through the overload that takes a length
				// of 40 and a space character; other vendors use the single-argument form.
				String sourceItemId = oracle? r.getItemId(2, 40, ' ') : r.getItemId(2);
				java.sql.Timestamp modified = r.getTimestamp(3);
				String uniqueId = r.getString(4);
				String targetUniqueId = r.getString(5);
				String sourceUniqueId = r.getString(6);
				String href = r.getString(7);
				String targetItemId = oracle? r.getItemId(8, 40, ' ') : r.getItemId(8);
				String itemId = oracle? r.getItemId(9, 40, ' ') : r.getItemId(9);
				String dataSourceId = r.getString(10);

				// Attempt to locate the request ids
				int requestId = -1;
				int sourceRequestId = -1;
				if (sourceUniqueId != null && sourceUniqueId.length() > 0) {
					sourceRequestId = WorkItemDimension.lookupRequestIdEID(dataWarehouseConnection, ODSSchemaName, sourceUniqueId);
				}
				if (sourceRequestId == -1 && sourceItemId != null && sourceItemId.length() > 0) {
					sourceRequestId = WorkItemDimension.lookupRequestId(dataWarehouseConnection, ODSSchemaName, sourceItemId);
				}
				if (sourceRequestId != -1) {
					requestId = sourceRequestId;
				}
				
				int targetRequestId = -1;
				if (targetUniqueId != null && targetUniqueId.length() > 0) {
					targetRequestId = WorkItemDimension.lookupRequestIdEID(dataWarehouseConnection, ODSSchemaName, targetUniqueId);
				}
				if (targetRequestId == -1 && targetItemId != null && targetItemId.length() > 0) {
					targetRequestId = WorkItemDimension.lookupRequestId(dataWarehouseConnection, ODSSchemaName, targetItemId);
				}
				if (targetRequestId != -1) {
					requestId = targetRequestId;
				}
				
				// Attempt to locate the test case, execution record, and requirement ids
				int testCaseId = -1;
				int executionResultId = -1;
				int executionWorkItemId = -1;
				int requirementId = -1;
				
				// A row always ends as exactly one of: ignored here, ignored at the final else, or
				// passed to one of the five process methods.
				if (requestId == -1) {
					// Don't even need to look for the other entity if we don't have a request ID
					++ignored;
				} else {				
					// only even bother looking for the out-of-region item
					// type if we don't have both request links already
					if (sourceRequestId == -1 || targetRequestId == -1) {
						// attempt to locate the test case for the source ID, then the target ID
						testCaseId = WorkItemDimension.lookupTestCaseIdEID(dataWarehouseConnection, ODSSchemaName, sourceUniqueId);
						if (testCaseId == -1) {
							testCaseId = WorkItemDimension.lookupTestCaseIdEID(dataWarehouseConnection, ODSSchemaName, targetUniqueId);
	
							if (testCaseId == -1) {
								// attempt to locate the execution result for the source ID, then the target ID
								executionResultId = WorkItemDimension.lookupExecutionResultIdEID(dataWarehouseConnection, ODSSchemaName, sourceUniqueId);
								if (executionResultId == -1) {
									executionResultId = WorkItemDimension.lookupExecutionResultIdEID(dataWarehouseConnection, ODSSchemaName, targetUniqueId);
								}
							}
						}
						if (testCaseId == -1 && executionResultId == -1) {
							// attempt to locate the execution work item for the source ID
							executionWorkItemId = WorkItemDimension.lookupExecutionWorkItemIdEID(dataWarehouseConnection, ODSSchemaName, sourceUniqueId);
							if (executionWorkItemId == -1) {
								// attempt to locate the execution work item for the target ID
								executionWorkItemId = WorkItemDimension.lookupExecutionWorkItemIdEID(dataWarehouseConnection, ODSSchemaName, targetUniqueId);
							}
						}
						if (testCaseId == -1 && executionResultId == -1 && executionWorkItemId == -1) {
							// attempt to locate the requirement for the source ID
							requirementId = WorkItemDimension.lookupRequirementIdEID(dataWarehouseConnection, ODSSchemaName, sourceUniqueId);
							if (requirementId == -1) {
								// attempt to locate the requirement for the target ID
								requirementId = WorkItemDimension.lookupRequirementIdEID(dataWarehouseConnection, ODSSchemaName, targetUniqueId);
							}
						}
					}
					
					// The branches are tried in order. A test case, execution result or execution
					// work item match also needs the matching link type name, while a requirement
					// match accepts any name. A found test case with another name therefore falls
					// through to the ignored branch, since the later ids were never looked up.
					if (sourceRequestId != -1 && targetRequestId != -1) {
						// We have both work item request ids, so we can
						// update the relational link table					
						processRecord1(itemId, name, modified, uniqueId, href, dataSourceId, sourceRequestId, targetRequestId);
					} else if (requestId != -1 && testCaseId != -1 && name.equals("com.ibm.team.workitem.linktype.testedByTestCase")) {
						// need to update the request's test case lookup table
						processRecord2(requestId, testCaseId);						
					} else if (requestId != -1 && executionResultId != -1 && name.equals("com.ibm.team.workitem.linktype.affectsExecutionResult")) {
						// Need to update the request's execution record lookup table
						processRecord3(requestId, executionResultId);
					} else if (requestId != -1 && executionWorkItemId != -1 && name.equals("com.ibm.team.workitem.linktype.blocksTestExecutionRecord")) {
						// Need to update the request's execution work item lookup table
						processRecord4(requestId, executionWorkItemId);
					} else if (requestId != -1 && requirementId != -1) {
						// need to update the request's requirement lookup table
						processRecord5(requestId, requirementId);						
					} else {
						++ignored;
					}
				} 
			}
		} catch (Exception e) {
			// The catch returns false, but the finally block still runs first, so statistics,
			// closing and logging happen on failure too.
			logger.error(e.getMessage(), e);
			succeeded = false;
			return false;
		} finally {
			// update statistics on the relational link table
			try {
				// Statistics are refreshed on REQUEST_RELATIONAL_LINK even when the loop failed; a
				// failure here is only logged and does not change the result.
				dwService.updateStatistics(dataWarehouseConnection, ODSSchemaName, "REQUEST_RELATIONAL_LINK");
			} catch (TeamRepositoryException e1) {
				logger.error(e1.getMessage(), e1);
			}
			
			try {
				// The source result set and statement are closed before the warehouse statements.
				// If any close throws, the method returns false and the logging calls below are
				// skipped.
				if(r != null) r.close();
				if(s != null) s.close();
	
				closeStatements(insertStatement1, updateStatement1, 
						processStatement1, maxIdStatement1,
						insertStatement2, countStatement2, 
						insertStatement3, countStatement3, 
						insertStatement4, countStatement4,
						insertStatement5, countStatement5);
			} catch(Exception e2) {
				return false;
			}

			// The totals are logged from the shared counters, so they include rows counted by
			// every process method during this call.
			EtlLoggingUtil.logEtlRecords(logger, inserted, selected, updated);
			EtlLoggingUtil.logEtlRecordsIgnored(logger, ignored);
			totalTime = System.currentTimeMillis() - startTime;
			EtlLoggingUtil.logEtlBuildTimes(logger, timeInserting, timeUpdating, timeLookingUp, fetchTime, totalTime);
			EtlLoggingUtil.logEtlBuildFinished(logger, getClass().getSimpleName(), succeeded);
		}
		
		return true;
	}
	
	/**
	 * Inserts/updates a relational link record for the request links. 
	 */
	private void processRecord1(String itemId, String name, Timestamp modified, 
			String uniqueId, String href, String dataSourceId, int sourceRequestId, 
			int targetRequestId) throws SQLException {
		// Finds an existing link row whose EXTERNAL_KEY2 equals the source itemId; -1 marks "not
		// found", so a stored id of -1 would also lead to an insert.
		ResultSet r = null;
		long lookupStart = System.currentTimeMillis();
		try {
			processStatement1.setString(1, itemId);
			r = processStatement1.executeQuery();
			long requestRelationId = -1;
			if (r.next()) {
				requestRelationId = r.getLong(1);
			}
			timeLookingUp += (System.currentTimeMillis() - lookupStart);
			// The lookup time is recorded before the branch, so the insert or update time is
			// counted separately in timeInserting or timeUpdating.
			if (requestRelationId == -1) {
				insertRecord1(itemId, name, modified, uniqueId, href, dataSourceId, sourceRequestId, targetRequestId);
			} else {
				updateRecord1(requestRelationId, itemId, name, modified, uniqueId, href, dataSourceId, sourceRequestId, targetRequestId);
			}
		} finally {
			if (r != null) {
				r.close();
			}
		}
	}
	
	/**
	 * Inserts a record for the request links.
	 */
	private void insertRecord1(String itemId, String name, Timestamp modified, 
			String uniqueId, String href, String dataSourceId, int sourceRequestId, 
			int targetRequestId) throws SQLException {
		ResultSet r = null;
		// The new id is MAX(REQUEST_RELATION_ID) plus one. On an empty table MAX yields SQL NULL,
		// which JDBC getLong reads as 0, so the first row gets id 1; with a max of 41 the new row
		// gets 42.
		long requestRelationId = -1;
		// get the latest relational link id, so we can auto generate a new one
		long lookupStart = System.currentTimeMillis();
		try {
			r = maxIdStatement1.executeQuery();
			if (r.next()) {
				requestRelationId = r.getLong(1);
			}
		} finally {
			if (r != null) {
				r.close();
			}
			// The time spent reading the max id is counted as lookup time even though it only
			// serves the insert.
			timeLookingUp += (System.currentTimeMillis() - lookupStart);			
		}
		
		// perform the insert
		insertStatement1.setLong(1, requestRelationId + 1);
		insertStatement1.setString(2, itemId);
		insertStatement1.setString(3, name);
		insertStatement1.setTimestamp(4, modified);
		insertStatement1.setString(5, uniqueId);
		insertStatement1.setString(6, href);
		insertStatement1.setString(7, dataSourceId);
		insertStatement1.setInt(8, sourceRequestId);
		insertStatement1.setInt(9, targetRequestId);
		long insertStart = System.currentTimeMillis();
		insertStatement1.execute();
		++inserted;
		timeInserting += (System.currentTimeMillis() - insertStart);	
	}
	
	/**
	 * Updates a record for the request links.
	 */
	private void updateRecord1(long requestRelationId, String itemId, 
			String name, Timestamp modified, String uniqueId, String href, 
			String dataSourceId, int sourceRequestId, int targetRequestId) throws SQLException {
		// The eight data columns take parameters 1 to 8 in SET order, and the row id goes last as
		// parameter 9 for the WHERE clause.
		updateStatement1.setString(1, itemId);
		updateStatement1.setString(2, name);
		updateStatement1.setTimestamp(3, modified);
		updateStatement1.setString(4, uniqueId);
		updateStatement1.setString(5, href);
		updateStatement1.setString(6, dataSourceId);
		updateStatement1.setInt(7, sourceRequestId);
		updateStatement1.setInt(8, targetRequestId);
		updateStatement1.setLong(9, requestRelationId);
		long updateStart = System.currentTimeMillis();
		updateStatement1.execute();
		++updated;
		timeUpdating += (System.currentTimeMillis() - updateStart);
	}
	
	/**
	 * Processes a link between a request and test case
	 * @param requestId
	 * @param testCaseId
	 * @throws SQLException
	 */
	private void processRecord2(int requestId, int testCaseId) throws SQLException {
		// The pair is inserted only when the count is exactly 0. If the count query returned no
		// row, count stays -1 and nothing is inserted, so repeated links never add duplicate
		// lookup rows.
		ResultSet r = null;
		long lookupStart = System.currentTimeMillis();
		try {
			countStatement2.setInt(1, requestId);
			countStatement2.setInt(2, testCaseId);
			r = countStatement2.executeQuery();
			long count = -1;
			if (r.next()) {
				count = r.getLong(1);
			}
			timeLookingUp += (System.currentTimeMillis() - lookupStart);
			// Inserted lookup rows are added to the same inserted counter as relational link rows.
			if (count == 0) {
				insertStatement2.setInt(1, requestId);
				insertStatement2.setInt(2, testCaseId);
				long insertStart = System.currentTimeMillis();
				insertStatement2.execute();
				++inserted;
				timeInserting += (System.currentTimeMillis() - insertStart);
			}
		} finally {
			if (r != null) {
				r.close();
			}
		}
	}
	
	/**
	 * Processes a link between a request and an execution record
	 * @param requestId
	 * @param executionResultId
	 * @throws SQLException
	 */
	private void processRecord3(int requestId, int executionResultId) throws SQLException {
		// The count and insert follow the same rule as processRecord2, applied to
		// EXECRES_REQUEST_LOOKUP with the execution result id.
		ResultSet r = null;
		long lookupStart = System.currentTimeMillis();
		try {
			countStatement3.setInt(1, requestId);
			countStatement3.setInt(2, executionResultId);
			r = countStatement3.executeQuery();
			long count = -1;
			if (r.next()) {
				count = r.getLong(1);
			}
			timeLookingUp += (System.currentTimeMillis() - lookupStart);
			if (count == 0) {
				insertStatement3.setInt(1, requestId);
				insertStatement3.setInt(2, executionResultId);
				long insertStart = System.currentTimeMillis();
				insertStatement3.execute();
				++inserted;
				timeInserting += (System.currentTimeMillis() - insertStart);
			}
		} finally {
			if (r != null) {
				r.close();
			}
		}
	}
	
	/**
	 * Processes a link between a request and an execution work item
	 * @param requestId
	 * @param executionWorkItemId
	 * @throws SQLException
	 */
	private void processRecord4(int requestId, int executionWorkItemId) throws SQLException {
		// The count and insert follow the same rule as processRecord2, applied to
		// EXECWORKITEM_REQUEST_LOOKUP with the execution work item id.
		ResultSet r = null;
		long lookupStart = System.currentTimeMillis();
		try {
			countStatement4.setInt(1, requestId);
			countStatement4.setInt(2, executionWorkItemId);
			r = countStatement4.executeQuery();
			long count = -1;
			if (r.next()) {
				count = r.getLong(1);
			}
			timeLookingUp += (System.currentTimeMillis() - lookupStart);
			if (count == 0) {
				insertStatement4.setInt(1, requestId);
				insertStatement4.setInt(2, executionWorkItemId);
				long insertStart = System.currentTimeMillis();
				insertStatement4.execute();
				++inserted;
				timeInserting += (System.currentTimeMillis() - insertStart);
			}
		} finally {
			if (r != null) {
				r.close();
			}
		}
	}

	/**
	 * Processes a link between a request and a requirement
	 * @param requestId
	 * @param requirementId
	 * @throws SQLException
	 */
	private void processRecord5(int requestId, int requirementId) throws SQLException {
		// The count and insert follow the same rule as processRecord2, applied to
		// REQUIREMENT_REQUEST_LOOKUP. Unlike the other lookups, this path is reached without any
		// link type name check.
		ResultSet r = null;
		long lookupStart = System.currentTimeMillis();
		try {
			countStatement5.setInt(1, requestId);
			countStatement5.setInt(2, requirementId);
			r = countStatement5.executeQuery();
			long count = -1;
			if (r.next()) {
				count = r.getLong(1);
			}
			timeLookingUp += (System.currentTimeMillis() - lookupStart);
			if (count == 0) {
				insertStatement5.setInt(1, requestId);
				insertStatement5.setInt(2, requirementId);
				long insertStart = System.currentTimeMillis();
				insertStatement5.execute();
				++inserted;
				timeInserting += (System.currentTimeMillis() - insertStart);
			}
		} finally {
			if (r != null) {
				r.close();
			}
		}
	}
	
	/**
	 * Closes the statements in argument order and skips null entries. The first SQLException stops
	 * the loop, so any statements after it stay open.
	 */
	private void closeStatements(PreparedStatement... statements) throws SQLException {
		for (PreparedStatement s : statements) {
			if(s != null) s.close();
		}
	}
}
