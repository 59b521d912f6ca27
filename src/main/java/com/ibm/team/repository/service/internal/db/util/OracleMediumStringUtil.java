package com.ibm.team.repository.service.internal.db.util;

import com.ibm.team.lpa.common.util.Timer;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * A utility tool that fixes the broken Oracle String Attributes.
 * 
 * The procedure fixes the broken strings:
 * 
 * update %Table% set col = concat(unistr('\0001'), col) <br>
 *       where pk1 = ? and pk2 = ? ...
 * 
 */
public class OracleMediumStringUtil {
	private IMappingService fMappingService;

	/**
	 * Used only by isOracle to read the database provider name.
	 */
	private IComponentMetadataProviderManagerService fCmpms;

	/**
	 * When false, every print call returns early, so the report stays empty while the counters
	 * still advance.
	 */
	private boolean fCreateReport = true;

	/**
	 * Created lazily by report() and never cleared, so repeated fixStrings calls keep appending to
	 * the same text.
	 */
	private StringBuilder fReport;

	/**
	 * Incremented for each column with at least one broken row, before any update runs, so it
	 * counts columns even in a dry run.
	 */
	private int fColumnsFixed = 0;

	/**
	 * Sum of the update counts returned by verifyResult; stays zero when forReal is false.
	 */
	private int fStringsFixed = 0;

	public OracleMediumStringUtil() {
		init();
	}

	private void init() {
		fMappingService = getService(IMappingService.class);
		fCmpms = getService(IComponentMetadataProviderManagerService.class);
	}

	/**
	 * Turn on/off of creating the processing report.
	 * 
	 * @param aFlag
	 */
	public void createReport(boolean aFlag) {
		fCreateReport = aFlag;
	}

	private boolean isCreatingReport() {
		return fCreateReport;
	}

	private StringBuilder report() {
		if (fReport == null) {
			fReport = new StringBuilder();
		}
		return fReport;
	}

	/**
	 * See processing result
	 */
	public String toReportString() {
		return report().toString();
	}

	private IMappingService mappingService() {
		return fMappingService;
	}

	private IComponentMetadataProviderManagerService cmpmService() {
		return fCmpms;
	}

	/**
	 * @return the total number of broken strings fixed.
	 */
	public int stringsFixed() {
		return fStringsFixed;
	}

	private void incrStringsFixed(int numStrings) {
		fStringsFixed += numStrings;
	}

	/**
	 * @return the total number of columns fixed.
	 */
	public int columnsFixed() {
		return fColumnsFixed;
	}

	private void incrColumnsFixed() {
		fColumnsFixed++;
	}

	/**
	 * Item types with no table map are skipped; for each map, the top-level table's columns are
	 * added first, then the columns of every child table gathered by collectAllChildTables.
	 */
	private List columnsToFix() {
		Iterator it = this.allItems().iterator();
		List cols = new ArrayList();
		while (it.hasNext()) {
			IItemType aType = (IItemType) it.next();
			ItemTableMap map = this.tableMap(aType);
			if (map != null) {
				addMediumStringColumnsTo(map, cols);
				// top level's child tables
				List children = new ArrayList();
				map.collectAllChildTables(children);
				Iterator childIt = children.iterator();
				while (childIt.hasNext()) {
					addMediumStringColumnsTo((TableMap) childIt.next(), cols);
				}
			}
		}
		return cols;
	}

	private void addMediumStringColumnsTo(TableMap aMap, List cols) {
		Iterator it = aMap.getTable().getColumns().iterator();
		while (it.hasNext()) {
			Column eachCol = (Column) it.next();
			// A column is chosen only if its JDBC type is VARCHAR and "1001" occurs past index 0
			// of its database type text; a type text that starts with "1001" yields index 0 and is
			// not chosen.
			if (eachCol.getJdbcType() == java.sql.Types.VARCHAR
					&& eachCol.getDbType().indexOf("1001") > 0) {
				cols.add(eachCol);
			}// end if
		}// end while
	}// end addMediumStringColumnsTo

