/*
 * Exposes DB2 diagnostics as REST endpoints: configuration and registry views, per-table storage
 * sizes, and a deadlock event monitor named JAZZ_DEADLOCKS that can be created, dropped and read.
 * Handlers take a connection from getConnection and hand it back through releaseConnection in
 * finally blocks. The read handlers call assertDB2 first, so a non-DB2 database gets a 503. The
 * deadlock page uses getMonitorTable to learn which monitor tables exist, then builds
 * DeadlockEvent, DeadlockParticipant and Lock objects in stages, with one query per table.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.core.ObjectMap;
import com.ibm.juno.core.dto.ResultSetList;
import com.ibm.juno.core.utils.StringUtils;
import com.ibm.juno.server.Redirect;
import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.labels.ResourceDescription;
import com.ibm.team.repository.service.annotation.Service;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Service for calling SQL statements for DB2.
 */
@RestResource(path="/db2", messages="nls/messages")
@Service
public class Db2Service extends DbService implements IDb2Service {

	/**
	 * Message key for the 503 text that assertDB2 sends when the connected database is not DB2.
	 */
	private static final String NLS_vendorNotDb2 = "vendorNotDb2";

	@RestMethod(name="GET", path="/")
	public ResourceDescription[] getChildren(RestRequest req) throws Exception {
		return new ResourceDescription[] {
			new ResourceDescription(req, "dbcfg", req.getMessage("getDbCfg")),
			new ResourceDescription(req, "dbmcfg", req.getMessage("getDbmCfg")),
			new ResourceDescription(req, "regVars", req.getMessage("getRegVars")),
			new ResourceDescription(req, "deadlocks", req.getMessage("getDeadlockMonitor")),
			new ResourceDescription(req, "tableSizes", req.getMessage("getTableSizes")),
		};
	}

	@RestMethod(name="GET", path="/dbcfg", properties={
		@Property(name="HtmlDocSerializer.links", value="{up:'$R{requestParentURI}',options:'?method=OPTIONS'}"),
		@Property(name="HtmlSerializer.description", value="$L{getDbCfg}"),
	})
	public ResultSetList getDbCfg(RestRequest req) throws Exception {
		// The private query helper checks for DB2 and releases the connection. The ORDER BY gives
		// a stable listing by parameter name.
		return query(req, "select * from SYSIBMADM.DBCFG order by NAME");
	}

	@RestMethod(name="GET", path="/dbmcfg", properties={
		@Property(name="HtmlDocSerializer.links", value="{up:'$R{requestParentURI}',options:'?method=OPTIONS'}"),
		@Property(name="HtmlSerializer.description", value="$L{getDbmCfg}"),
	})
	public ResultSetList getDbmCfg(RestRequest req) throws Exception {
		return query(req, "select * from SYSIBMADM.DBMCFG order by NAME");
	}

	@RestMethod(name="GET", path="/regVars", properties={
		@Property(name="HtmlDocSerializer.links", value="{up:'$R{requestParentURI}',options:'?method=OPTIONS'}"),
		@Property(name="HtmlSerializer.description", value="$L{getRegVars}"),
	})
	public ResultSetList getRegVars(RestRequest req) throws Exception {
		return query(req, "select * from SYSIBMADM.REG_VARIABLES order by REG_VAR_NAME");
	}

