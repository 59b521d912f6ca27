/*
 * Browses database schema through JDBC metadata: a table listing filtered by catalog, schema, name
 * pattern and type, single tables, and their indexes. Each endpoint borrows a pooled connection,
 * builds DbTable or DbIndex objects straight from DatabaseMetaData result rows, and releases the
 * connection in a finally block. Table and index identifiers are dot-joined catalog, schema and
 * name strings built by createId and split again by parseId, so the two must stay in step. On DB2,
 * detected from the product name, the full variants add one-row results from DB2 catalog and
 * monitoring queries.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.core.dto.Link;
import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.annotation.Attr;
import com.ibm.juno.server.annotation.Param;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.converters.Traversable;
import com.ibm.juno.server.labels.ResourceDescription;
import com.ibm.team.repository.service.annotation.Service;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Servlet for getting DB schema info.
 *
 * In particular, used for getting table schemas.
 */
@RestResource(
	path="/schema",
	messages="nls/messages"
)
@Service
public class DbSchemaService extends DbService implements IDbSchemaService {

	/**
	 * Message keys looked up in the nls/messages bundle for the text of 400 responses.
	 */
	private static final String
		NLS_invalidIdentifier = "invalidIdentifier",
		NLS_tableNotFound = "tableNotFound";

	/**
	 * Lists the one child resource, tables, with a description taken from the getTables message.
	 */
	@RestMethod(name="GET", path="/")
	public ResourceDescription[] getChildren(RestRequest req) throws Exception {
		return new ResourceDescription[] {
			new ResourceDescription(req, "tables", req.getMessage("getTables")),
		};
	}

	/**
	 * Any parameter may be absent; per JDBC, a null catalog, schema or types array leaves that
	 * filter off. fullTable loads columns, primary keys and indexes for every table, and fullIndex
	 * chooses the detail of each index.
	 */
	@RestMethod(name="GET", path="/tables")
	public Collection<DbTable> getTables(
			@Param("catalog") String catalog,
			@Param("schema") String schema,
			@Param("name") String name,
			@Param("types") String[] types,
			@Param("fullTable") boolean fullTable,
			@Param("fullIndex") boolean fullIndex) throws Exception {
		Connection c = getConnection();
		// Asterisks become the % wildcard that getTables patterns use, so schema=APP* matches
		// every schema starting with APP; catalog is an exact value and is not rewritten.
		if (schema != null)
			schema = schema.replace('*', '%');
		if (name != null)
			name = name.replace('*', '%');
		try {
			DatabaseMetaData dmd = c.getMetaData();
			// Keyed by tableId, so results come back sorted by their catalog.schema.name text, and
			// two rows with the same id keep only the last.
			Map<String,DbTable> m = new TreeMap<String,DbTable>();
			ResultSet rs = dmd.getTables(catalog, schema, name, types);
			try {
				while (rs.next()) {
					if (rs.getString(3).startsWith("BIN$")) // Tables that start with BIN$ are deleted
						continue;
					// Built from the current row; with fullTable it runs further metadata queries
					// on the same connection while this result set stays open.
					DbTable dt = DbTable.newInstance(c, rs, fullTable, fullIndex);
					m.put(dt.tableId, dt);
				}
			} finally {
				rs.close();
			}
			return m.values();
		} finally {
			releaseConnection(c);
		}
	}

	@RestMethod(name="GET", path="/tables/{tableId}/*",converters={Traversable.class})
	public DbTable getTable(RestRequest req, @Attr String tableId, @Param("fullIndex") boolean fullIndex) throws Exception {
		// Parsed before a connection is taken, so a malformed id fails with 400 without touching
		// the pool.
		String[] pid = parseId(req, tableId);
		Connection c = getConnection();
		try {
			DatabaseMetaData dmd = c.getMetaData();
			// A null types array places no limit on table type; only the first matching row is
			// used, and no row gives 400.
			ResultSet rs = dmd.getTables(pid[0], pid[1], pid[2], null);
			try {
				if (! rs.next())
					throw new RestException(400, req.getMessage(NLS_tableNotFound));
				// Always the full form, so the single-table view includes columns, primary keys
				// and indexes.
				DbTable dt = DbTable.newInstance(c, rs, true, fullIndex);
				return dt;
			} finally {
				rs.close();
			}
		} finally {
			releaseConnection(c);
		}
	}

