/*
 * Wraps a database result set as an iterator of query result entries, naming each column after the
 * matching variable of the query's declared data types. The constructor reads column labels and
 * types into arrays and then advances the cursor once, so hasNext reports whether a row is already
 * positioned. Each next call copies the current row and then advances again. When no row is left,
 * the result set and statement are closed, the connection is released and the results reference is
 * dropped.
 */
package com.ibm.team.integration.reporting.data.query;

import com.ibm.team.integration.reporting.common.exceptions.QueryRunningException;
import com.ibm.team.integration.reporting.db.connection.IDbConnection;
import com.ibm.team.integration.reporting.db.connection.IDbConnectionService;
import com.ibm.team.integration.reporting.db.connection.IDbResultSet;
import com.ibm.team.integration.reporting.db.connection.IDbStatement;
import com.ibm.team.integration.reporting.db.connection.impl.DbConnectionService;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

public class SqlQueryResultProcessor implements IQueryResultProcessor{
	
	private static final Logger logger = Logger.getLogger(SqlQueryResultProcessor.class.getName());
	
	private IDbResultSet results = null;
	private boolean hasMoreData;
	private String[] columnVarName;
	private int[] columnType;

	public SqlQueryResultProcessor(IDbResultSet resultsIn, QueryBean theQuery)
			throws QueryRunningException, SQLException {
		results = resultsIn;
		List<VariableBean> variables = null;
		if (theQuery != null) {
			variables = theQuery.getDataTypes();
		}
		ResultSetMetaData metaData = results.getMetaData();
		int numColumns = metaData.getColumnCount();
		// Arrays get one extra slot so they can be indexed by the 1-based JDBC column number; slot
		// 0 stays unused, e.g. 3 columns give arrays of length 4.
		columnVarName = new String[numColumns + 1];
		columnType = new int[numColumns + 1];
		for (int columnIndex = 1; columnIndex <= numColumns; ++columnIndex) {
			try {
				// Lowercasing with the English locale keeps the result independent of the default
				// locale; if no variable matches, this lowercase label is the name used.
				String columnName = metaData.getColumnLabel(columnIndex)
						.toLowerCase(Locale.ENGLISH);
				if (variables != null) {
					for (VariableBean variable : variables) {
						String varName = variable.getName();
						if (columnName.equalsIgnoreCase(varName)) {
							/*
							 * Found the matched var name. Use the proper variable
							 * name, which would have the correct capitalization
							 * of var name.
							 */
							columnName = varName;
							break;
						}
					}
				}
				columnVarName[columnIndex] = columnName;
				columnType[columnIndex] = metaData.getColumnType(columnIndex);
			} catch (SQLException sqleColName) {
				columnIndex = -1;
			}
		}
		checkForMoreData();
	}

	@Override
	public boolean hasNext() {
		return hasMoreData;
	}

	@Override
	public IQueryResults.QueryResultsEntry next() throws QueryRunningException {

		IQueryResults.QueryResultsEntry resultData = null;
		if (results != null) {
			try {
				resultData = new IQueryResults.QueryResultsEntry();
				// Recovers the column count from the 1-based array length.
				int numColumns = columnVarName.length - 1;
				for (int columnIndex = 1; columnIndex <= numColumns; ++columnIndex) {
					String varName = columnVarName[columnIndex];
					String varValue = results.getString(columnIndex);
					// Null column values are left out of the entry rather than stored.
					if (varValue != null) {
						if (columnType[columnIndex] == Types.TIMESTAMP) {
							/*
							 * Output timestamp in RFC3339 format.
							 */
							varValue = varValue.replace(' ', 'T');
						}
						resultData.put(varName, varValue);
					}
				}
			} catch (SQLException sqle) {
				throw new QueryRunningException(
						"QueryResults_processor_read_error", sqle);
			} finally {
				// Advancing in finally moves past a row even when reading it failed; an exception
				// thrown here replaces the read error.
				checkForMoreData();
			}
		}
		// Null once the results were released, i.e. when next is called after hasNext returned
		// false.
		return resultData;
	}
	
	private void checkForMoreData() throws QueryRunningException {
		// Cleared first so that a failed advance leaves hasNext false.
		hasMoreData = false;
		if (results != null) {
			try {
				hasMoreData = results.next();
			} catch (SQLException sqle) {
				QueryRunningException qre = new QueryRunningException("ResultBaseService_Unexpected_response_endpoint1",sqle);
				hasMoreData = false;
				throw qre;
			}
			if (!hasMoreData) {
				try {
					IDbConnection dbConnection = results.getDbConnection();
					IDbStatement statement = results.getDbStatement();
					// Result set, then statement, then connection; a failure is only logged, and
					// results is still cleared, so cleanup is not retried.
					results.close();
					statement.close();
					IDbConnectionService dbService = DbConnectionService.getInstance();
					dbService.releaseConnection(dbConnection);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
				results = null;
			}
		}
	}

}