	@RestMethod(name="GET", path="/deadlocks", properties={
		@Property(name="HtmlDocSerializer.links", value="{up:'$R{requestParentURI}',options:'?method=OPTIONS',"
				+ "enableWithStatementHistory:'deadlocks/enableWithStatementHistory',"
				+ "enableWithoutStatementHistory:'deadlocks/enableWithoutStatementHistory',"
				+ "disable:'deadlocks/disable'"
				+ "}"),
		@Property(name="HtmlSerializer.description", value="$L{getDeadlockMonitor}"),
	})
	public ObjectMap getDeadlockMonitor(RestRequest req) throws Exception {

		// Holds "enabled" and "statementHistoryEnabled", plus "events" only when the monitor is
		// enabled. A missing "events" key therefore means no monitor exists.
		ObjectMap m = new ObjectMap();

		Connection c = getConnection();

		try {
			assertDB2(c, req);

			// Each lookup gives the table the JAZZ_DEADLOCKS monitor writes for that logical
			// group, or null when there is no such table.
			String
				table_DEADLOCK = getMonitorTable(c, "DEADLOCK"),
				table_DLCONN = getMonitorTable(c, "DLCONN"),
				table_DLLOCK = getMonitorTable(c, "DLLOCK"),
				table_STMTHIST = getMonitorTable(c, "STMTHIST");

			// Only the DEADLOCK table decides "enabled". The other three may still be null, and
			// their stages are then skipped.
			boolean enabled = (table_DEADLOCK != null);

			m.put("enabled", enabled);
			m.put("statementHistoryEnabled", table_STMTHIST != null);

			if (enabled) {

				// Load the list of deadlock IDs.
				List<DeadlockEvent> l = new LinkedList<>();
				Statement st = c.createStatement();
				try {
					// Flushing makes the monitor write buffered events to its tables before they
					// are read.
					st.execute("flush event monitor JAZZ_DEADLOCKS");
					// The table name is concatenated because identifiers cannot be bound
					// parameters. The value comes from the catalog lookup above.
					ResultSet rs = st.executeQuery("select DEADLOCK_ID, EVMON_ACTIVATES, START_TIME, ROLLED_BACK_APPL_ID from " + table_DEADLOCK);
					try {
						while (rs.next()) {
							// Column 1 is DEADLOCK_ID and column 2 is EVMON_ACTIVATES, matching
							// the constructor order (deadlockId, eventMonNum).
							DeadlockEvent e = new DeadlockEvent(rs.getLong(1), rs.getLong(2), rs.getTimestamp(3), rs.getString(4));
							l.add(e);
						}
					} finally {
						rs.close();
					}
				} finally {
					st.close();
				}

				// Get the participants
				if (table_DLCONN != null) {
					// Rows are keyed by the pair of deadlock id and monitor activation, so one
					// prepared statement is rebound for each event in the list.
					PreparedStatement ps = c.prepareStatement("select PARTICIPANT_NO, PARTICIPANT_NO_HOLDING_LK, TABLE_NAME, TABLE_SCHEMA, LOCK_ESCALATION, LOCK_OBJECT_TYPE, LOCK_MODE_REQUESTED from " + table_DLCONN + " where DEADLOCK_ID = ? and EVMON_ACTIVATES = ?");
					try {
						for (DeadlockEvent e : l) {
							ps.setLong(1, e.deadlockId);
							ps.setLong(2, e.eventMonNum);
							ResultSet rs = ps.executeQuery();
							try {
								while (rs.next()) {
									// Columns are reordered to fit Lock(table, schema, type,
									// escalation, mode). For example, column 6 LOCK_OBJECT_TYPE
									// becomes type and column 5 LOCK_ESCALATION becomes
									// escalation. The requested lock is kept as the participant's
									// blockingLock.
									Lock lock = new Lock(rs.getString(3), rs.getString(4), rs.getInt(6), rs.getInt(5), rs.getInt(7));
									// PARTICIPANT_NO becomes participantNum and
									// PARTICIPANT_NO_HOLDING_LK becomes blockedByParticipant.
									DeadlockParticipant participant = new DeadlockParticipant(rs.getInt(1), rs.getInt(2), lock);
									e.deadlockParticipants.add(participant);
								}
							} finally {
								rs.close();
							}
						}
					} finally {
						ps.close();
					}
				}

				if (table_DLLOCK != null) {
					// The parameter order here is activation, deadlock id, participant, unlike the
					// DLCONN query. This stage loops over participants, so it must run after they
					// are loaded, and it adds nothing if DLCONN was absent.
					PreparedStatement ps = c.prepareStatement("select LOCK_ESCALATION, LOCK_OBJECT_TYPE, TABLE_NAME, TABLE_SCHEMA, LOCK_MODE from " + table_DLLOCK + " where EVMON_ACTIVATES = ? and DEADLOCK_ID = ? and PARTICIPANT_NO = ?");
					try {
						for (DeadlockEvent e : l) {
							for (DeadlockParticipant p : e.deadlockParticipants) {
								ps.setLong(1, e.eventMonNum);
								ps.setLong(2, e.deadlockId);
								ps.setInt(3, p.participantNum);
								ResultSet rs = ps.executeQuery();
								try {
									while (rs.next()) {
										// Here column 2 is the type, column 1 the escalation and
										// column 5 LOCK_MODE the mode.
										Lock lock = new Lock(rs.getString(3), rs.getString(4), rs.getInt(2), rs.getInt(1), rs.getInt(5));
										p.heldLocks.add(lock);
									}
								} finally {
									rs.close();
								}
							}
						}
					} finally {
						ps.close();
					}
				}

				if (table_STMTHIST != null) {
					// Sorting by STMT_HISTORY_ID ascending keeps each participant's
					// historicStatements in history-id order.
					PreparedStatement ps = c.prepareStatement("select STMT_TEXT from " + table_STMTHIST
						+ " where EVMON_ACTIVATES = ? and DEADLOCK_ID = ? and PARTICIPANT_NO = ?"
						+ " order by STMT_HISTORY_ID asc");
					try {
						for (DeadlockEvent e : l) {
							for (DeadlockParticipant p : e.deadlockParticipants) {
								ps.setLong(1, e.eventMonNum);
								ps.setLong(2, e.deadlockId);
								ps.setInt(3, p.participantNum);
								ResultSet rs = ps.executeQuery();
								try {
									while (rs.next()) {
										p.historicStatements.add(rs.getString(1));
									}
								} finally {
									rs.close();
								}
							}
						}
					} finally {
						ps.close();
					}
				}

				m.put("events", l);
			}
		} finally {
			// The connection is released even when assertDB2 throws the 503.
			releaseConnection(c);
		}

		return m;
	}

