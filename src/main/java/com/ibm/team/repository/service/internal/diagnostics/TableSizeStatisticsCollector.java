/*
 * Takes snapshots of the row count of every table declared in the schemas of the registered
 * component packages, and keeps a bounded history of them. latest() lists the tables by walking
 * the dependency-sorted packages and their schemas, counts each table with its own query on a
 * pooled connection, and records the snapshot in the history. The history can be read by position
 * or turned into a time series with one row per snapshot. Separate helpers pull the artifact name
 * out of CREATE or ALTER statements.
 */
package com.ibm.team.repository.service.internal.diagnostics;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.db.provider.ITable;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.db.util.DataSet;
import com.ibm.team.repository.service.internal.db.util.TableSizes;
import com.ibm.team.repository.service.internal.query.crud.util.VapStringReader;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;
import com.ibm.team.repository.service.internal.rdb.IConnectionRunnable;
import com.ibm.team.repository.service.internal.util.EMFPackageUtil;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.eclipse.emf.ecore.EPackage;

public class TableSizeStatisticsCollector {
	/**
	 * Table names are appended directly after this prefix, so its trailing space is what separates
	 * them.
	 */
	private static final String SELECT_COUNT = "select count(*) from ";
	/**
	 * This is static, so it switches the print order for every collector and is read on each print
	 * call.
	 */
	public static boolean SORT_BY_NAME = false;
	
	/**
	 * Holds snapshots in the order they were taken, oldest at index 0. It only grows while smaller
	 * than historySize, so lowering historySize later does not shrink it.
	 */
	private final List fHistory = new ArrayList();
	private final IComponentMetadataProviderManagerService cmpms;
	private final IComponentService componentService;
	private final IConnectionPoolService connectionPoolService;
	/**
	 * Zero or a negative value means latest() still returns a snapshot but records nothing.
	 */
	public int historySize = 10;
	
	public TableSizeStatisticsCollector(IComponentMetadataProviderManagerService cmpms, IComponentService componentService, IConnectionPoolService poolService) {
		this.cmpms = cmpms;
		this.componentService = componentService;
		this.connectionPoolService = poolService;
	}

	public void setHistorySize(int historySize) {
		this.historySize = historySize;
	}
	
	public int getHistorySize() {
		return this.historySize;
	}
	
	public void printTabDelimitedTableSizes(PrintStream out) throws TeamRepositoryException {
		// Each call takes a fresh snapshot through latest(), so printing queries every table and
		// also adds to the history.
		if (SORT_BY_NAME)
			latest().printTabDelimitedOnSortByName(out);
		else
			latest().printTabDelimitedOnSortBySize(out);
	}
	
	private List<String> allTables() throws TeamRepositoryException {
		List<String>  tableNames = new ArrayList<String>();
		EPackage[] sorted = getAllPackagesSorted(false);
		for (int i=0; i<sorted.length; i++) {
			ISchema schema = getSchema(sorted[i].getNsURI());
			for (ITable table : schema.getTables()) {
				tableNames.add(table.getName());
			}
		}
		return tableNames;
	}
	
	private ISchema getSchema(String packageNsUri) throws TeamRepositoryException {
		return cmpms.getSchema(packageNsUri);
	}
	
	private EPackage[] getAllPackagesSorted(boolean rootFirst) {
		Collection verticalPackages = componentService.getComponentPackages();
		EPackage[] sorted = EMFPackageUtil.INSTANCE.asDependencySortedArray((EPackage[])verticalPackages.toArray(new EPackage[verticalPackages.size()]), rootFirst);
		return sorted;
	}
	
	/**
	 * Extracts the name of the table, tablespace, view or index that a
	 * CREATE or ALTER statement refers to.
	 */
	public String artifactNameFrom(String aCreate) {
		VapStringReader aReader = new VapStringReader(aCreate);
		aReader.skipSpaces();
		String token = aReader.gatherUntil(' ');
		// For example, in "create unique index IX1 on T(c)" the first word is create, the second
		// is unique, then index, and the name returned is IX1.
		if (!token.equalsIgnoreCase("create") && !token.equalsIgnoreCase("alter"))
			throw new RuntimeException("unexpected token = > " + token);
		aReader.skipChar(" ");
		token = aReader.gatherUntil(' ');
		if (!token.equalsIgnoreCase("table") && !token.equalsIgnoreCase("tablespace") && !token.equalsIgnoreCase("view")
				&& !token.equalsIgnoreCase("index")) {
			// UNIQUE is accepted only when INDEX follows it; any other word after it falls through
			// to the error below.
			if (token.equalsIgnoreCase("unique")) {
				aReader.skipSpaces();
				token = aReader.gatherUntil(' ');
				if (token.equalsIgnoreCase("index")) {
					aReader.skipSpaces();
					return nextSQLElementName(aReader, false);
				}
			}
			String msg = NLS.bind("Unexpected token \"{0}\" in statement => {1}", token, new Object[]{aCreate});
			throw new RuntimeException(msg);
		}
		aReader.skipSpaces();
		return nextSQLElementName(aReader, false);
	}
	
