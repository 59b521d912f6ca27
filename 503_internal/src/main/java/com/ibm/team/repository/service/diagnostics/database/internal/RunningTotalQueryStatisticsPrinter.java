/*
 * Renders the running-total query statistics as one HTML page written to an output stream. The
 * constructor snapshots the collector's read, write and other data points into three lists, and
 * writeStatsToStream then emits a header with inline CSS, one titled table per non-empty list, and
 * a closing footer. Each table is built by a Tabulator from the matching column enum and an HTML
 * row formatter. The column enums call back into the printer to find a point's list position,
 * which becomes a short key such as S0, and the formatter's footer lists each key with its full
 * SQL text below the table.
 */
package com.ibm.team.repository.service.diagnostics.database.internal;

import com.ibm.team.repository.service.diagnostic.util.HtmlRowFormatter;
import com.ibm.team.repository.service.diagnostic.util.ITabulator;
import com.ibm.team.repository.service.diagnostic.util.ITabulator.IColumn;
import com.ibm.team.repository.service.diagnostic.util.ITabulator.IRowFormatter;
import com.ibm.team.repository.service.diagnostic.util.Tabulator;
import com.ibm.team.repository.service.internal.db.util.QueryDataPoint;
import com.ibm.team.repository.service.internal.db.util.ReadQueryDataPoint;
import com.ibm.team.repository.service.internal.db.util.RunningTotalQueryStatistics;
import com.ibm.team.repository.service.internal.db.util.WriteQueryDataPoint;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each instance shows the statistics as they were at construction time, because the map values are
 * copied into new ArrayLists and later changes to the collector's maps do not reach these lists.
 */
public class RunningTotalQueryStatisticsPrinter {