	/**
	 * The monitor is stopped and dropped only when its DEADLOCK table is found; otherwise nothing
	 * runs. In both cases the client is redirected back to the deadlocks page.
	 */
	@RestMethod(name="GET", path="/deadlocks/disable", properties={
		@Property(name="HtmlDocSerializer.links", value="{up:'$R{requestParentURI}',options:'?method=OPTIONS'}"),
		@Property(name="HtmlSerializer.description", value="$L{deadlocksDisable}"),
	})
	public Redirect deadlocksDisable() throws Exception {
		Connection c = getConnection();
		String table_DEADLOCK = getMonitorTable(c, "DEADLOCK");
		try {
			Statement st = c.createStatement();
			try {
				if (table_DEADLOCK != null) {
					// The monitor is switched off before it is dropped.
					st.execute("set event monitor JAZZ_DEADLOCKS state=0");
					st.execute("drop event monitor JAZZ_DEADLOCKS");
				}
			} finally {
				st.close();
			}
		} finally {
			releaseConnection(c);
		}
		return new Redirect("deadlocks");
	}

	@RestMethod(name="GET", path="/deadlocks/enableWithStatementHistory", properties={
		@Property(name="HtmlDocSerializer.links", value="{up:'$R{requestParentURI}',options:'?method=OPTIONS'}"),
		@Property(name="HtmlSerializer.description", value="$L{deadlocksEnableWithStatementHistory}"),
	})
	public Redirect deadlocksEnableWithStatementHistory() throws Exception {
		Connection c = getConnection();
		String table_DEADLOCK = getMonitorTable(c, "DEADLOCK");
		try {
			Statement st = c.createStatement();
			try {
				if (table_DEADLOCK != null) {
					st.execute("set event monitor JAZZ_DEADLOCKS state=0");
					st.execute("drop event monitor JAZZ_DEADLOCKS");
				}
				// Any existing monitor is dropped first, so the create cannot clash on the name.
				// The history clause is the only difference from the endpoint below.
				// getDeadlockMonitor reports statementHistoryEnabled by whether a STMTHIST table
				// then exists.
				st.execute("create event monitor JAZZ_DEADLOCKS for deadlocks with details history values write to table autostart");
				// The monitor is switched on now rather than left to wait for autostart.
				st.execute("set event monitor JAZZ_DEADLOCKS state=1");
			} finally {
				st.close();
			}
		} finally {
			releaseConnection(c);
		}
		return new Redirect("deadlocks");
	}

