/*
 * Holds the settings of a data warehouse database provider (JDBC location, schema prefix, table
 * and index space names, report user, base folder, database name) and runs SQL scripts stored as
 * plug-in resources. The three executeSql variants all call internalExecuteSql. It reads the
 * script, drops comments and client-only commands, and cuts the text into statements at the
 * separator while keeping BEGIN/END blocks whole. Each statement then passes through
 * preProcessSql, postProcessSql and executeStatement. When a writer is set, statements are printed
 * through writeSql instead of being run. Subclasses can override the separator, the literal
 * formats and both processing hooks.
 */
package com.ibm.team.datawarehouse.service;

import com.ibm.team.repository.common.FileLocator;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Path;

public abstract class AbstractDataWarehouseDbProvider extends AbstractService implements IDataWarehouseDbProvider {
	/**
	 * When non-null, scripts are written here instead of executed, and a COMMIT line is appended
	 * after each script.
	 */
	private PrintWriter writer = null;
	/**
	 * Every string setting stays null until its setter runs. The setters store "" in place of
	 * null, so a getter returns null only before the first set.
	 */
	private String jdbcLocation = null;
	private String schemaPrefix = null;
	private String odsTableSpace = null;
	private String odsIndexSpace = null;
	private String starTableSpace = null;
	private String starIndexSpace = null;
	private String temporaryTableSpace = null;
	private String reportUser = null;
	private String baseFolder = null;
	private String databaseName = null;


	public String getJdbcLocation() throws TeamRepositoryException {
		return jdbcLocation;
	}

	public void setJdbcLocation(String theJdbcLocation) throws TeamRepositoryException {
		if (theJdbcLocation == null) {
			theJdbcLocation = "";
		}
		jdbcLocation = theJdbcLocation;
	}

	public PrintWriter getWriter() throws TeamRepositoryException {
		return writer;
	}

	public void setWriter(PrintWriter writer) throws TeamRepositoryException {
		this.writer = writer;
	}

	public String getSchemaPrefix() throws TeamRepositoryException {
		return schemaPrefix;
	}

	public void setSchemaPrefix(String prefix) throws TeamRepositoryException {
		if (prefix == null) {
			prefix = "";
		}
		schemaPrefix = prefix;
	}

	public String getOdsTableSpaceName() throws TeamRepositoryException {
		return odsTableSpace;
	}

	public void setOdsTableSpaceName(String tablespaceName) throws TeamRepositoryException {
		if (tablespaceName == null) {
			tablespaceName = "";
		}
		odsTableSpace = tablespaceName;
	}

	public String getOdsIndexSpaceName() throws TeamRepositoryException {
		return odsIndexSpace;
	}

	public void setOdsIndexSpaceName(String indexSpaceName) throws TeamRepositoryException {
		if (indexSpaceName == null) {
			indexSpaceName = "";
		}
		odsIndexSpace = indexSpaceName;
	}

	public String getStarTableSpaceName() throws TeamRepositoryException {
		return starTableSpace;
	}

	public void setStarTableSpaceName(String tablespaceName) throws TeamRepositoryException {
		if (tablespaceName == null) {
			tablespaceName = "";
		}
		starTableSpace = tablespaceName;
	}

	public String getStarIndexSpaceName() throws TeamRepositoryException {
		return starIndexSpace;
	}

	public void setStarIndexSpaceName(String indexSpaceName) throws TeamRepositoryException {
		if (indexSpaceName == null) {
			indexSpaceName = "";
		}
		starIndexSpace = indexSpaceName;
	}

	public String getTemporaryTableSpaceName() throws TeamRepositoryException {
		return temporaryTableSpace;
	}

	public void setTemporaryTableSpaceName(String tablespaceName) throws TeamRepositoryException {
		if (tablespaceName == null) {
			tablespaceName = "";
		}
		temporaryTableSpace = tablespaceName;
	}

	public String getReportUser() throws TeamRepositoryException {
		return reportUser;
	}

	public void setReportUser(String theReportUser) throws TeamRepositoryException {
		if (theReportUser == null) {
			theReportUser = "";
		}
		reportUser = theReportUser;
	}

	public String getBaseFolder() throws TeamRepositoryException {
		return baseFolder;
	}