	/**
	 * With forReal false this is a dry run: broken rows are found and reported, but no update is
	 * issued and the string count stays 0. It always returns true, and read or write failures
	 * propagate as TeamRepositoryException.
	 */
	public boolean fixStrings(boolean forReal) throws TeamRepositoryException {
		Timer t = new Timer();
		t.start();
		List cols = columnsToFix();
		print("--------------", columnsToFix().size(),
				" modeled medium string column(s) found--------------");
		Iterator it = cols.iterator();
		while (it.hasNext()) {
			print("    ", qualifiedName((Column) it.next()));
		}
		print("--------------repair results--------------");
		fixMediumStrings(cols, forReal);
		t.stop();
		print();
		print("Finished: fixed ", stringsFixed(), " string(s) in ",
				columnsFixed(), " column(s)");
		print("--------------finished in ", t.toTimeString(),
				"--------------");
		return true;
	}

	private ItemTableMap tableMap(IItemType itemType) {
		return mappingService().getTableMapFor(itemType);
	}

	private List allItems() {
		return Arrays.asList(IItemType.IRegistry.INSTANCE.getAllItemTypes());
	}

	/**
	 * Uses the table's plain database name, not the qualified name used in SQL, and serves only
	 * the report lines.
	 */
	private String qualifiedName(Column column) {
		StringBuilder b = new StringBuilder();
		b.append(column.getTable().getDbName()).append('.').append(
				column.getDbName());
		return b.toString();
	}

	private void fixMediumStrings(List aList, boolean forReal)
			throws TeamRepositoryException {
		Iterator it = aList.iterator();
		// Numbers the columns from 1 in the report, e.g. "1. T.C".
		int n = 1;
		while (it.hasNext()) {
			Column eachCol = (Column) it.next();
			print();
			print(n++, ". ", qualifiedName(eachCol));
			List pks = findBrokenStringKeys(eachCol);
			print("    found ", pks.size(), " broken strings");
			// Columns with no broken rows add nothing to either counter.
			if (!pks.isEmpty()) {
				incrColumnsFixed();
				int[] result = updateBrokenString(eachCol, pks, forReal);
				int subtotal = verifyResult(result, eachCol, pks, forReal);
				print("    fixed ", subtotal, " broken strings");
				incrStringsFixed(subtotal);
			}
		}
	}

	/**
	 * results[i] pairs with pks.get(i) because updateBrokenString fills the array in key order.
	 * Any count other than 1 is reported with its key values, e.g. "[42, 7]". Every count is still
	 * added, so a 0 adds nothing and a 2 adds 2.
	 */
	private int verifyResult(int[] results, Column col, List pks,
			boolean forReal) {
		if (!forReal)
			return 0;

		int total = 0;
		for (int i = 0; i < results.length; i++) {
			if (results[i] != 1) {
				Object[] pk = (Object[]) pks.get(i);
				StringBuilder b = new StringBuilder();
				b.append("[");
				for (int j = 0; j < pk.length; j++) {
					b.append(pk[j]);
					if (j < (pk.length - 1)) {
						b.append(", ");
					}
				}
				b.append("]");
				print("update failed for column ", qualifiedName(col),
						" pk: ", b);
			}
			total += results[i];
		}
		return total;
	}

	private int[] updateBrokenString(final Column col, final List pks,
			boolean forReal) throws TeamRepositoryException {
		// prepare statement
		final String sql = createUpdateBrokenStringsStmt(col);
		// The array is sized to the key list, so a dry run returns that many zeros.
		final int[] result = new int[pks.size()];
		Arrays.fill(result, 0);
		if (forReal) {
			// update for real
			Iterator it = pks.iterator();
			int j = 0;
			while (it.hasNext()) {
				Object[] pkValues = (Object[]) it.next();
				// Each key is written in its own transaction, which executeWrite commits, so a
				// failure partway leaves earlier rows already changed.
				result[j++] = executeWrite(sql, pkValues);
			}// end while
			return result;
		}
		return result;
	}

