package com.ibm.team.repository.service.internal.db.util;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The row counts of a set of tables at one time: a data set whose rows are
 * the table name (column 0) and its number of rows (column 1), and the time
 * the snapshot was begun.
 */
public class TableSizes {

	private static final String TABLE = "table"; //$NON-NLS-1$
	private static final String ROWS = "rows"; //$NON-NLS-1$

	private final Date created = new Date();
	private final DataSet data = new DataSet("table sizes", Arrays.asList(new String[] { TABLE, ROWS })); //$NON-NLS-1$

	public TableSizes() {
		super();
	}

	/**
	 * @return the rows: table name, row count; the caller fills them in
	 */
	public DataSet data() {
		return data;
	}

	public Date created() {
		return created;
	}

	/**
	 * @return the names of the tables, in the order they were added
	 */
	public List tableNames() {
		return data.columnAt(0);
	}

	/**
	 * @return one row for each table whose row count differs between the other
	 *         snapshot and this one, or that only one of them holds: the table
	 *         name, its count in the other snapshot and its count in this one
	 *         (null where the snapshot doesn't hold the table)
	 */
	public DataSet compareWith(TableSizes other) {
		DataSet diffs = new DataSet("table size differences", Arrays.asList(new String[] { TABLE, "before", "after" })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Map before = other.countsByName();
		Map after = countsByName();
		for (Iterator it = data.iterator(); it.hasNext();) {
			DataSet.Row each = (DataSet.Row) it.next();
			Object table = each.get(0);
			Object then = before.get(table);
			Object now = each.get(1);
			if (then == null ? now != null : !then.equals(now)) {
				diffs.add(new Object[] { table, then, now });
			}
		}
		for (Iterator it = other.data().iterator(); it.hasNext();) {
			DataSet.Row each = (DataSet.Row) it.next();
			Object table = each.get(0);
			if (!after.containsKey(table)) {
				diffs.add(new Object[] { table, each.get(1), null });
			}
		}
		return diffs;
	}

	public String toTableString() {
		return data.toTableString();
	}

	/**
	 * Prints a line for each table, the name and the row count separated by a
	 * tab, ordered by table name.
	 */
	public void printTabDelimitedOnSortByName(PrintStream out) {
		printTabDelimitedOn(out, data.toSortedDataSet(0, true));
	}

	/**
	 * Prints a line for each table, the name and the row count separated by a
	 * tab, the largest table first.
	 */
	public void printTabDelimitedOnSortBySize(PrintStream out) {
		printTabDelimitedOn(out, data.toSortedDataSet(1, false));
	}

	private static void printTabDelimitedOn(PrintStream out, DataSet sorted) {
		for (Iterator it = sorted.iterator(); it.hasNext();) {
			out.println(it.next().toString());
		}
	}

	private Map countsByName() {
		Map answer = new HashMap();
		for (Iterator it = data.iterator(); it.hasNext();) {
			DataSet.Row each = (DataSet.Row) it.next();
			answer.put(each.get(0), each.get(1));
		}
		return answer;
	}
}