	public void setBaseFolder(String theBaseFolder) throws TeamRepositoryException {
		if (theBaseFolder == null) {
			theBaseFolder = "";
		}
		// Trims the value and removes one trailing slash or backslash. For example, " C:\dw\ "
		// becomes "C:\dw", but "/dw//" becomes "/dw/".
		theBaseFolder = theBaseFolder.trim();
		if (theBaseFolder.endsWith("\\") || theBaseFolder.endsWith("/")) {
			theBaseFolder = theBaseFolder.substring(0, theBaseFolder.length() - 1);
		}
		baseFolder = theBaseFolder;
	}

	public String getDatabaseName() throws TeamRepositoryException {
		return databaseName;
	}

	public void setDatabaseName(String theDatabaseName) throws TeamRepositoryException {
		if (theDatabaseName == null) {
			theDatabaseName = "";
		}
		databaseName = theDatabaseName;
	}

	public String getStringLiteral(String value) throws TeamRepositoryException {
		// Wraps the value in single quotes, so abc becomes 'abc'.
		return "'" + value + "'";
	}

	public String getDateLiteral(Date value) throws TeamRepositoryException {
		// java.sql.Date prints as yyyy-mm-dd, so the literal has the form 'yyyy-mm-dd'.
		return "'" + value + "'";
	}

	/**
	 * Does nothing here; subclasses may override it.
	 */
	public void updateStatistics(Connection connection, String schema, String tableName) throws TeamRepositoryException {
	}

	public String getSeparator() throws TeamRepositoryException {
		// The length of the separator changes behaviour. A multi-character separator is matched
		// only as a space-separated token, always ends a statement, and is written on its own
		// line.
		return ";";
	}

	protected void executeSql(Connection connection, String pluginId, String path) throws TeamRepositoryException {
		// Ignores no errors and turns auto-commit off, so the script is committed at the end or
		// rolled back at the first failure.
		internalExecuteSql(connection, pluginId, path, false, false, false, false);
	}

	protected void executeSqlIgnoringErrors(Connection connection, String pluginId, String path) throws TeamRepositoryException {
		// Logs and skips every failing statement; auto-commit is on, so each statement commits by
		// itself.
		internalExecuteSql(connection, pluginId, path, true, true, false, true);
	}

	protected void executeSqlIgnoringGrantAndUserErrors(Connection connection, String pluginId, String path) throws TeamRepositoryException {
		// Skips only failures of statements containing GRANT SELECT, GRANT CONNECT or ALTER USER;
		// auto-commit is on.
		internalExecuteSql(connection, pluginId, path, false, true, false, true);
	}

	/**
	 * Like executeSqlIgnoringGrantAndUserErrors, and a failing CREATE statement (an object that
	 * already stands) is logged and skipped as well.
	 */
	protected void executeSqlIgnoringGrantUserAndCreationErrors(Connection connection, String pluginId, String path) throws TeamRepositoryException {
		internalExecuteSql(connection, pluginId, path, false, true, true, true);
	}
	
	/**
	 * Applied to each trimmed statement first; returning null or "" drops that statement.
	 */
	protected String preProcessSql(String sql) throws TeamRepositoryException {
		return sql;
	}

	/**
	 * Its result goes straight to executeStatement without a null or empty check.
	 */
	protected String postProcessSql(String sql) throws TeamRepositoryException {
		return sql;
	}

	protected void executeStatement(Statement statement, String sql) throws SQLException, TeamRepositoryException {
		// writeSql returns true when a writer is set, so nothing is executed then; a null
		// statement (no connection) also runs nothing.
		if (!writeSql(sql)) {
			if (statement != null) {
				statement.execute(sql);
			}
		}
	}

	protected boolean writeSql(String sql) throws TeamRepositoryException {
		if (writer == null) {
			return false;
		}
		writer.print(sql);
		String separator = getSeparator();
		// A multi-character separator goes on a line of its own, while ";" follows the statement
		// directly; a blank line follows each statement.
		if (separator.length() > 1) {
			writer.println();
		}
		writer.println(separator);
		writer.println();
		return true;
	}