	private List findBrokenStringKeys(Column col)
			throws TeamRepositoryException {
		// prepare statement
		String sql = createFindBrokenStringsSelect(col);

		// The select has no placeholders, so no parameters are bound; each returned row is an
		// Object[] of key values in primary key column order.
		return executeRead(sql, new Object[] {});
	}

	/**
	 * For table T with key columns A and B and target column C, this builds "update <qualified T>
	 * set C = concat(unistr('\0001'), C) where A = ? and B = ?". The key order matches the select
	 * list built below, so key arrays bind positionally.
	 */
	private String createUpdateBrokenStringsStmt(Column aCol) {
		// prepare statement
		Table t = aCol.getTable();
		StringBuilder b = new StringBuilder();
		b
				.append("update ")
				.append(t.getQualifiedName())
				.append(" set ")
				.append(aCol.getDbName())
				.append(" = concat(unistr('\\0001'), ")
				.append(aCol.getDbName())
				.append(") where ");
		Iterator it = t.getPrimaryKey().getColumns().iterator();
		while (it.hasNext()) {
			b.append(((Column) it.next()).getDbName()).append(" = ?");
			if (it.hasNext()) {
				b.append(" and ");
			}
		}
		return b.toString();
	}

	/**
	 * Null values are excluded, so only rows whose first character differs from the
	 * unistr('\0001') character count as broken.
	 */
	private String createFindBrokenStringsSelect(Column aCol) {
		Table t = aCol.getTable();
		// Find broken medium/short string values
		// select pk columns from table
		// where col is not null and unistr('\0001') <> substr(col, 1, 1)
		StringBuilder b = new StringBuilder();
		b.append("select ");
		Iterator it = t.getPrimaryKey().getColumns().iterator();
		while (it.hasNext()) {
			b.append(((Column) it.next()).getDbName());
			if (it.hasNext()) {
				b.append(", ");
			}
		}
		b.append(" from ").append(t.getQualifiedName()).append(" where ")
				.append(aCol.getDbName()).append(
						" is not null and unistr('\\0001') <> substr(").append(
						aCol.getDbName()).append(", 1, 1)");
		return b.toString();
	}

	/**
	 * Picks a typed setter from the value's runtime class and falls back to setObject. Because
	 * toList turns BigDecimal into Long, keys read back from numeric columns bind through setLong.
	 */
	private void setArg(PreparedStatement ps, int position, Object value)
			throws SQLException {
		if (value instanceof Integer) {
			ps.setInt(position, ((Integer) value).intValue());
		} else if (value instanceof String) {
			ps.setString(position, (String) value);
		} else if (value instanceof BigDecimal) {
			ps.setBigDecimal(position, (BigDecimal) value);
		} else if (value instanceof Long) {
			ps.setLong(position, (Long) value);
		} else {
			ps.setObject(position, value);
		}
	}

	/**
	 * The column count is read once and sizes every row array. A BigDecimal becomes a long via
	 * longValue, which drops any fraction. The result set is closed in finally, and close errors
	 * are ignored.
	 */
	private List toList(ResultSet rs) throws SQLException {
		try {
			List aList = new ArrayList();
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] row = new Object[n];

				for (int i = 0; i < n; i++) {
					Object o = rs.getObject(i + 1);

					if (o instanceof BigDecimal) {
						row[i] = ((BigDecimal) o).longValue();
					} else {
						row[i] = o;
					}
				}// end for
				aList.add(row);
			}// end while

