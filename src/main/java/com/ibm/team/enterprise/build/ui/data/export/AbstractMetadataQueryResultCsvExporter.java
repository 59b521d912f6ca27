/*
 * Writes table data to a stream as UTF-8 delimited text, with the separator supplied by each
 * subclass through getSeparator. Column names go first, unquoted, on one line. Each row then
 * follows with every value wrapped in double quotes.
 */
package com.ibm.team.enterprise.build.ui.data.export;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Iterator;

public abstract class AbstractMetadataQueryResultCsvExporter extends AbstractMetadataQueryResultExporter implements IMetadataQueryResultExporter {

	private static final String DEFAULT_ENCODING = "UTF-8"; //$NON-NLS-1$

	abstract public String getSeparator();
	
	public void serializeToStream(TableData tableData, OutputStream output) throws IOException {
		
		// The writer is flushed but never closed, so the caller keeps ownership of the stream.
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(output, DEFAULT_ENCODING));
		
		for(Iterator<TableData.ColumnHeader> columnIterator = tableData.getColumnHeaders().iterator(); columnIterator.hasNext(); ) {
			writer.append(columnIterator.next().getName());
			if(columnIterator.hasNext()) {
				writer.append(getSeparator());
			}
		}
		
		if(tableData.getColumnHeaders().size() > 0) {
			writer.append("\n"); //$NON-NLS-1$
		}
		
		for(Iterator<TableData.Row> rowIterator = tableData.getRows().iterator(); rowIterator.hasNext(); ) {
			TableData.Row nextRow = rowIterator.next();
			
			// The header count sets how many values are read from each row.
			for(int col = 0; col < tableData.getColumnHeaders().size(); col++) {
				writer.append("\"").append(nextRow.getColumnValue(col)).append("\""); //$NON-NLS-1$ //$NON-NLS-2$
				if(col < tableData.getColumnHeaders().size() - 1) {
					writer.append(getSeparator());
				}
			}
			
			// The newline is written only between rows, so the output has no trailing newline.
			if(rowIterator.hasNext()) {
				writer.append("\n"); //$NON-NLS-1$
			}
		}
		
		writer.flush();
		
	}

}