	/**
	 * Lookup for the index endpoints on a connection the caller owns and releases; it builds only
	 * the basic DbTable, since those callers need just catalog, schema, name and tableId.
	 */
	private DbTable getTable(Connection c, RestRequest req, String tableId) throws Exception {
		String[] pid = parseId(req, tableId);
		DatabaseMetaData dmd = c.getMetaData();
		ResultSet rs = dmd.getTables(pid[0], pid[1], pid[2], null);
		try {
			if (! rs.next())
				throw new RestException(400, req.getMessage(NLS_tableNotFound));
			DbTable dt = DbTable.newInstance(c, rs, false, false);
			return dt;
		} finally {
			rs.close();
		}
	}

	/**
	 * The table lookup and the index query share one borrowed connection.
	 */
	@RestMethod(name="GET", path="/tables/{tableId}/indexes")
	public List<DbIndex> getIndexes(RestRequest req, @Attr String tableId, @Param("full") boolean full) throws Exception {
		Connection c = getConnection();
		try {
			DbTable dt = getTable(c, req, tableId);
			return getIndexes(c, dt, full);
		} finally {
			releaseConnection(c);
		}
	}

	/**
	 * Returns null when no index on the table matches the given name.
	 */
	@RestMethod(name="GET", path="/tables/{tableId}/indexes/{indexId}/*",converters={Traversable.class})
	public DbIndex getIndex(RestRequest req, @Attr String tableId, @Attr String indexId) throws Exception {
		Connection c = getConnection();
		try {
			DbTable dt = getTable(c, req, tableId);
			return getIndex(c, req, dt, indexId, true);
		} finally {
			releaseConnection(c);
		}
	}

	/**
	 * Only the name part of indexId is compared, ignoring case, with each row's index name.
	 * getIndexInfo returns one row per indexed column, so the first matching row creates the
	 * DbIndex and later ones add their columns.
	 */
	private static DbIndex getIndex(Connection c, RestRequest req, DbTable table, String indexId, boolean full) throws Exception {
		String[] id = parseId(req, indexId);
		DbIndex di = null;
		// false for unique asks for all indexes, not only unique ones, and false for approximate
		// asks for exact statistics.
		ResultSet rs = c.getMetaData().getIndexInfo(table.catalog, table.schema, table.name.getName(), false, false);
		try {
			while (rs.next()) {
				String name = rs.getString(6);
				if (matches(id[2], name)) {
					if (di == null)
						di = DbIndex.newInstance(c, table, rs, full);
					else
						di.addColumn(rs);
				}
			}
		} finally {
			rs.close();
		}
		return di;
	}

	/**
	 * Groups the one-row-per-column output of getIndexInfo into one DbIndex per index name, in
	 * order of first appearance; a name seen again adds its column to the existing entry.
	 */
	private static List<DbIndex> getIndexes(Connection c, DbTable table, boolean full) throws SQLException {
		List<DbIndex> l = new LinkedList<DbIndex>();
		ResultSet rs = c.getMetaData().getIndexInfo(table.catalog, table.schema, table.name.getName(), false, false);
		try {
			while (rs.next()) {
				String name = rs.getString(6);
				// Rows without an index name, such as a table statistics row, cannot be grouped
				// and are skipped.
				if (name == null)
					continue;
				boolean added = false;
				for (DbIndex di : l) {
					if (name.equals(di.name.getName())) {
						di.addColumn(rs);
						added = true;
					}
				}
				if (! added)
					l.add(DbIndex.newInstance(c, table, rs, full));
			}
		} finally {
			rs.close();
		}
		return l;
	}

	/**
	 * One getTables row; tableId is the createId form used as map key and inside the table link.
	 */
	@SuppressWarnings("unused")
	public static class DbTable {
		private String tableId;
		public String catalog, schema;
		public String type;
		public Link name;