	protected static String replace(String source, String pattern, String replacement) {
		// Null or empty source and empty pattern return the source unchanged. A null replacement
		// deletes the pattern, and every occurrence is replaced literally, not as a regex.
		if (source == null || source.length() == 0) {
			return source;
		}
		if (pattern == null || pattern.length() == 0) {
			return source;
		}
		if (replacement == null) {
			replacement = "";
		}
		return source.replace(pattern, replacement);
	}

	private void internalExecuteSql(Connection connection, String pluginId, String path, boolean ignoreAllErrors, boolean ignoreGrantErrors, boolean ignoreCreationErrors, boolean autoCommit) throws TeamRepositoryException {
		// A missing resource fails here, before the connection's auto-commit is touched.
		URL url = FileLocator.find(pluginId, new Path(path));
		if (url == null) {
			throw new TeamRepositoryException("Path not found: " + path);
		}
		InputStream stream = null;
		try {
			stream = url.openStream();
			// Uses the platform default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			String separator = getSeparator();
			String line = null;
			StringBuffer sqlBuffer = new StringBuffer();
			// This first pass joins all kept lines into one space-separated string, so line breaks
			// carry no meaning afterwards.
			while ((line = reader.readLine()) != null) {
				line = replace(line, "\t", " ");
				line = line.trim();
				if (line.length() == 0) {
					continue; // skip empty line
				}
				// Only lines that start with "--" are dropped; text after a statement on the same
				// line stays.
				if (line.startsWith("--")) {
					continue; // skip comment
				}
				// Any line starting with a slash is dropped.
				if (line.startsWith("/")) { // Oracle end PL/SQL code block.
					continue;
				}
				String upper = line.toUpperCase(Locale.ENGLISH);
				// Locale.ENGLISH keeps upper-casing independent of the default locale.
				if (upper.startsWith("COMMIT") || upper.startsWith("CONNECT") || upper.startsWith("SET SERVEROUTPUT") || upper.startsWith("DBMS_OUTPUT")) {
					continue;
				}
				if (line.equalsIgnoreCase(separator)) {
					line = separator;
				} else {
					// For example, "DROP TABLE T;" becomes "DROP TABLE T ;". A multi-character
					// separator gets no padding, so it needs spaces or a line of its own.
					if (separator.length() == 1) { // put spaces around any separator in the line so it becomes its own token
						line = replace(line, separator, ' ' + separator + ' ');
						line = line.trim();
					}
				}
				// Replaces the placeholders anywhere in the line, even inside longer words; a null
				// report user removes them.
				line = replace(line, "RPTUSER", getReportUser());
				line = replace(line, "REPUSER", getReportUser());
				if (sqlBuffer.length() > 0) {
					sqlBuffer.append(' ');
				}
				sqlBuffer.append(line);
			}
			// The original auto-commit mode is saved and restored in the finally block below, even
			// when a statement fails.
			boolean oldAutoCommit = connection == null ? false : connection.getAutoCommit();
			try {
				if (connection != null) {
					connection.setAutoCommit(autoCommit);
				}
				StringTokenizer tokenizer = new StringTokenizer(sqlBuffer.toString(), " ");
				sqlBuffer = new StringBuffer();
				int lineLength = 0;
				// BEGIN and THEN raise beginEndCount and END lowers it; DECLARE raises
				// declareCount and the next BEGIN lowers it. A single-character separator ends a
				// statement only when both counts are zero or a MERGE was seen.
				int beginEndCount = 0;
				int declareCount = 0;
				boolean mergeFound = false;
				boolean loopFound = false;
				while (tokenizer.hasMoreTokens()) {
					String token = tokenizer.nextToken().trim();
					if (token.equalsIgnoreCase(separator)) {
						// Trace for "BEGIN LOOP x ; END LOOP ; END ;": BEGIN gives 1, the first
						// LOOP sets loopFound, and both inner separators are kept. The END inside
						// the loop is not counted and the second LOOP clears the flag. The final
						// END gives 0, so the last separator runs the whole block.
						if (separator.length() > 1 || mergeFound || ((beginEndCount == 0) && (declareCount == 0))) {
							beginEndCount = 0;
							declareCount = 0;
							mergeFound = false;
							loopFound = false;
							// The separator token itself is left out of the executed text.
							String sql = sqlBuffer.toString();
							sqlBuffer = new StringBuffer();
							lineLength = 0;
							sql = sql.trim();
							if (sql.length() == 0) {
								continue;
							}
							sql = preProcessSql(sql);
							if (sql == null || sql.length() == 0) {
								continue;
							}
							sql = postProcessSql(sql);
							// A new statement is created for each SQL. The finally block closes
							// it, also after an ignored error, since continue passes through
							// finally.
							Statement statement = connection == null ? null : connection.createStatement();
							try {
								executeStatement(statement, sql);
							} catch (Exception e) {
								if (ignoreAllErrors) {
									getLog().info(e.getMessage() + " - " + sql);
									continue;
								}
								// These are case-sensitive substring tests on the processed SQL.
								if (ignoreGrantErrors && ((sql.indexOf("GRANT SELECT") != -1) || (sql.indexOf("GRANT CONNECT") != -1) || (sql.indexOf("ALTER USER") != -1))) {
									getLog().info(e.getMessage() + " - " + sql);
									continue;
								}
								// Matches only a statement that begins with CREATE followed by a
								// space, in any case.
								if (ignoreCreationErrors && sql.toUpperCase(Locale.ENGLISH).startsWith("CREATE ")) {
									getLog().info(e.getMessage() + " - " + sql);
									continue;
								}
								if (statement != null) {
									statement.close();
									statement = null;
								}
								// Rollback happens only when auto-commit is off; with auto-commit
								// on, earlier statements stay committed.
								if (!autoCommit && connection != null) {
									connection.rollback();
								}
								if (e instanceof TeamRepositoryException) {
									throw (TeamRepositoryException) e;
								}
								// Uses the failing SQL text as the message.
								throw new TeamRepositoryException(sql, e);
							} finally {
								if (statement != null) {
									statement.close();
									statement = null;
								}
							}
							continue;
						}
					}
					int length = sqlBuffer.length();
					if (length > 0) {
						// Once more than 1024 characters have been written since the last break, a
						// newline replaces the space. This keeps physical lines near that length.
						if (lineLength > 1024) {
							sqlBuffer.append('\n');
							lineLength = 0;
						} else {
							sqlBuffer.append(' ');
							lineLength++;
						}
					}
					sqlBuffer.append(token);
					lineLength += token.length();
					if (token.equalsIgnoreCase("BEGIN")) {
						beginEndCount++;
						if (declareCount > 0) {
							declareCount--;
						}
						continue;
					}
					// THEN counts as an opener because IF ... THEN ... END IF closes with END. A
					// MERGE's WHEN MATCHED THEN has no END, which is why mergeFound forces the
					// split.
					if (token.equalsIgnoreCase("THEN")) {
						beginEndCount++;
						continue;
					}
					if (token.equalsIgnoreCase("END")) {
						// Inside a loop, the END of END LOOP is not counted.
						if (!loopFound) {
							beginEndCount--;
						}
						continue;
					}
					if (token.equalsIgnoreCase("DECLARE")) {
						declareCount++;
						continue;
					}
					if (token.equalsIgnoreCase("MERGE")) {
						mergeFound = true;
						continue;
					}
					if (token.equalsIgnoreCase("LOOP")) {
						// Each LOOP token flips the flag: the opening LOOP sets it and the LOOP
						// after END clears it.
						loopFound = !loopFound;
						continue;
					}
				}
				// Text after the last separator is an error, so every script must end with a
				// separator.
				if (sqlBuffer.length() > 0) {
					throw new TeamRepositoryException(sqlBuffer.toString() + " is incomplete");
				}
			} finally {
				if (connection != null) {
					connection.setAutoCommit(oldAutoCommit);
				}
			}
			// The commit runs after auto-commit has been restored.
			if (!autoCommit && connection != null) {
				connection.commit();
			}
			// In writer mode with a single-character separator, a COMMIT closes the written
			// script.
			if (writer != null && separator.length() == 1) {
				writer.print("COMMIT");
				writer.println(separator);
				writer.println();
			}
		} catch (Exception e) {
			// Every failure reaches the caller as a TeamRepositoryException.
			if (e instanceof TeamRepositoryException) {
				throw (TeamRepositoryException) e;
			}
			throw new TeamRepositoryException(e);
		} finally {
			// Close errors are ignored so they cannot hide the main result.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
	}


}
