package com.ibm.team.integration.lqe.lib.backup.impl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Writes the tables to a CSV file.
 *
 */
public class TableWriter  implements ITableRowHandler {

    private final BufferedWriter bw;

	/**
	 * Constructs a backup writer to write column names
	 * and values to file.
	 *
	 * @param destination - the file destination for tables to be written.
	 * @throws IOException
	 */
	public TableWriter(File destination, String[] columnNames) throws IOException {
	    // An existing file is truncated, not appended to.
	    bw = new BufferedWriter(new FileWriter(destination, false));
		// write the header of csv
		bw.write(StringUtils.join(columnNames, ","));
		// A bare "\n" is written on every platform, which readLine accepts.
		bw.write("\n");
	}

	/**
	 * Writes the list of values to file, one value per line.
	 * @param rowValues - list of strings in column order.
	 * @throws IOException
	 */
    @Override
    public void handleRow(List<String> rowValues) throws IOException {
    	// Row boundaries are not marked. A reader counts header columns to regroup values, and
    	// header names are written unescaped.
    	for (String name : rowValues) {
			bw.write(StringEscapeUtils.escapeCsv(name));
			bw.write("\n");
		}
    }

	/**
	 * Close the writer.
	 * @throws IOException
	 */
	public void close() throws IOException {
		if (bw != null) {
			bw.close();
		}
	}

}
