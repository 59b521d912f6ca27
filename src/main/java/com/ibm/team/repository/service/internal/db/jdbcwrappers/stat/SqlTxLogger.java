/*
 * Writes SQL statements, commits, rollbacks and timing lines to the log4j logger "sqlTxLogger" at
 * debug level, and error messages at error level. Statement lines pass through filters driven by
 * public static flags, which classify the SQL by its leading keyword and match it against a set of
 * table names. The flags and the logger are static, so one setting affects every instance. The
 * configure methods set a preset of flags, stop propagation to parent appenders and attach a
 * console appender with their own pattern.
 */
package com.ibm.team.repository.service.internal.db.jdbcwrappers.stat;

import com.ibm.team.lpa.common.util.JazzStringBuilder;
import com.ibm.team.repository.service.internal.query.crud.util.VapStringReader;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class SqlTxLogger {

	private static final String SQL_PREFIX = "sql => "; //$NON-NLS-1$
	private static final String COMMIT = "COMMIT"; //$NON-NLS-1$
	private static final String NO_DB_COMMIT = "NO DB COMMIT"; //$NON-NLS-1$
	private static final String ROLLBACK = "ROLLBACK"; //$NON-NLS-1$
	private static final String NO_DB_ROLLBACK = "NO DB ROLLBACK"; //$NON-NLS-1$
	private static final String ROWS_PROCESSED = " ms -- rows processed => "; //$NON-NLS-1$
	private static final String RESULT_SET_TIME = "     result set processing time => "; //$NON-NLS-1$
	private static final String EXECUTION_TIME = "execution time => "; //$NON-NLS-1$
	private static final String MS = " ms "; //$NON-NLS-1$
	/**
	 * The log4j pattern prints the time, then the thread name left-aligned in a field of at least
	 * 30 characters, then the message. Thread names set by the statement wrapper carry the SQL.
	 */
	private static final String TIME_THREAD_PATTERN = "%d{ABSOLUTE} [%-30t] %m%n"; //$NON-NLS-1$
	private static final String STMT_ONLY_PATTERN = "%m%n"; //$NON-NLS-1$
	private static final String INSERT = "INSERT"; //$NON-NLS-1$
	private static final String DELETE = "DELETE"; //$NON-NLS-1$
	private static final String SELECT = "SELECT"; //$NON-NLS-1$
	private static final String UPDATE = "UPDATE"; //$NON-NLS-1$
	private static final String WITH = "WITH"; //$NON-NLS-1$
	private static final String ALTER = "ALTER"; //$NON-NLS-1$
	private static final String CREATE = "CREATE"; //$NON-NLS-1$
	private static final String DROP = "DROP"; //$NON-NLS-1$

	private static final String SPACE = " "; //$NON-NLS-1$
	
	/**
	 * Table names matched as case-sensitive substrings of the SQL text; an empty set lets every
	 * statement through.
	 */
	public static Collection<String> TABLES = new HashSet<String>();  // list of tables to trace
	public static boolean NO_TIMES = false; // do not write time to log statements
	public static boolean ONLY_DDL	= false; // ONLY write DDL statements 
	public static boolean ONLY_DML = false; // do not write DDL statements
	public static boolean ONLY_READS = false; // vs ONLY_WRITES
	public static boolean ONLY_WRITES = false;
	public static boolean NO_PREFIX = false; // removes the sql => prefix
	public static boolean NO_CONNECTION_INFO = false;
	
	private static final Logger logger = Logger.getLogger("sqlTxLogger"); //$NON-NLS-1$
	
	/**
	 * @internal Get a log4j Logger of this class.
	 * @return org.apache.log4j.Logger
	 */
	public static Logger getLogger() {
		return logger;
	}
	/**
	 * The commit and rollback methods share one shape: the connection's string form and a space,
	 * unless NO_CONNECTION_INFO is set, then a fixed marker.
	 */
	public void logCommit(Connection c) {
		if (getLogger().isDebugEnabled()) {
			JazzStringBuilder b = new JazzStringBuilder();
			if(!NO_CONNECTION_INFO) {
				b.append(c).space();
			}
			b.append(COMMIT);
			getLogger().debug(b);
		}
	}
	public void logNoDbCommit(Connection c) {
		if (getLogger().isDebugEnabled()) {
			JazzStringBuilder b = new JazzStringBuilder();
			if(!NO_CONNECTION_INFO) {
				b.append(c).space();
			}
			b.append(NO_DB_COMMIT);
			getLogger().debug(b);
		}
	}
	public void logError(String msg) {
		getLogger().error(msg); 
	}
	public void logError(String msg, Exception e) {
		getLogger().error(msg,e); 
	}

	public void logNoDbRollback(Connection c) {
		if (getLogger().isDebugEnabled()) {
			JazzStringBuilder b = new JazzStringBuilder();
			if(!NO_CONNECTION_INFO) {
				b.append(c).space();
			}
			b.append(NO_DB_ROLLBACK);
			getLogger().debug(b);
		}
	}

	public void logRollback(Connection c) {
		if (getLogger().isDebugEnabled()) {
			JazzStringBuilder b = new JazzStringBuilder();
			if(!NO_CONNECTION_INFO) {
				b.append(c).space();
			}
			b.append(ROLLBACK);
			getLogger().debug(b);
		}
	}

	/**
	 * For example, a duration of 12 and 5 rows log "     result set processing time => 12 ms --
	 * rows processed => 5".
	 */
	public void logResultSetTime(long fetchDuration, long rowSetSize) {
		if (getLogger().isDebugEnabled() && !NO_TIMES) {
			JazzStringBuilder b = new JazzStringBuilder();
			b.append(RESULT_SET_TIME, fetchDuration,ROWS_PROCESSED,rowSetSize);
			getLogger().debug(b.toString());
		}
	}

	public void logExecutionTime(long time) {
		if (getLogger().isDebugEnabled() && !NO_TIMES) {
			JazzStringBuilder b = new JazzStringBuilder();
			b.append(
					new Object[] { EXECUTION_TIME, time, MS});
			getLogger().debug(b.toString());
		}
	}

	/**
	 * The filters run in order and any one can drop the line. ONLY_DDL drops only recognised reads
	 * and writes, so a statement with some other keyword, such as GRANT, still passes. With both
	 * ONLY_READS and ONLY_WRITES set, nothing passes.
	 */
	public void logStatement(String sql, Connection c) {
		if (getLogger().isDebugEnabled()) {
			if(ONLY_DDL && isDML(sql)) return;
			if(ONLY_DML && isDDL(sql)) return;
			if(ONLY_WRITES && !isWrite(sql)) return;
			if(ONLY_READS && !isRead(sql)) return;
			if(!filterTables(sql)) return;
			JazzStringBuilder b = new JazzStringBuilder();
			if(!NO_CONNECTION_INFO) {
				b.append(c).space();
			}
			if(!NO_PREFIX) {
				b.append(SQL_PREFIX);
			}
			b.append(sql);
			getLogger().debug(b.toString());
		}
	}
	
	/**
	 * Each call attaches another ConsoleAppender to the same logger.
	 */
	public static void configureTimeThreadOnlyToConsole() {
		NO_PREFIX = true; // remove sql => prefix
		ONLY_DML = true; // do not log ddl statements
		NO_TIMES = true; // no execution or row processing counts
		getLogger().setAdditivity(false);
		// configure layout
		PatternLayout layout = new PatternLayout(TIME_THREAD_PATTERN);
		ConsoleAppender appender = new ConsoleAppender(layout);
		getLogger().addAppender(appender);
		getLogger().setLevel(Level.DEBUG);
	}
	
	/**
	 * Logs only DDL statements, without prefix or times, to the console.
	 */
	public static void configureDDLOnly() {
		NO_PREFIX = true; // remove sql => prefix
		ONLY_DDL = true; // only log ddl statements
		NO_TIMES = true; // no execution or row processing counts
		getLogger().setAdditivity(false);
		// configure layout
		PatternLayout layout = new PatternLayout(STMT_ONLY_PATTERN);
		ConsoleAppender appender = new ConsoleAppender(layout);
		getLogger().addAppender(appender);
		getLogger().setLevel(Level.DEBUG);
	}
	/**
	 * Tables are added to the shared set, which is never cleared here, so repeated calls widen the
	 * filter.
	 */
	public static void configureTimeThreadOnlyToConsole(Collection<String> tables) {
		TABLES.addAll(tables);
		configureTimeThreadOnlyToConsole();
	}
	/**
	 * Reads the first word after any leading spaces and upper-cases it with Locale.ROOT, so the
	 * result does not depend on the default locale. For example, "  select * from T" yields
	 * "SELECT".
	 */
	private String queryOp(String query) {
		VapStringReader r = new VapStringReader(query);
		r.skipSpaces();
		return r.gatherUntil(SPACE).toUpperCase(Locale.ROOT);
	}
	/**
	 * A statement counts as DML only by its first word. A WITH query counts as a read even if it
	 * later writes.
	 */
	private boolean isDML(String sql ) {
		return (isRead(sql) || isWrite(sql));
	}
	private boolean filterTables(String sql) {
		if(TABLES.isEmpty()) return true; 
		for (String each : TABLES) {
			if(sql.indexOf(each) != -1) {
				return true;
			}
		}
		return false;
	}
	private boolean isWrite(String query) {
		String op = queryOp(query);
		return (op.equals(INSERT) || op.equals(UPDATE) || op.equals(DELETE));
	}
	private boolean isRead(String query) {
		String op = queryOp(query);
		return (op.equals(SELECT) || op.equals(WITH));
	}
	private boolean isDDL(String query) {
		String op = queryOp(query);
		return (op.equals(ALTER) || op.equals(CREATE) || op.equals(DROP));
	}

}