		private static DbTable newInstance(Connection c, ResultSet rs, boolean fullTable, boolean fullIndex) throws SQLException {
			// Without fullTable the base class is returned whatever the database.
			if (! fullTable)
				return new DbTable(c, rs);

			// Upper-casing with Locale.ROOT keeps the check independent of the server's default
			// locale, whose case rules could otherwise change letters such as i.
			boolean isDB2 = c.getMetaData().getDatabaseProductName().toUpperCase(Locale.ROOT).contains("DB2");
			if (isDB2)
				return new DbTableFullDb2(c, rs, fullIndex);
			return new DbTableFull(c, rs, fullIndex);
		}

		/**
		 * Reads TABLE_CAT, TABLE_SCHEM, TABLE_NAME and TABLE_TYPE, columns 1 to 4, from the
		 * caller's current row without moving it.
		 */
		private DbTable(Connection c, ResultSet rs) throws SQLException {
			catalog = rs.getString(1);
			schema = rs.getString(2);
			String n = rs.getString(3);
			tableId = createId(catalog, schema, n);
			// The link embeds tableId, so schema APP and table T1 with no catalog give
			// .../tables/APP.T1, which getTable parses back.
			name = new Link(n, "repodebug/database/schema/tables/{0}", new Object[]{tableId});
			type = rs.getString(4);
		}
	}

	/**
	 * Table plus its columns, primary key columns and indexes, each loaded by a separate metadata
	 * query during construction.
	 */
	@SuppressWarnings("unused")
	public static class DbTableFull extends DbTable {
		public List<DbColumn> columns = new LinkedList<DbColumn>();
		public List<DbPrimaryKey> primaryKeys = new LinkedList<DbPrimaryKey>();
		public List<DbIndex> indexes = new LinkedList<DbIndex>();

		private DbTableFull(Connection c, ResultSet rs, boolean fullIndex) throws SQLException {
			// The base constructor must read the caller's row before rs is reassigned; the
			// reassignment changes only this local, so the caller's result set keeps its position
			// and is not closed here.
			super(c, rs);
			DatabaseMetaData dmd = c.getMetaData();
			// A null column pattern returns every column of the table.
			rs = dmd.getColumns(catalog, schema, name.getName(), null);
			try {
				while (rs.next()) {
					DbColumn dc = new DbColumn(rs);
					columns.add(dc);
				}
			} finally {
				rs.close();
			}
			rs = dmd.getPrimaryKeys(catalog, schema, name.getName());
			try {
				while (rs.next()) {
					primaryKeys.add(new DbPrimaryKey(rs));
				}
			} finally {
				rs.close();
			}

			// Runs on the same connection; fullIndex decides whether each index gets a full
			// subclass.
			indexes = DbSchemaService.getIndexes(c, this, fullIndex);
		}
	}

	/**
	 * DB2-only extras, each the first row of a catalog or monitoring query keyed by schema and
	 * table name; a field stays null when its query fails or returns no rows, as queryOneRow gives
	 * null in both cases.
	 */
	@SuppressWarnings("unused")
	public static class DbTableFullDb2 extends DbTableFull {
		public Map<String,Object> adminGetTabInfo;
		public Map<String,Object> syscatTables;
		public Map<String,Object> monGetTable;

		private DbTableFullDb2(Connection c, ResultSet rs, boolean fullIndex) throws SQLException {
			super(c, rs, fullIndex);
			adminGetTabInfo = queryOneRow(c, "select * from table(SYSPROC.ADMIN_GET_TAB_INFO(?, ?)) as T", schema, name.getName());
			syscatTables = queryOneRow(c, "select * from SYSCAT.TABLES where TABSCHEMA=? and TABNAME=?", schema, name.getName());
			monGetTable = queryOneRow(c, "select * from table(MON_GET_TABLE(?, ?, -2)) as T", schema, name.getName());
		}
	}

	/**
	 * One getColumns row: COLUMN_NAME, a type string from DATA_TYPE and COLUMN_SIZE, the
	 * IS_NULLABLE text and the COLUMN_DEF default.
	 */
	@SuppressWarnings("unused")
	public static class DbColumn {
		public String name, type;
		public String nullable, defaultVal;