	public String nextSQLElementName(VapStringReader aReader, boolean columnFlag) {
		StringBuffer aBuffer = new StringBuffer();
		// The loop reads dotted name chunks. For SCHEMA.T1 followed by a space, SCHEMA stops at
		// the dot, the dot is appended, T1 stops at the space, and "SCHEMA.T1" is returned.
		while (true) {
			nextDottedNameChunkOn(aReader, aBuffer);
			char ch = aReader.peek();
			if (ch == ',' || ch == ' ' || ch == '(')
				return aBuffer.toString();
			aBuffer.append(aReader.next());
		}
	}
	
	public String nextDottedNameChunkOn(VapStringReader aReader, StringBuffer aBuffer) {
		// A chunk that starts with a double quote is read as one quoted chunk instead of being cut
		// at the delimiters.
		if (aReader.peek() == '"')
			aBuffer.append(aReader.nextDoubleQuotedChunk());
		else
			aBuffer.append(aReader.gatherUntil(" ,.("));
		// The return value is the whole buffer so far, not only the chunk just read.
		return aBuffer.toString();
	}
	
	/**
	 * Upper-cases unquoted names; quoted names are returned unchanged.
	 */
	public String normalize(String aName) {
		// An empty name throws StringIndexOutOfBoundsException here. Locale.ROOT keeps the result
		// independent of the server's default locale.
		if (aName.charAt(0) != '"')
			return aName.toUpperCase(Locale.ROOT);
		return aName;
	}
	
	public TableSizes latest() throws TeamRepositoryException {
		TableSizes aTS = snapshotTableSizes();
		// For example, with historySize 3 the fourth call removes the first snapshot and leaves
		// snapshots 2, 3 and 4.
		if (historySize > 0) {
			if (history().size() < historySize)
				history().add(aTS);
			else {
				history().remove(0);
				history().add(aTS);
			}
		}
		return aTS;
	}

	public List history() {
		return fHistory;
	}
	
	public TableSizes last() {
		// first() and last() return null for an empty history, and get returns null for any index
		// outside 0 to size-1.
		if (history().isEmpty()) return null;
		return (TableSizes)history().get(history().size()-1);
	}
	
	public TableSizes first() {
		if (history().isEmpty()) return null;
		return (TableSizes)history().get(0);
	}
	
	public TableSizes get(int i) {
		if (i<=-1 || i>=history().size()) return null;
		return (TableSizes)history().get(i);
	}
	
	private TableSizes snapshotTableSizes() throws TeamRepositoryException {
		TableSizes aTS = new TableSizes();
		// The table list is rebuilt for each snapshot, so later snapshots include the tables of
		// newly registered components.
		Iterator it = allTables().iterator();
		while (it.hasNext())
			doTableSize((String)it.next(), aTS.data());
		return aTS;
	}
	
	public void doTableSize(final String tableName, final DataSet aDS) throws TeamRepositoryException {
		// Each table is counted in its own withCurrentConnection call. A SQLException is wrapped,
		// which stops the snapshot at that table.
		getConnectionPoolService().withCurrentConnection(new IConnectionRunnable<Object>() {
			public Object run(Connection txConnection) throws TeamRepositoryException {
				try {
					addTableSize(txConnection, tableName, aDS); 
					return null;
				} catch (SQLException e) {
					throw TeamRepositoryExceptionHelper.wrapException(e);
				}
			}});
	}
	
	private IConnectionPoolService getConnectionPoolService() {
		return connectionPoolService;
	}
	
	private void addTableSize(Connection connection, String tableName, DataSet aDS) throws SQLException {
		StringBuffer query = new StringBuffer();
		// The name is concatenated into the SQL because a table name cannot be a bind parameter.
		query.append(SELECT_COUNT).append(tableName);
		PreparedStatement ps = connection.prepareStatement(query.toString());
		try {
			ResultSet rs = ps.executeQuery();
			try {
				// count(*) always yields exactly one row, so the result of next() is not checked.
				rs.next();
				aDS.add(new Object[]{tableName, rs.getInt(1)});
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}
	
	public DataSet createTimeSeries() {
		// Returns null when nothing has been recorded, which includes every case where historySize
		// is zero or less.
		if (history().isEmpty()) return null;
		Iterator it = history().iterator();
		List cols = new ArrayList();
		cols.add("time");
		// Columns are time followed by the oldest snapshot's table names. Each row's counts are
		// taken by position from that snapshot's data sorted on the table-name column, so every
		// snapshot needs at least as many tables as the first, in matching order.
		cols.addAll(first().tableNames());
		DataSet aDS = new DataSet("sizes over time", cols);
		it = history().iterator();
		while (it.hasNext()) {
			Object[] row = new Object[cols.size()];
			TableSizes each = (TableSizes)it.next();
			DataSet sorted = each.data().toSortedDataSet(0);
			// Each row is labelled with its snapshot's creation time.
			row[0] = each.created().toString();
			List aCol = sorted.columnAt(1);
			for (int i=0; i<cols.size()-1; i++)
				row[i+1] = aCol.get(i);
			aDS.add(row);
		}
		return aDS;
	}

}
