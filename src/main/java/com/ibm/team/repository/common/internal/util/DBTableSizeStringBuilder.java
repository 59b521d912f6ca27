package com.ibm.team.repository.common.internal.util;

import com.ibm.team.repository.common.model.DBTableSizeDTO;

/**
 * Writes the table sizes of the database as a plain text table: a heading line, then one line an
 * item type, the columns padded to their widest value.
 */
public final class DBTableSizeStringBuilder {

	private static final String[] HEADINGS = { "Component", "Item type", "Items", "States", "Content size" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private static final String SEPARATOR = "  "; //$NON-NLS-1$

	private static final String NEWLINE = "\n"; //$NON-NLS-1$

	private DBTableSizeStringBuilder() {
		// static methods only
	}

	/**
	 * @return the rows as a text table; the heading alone for no rows
	 */
	public static String buildTableString(DBTableSizeDTO[] rows) {
		String[][] cells = new String[rows.length + 1][];
		cells[0] = HEADINGS;
		for (int i = 0; i < rows.length; i++) {
			DBTableSizeDTO row = rows[i];
			cells[i + 1] = new String[] { String.valueOf(row.getComponent()), String.valueOf(row.getTypeName()),
					Long.toString(row.getItemCount()), Long.toString(row.getStateCount()), Long.toString(row.getContentSize()) };
		}
		int[] widths = new int[HEADINGS.length];
		for (String[] line : cells) {
			for (int c = 0; c < line.length; c++) {
				widths[c] = Math.max(widths[c], line[c].length());
			}
		}
		StringBuilder table = new StringBuilder();
		for (int r = 0; r < cells.length; r++) {
			String[] line = cells[r];
			for (int c = 0; c < line.length; c++) {
				if (c > 0) {
					table.append(SEPARATOR);
				}
				// text columns are aligned left, the counts right
				boolean right = c >= 2 && r > 0;
				pad(table, line[c], widths[c], right, c == line.length - 1);
			}
			table.append(NEWLINE);
		}
		return table.toString();
	}

	private static void pad(StringBuilder table, String value, int width, boolean right, boolean last) {
		int fill = width - value.length();
		if (right) {
			append(table, ' ', fill);
			table.append(value);
		} else {
			table.append(value);
			if (!last) {
				append(table, ' ', fill);
			}
		}
	}

	private static void append(StringBuilder table, char c, int count) {
		for (int i = 0; i < count; i++) {
			table.append(c);
		}
	}
}
