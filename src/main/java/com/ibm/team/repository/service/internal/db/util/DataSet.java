package com.ibm.team.repository.service.internal.db.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A named table of rows held in memory. A row is kept as it was added: an
 * Object[] or an int[] (int rows are read back as Integers). Columns are
 * addressed by position, from 0, or by name; a data set given no column names
 * answers to the names col1, col2, ... (col1 is position 0).
 */
public class DataSet {

	private static final String DEFAULT_COLUMN_PREFIX = "col"; //$NON-NLS-1$

	private final String name;
	private final List metadata;
	private final List rows = new ArrayList();
	private int indexColumn = -1;
	private Map index;

	public DataSet() {
		this(null);
	}

	public DataSet(String aName) {
		this(aName, null);
	}

	/**
	 * @param aName the name of the data set
	 * @param columnNames the names of the columns, in order; may be null
	 */
	public DataSet(String aName, List columnNames) {
		this.name = aName;
		this.metadata = columnNames == null ? new ArrayList() : new ArrayList(columnNames);
	}

	public String name() {
		return name;
	}

	/**
	 * @return the column names the data set was given
	 */
	public List metadata() {
		return metadata;
	}

	public void add(Object[] aRow) {
		basicAdd(aRow);
	}

	public void add(int[] aRow) {
		basicAdd(aRow);
	}

	private void basicAdd(Object aRow) {
		rows.add(aRow);
		if (index != null) {
			index.put(valueAt(aRow, indexColumn), aRow);
		}
	}

	public int size() {
		return rows.size();
	}

	public boolean isEmpty() {
		return rows.isEmpty();
	}

	/**
	 * @return the number of named columns, or when the set has no names, the
	 *         width of its first row (0 when it is empty)
	 */
	public int columnSize() {
		if (!metadata.isEmpty()) {
			return metadata.size();
		}
		if (rows.isEmpty()) {
			return 0;
		}
		return width(rows.get(0));
	}

