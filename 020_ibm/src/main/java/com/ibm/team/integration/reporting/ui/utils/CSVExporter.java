/*
 * Writes a query result as UTF-8 CSV text to a caller-owned stream, which export flushes but does
 * not close. processQueryResults first writes one header line from the query's variable labels,
 * then one line per non-empty result entry through addRow. The header pass fills mergeColumn,
 * which addRow reads, so rows must follow the header on the same instance. Each cell value is
 * localized through DataServiceUtil with the locale's formats before escape.
 */
package com.ibm.team.integration.reporting.ui.utils;

import com.ibm.team.integration.reporting.data.query.IQueryResults;
import com.ibm.team.integration.reporting.data.utils.DataServiceUtil;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CSVExporter {

	private static final String LINE_SEPERATOR = System.getProperty("line.separator");
	private DataServiceUtil.TypeFormatsForLocale typeFormats = null;
	
	private boolean[] mergeColumn;
	public CSVExporter(Locale locale) {
		typeFormats = new DataServiceUtil.TypeFormatsForLocale(locale);
	}
	
	public void export(QueryBean query, IQueryResults queryResults, OutputStream outputStream) throws IOException {
		processQueryResults(query, queryResults, outputStream);
		outputStream.flush();
	}

	/**
	 * Numeric text is written bare, with commas stripped: "1,234" becomes 1234 and "1,234.50"
	 * becomes 1234.5. Null becomes the unquoted word null. Anything else is wrapped in double
	 * quotes with inner quotes doubled, so say "hi" becomes "say ""hi""". A leading dot or an int
	 * out of range fails to parse and is quoted.
	 */
	private String escape(String value) {
		if (value == null) {
			return "null";
		}

		if (value.contains(",")) {
			String tmp = value.replaceAll(",", "");
			try {
				if (tmp.indexOf('.') > 0) {
					double val = Double.parseDouble(tmp);
					return String.valueOf(val);
				} else {
					int val = Integer.parseInt(tmp);
					return String.valueOf(val);
				}
			} catch (NumberFormatException e) {
				// do nothing
			}

		} else {
			try {
				if (value.indexOf('.') > 0) {
					double val = Double.parseDouble(value);
					return String.valueOf(val);
				} else {
					int val = Integer.parseInt(value);
					return String.valueOf(val);
				}
			} catch (NumberFormatException e) {
				// do nothing
			}

		}

		if (value.contains("\"")) {
			value = value.replaceAll("\"", "\"\"");
		}

		StringBuilder sb = new StringBuilder(value.length() + 2);
		sb.append('"');
		sb.append(value);
		sb.append('"');

		return sb.toString();
	}

	private void processQueryResults(QueryBean query,IQueryResults queryResults, OutputStream outputStream) throws IOException {
		List<VariableBean> variables = query.getDataTypes();
		mergeColumn = new boolean[variables.size()];
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		String last = "";
		int column = -1;
		
		for (VariableBean vb : variables) {
			column++;
			String tmp = vb.getLabel();
			if (first == false) {
				// A label equal to the one just before is skipped and its column marked, so labels
				// A, A, B give a two-field header.
				if (last.equals(tmp)){
					mergeColumn[column] = true;
					continue;
				} else {
					sb.append(',');
				}
			} else {
				first = false;
			}
			last = tmp;
			sb.append(escape(last));
		}
		sb.append(LINE_SEPERATOR);
		outputStream.write(sb.toString().getBytes("UTF-8"));
		sb.setLength(0);

		
		Iterator<IQueryResults.QueryResultsEntry> iter = queryResults.iterator();
		while (iter.hasNext()) {
			IQueryResults.QueryResultsEntry resultData = iter.next();
			if (resultData.size() > 0) {
				addRow(variables, resultData, sb);
				outputStream.write(sb.toString().getBytes("UTF-8"));
				sb.setLength(0);
			}
		}
	}

	private void addRow(List<VariableBean> variables,
			Map<String, String> resultData, StringBuilder sb) {
		if (resultData.size() > 0) {
			int column = -1;
			for (VariableBean variable : variables) {
				String varName = variable.getName();
				column++;
				String cellText = resultData.get(varName);
				// A merged column gets no comma, so its text joins the field before it; a missing
				// value leaves its field empty.
				if (column > 0 && !mergeColumn[column]) {
					sb.append(',');
				}
				if (cellText != null) {
					cellText = DataServiceUtil.getLocalizedValueForType(variable.getType(), cellText, null, typeFormats);
					sb.append(escape(cellText));
				}
			}
			sb.append(LINE_SEPERATOR);
		}
	}

}