			return aList;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Runs the query with a true first argument to runInTransaction, whereas executeWrite passes
	 * false. An SQLException is written to the report and then rethrown wrapped with the SQL text.
	 */
	private List executeRead(final String sql, final Object[] parms)
			throws TeamRepositoryException {

		Object result = getService(IInternalTransactionService.class)
				.runInTransaction(true, new IRepositoryRunnable() {

					@Override
					public List run(IRepositoryDataMediator txMediator)
							throws TeamRepositoryException {
						Connection c = ((IRdbRepositoryDataMediator) txMediator)
								.getTxConnection();
						PreparedStatement ps = null;
						ResultSet rs = null;
						List rows = null;
						try {
							// use JDBC connection to do the real RDB work
							ps = c.prepareStatement(sql);

							for (int i = 0; i < parms.length; i++) {
								setArg(ps, i + 1, parms[i]);
							}

							rs = ps.executeQuery();

							rows = toList(rs);
							return rows;
						} catch (SQLException e) {
							print(e);
							throw TeamRepositoryExceptionHelper
									.wrapException(
											new StringBuilder(
													"read failed => ").append(
													sql).toString(), e);
						} finally {
							try {
								if (ps != null) {
									ps.close();
								}
							} catch (SQLException e) {
							}
						}// end finally
					}// end run

				});

		return (List) result;
	}

	/**
	 * Commits explicitly on the transaction connection after executeUpdate and returns the update
	 * count, which verifyResult expects to be 1 per key.
	 */
	private int executeWrite(final String sql, final Object[] parms)
			throws TeamRepositoryException {

		Object result = getService(IInternalTransactionService.class)
				.runInTransaction(false, new IRepositoryRunnable() {

					@Override
					public Integer run(IRepositoryDataMediator txMediator)
							throws TeamRepositoryException {
						Connection c = ((IRdbRepositoryDataMediator) txMediator)
								.getTxConnection();
						PreparedStatement ps = null;
						int rc = 0;
						try {
							ps = c.prepareStatement(sql);
							for (int i = 0; i < parms.length; i++) {
								setArg(ps, i + 1, parms[i]);
							}// end for

							rc = ps.executeUpdate();
							ps.close();
							c.commit();
							return rc;
						} catch (SQLException e) {
							print(e);
							throw TeamRepositoryExceptionHelper
									.wrapException(
											new StringBuilder(
													"write failed => ").append(
													sql).toString(),
											e);
						} finally {
							try {
								if (ps != null) {
									ps.close();
								}
							} catch (SQLException e) {
							}
						}// end finally
					}// end run

				});

		return ((Integer) result).intValue();
	}

	/**
	 * Appends the arguments with no separators, then a newline; print("    found ", 3, " broken
	 * strings") writes "    found 3 broken strings", and a call with no arguments adds a blank
	 * line.
	 */
	private void print(Object... args) {
		if (!isCreatingReport())
			return;

		for (Object arg : args) {
			report().append(arg);
		}
		report().append("\n");
	}

	/**
	 * For an SQLException, the message, error code and SQL state lines come before the stack trace
	 * text.
	 */
	private void print(Exception e) {
		if (!isCreatingReport())
			return;
		if (e instanceof SQLException) {
			printSQLExceptionDetail((SQLException) e);
		}
		e.fillInStackTrace();
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		print(sw.toString());
	}

	private void printSQLExceptionDetail(SQLException e) {
		print("message = > ", e.getMessage());
		print("error code => ", e.getErrorCode());
		print("sql state = > ", e.getSQLState());
	}

	public boolean isOracle() {
		String toCmp = cmpmService().getDbProvider().getName();
		// Case-insensitive substring match on the provider name; Locale.ROOT keeps lowercasing
		// independent of the default locale. fixStrings does not call this check itself.
		if (toCmp.toLowerCase(Locale.ROOT).indexOf("oracle") != -1) {
			return true;
		}
		return false;
	}

	private <T> T getService(Class<T> classz) {
		return TeamServiceRegistry.INSTANCE.getService(classz);
	}
}