	/**
	 * Columns for statements that are neither reads nor writes. Declaration order is the table's
	 * column order. The SQL column shows only the key, because the full text goes in the key list
	 * under the table.
	 */
	enum OtherQueryColumn implements ITabulator.IColumn<RunningTotalQueryStatisticsPrinter, QueryDataPoint> {
		SQL("SQL") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, QueryDataPoint parameter) {
				// The printer argument is the context object the HtmlRowFormatter was built with.
				// List.indexOf matches by equals, so the first equal point's position is used, and
				// that number must match the footer's loop index for the same row.
				return String.format(OTHER_STATEMENT_KEY, printer.indexOfOtherQueryDataPoint(parameter));
			}
		},
		NUM_QUERIES("Number of queries") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, QueryDataPoint parameter) {
				return Integer.toString(parameter.number());
			}
		},
		TOTAL_EXECUTE_TIME("Total statement time") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, QueryDataPoint parameter) {
				return Integer.toString(parameter.totalTime());
			}
		},
		MIN_EXECUTE_TIME("Min statement time") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, QueryDataPoint parameter) {
				return Integer.toString(parameter.minTime());
			}
		},
		AVERAGE_EXECUTE_TIME("Average statement time") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, QueryDataPoint parameter) {
				// FORMAT keeps at most two fraction digits and drops trailing zeros, so an average
				// of 2.5 prints as 2.5 and 4.0 prints as 4.
				return FORMAT.format(new Float(parameter.avgTime()));
			}
		},
		MAX_EXECUTE_TIME("Max statement time") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, QueryDataPoint parameter) {
				return Integer.toString(parameter.maxTime());
			}
		};
		private final String heading;

		OtherQueryColumn(String heading) {
			this.heading = heading;
		}

		public String getHeading() {
			return heading;
		}
	}

	/**
	 * Read columns split timing into execution and fetch parts, then add rows read and result-set
	 * sizes. The constants' order fixes the columns from left to right.
	 */
	enum ReadQueryColumn implements ITabulator.IColumn<RunningTotalQueryStatisticsPrinter, ReadQueryDataPoint> {
		SQL("SQL") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, ReadQueryDataPoint parameter) {
				return String.format(READ_STATEMENT_KEY, printer.indexOfReadQueryDataPoint(parameter));
			}
		},
		NUM_QUERIES("Number of queries") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, ReadQueryDataPoint parameter) {
				return Integer.toString(parameter.number());
			}
		},
		/**
		 * Read tables say execution time where the other two tables say statement time, although
		 * both use totalTime, minTime, avgTime and maxTime.
		 */
		TOTAL_EXECUTE_TIME("Total execution time") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, ReadQueryDataPoint parameter) {
				return Integer.toString(parameter.totalTime());
			}
		},
		MIN_EXECUTE_TIME("Min execution time") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, ReadQueryDataPoint parameter) {
				return Integer.toString(parameter.minTime());
			}
		},
		AVERAGE_EXECUTE_TIME("Average execution time") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, ReadQueryDataPoint parameter) {
				return FORMAT.format(new Float(parameter.avgTime()));
			}
		},
		MAX_EXECUTE_TIME("Max execution time") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, ReadQueryDataPoint parameter) {
				return Integer.toString(parameter.maxTime());
			}
		},
		TOTAL_FETCH_TIME("Total fetch time") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, ReadQueryDataPoint parameter) {
				return Integer.toString(parameter.totalFetchTime());
			}
		},
		MIN_FETCH_TIME("Min fetch time") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, ReadQueryDataPoint parameter) {
				return Integer.toString(parameter.minFetchTime());
			}
		},
		AVERAGE_FETCH_TIME("Average fetch time") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, ReadQueryDataPoint parameter) {
				return FORMAT.format(new Float(parameter.avgFetchTime()));
			}
		},
		MAX_FETCH_TIME("Max fetch time") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, ReadQueryDataPoint parameter) {
				return Integer.toString(parameter.maxFetchTime());
			}
		},
		TOTAL_QUERY_TIME("Total query time") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, ReadQueryDataPoint parameter) {
				// Total query time is taken straight from the data point; this class never adds
				// execution and fetch times itself.
				return Integer.toString(parameter.totalQueryTime());
			}
		},
		TOTAL_ROWS_READ("Total rows read") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, ReadQueryDataPoint parameter) {
				return Integer.toString(parameter.totalRowsRead());
			}
		},
		MIN_RESULT_SET("Min result set") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, ReadQueryDataPoint parameter) {
				return Integer.toString(parameter.minResultSet());
			}
		},
		AVERAGE_RESULT_SET("Average result set") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, ReadQueryDataPoint parameter) {
				return FORMAT.format(new Float(parameter.avgResultSet()));
			}
		},
		MAX_RESULT_SET("Max result set") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, ReadQueryDataPoint parameter) {
				return Integer.toString(parameter.maxResultSet());
			}
		};
		private final String heading;

		ReadQueryColumn(String heading) {
			this.heading = heading;
		}

		public String getHeading() {
			return heading;
		}
	}
	
	/**
	 * Write tables add rows-affected figures to the same five timing and count columns the
	 * other-query table has.
	 */
	enum WriteQueryColumn implements ITabulator.IColumn<RunningTotalQueryStatisticsPrinter, WriteQueryDataPoint> {
		SQL("SQL") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, WriteQueryDataPoint parameter) {
				return String.format(WRITE_STATEMENT_KEY, printer.indexOfWriteQueryDataPoint(parameter));
			}
		},
		NUM_QUERIES("Number of queries") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, WriteQueryDataPoint parameter) {
				return Integer.toString(parameter.number());
			}
		},
		TOTAL_EXECUTE_TIME("Total statement time") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, WriteQueryDataPoint parameter) {
				return Integer.toString(parameter.totalTime());
			}
		},
		MIN_EXECUTE_TIME("Min statement time") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, WriteQueryDataPoint parameter) {
				return Integer.toString(parameter.minTime());
			}
		},
		AVERAGE_EXECUTE_TIME("Average statement time") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, WriteQueryDataPoint parameter) {
				return FORMAT.format(new Float(parameter.avgTime()));
			}
		},
		MAX_EXECUTE_TIME("Max statement time") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, WriteQueryDataPoint parameter) {
				return Integer.toString(parameter.maxTime());
			}
		},
		TOTAL_ROWS_AFFECTED("Total rows affected") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, WriteQueryDataPoint parameter) {
				return Integer.toString(parameter.totalRows());
			}
		},
		MIN_ROWS_AFFECTED("Min rows affected") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, WriteQueryDataPoint parameter) {
				return Integer.toString(parameter.minRows());
			}
		},
		AVERAGE_ROWS_AFFECTED("Average rows affected") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, WriteQueryDataPoint parameter) {
				return FORMAT.format(new Float(parameter.avgRows()));
			}
		},
		MAX_ROWS_AFFECTED("Max rows affected") {
			@Override
			public String getData(RunningTotalQueryStatisticsPrinter printer, WriteQueryDataPoint parameter) {
				return Integer.toString(parameter.maxRows());
			}
		};
		private final String heading;

		WriteQueryColumn(String heading) {
			this.heading = heading;
		}

		public String getHeading() {
			return heading;
		}
	}

	/**
	 * Shared by every instance and by all three column enums. DecimalFormat is not synchronized,
	 * so calls from several threads at once need outside coordination.
	 */
	private static final DecimalFormat FORMAT = new DecimalFormat("#.##");
	/**
	 * All three keys use the same S%d pattern, so numbering restarts at S0 in each section; the
	 * third read point and the third write point are both S2.
	 */
	private static final String READ_STATEMENT_KEY   = "S%d";
	private static final String WRITE_STATEMENT_KEY  = "S%d";
	private static final String OTHER_STATEMENT_KEY  = "S%d";
	/**
	 * One key-list entry: the key, a dash, the SQL text, then two line breaks, so key S1 becomes
	 * "S1 - " followed by the statement and "<br/><br/>".
	 */
	private static final String SQL_KEY_STATEMENT = "%s - %s<br/><br/>";
	/**
	 * Has no leading slash, so Class.getResourceAsStream looks for it in this class's package.
	 */
	private static final String CSS_FILENAME = "counters.css";

	/**
	 * Element order in these lists defines each point's key. The lists are not changed after
	 * construction, which keeps the SQL column's index and the footer's loop index in step.
	 */
	private List<QueryDataPoint> readQueryDataList;
	private List<QueryDataPoint> writeQueryDataList;
	private List<QueryDataPoint> otherQueryDataList;

	
	public RunningTotalQueryStatisticsPrinter(RunningTotalQueryStatistics stats) {
		// Each list takes the map's values in that map's iteration order, and that order becomes
		// the table's row order.
		readQueryDataList = new ArrayList<QueryDataPoint>(stats.collector().readQueryData().values());
		writeQueryDataList = new ArrayList<QueryDataPoint>(stats.collector().writeQueryData().values());
		otherQueryDataList = new ArrayList<QueryDataPoint>(stats.collector().otherQueryData().values());
	}

	/**
	 * Order matters: the header opens the html and body elements that the footer closes, and the
	 * sections appear as read, write, other. The stream is neither flushed nor closed here.
	 */
	public void writeStatsToStream(OutputStream stream) throws IOException {
		writeHeaderToStream(stream);
		writeReadQueryDataToStream(stream);
		writeWriteQueryDataToStream(stream);
		writeOtherQueryDataToStream(stream);
		writeFooterToStream(stream);
	}

	private int indexOfReadQueryDataPoint(ReadQueryDataPoint parameter) {
		// Linear search by equals, run once per row, so a table of n rows costs on the order of n
		// squared comparisons; a point not in the list gives -1, which would print as S-1.
		return readQueryDataList.indexOf(parameter);
	}
	
	private int indexOfWriteQueryDataPoint(WriteQueryDataPoint parameter) {
		return writeQueryDataList.indexOf(parameter);
	}
	
	private int indexOfOtherQueryDataPoint(QueryDataPoint parameter) {
		return otherQueryDataList.indexOf(parameter);
	}
	
	private void writeReadQueryDataToStream(OutputStream stream) throws IOException {
		// An empty list produces no title and no table at all, rather than an empty table.
		if (readQueryDataList.isEmpty()) {
			return;
		}
		
		writeTitleToStream("Read query data", stream);
		
		// Precondition: every element must be a ReadQueryDataPoint, since storing any other
		// QueryDataPoint into this typed array throws ArrayStoreException.
		ReadQueryDataPoint[] readQueryData =
			readQueryDataList.toArray(new ReadQueryDataPoint[readQueryDataList.size()]);
		
		ITabulator<RunningTotalQueryStatisticsPrinter, ReadQueryDataPoint> tabulator =
			new Tabulator<RunningTotalQueryStatisticsPrinter, ReadQueryDataPoint>(readQueryData.length);
		
		List<IColumn<RunningTotalQueryStatisticsPrinter, ReadQueryDataPoint>> columns =
			createReadQueryColumns();

		// Must be set before tabulate so the header and footer overrides wrap the rows in a table
		// and append the SQL key list.
		tabulator.setRowFormatter(createReadQueryFormatter());

		// The whole section is built as one string first and only then encoded and written.
		String value = tabulator.tabulate(columns, readQueryData);
		
		write(value, stream);
	}

	private void writeWriteQueryDataToStream(OutputStream stream) throws IOException {
		if (writeQueryDataList.isEmpty()) {
			return;
		}
		
		writeTitleToStream("Write query data", stream);
		
		// Same precondition as the read section: each element must be a WriteQueryDataPoint, or
		// the copy into this array fails with ArrayStoreException.
		WriteQueryDataPoint[] writeQueryData =
			writeQueryDataList.toArray(new WriteQueryDataPoint[writeQueryDataList.size()]);
		
		ITabulator<RunningTotalQueryStatisticsPrinter, WriteQueryDataPoint> tabulator =
			new Tabulator<RunningTotalQueryStatisticsPrinter, WriteQueryDataPoint>(writeQueryData.length);
		
		List<ITabulator.IColumn<RunningTotalQueryStatisticsPrinter, WriteQueryDataPoint>> columns =
			createWriteQueryColumns();

		tabulator.setRowFormatter(createWriteQueryFormatter());

		String value = tabulator.tabulate(columns, writeQueryData);
		write(value, stream);
	}

	private void writeOtherQueryDataToStream(OutputStream stream) throws IOException {
		if (otherQueryDataList.isEmpty()) {
			return;
		}
		
		writeTitleToStream("Other query data", stream);
		
		// Here the array's element type matches the list's, so the copy cannot fail on type.
		QueryDataPoint[] otherQueryData =
			otherQueryDataList.toArray(new QueryDataPoint[otherQueryDataList.size()]);
		
		ITabulator<RunningTotalQueryStatisticsPrinter, QueryDataPoint> tabulator =
			new Tabulator<RunningTotalQueryStatisticsPrinter, QueryDataPoint>(otherQueryData.length);
		
		List<ITabulator.IColumn<RunningTotalQueryStatisticsPrinter, QueryDataPoint>> columns =
			createOtherQueryColumns();
	
		tabulator.setRowFormatter(createOtherQueryFormatter());
	
		String value = tabulator.tabulate(columns, otherQueryData);
		write(value, stream);
	}

	private void writeHeaderToStream(OutputStream stream) throws IOException {
		write("<html>\n", stream);
		write("<head>\n", stream);
		write("<style type='text/css'>\n", stream);
		// The CSS is copied between the opening and closing style tags, so this call must stay
		// between those two writes.
		writeCssContentToStream(stream);
		write("</style>\n", stream);
		write("</head>\n", stream);
		write("<body>\n", stream);		
	}


	/**
	 * Copies the resource as raw bytes with no charset conversion, so the CSS file's encoding
	 * should agree with the UTF-8 used for the rest of the page.
	 */
	private void writeCssContentToStream(OutputStream stream) throws IOException {
		InputStream iStream = new BufferedInputStream(
				RunningTotalQueryStatisticsPrinter.class.getResourceAsStream(CSS_FILENAME));
		try {
	        byte[] buffer = new byte[8192]; 
	        int read;
	        // read returns -1 at end of stream and, with a non-empty buffer, never returns 0, so
	        // the loop ends only at end of data or on an exception.
	        while ( (read = iStream.read(buffer))>0 ){
	        	stream.write(buffer, 0, read);
	        }
		} finally {
			// Only the resource stream is closed here; the output stream stays open for the
			// sections that follow and belongs to the caller.
			iStream.close();
		}
	}

	private void writeTitleToStream(String title, OutputStream stream) throws IOException {
		// The title is placed inside the h1 element as given.
		write("<h1>" + title + "</h1>\n", stream);
		
	}

	private void writeFooterToStream(OutputStream stream) throws IOException {
		write("</body>\n", stream);
		write("</html>\n", stream);
	}

	private List<ITabulator.IColumn<RunningTotalQueryStatisticsPrinter, ReadQueryDataPoint>> createReadQueryColumns() {
		// Arrays.asList over the fresh array from values() gives a fixed-size list whose order is
		// the enum's declaration order, which is the column order of the table.
		@SuppressWarnings("unchecked")
		ITabulator.IColumn<RunningTotalQueryStatisticsPrinter, ReadQueryDataPoint>[] values = ReadQueryColumn.values();
		return Arrays.asList(values);
	}
	
	private List<ITabulator.IColumn<RunningTotalQueryStatisticsPrinter, WriteQueryDataPoint>> createWriteQueryColumns() {
		@SuppressWarnings("unchecked")
		ITabulator.IColumn<RunningTotalQueryStatisticsPrinter, WriteQueryDataPoint>[] values = WriteQueryColumn.values();
		return Arrays.asList(values);
	}
	
	private List<ITabulator.IColumn<RunningTotalQueryStatisticsPrinter, QueryDataPoint>> createOtherQueryColumns() {
		@SuppressWarnings("unchecked")
		ITabulator.IColumn<RunningTotalQueryStatisticsPrinter, QueryDataPoint>[] values = OtherQueryColumn.values();
		return Arrays.asList(values);
	}

	private IRowFormatter<RunningTotalQueryStatisticsPrinter, ReadQueryDataPoint> createReadQueryFormatter() {
		// The printer passes itself as the context object, and that object is what each column's
		// getData receives as its first argument.
		return new HtmlRowFormatter<RunningTotalQueryStatisticsPrinter, ReadQueryDataPoint>(this) {
			@Override
			public void formatHeaderRowOn(
					StringBuffer buffer,
					List<IColumn<RunningTotalQueryStatisticsPrinter, ReadQueryDataPoint>> columns,
					ReadQueryDataPoint... objects) {
				// This override writes only the opening table tag and does not use the columns
				// list.
				buffer.append("<table border=\"1\">");
				appendNewLineOn(buffer);
			}

			@Override
			public void formatFooterRowOn(
					StringBuffer buffer,
					List<IColumn<RunningTotalQueryStatisticsPrinter, ReadQueryDataPoint>> columns,
					ReadQueryDataPoint... objects) {
				// The closing tag is followed by the key legend, so each table is directly
				// followed by its list of keys and their SQL text.
				buffer.append("</table>");
				appendNewLineOn(buffer);
				buffer.append("<b><i>SQL key</i></b><br/>");
				appendNewLineOn(buffer);
				// The loop index gives S0, S1 and so on. These agree with the SQL column's keys
				// because objects is in list order, as the array passed to tabulate is.
				for (int i = 0; i < objects.length; i++) {
					ReadQueryDataPoint object = objects[i];
					String key = String.format(READ_STATEMENT_KEY, i);
					String keyTableEntry = String.format(SQL_KEY_STATEMENT, key, object.sql());
					buffer.append(keyTableEntry);
					appendNewLineOn(buffer);
				}
			}

		};
	}

	private IRowFormatter<RunningTotalQueryStatisticsPrinter, WriteQueryDataPoint> createWriteQueryFormatter() {
		return new HtmlRowFormatter<RunningTotalQueryStatisticsPrinter, WriteQueryDataPoint>(this) {
			@Override
			public void formatHeaderRowOn(
					StringBuffer buffer,
					List<IColumn<RunningTotalQueryStatisticsPrinter, WriteQueryDataPoint>> columns,
					WriteQueryDataPoint... objects) {
				buffer.append("<table border=\"1\">");
				appendNewLineOn(buffer);
			}

			@Override
			public void formatFooterRowOn(
					StringBuffer buffer,
					List<IColumn<RunningTotalQueryStatisticsPrinter, WriteQueryDataPoint>> columns,
					WriteQueryDataPoint... objects) {
				// Unlike the read footer, this one puts two newlines after the closing table tag
				// before the legend.
				buffer.append("</table>");
				appendNewLineOn(buffer);
				appendNewLineOn(buffer);
				buffer.append("<b><i>SQL key</i></b><br/>");
				appendNewLineOn(buffer);
				// Key numbering uses the position in objects and restarts at S0 for this section.
				for (int i = 0; i < objects.length; i++) {
					WriteQueryDataPoint object = objects[i];
					String key = String.format(WRITE_STATEMENT_KEY, i);
					String keyTableEntry = String.format(SQL_KEY_STATEMENT, key, object.sql());
					buffer.append(keyTableEntry);
					appendNewLineOn(buffer);
				}
			}
		};
	}

	private IRowFormatter<RunningTotalQueryStatisticsPrinter, QueryDataPoint> createOtherQueryFormatter() {
		return new HtmlRowFormatter<RunningTotalQueryStatisticsPrinter, QueryDataPoint>(this) {
			@Override
			public void formatHeaderRowOn(
					StringBuffer buffer,
					List<IColumn<RunningTotalQueryStatisticsPrinter, QueryDataPoint>> columns,
					QueryDataPoint... objects) {
				buffer.append("<table border=\"1\">");
				appendNewLineOn(buffer);
			}

			@Override
			public void formatFooterRowOn(
					StringBuffer buffer,
					List<IColumn<RunningTotalQueryStatisticsPrinter, QueryDataPoint>> columns,
					QueryDataPoint... objects) {
				buffer.append("</table>");
				appendNewLineOn(buffer);
				appendNewLineOn(buffer);
				buffer.append("<b><i>SQL key</i></b><br/>");
				appendNewLineOn(buffer);
				// As in the other footers, entry i pairs key S plus i with that point's sql()
				// text.
				for (int i = 0; i < objects.length; i++) {
					QueryDataPoint object = objects[i];
					String key = String.format(OTHER_STATEMENT_KEY, i);
					String keyTableEntry = String.format(SQL_KEY_STATEMENT, key, object.sql());
					buffer.append(keyTableEntry);
					appendNewLineOn(buffer);
				}
			}

		};
	}
	
	/**
	 * Each string is encoded as UTF-8 and written straight to the stream with no buffering here.
	 * getBytes with a charset name declares UnsupportedEncodingException, which is an IOException,
	 * so the throws clause covers it.
	 */
	private void write(String text, OutputStream outputStream) throws IOException {
		outputStream.write(text.getBytes("UTF-8"));
	}
}