	@RestMethod(name="GET", path="/deadlocks/enableWithoutStatementHistory", properties={
		@Property(name="HtmlDocSerializer.links", value="{up:'$R{requestParentURI}',options:'?method=OPTIONS'}"),
		@Property(name="HtmlSerializer.description", value="$L{deadlocksEnableWithoutStatementHistory}"),
	})
	public Redirect deadlocksEnableWithoutStatementHistory() throws Exception {
		Connection c = getConnection();
		String table_DEADLOCK = getMonitorTable(c, "DEADLOCK");
		try {
			Statement st = c.createStatement();
			try {
				if (table_DEADLOCK != null) {
					st.execute("set event monitor JAZZ_DEADLOCKS state=0");
					st.execute("drop event monitor JAZZ_DEADLOCKS");
				}
				// Same sequence as the statement-history variant but without the history clause,
				// so no STMTHIST table is expected.
				st.execute("create event monitor JAZZ_DEADLOCKS for deadlocks with details write to table autostart");
				st.execute("set event monitor JAZZ_DEADLOCKS state=1");
			} finally {
				st.close();
			}
		} finally {
			releaseConnection(c);
		}
		return new Redirect("deadlocks");
	}

	@RestMethod(name="GET", path="/deadlocks/createDeadlock")
	public Redirect createDeadlock() throws Exception {
		// Two threads run serializable transactions without autocommit. Each inserts its own row,
		// waits, then updates the other's row, so each waits on a lock the other holds and a
		// deadlock event is produced. A thread's exception is rethrown inside run and so does not
		// reach this method.
		Thread t1 = new Thread(new Runnable() { @Override public void run() {
			try {
				Connection c = getConnection();
				c.setAutoCommit(false);
				c.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
				try {
					Statement st = c.createStatement();
					try {
						st.executeUpdate("insert into JAZZ.PROPERTIES values('deadlock1','thread1')");
						// The pause lets the other thread insert and lock its row before this
						// update runs.
						Thread.sleep(1000);
						st.executeUpdate("update JAZZ.PROPERTIES set VALUE_COL='thread1' where KEY_COL='deadlock2'");
					} finally {
						st.close();
					}
				} finally {
					releaseConnection(c);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}});
		Thread t2 = new Thread(new Runnable() { @Override public void run() {
			try {
				Connection c = getConnection();
				c.setAutoCommit(false);
				c.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
				try {
					Statement st = c.createStatement();
					try {
						st.executeUpdate("insert into JAZZ.PROPERTIES values('deadlock2','thread2')");
						Thread.sleep(1000);
						st.executeUpdate("update JAZZ.PROPERTIES set VALUE_COL='thread2' where KEY_COL='deadlock1'");
					} finally {
						st.close();
					}
				} finally {
					releaseConnection(c);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}});
		try {
			t1.start();
			t2.start();
			// join waits for both threads whatever their outcome, because exceptions thrown in run
			// end only that thread.
			t1.join();
			t2.join();
		} finally {
			// A fresh connection deletes both test rows whether or not the threads succeeded.
			Connection c = getConnection();
			try {
				Statement st = c.createStatement();
				try {
					st.executeUpdate("delete from JAZZ.PROPERTIES where KEY_COL in ('deadlock1', 'deadlock2')");
				} finally {
					st.close();
				}
			} finally {
				releaseConnection(c);
			}
		}

		return new Redirect("deadlocks");
	}


	@RestMethod(name="GET", path="/tableSizes", properties={
		@Property(name="HtmlDocSerializer.links", value="{up:'$R{requestParentURI}',options:'?method=OPTIONS'}"),
		@Property(name="HtmlSerializer.description", value="$L{getTableSizes}"),
	})
	public Collection<TableSizes> getTableSizes(RestRequest req) throws Exception {
		Connection c = getConnection();

		List<TableSizes> l = new LinkedList<>();
		try {
			assertDB2(c, req);
			Statement st = c.createStatement();
			try {
				// System schemas are excluded, so only the remaining catalog tables are measured.
				ResultSet rs = st.executeQuery("select CREATOR, NAME from SYSIBM.SYSTABLES"
					+ " where CREATOR not in ('SYSTOOLS', 'SYSSTAT', 'SYSIBMADM', 'SYSIBM', 'SYSCAT', 'SYSPUBLIC')");
				try {
					// The table function is called once per table, with the schema and name bound
					// as parameters.
					PreparedStatement ps = c.prepareStatement("select * from table(SYSPROC.ADMIN_GET_TAB_INFO(?, ?)) as T");
					try {
						while (rs.next()) {
							String schema = rs.getString(1);
							String name = rs.getString(2);
							ps.setString(1, schema);
							ps.setString(2, name);
							ResultSet rs2 = ps.executeQuery();
							try {
								// Only the first row is used, and a table that returns no row is
								// left out of the result.
								if (rs2.next()) {
									l.add(new TableSizes(schema, name, rs2));
								}
							} finally {
								rs2.close();
							}
						}
					} finally {
						ps.close();
					}
				} finally {
					rs.close();
				}
			} finally {
				st.close();
			}
		} finally {
			releaseConnection(c);
		}

		// Sorts by totalPhysical descending, with ties broken by name. Example: o1 with 500 and o2
		// with 200 gives d = -300, so the result is -1 and o1 comes first.
		Collections.sort(l, new Comparator<TableSizes>() {
			@Override public int compare(TableSizes o1, TableSizes o2) {
				long d = (o2.totalPhysical - o1.totalPhysical);
				if (d == 0)
					d = o1.name.compareTo(o2.name);
				return (d > 0 ? 1 : -1);
			}
		});

		return l;
	}

	public static class TableSizes {
		/**
		 * Numeric totals are kept for sorting, and the public strings are kept for display.
		 */
		protected long totalPhysical, totalLogical;
		public String schema, name, total, data, index, longs, lob, xml;

		// Arguments are row contents of ADMIN_GET_TAB_INFO()
		private TableSizes(String schema, String name, ResultSet rs) throws SQLException {
			this.schema = schema;
			this.name = name;
			// Odd columns 7 through 15 are summed as logical sizes and even columns 8 through 16
			// as physical sizes. Example: data 100/120 and index 40/48 with all others 0 gives
			// total "140 / 168".
			totalLogical = 0
				+ rs.getLong(7) + rs.getLong(9) + rs.getLong(11) + rs.getLong(13) + rs.getLong(15);
			totalPhysical = 0
				+ rs.getLong(8) + rs.getLong(10) + rs.getLong(12) + rs.getLong(14) + rs.getLong(16);
			// %,d groups digits using the default locale, so 1234567 prints as 1,234,567 under an
			// English locale. Each field reads "logical / physical".
			total = String.format("%,d / %,d", totalLogical, totalPhysical);
			data = String.format("%,d / %,d", rs.getLong(7), rs.getLong(8));
			index = String.format("%,d / %,d", rs.getLong(9), rs.getLong(10));
			longs = String.format("%,d / %,d", rs.getLong(11), rs.getLong(12));
			lob = String.format("%,d / %,d", rs.getLong(13), rs.getLong(14));
			xml = String.format("%,d / %,d", rs.getLong(15), rs.getLong(16));
		}
	}

	/**
	 * The monitor name is fixed and only the logical group is bound. The method returns null when
	 * queryOneRow gives no row.
	 */
	private String getMonitorTable(Connection c, String monitorName) {
		Map<String,Object> m = queryOneRow(c, "select TABNAME from SYSIBM.SYSEVENTTABLES where EVMONNAME='JAZZ_DEADLOCKS' and LOGICAL_GROUP=?", monitorName);
		if (m == null)
			return null;

		return m.get("TABNAME").toString();
	}

	//--------------------------------------------------------------------------------------------------------------------
	// Reusable utility methods
	//--------------------------------------------------------------------------------------------------------------------

	private void assertDB2(Connection c, RestRequest req) throws Exception {
		// Upper-casing with Locale.ROOT keeps the match independent of the server locale. Any
		// product name that contains DB2 passes.
		if (! c.getMetaData().getDatabaseProductName().toUpperCase(Locale.ROOT).contains("DB2"))
			throw new RestException(503, req.getMessage(NLS_vendorNotDb2));
	}

	/**
	 * Wraps the inherited query(Connection, ...) with the DB2 check and passes args through
	 * unchanged. The connection is released before the ResultSetList is returned.
	 */
	private ResultSetList query(RestRequest req, String sql, Object...args) throws Exception {
		Connection c = getConnection();
		try {
			assertDB2(c, req);
			return query(c, sql, args);
		} finally {
			releaseConnection(c);
		}
	}

	//--------------------------------------------------------------------------------------------------------------------
	// DTO classes
	//--------------------------------------------------------------------------------------------------------------------

	public static class DeadlockEvent {
		/**
		 * Holds EVMON_ACTIVATES. Together with deadlockId it keys the participant, lock and
		 * history rows.
		 */
		public long eventMonNum;
		public long deadlockId;
		public Timestamp startTime;
		public String appId;
		/**
		 * Filled later by getDeadlockMonitor from the DLCONN table, and stays empty when that
		 * table is absent.
		 */
		public List<DeadlockParticipant> deadlockParticipants = new LinkedList<>();

		/**
		 * The argument order is deadlockId first, even though eventMonNum is declared first.
		 */
		private DeadlockEvent(long deadlockId, long eventMonNum, Timestamp startTime, String appId) {
			this.eventMonNum = eventMonNum;
			this.deadlockId = deadlockId;
			this.startTime = startTime;
			this.appId = appId;
		}
	}

	public static class DeadlockParticipant {
		/**
		 * The number of the participant holding the lock this one requested.
		 */
		public int blockedByParticipant;
		public int participantNum;
		/**
		 * Filled only when the STMTHIST table exists.
		 */
		public List<String> historicStatements = new ArrayList<>();
		public List<Lock> heldLocks = new ArrayList<>();
		/**
		 * The lock this participant requested, taken from the DLCONN row.
		 */
		public Lock blockingLock;

		public DeadlockParticipant(int num, int numBlocking, Lock blockingLock) {
			participantNum = num;
			blockedByParticipant = numBlocking;
			this.blockingLock = blockingLock;
		}
	}

	/**
	 * Keeps the numeric codes, and toString turns type and mode into names while escalation is
	 * printed as a number.
	 */
	public static class Lock {
		private String schema, table;
		private int escalation, type, mode;

		public Lock(String table, String schema, int lockType, int lockEscalation, int lockMode) {
			this.table = table;
			this.schema = schema;
			this.type = lockType;
			this.mode = lockMode;
			this.escalation = lockEscalation;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(getTypeName()).append(" lock");
			// An empty schema drops the "on schema.table" part. Example output: "Table row lock on
			// S.T, mode=Exclusive, escalation=0".
			if (! StringUtils.isEmpty(schema))
				sb.append(" on ").append(schema).append('.').append(table);
			sb.append(", mode=").append(getModeName());
			sb.append(", escalation=").append(escalation);
			return sb.toString();
		}

		private String getTypeName() {
			// Codes outside the cases print as "Unknown", and the same holds for getModeName.
			switch (type) {
				case 1: return "Table";
				case 2: return "Table row";
				case 3: return "Internal";
				case 4: return "Tablespace";
				case 5: return "End of table";
				case 6: return "Key value";
				case 7: return "Internal on the sysboot table";
				case 8: return "Internal Plan";
				case 9: return "Internal Variation";
				case 10: return "Internal Sequence";
				case 11: return "Bufferpool";
				case 12: return "Internal Long/Lob";
				case 13: return "Internal Catalog Cache";
				case 14: return "Internal Online Backup";
				case 15: return "Internal Object Table";
				case 16: return "Internal Table Alter";
				case 17: return "Internal DMS Sequence";
				case 18: return "Inplace reorg";
				case 19: return "Block";
				case 20: return "Table partition";
				case 21: return "Autoresize";
				case 22: return "Automatic storage";
				case 23: return "XML Path";
				default: return "Unknown";
			}
		}

		private String getModeName() {
			switch (mode) {
				case 0: return "None";
				case 1: return "Intention Share";
				case 2: return "Intention Exclusive";
				case 3: return "Share";
				case 4: return "Share with Intention Exclusive";
				case 5: return "Exclusive";
				case 6: return "Intent None (For Dirty Read)";
				case 7: return "Super Exclusive";
				case 8: return "Update";
				case 9: return "Next-key Share";
				case 10: return "Next-key Exclusive";
				case 11: return "Weak Exclusive";
				case 12: return "Next-key Weak Exclusive";
				default: return "Unknown";
			}
		}
	}
}