		private DbColumn(ResultSet rs) throws SQLException {
			name = rs.getString(4);
			type = getSqlTypeString(rs.getInt(5), rs.getInt(7));
			nullable = rs.getString(18);
			defaultVal = rs.getString(13);
		}
	}

	/**
	 * One index, with its columns kept ordered by ordinal position.
	 */
	@SuppressWarnings("unused")
	public static class DbIndex {
		private String indexId;
		public String catalog, schema;
		public Link name;
		public boolean unique;
		/**
		 * Ordering by ordinal keeps columns in key order, and two entries with the same ordinal
		 * count as equal, so the second is dropped.
		 */
		public Set<DbIndexColumn> columns = new TreeSet<DbIndexColumn>(new Comparator<DbIndexColumn>(){
			@Override
			public int compare(DbIndexColumn o1, DbIndexColumn o2) {
				return o1.ordinal - o2.ordinal;
			}
		});
		public int cardinality;
		public String filterCondition;

		/**
		 * Same dispatch as DbTable.newInstance: basic unless full, otherwise the DB2 or generic
		 * full variant chosen from the product name.
		 */
		private static DbIndex newInstance(Connection c, DbTable table, ResultSet rs, boolean full) throws SQLException {
			if (! full)
				return new DbIndex(c, table, rs);
			boolean isDB2 = c.getMetaData().getDatabaseProductName().toUpperCase(Locale.ROOT).contains("DB2");
			if (isDB2)
				return new DbIndexFullDb2(c, table, rs);
			return new DbIndexFull(c, table, rs);
		}

		/**
		 * Called on an index's first row; that row's column is added at once, and later rows for
		 * the same index go through addColumn.
		 */
		private DbIndex(Connection c, DbTable table, ResultSet rs) throws SQLException {
			catalog = rs.getString(1);
			schema = rs.getString(2);
			String n = rs.getString(6);
			indexId = createId(catalog, schema, n);
			name = new Link(n,
					"repodebug/database/schema/tables/{0}/indexes/{1}",
					new Object[]{table.tableId, indexId});
			// Column 4 of getIndexInfo is NON_UNIQUE, hence the negation.
			unique = ! rs.getBoolean(4);
			addColumn(rs);
			cardinality = rs.getInt(11);
			filterCondition = rs.getString(12);
		}

		/**
		 * Takes ORDINAL_POSITION, COLUMN_NAME and ASC_OR_DESC from the current row and returns
		 * this so calls can be chained.
		 */
		private DbIndex addColumn(ResultSet rs) throws SQLException {
			columns.add(new DbIndexColumn(rs.getInt(8), rs.getString(9), rs.getString(10)));
			return this;
		}
	}

	/**
	 * direction holds the ASC_OR_DESC text exactly as the driver returns it.
	 */
	@SuppressWarnings("unused")
	public static class DbIndexColumn {
		public int ordinal;
		public String column;
		public String direction;
		private DbIndexColumn(int ordinal, String column, String direction) {
			this.ordinal = ordinal;
			this.column = column;
			this.direction = direction;
		}
	}

	@SuppressWarnings("unused")
	public static class DbIndexFull extends DbIndex {
		private DbIndexFull(Connection c, DbTable table, ResultSet rs) throws SQLException {
			super(c, table, rs);
		}

		void augment(@SuppressWarnings("unused") Connection c) throws SQLException {
		}
	}