	/**
	 * @return whether every row is an int[] (true for an empty set)
	 */
	public boolean isIntData() {
		for (Iterator it = rows.iterator(); it.hasNext();) {
			if (!(it.next() instanceof int[])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the last row as it was added (an Object[] or an int[]); changes to
	 *         it change the data set
	 * @throws IndexOutOfBoundsException when the set is empty
	 */
	public Object last() {
		return rows.get(rows.size() - 1);
	}

	public Row getRow(int i) {
		return new Row(rows.get(i));
	}

	/**
	 * @return an iterator over the rows, as {@link Row}s
	 */
	public Iterator iterator() {
		final Iterator raw = rows.iterator();
		return new Iterator() {
			public boolean hasNext() {
				return raw.hasNext();
			}

			public Object next() {
				return new Row(raw.next());
			}

			public void remove() {
				raw.remove();
			}
		};
	}

	/**
	 * @return the values of the column at position i, one per row
	 */
	public List columnAt(int i) {
		List answer = new ArrayList(rows.size());
		for (Iterator it = rows.iterator(); it.hasNext();) {
			answer.add(valueAt(it.next(), i));
		}
		return answer;
	}

	public List columnAt(String columnName) {
		return columnAt(columnIndex(columnName));
	}

	public Iterator columnIterator(String columnName) {
		return columnAt(columnName).iterator();
	}

	/**
	 * @return the distinct values of the column at position i
	 */
	public HashSet toSet(int i) {
		return new HashSet(columnAt(i));
	}

	/**
	 * Indexes the rows on the values of the named column, so that
	 * {@link #getRowByIndex(Object)} finds a row by its value there. Rows added
	 * later are indexed too; when several rows hold a value, the last one added
	 * is found.
	 */
	public void createIndexOn(String columnName) {
		int i = columnIndex(columnName);
		Map newIndex = new HashMap();
		for (Iterator it = rows.iterator(); it.hasNext();) {
			Object each = it.next();
			newIndex.put(valueAt(each, i), each);
		}
		indexColumn = i;
		index = newIndex;
	}

	/**
	 * @return the row whose indexed column holds the key, or null when none does
	 * @throws IllegalStateException when no index was created
	 */
	public Row getRowByIndex(Object key) {
		if (index == null) {
			throw new IllegalStateException("No index on " + name); //$NON-NLS-1$
		}
		Object raw = index.get(key);
		return raw == null ? null : new Row(raw);
	}

	public DataSet toSortedDataSet(int i) {
		return toSortedDataSet(i, true);
	}

	/**
	 * @return a new data set with the same name, column names and rows, the rows
	 *         ordered on the column at position i (nulls first when ascending)
	 */
	public DataSet toSortedDataSet(final int i, final boolean ascending) {
		List sorted = new ArrayList(rows);
		Collections.sort(sorted, new Comparator() {
			public int compare(Object o1, Object o2) {
				int c = compareValues(valueAt(o1, i), valueAt(o2, i));
				return ascending ? c : -c;
			}
		});
		DataSet answer = new DataSet(name, metadata);
		for (Iterator it = sorted.iterator(); it.hasNext();) {
			answer.basicAdd(it.next());
		}
		return answer;
	}

	public DataSet toSortedDataSet(String columnName) {
		return toSortedDataSet(columnIndex(columnName), true);
	}

	public DataSet toSortedDataSet(String columnName, boolean ascending) {
		return toSortedDataSet(columnIndex(columnName), ascending);
	}

	/**
	 * @return whether the other set holds the same values in the same rows, in
	 *         the same order (names are not compared)
	 */
	public boolean eqData(DataSet other) {
		if (other == null || other.size() != size()) {
			return false;
		}
		for (int i = 0; i < rows.size(); i++) {
			if (!getRow(i).values().equals(other.getRow(i).values())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the name, the column names and the rows, one a line, the values
	 *         separated by tabs
	 */
	public String toTableString() {
		StringBuffer b = new StringBuffer();
		b.append(name == null ? "" : name).append('\n'); //$NON-NLS-1$
		int columns = columnSize();
		for (int i = 0; i < columns; i++) {
			if (i > 0) {
				b.append('\t');
			}
			b.append(columnName(i));
		}
		b.append('\n');
		for (Iterator it = rows.iterator(); it.hasNext();) {
			b.append(new Row(it.next()).toString()).append('\n');
		}
		return b.toString();
	}

	private String columnName(int i) {
		if (i < metadata.size()) {
			return String.valueOf(metadata.get(i));
		}
		return DEFAULT_COLUMN_PREFIX + (i + 1);
	}

	/**
	 * @return the position of the named column: its place among the column names,
	 *         or for a name colN that isn't one of them, N-1
	 * @throws IllegalArgumentException when there is no such column
	 */
	private int columnIndex(String columnName) {
		int i = metadata.indexOf(columnName);
		if (i >= 0) {
			return i;
		}
		if (columnName != null && columnName.startsWith(DEFAULT_COLUMN_PREFIX)) {
			try {
				int n = Integer.parseInt(columnName.substring(DEFAULT_COLUMN_PREFIX.length()));
				if (n >= 1) {
					return n - 1;
				}
			} catch (NumberFormatException e) {
				// not a default column name
			}
		}
		throw new IllegalArgumentException("No column " + columnName + " in " + name); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static int width(Object aRow) {
		if (aRow instanceof int[]) {
			return ((int[]) aRow).length;
		}
		return ((Object[]) aRow).length;
	}

	private static Object valueAt(Object aRow, int i) {
		if (aRow instanceof int[]) {
			return Integer.valueOf(((int[]) aRow)[i]);
		}
		return ((Object[]) aRow)[i];
	}

	private static int compareValues(Object v1, Object v2) {
		if (v1 == v2) {
			return 0;
		}
		if (v1 == null) {
			return -1;
		}
		if (v2 == null) {
			return 1;
		}
		if (v1 instanceof Comparable && v1.getClass().isInstance(v2)) {
			return ((Comparable) v1).compareTo(v2);
		}
		return v1.toString().compareTo(v2.toString());
	}

	/**
	 * One row of the data set. It reads and writes the row as it is held in
	 * the set.
	 */
	public class Row {
		private final Object raw;

		Row(Object raw) {
			this.raw = raw;
		}

		public int size() {
			return width(raw);
		}

		public Object get(int i) {
			return valueAt(raw, i);
		}

		public Object get(String columnName) {
			return get(columnIndex(columnName));
		}

		public int getInt(int i) {
			return ((Number) get(i)).intValue();
		}

		/**
		 * Sets the value at position i; a row of ints takes a Number.
		 */
		public void set(int i, Object value) {
			if (raw instanceof int[]) {
				((int[]) raw)[i] = ((Number) value).intValue();
			} else {
				((Object[]) raw)[i] = value;
			}
		}

		List values() {
			List answer = new ArrayList(size());
			for (int i = 0; i < size(); i++) {
				answer.add(get(i));
			}
			return answer;
		}

		public String toString() {
			StringBuffer b = new StringBuffer();
			for (int i = 0; i < size(); i++) {
				if (i > 0) {
					b.append('\t');
				}
				b.append(get(i));
			}
			return b.toString();
		}
	}
}
