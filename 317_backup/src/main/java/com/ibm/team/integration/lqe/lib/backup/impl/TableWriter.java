package com.ibm.team.integration.lqe.lib.backup.impl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * This is a {@link ITableRowHandler} to write rows to a file. The first line
 * holds the column names separated by ",", after which every value is written
 * CSV-escaped on its own line.
 */
class TableWriter implements ITableRowHandler {
	/**
	 * The buffered writer of the content
	 */
	private final BufferedWriter bw;

	/**
	 * Constructor, which opens the file for writing with the given column
	 * names.
	 *
	 * @param destination
	 *            The destination file to write.
	 * @param columnNames
	 *            The list of columns to write.
	 *
	 * @throws IOException
	 */
	TableWriter(final File destination, final String[] columnNames)
			throws IOException {
		// False truncates any existing content instead of appending.
		this.bw = new BufferedWriter(new FileWriter(destination, false));

		// write the column names as the first line of the CSV file
		this.bw.write(StringUtils.join(columnNames, ","));
		// The importer reads this first line as the column names, split on ",".
		this.bw.write("\n");
	}

	/**
	 * Writes the current values (representing current row) to the file
	 *
	 * @throws IOException
	 *             if writing to the file fails
	 */
	@Override
	public void handleRow(final List<String> rowValues)
			throws IOException {
		// Each value goes on its own line rather than one row per line. The importer regroups the
		// lines by the column count.
		for (final String name : rowValues) {
			// Uses the escaping that the importer reverses with unescapeCsv.
			this.bw.write(StringEscapeUtils.escapeCsv(name));
			this.bw.write("\n");
		}
	}

	/**
	 * Closes the buffered writer (flush all remaining data and close the
	 * stream).
	 *
	 * @throws IOException
	 *             if writing to the file fails
	 */
	void close() throws IOException {

		if (this.bw != null) {
			this.bw.close();
		}
	}

}