	/**
	 * DB2-only index extras from catalog and monitoring queries, each null when its query fails or
	 * matches no row.
	 */
	public static class DbIndexFullDb2 extends DbIndexFull {
		public Map<String,Object> adminGetIndexInfo;
		public Map<String,Object> syscatIndexes;
		public Map<String,Object> monGetIndex;
		private DbIndexFullDb2(Connection c, DbTable table, ResultSet rs) throws SQLException {
			super(c, table, rs);
			syscatIndexes = queryOneRow(c, "select * from SYSCAT.INDEXES where INDSCHEMA=? and INDNAME=?",
					schema,
					name.getName());
			adminGetIndexInfo = queryOneRow(c, "select * from table(SYSPROC.ADMIN_GET_INDEX_INFO(?, ?, ?)) as T",
					"I",
					schema,
					name.getName());
			// The monitoring function is queried by the table's schema and name, and the EXISTS
			// clause keeps only the row whose IID matches this index's entry in SYSCAT.INDEXES.
			monGetIndex = queryOneRow(c, "select * from table(MON_GET_INDEX(?, ?, -2)) as T where exists (select 1 from SYSCAT.INDEXES AS S where T.TABSCHEMA=S.TABSCHEMA and T.TABNAME=S.TABNAME and T.IID = S.IID and S.INDNAME=?)",
					table.schema,
					table.name.getName(),
					name.getName());
		}
	}

	/**
	 * One getPrimaryKeys row: PK_NAME, COLUMN_NAME and KEY_SEQ, the column's position within the
	 * key counted from 1.
	 */
	@SuppressWarnings("unused")
	public static class DbPrimaryKey {
		public String name;
		public String column;
		public short seq;
		private DbPrimaryKey(ResultSet rs) throws SQLException {
			this.name = rs.getString(6);
			this.column = rs.getString(4);
			this.seq = rs.getShort(5);
		}
	}

	/**
	 * Renders a JDBC type code, adding size only for length-bearing types, so VARCHAR with size 32
	 * gives "VARCHAR(32)" while INTEGER ignores size; any unlisted code gives "UNKNOWN(size)" and
	 * its type code is lost.
	 */
	private static String getSqlTypeString(int sqlType, int size) {
		switch (sqlType) {
			case Types.ARRAY: return "ARRAY";
			case Types.BIGINT: return "BIGINT";
			case Types.BINARY: return "BINARY("+size+")";
			case Types.CHAR: return "CHAR("+size+")";
			case Types.CLOB: return "CLOB("+size+")";
			case Types.DATE: return "DATE";
			case Types.DECIMAL: return "DECIMAL";
			case Types.DOUBLE: return "DOUBLE";
			case Types.FLOAT: return "FLOAT";
			case Types.INTEGER: return "INTEGER";
			case Types.LONGVARBINARY: return "LONGVARBINARY("+size+")";
			case Types.LONGVARCHAR: return "LONGVARCHAR("+size+")";
			case Types.REAL: return "REAL";
			case Types.SMALLINT: return "SMALLINT";
			case Types.TIME: return "TIME";
			case Types.TIMESTAMP: return "TIMESTAMP";
			case Types.TINYINT: return "TINYINT";
			case Types.VARBINARY: return "VARBINARY("+size+")";
			case Types.VARCHAR: return "VARCHAR("+size+")";
			default: return "UNKNOWN("+size+")";
		}
	}

	/**
	 * A null catalog is left out: (null, "APP", "T1") gives "APP.T1" and ("C", "APP", "T1") gives
	 * "C.APP.T1"; a null schema would appear as the text "null".
	 */
	private static String createId(String catalog, String schema, String name) {
		if (catalog == null)
			return schema + '.' + name;
		return catalog + '.' + schema + '.' + name;
	}

	/**
	 * Inverse of createId: three parts are catalog, schema and name; two parts shift right so
	 * catalog is null, e.g. "APP.T1" gives [null, "APP", "T1"]; any other count is a 400 with the
	 * invalidIdentifier message.
	 */
	private static String[] parseId(RestRequest req, String id) throws RestException {
		String[] s = id.split("\\.");
		if (s.length == 3)
			return s;
		if (s.length == 2) {
			String[] s2 = new String[3];
			System.arraycopy(s, 0, s2, 1, 2);
			return s2;
		}
		throw new RestException(400, req.getMessage(NLS_invalidIdentifier, id));
	}

	/**
	 * A null expected value matches any name; otherwise the comparison ignores case.
	 */
	private static boolean matches(String expected, String actual) {
		if (expected == null)
			return true;
		return expected.equalsIgnoreCase(actual);
	}
}
