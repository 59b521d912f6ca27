package com.ibm.team.integration.reporting.ui.queryresult;

import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.utils.Utils;
import com.ibm.team.integration.reporting.data.messages.SGSMessages;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean.DrillDownDataItem;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean.DrillDownInfo;
import com.ibm.team.integration.reporting.model.beans.ReportVisualizationBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.constants.XSDTypeMap;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.utils.DayOfWeekFormat;
import com.ibm.team.integration.reporting.model.utils.JSONUtils;
import com.ibm.team.integration.reporting.model.utils.MonthOfYearFormat;
import com.ibm.team.integration.reporting.model.utils.QuarterOfYearFormat;
import com.ibm.team.integration.reporting.model.utils.StringUtils;
import com.ibm.team.integration.reporting.model.utils.StringUtils.ParseResult;
import com.ibm.team.integration.reporting.ui.queryresult.UIResultTable.HighlightCondition;
import com.ibm.team.integration.reporting.ui.queryresult.UIResultTable.HtmlRow;
import com.ibm.team.integration.reporting.ui.utils.ResultServiceUtil;
import com.ibm.team.jfs.app.ServletThreadContext;
import com.ibm.team.jfs.app.util.nls.NLS;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.owasp.html.Sanitizers;

/**
 * Class that implements pagination, providing HTML text for a given page
 */
public class UIResult {
	public static final String PAGE_INDEX_PARAM 	= "pageIndex";
	public static final String MAX_ROWS_PARAM 		= "maxRows";
	 
	private static final String MAX_PAGES_PARAM 	= "maxPages";
	private static final String SORT_COLUMN_INDEX 	= "sort";
	private static final String QUERY_MODIFIED_TAG 	= "tag";
	private static final String TOTAL_ROW_COUNT 	= "totalRowCount";

	private static final int DEFAULT_MAX_ROWS_COUNT = 20;
	private static final int DEFAULT_MAX_PAGES_COUNT = 10;
	private static final int MAX_PAGES_LIMIT = 100;
	private static final String CDATA_START = "<![CDATA[";
	private static final String CDATA_END = "]]>";

	/** Query parameter that tells if cached results are to be used.
	 *  Clients can clear the cache by setting this parameter to true.
	 */
	public static final String CLEAR_CACHE_PARAM = "clearCache";
	public static final String CLEAR_CACHE_URI_PARAM = "clearCache=true";

	static class ComparableValue implements Comparable<ComparableValue> {
		private final int rowIndex;
		private final String text;
		private Comparable value;

		public ComparableValue(int rowIndex, String text) {
			this.rowIndex = rowIndex;
			this.text = text;
		}

		public void setValue(Comparable<?> value) {
			this.value = value;
		}

		public Comparable getValue() {
			return value;
		}

		@Override
		public int compareTo(ComparableValue other) {
			// If this value is 'numeric', use 'Long' to compare. Otherwise, use 'String'
			Pattern p = Pattern.compile("^[0-9]++$");
			// Texts made only of digits compare numerically, so "9" sorts before "10", and this
			// takes precedence over parsed values. An empty text never matches. Parsed values are
			// compared only when both are non-null and of the same class; otherwise plain String
			// order applies.
			if(p.matcher(this.text).find() && p.matcher(other.text).find()){
				return Long.valueOf(this.text).compareTo(Long.valueOf(other.text));
			} else if (this.value != null && other.value != null && this.value.getClass().equals(other.value.getClass())){
				return this.value.compareTo(other.value);
			} 
			return this.text.compareTo(other.text);
		}

		public int getRowIndex() {
			return rowIndex;
		}
	}


	// HTML text for each row in this viewer.
	private List<String> tableRows = new ArrayList<String>();
	/**
	 * Map of sort orders.  Maps a column index to an array of row indexes.
	 */
	private final Map<String, int[]> sortIndexMap 		= new HashMap<String, int[]>();

	private final QueryBean queryBean;
	private final ReportVisualizationBean reportViz;
	private final ReportDefinitionBean reportBean;

	// Number of columns from the result table
	private int columnCount;

	// Number of row(s) truncated from the result
	private int truncationCount = 0;

	int[] sortOrderColumnIndices = null;
	List<HighlightCondition> highlightConditions;

	public UIResult(QueryBean queryBean, ReportDefinitionBean reportBean, ReportVisualizationBean reportViz, BufferedReader resultReader, boolean preview) throws IOException {
		this.reportViz = reportViz;
		this.reportBean = reportBean;
		this.queryBean = queryBean;

		// hiddenVariables and drillDownInfo must be set before parseResult, which reads both.
		hiddenVariables = ResultServiceUtil.getHiddenVariables(queryBean.getDataTypes(), reportBean);

		// Setup drillDownInfo, a list of drilldown map that contains data that is used by UI
		drillDownInfo = null;
		this.preview = preview;
		if (reportBean != null) {
			// Needs a current ServletThreadContext. The store comes from the servlet context
			// attribute "model2".
			ITDBResourceStore model2 = (ITDBResourceStore) ServletThreadContext.getCurrent().getServlet().getServletContext().getAttribute("model2");
			drillDownInfo = reportBean.getDrillDownInfos(model2, reportViz != null ? reportViz.getID() : "");
		}

		parseResult(resultReader);
	}

	private boolean gadgetMode = false;

	public void enableGadgetMode(boolean mode){
		this.gadgetMode = mode;
	}

	// Hidden variables are variables that should not be displayed
	private Map<String, VariableBean> hiddenVariables;
	private DrillDownInfo drillDownInfo;
	private boolean preview = false;

	/**
	 * Reads the rows of the result table, sanitizes CDATA sections,
	 * maps the {@code data-varname} attribute of each column to its index,
	 * combines uri/label columns and columns of consecutive variables with
	 * the same label, and removes the columns that are not visible.
	 *
	 * @param resultReader
	 * @throws IOException
	 */
	private void parseResult(BufferedReader resultReader) throws IOException {
		Map<VariableBean, VariableBean> labelToUriVariableMap = ResultServiceUtil.findLabelToCorrespondingUriVariables(queryBean.getDataTypes());
		Map<String, List<VariableBean>> groupNameToVariablesMap = ResultServiceUtil.findConsecutiveVariablesWithSameLabel(queryBean.getDataTypes(), queryBean.getQueryBuilderOutput());

		int numberOfColumns = 0;
		List<String> rows = new ArrayList<String>();
		Map<String, Integer> mapVarNameToColumn = new HashMap<String, Integer>();
		String row = resultReader.readLine(), prevRowContent = null;
		List<VariableBean> varBeans = queryBean.getDataTypes();
		List<VariableBean> visibleColumns = null;

		while (row != null) {
			row = row.trim();
			// Lines that do not open a table row are skipped.
			if (row.startsWith("<tr ") || row.startsWith("<tr>")) {

				// Replace &amp; with &
				row = row.replace("&amp;", "&");

				// process CDATA section
				int cdataStart = row.indexOf(CDATA_START);
				while (cdataStart >= 0) {
					int cdataEnd = row.indexOf(CDATA_END, cdataStart);
					if (cdataEnd > cdataStart) {
						String s1 = row.substring(0, cdataStart);
						String s2 = row.substring(cdataStart + CDATA_START.length(), cdataEnd);
						String s3 = row.substring(cdataEnd + CDATA_END.length());
						// Only the CDATA body goes through the HTML sanitizer. If the sanitizer
						// keeps nothing, the body is escaped with Utils.getSafeHTMLStr instead of
						// being dropped.
						String s2Sanitized = Sanitizers.FORMATTING.and(Sanitizers.BLOCKS).and(Sanitizers.IMAGES).and(Sanitizers.LINKS).sanitize(s2);
						if (s2Sanitized.isEmpty()) {
							s2Sanitized = Utils.getSafeHTMLStr(s2);
						}
						row = s1 + s2Sanitized + s3;
						// Searching again from the row start is needed because the replacement
						// shifts every later offset; the markers of the handled section are
						// already gone.
						cdataStart = row.indexOf(CDATA_START);
					} else {
						// A start marker with no end marker after it stops the loop and stays in
						// the row.
						cdataStart = -1;
					}
				}

				// process columns in this row
				ColumnsInfo ci = new ColumnsInfo(row);

				// update mapVarNameToColumn whenever it is empty
				if (mapVarNameToColumn.isEmpty()) {
					for (int i = 0; i < ci.columns.size(); i++) {
						String column = ci.columns.get(i);

						StringUtils.ParseResult colRes = StringUtils.parseDelimitedString(column, "data-varname=\"", "\"");
						// The name-to-index map is filled from the first <tr> row only and reused
						// for every later row, so all rows must keep the same column order.
						mapVarNameToColumn.put(colRes.content, Integer.valueOf(i));
					}
				}

				// find the group columns for drilldown
				processForDrilldown(ci, mapVarNameToColumn);

				// combine uri and label columns
				if (!labelToUriVariableMap.isEmpty()) {
					// Runs after processForDrilldown, which has already stripped the data-varname
					// attributes when drilldown is configured. Column positions therefore come
					// from mapVarNameToColumn, not from the attributes.
					combineUriAndLabelColumn(ci, labelToUriVariableMap, mapVarNameToColumn);
				}

				// combine columns with consecutive variables with same label
				if (!groupNameToVariablesMap.isEmpty()) {
					combineValueOfConsecutiveVariablesWithSameLabel(ci, groupNameToVariablesMap, mapVarNameToColumn);
				}

				// remove columns that are not visible
				List<VariableBean> removeVariables = new ArrayList<VariableBean>();
				// Removed columns are the hidden variables, the uri variables and all but the
				// first member of each same-label group.
				removeVariables.addAll(hiddenVariables.values());
				removeVariables.addAll(labelToUriVariableMap.values());
				for (List<VariableBean> list : groupNameToVariablesMap.values()) {
					List<VariableBean> removeList = new ArrayList<VariableBean>(list);
					removeList.remove(0);
					removeVariables.addAll(removeList);
				}

				StringBuffer rowStart = ci.getRowStart();
				// getRowEnd blanks removed columns in place instead of deleting them, so the
				// column indices used above stay valid until this point.
				String rowContent = ci.getRowEnd(removeVariables);
				row = rowStart.append(rowContent).toString();

				// A row is dropped when its visible content equals the previous row's, so only
				// consecutive duplicates go. The comparison runs after hiding, so rows that differ
				// only in hidden columns collapse. prevRowContent is updated even when a row is
				// dropped.
				if (!row.isEmpty() && !rowContent.equals(prevRowContent)) {
					rows.add(row);
				}
				prevRowContent = rowContent;

				// Count the numbers of columns per row
				if (numberOfColumns == 0) {
					// Counted after removal, so blanked columns are not included. The first kept
					// row sets columnCount, which is used for every colspan.
					numberOfColumns = countColumnsInRow(row);
				}

				if (visibleColumns == null) {
					visibleColumns = new ArrayList<VariableBean>(varBeans);
					visibleColumns.removeAll(removeVariables);
				}

				// Compute where to place the 'grouping' columns, if they exist
				// We use 'queryBuilderOutput' from queryBean to find where to
				// place the columns from the data set
				if (sortOrderColumnIndices == null) {
					// Computed once, from the first row. When the query has no group columns the
					// field stays null, and this block runs again for each row.
					String jsonStr = queryBean.getQueryBuilderOutput();
					List<Integer> columnIndices = getGroupColumnIndices(jsonStr);
					if (columnIndices != null && columnIndices.size() > 0) {
						List<Integer> sortOrderColumnIndexList = new ArrayList<Integer>();
						for (int i = 0; i < columnIndices.size(); i++) {
							Integer columnIndex = columnIndices.get(i);
							int pos = columnIndex.intValue();
							if (pos >= 0 && pos < varBeans.size()) {

								// and then we translate the column index to
								// the actual column index after the columns are hidden

								VariableBean vb = varBeans.get(pos);
								int actualPos = visibleColumns.indexOf(vb);
								// A hidden group column falls back to the nearest earlier visible
								// variable. If there is none, -1 is stored.
								while (actualPos == -1 && --pos >= 0) {
									vb = varBeans.get(pos);
									actualPos = visibleColumns.indexOf(vb);
								}
								Integer actualPosIntVal = Integer.valueOf(actualPos);
								// Several group columns can resolve to the same visible column; it
								// is kept once.
								if (!sortOrderColumnIndexList.contains(actualPosIntVal)) {
									sortOrderColumnIndexList.add(actualPosIntVal);
								}
							}
						}
						sortOrderColumnIndices = new int[sortOrderColumnIndexList.size()];
						for (int i = 0; i < sortOrderColumnIndices.length; i++) {
							sortOrderColumnIndices[i] = sortOrderColumnIndexList.get(i);
						}
					}
				}
			}
			row = resultReader.readLine();
		}

		// compute the positions of the highlight columns
		highlightConditions = getHighlightConditions();
		if (highlightConditions != null && !highlightConditions.isEmpty()) {
			if (visibleColumns != null && (!labelToUriVariableMap.isEmpty() || !groupNameToVariablesMap.isEmpty())) {
				// Highlight indices are positions in queryBean.getDataTypes(). The mapping moves
				// each one to the column that holds the variable after merging. A condition whose
				// variable maps to -1 has no column left and is dropped.
				int[] columnIndexMapping = computeColumnIndexMapping(labelToUriVariableMap, groupNameToVariablesMap, visibleColumns);
				Iterator<HighlightCondition> it = highlightConditions.iterator();
				// shift the highlight conditions column index based on the column index mapping
				while (it.hasNext()) {
					HighlightCondition condition = it.next();
					int index = condition.getcolumnIndex();
					if (index >= 0 && index < columnIndexMapping.length) {
						int displayColumnIndex = columnIndexMapping[index];
						if (displayColumnIndex != index) {
							// column mapping has changed, update the highlight condition
							if (displayColumnIndex >= 0 && displayColumnIndex < columnIndexMapping.length) {
								condition.setColumnIndex(displayColumnIndex);
							} else {
								it.remove();
							}
						}
					}
				}
			}
		}

		tableRows = rows;
		columnCount = numberOfColumns;
	}

	/**
	 *
	 * @return whether the current UIResult is valid for display
	 */
	public boolean isValid() {
		// If columnCount is set to 0, it means we don't have a valid result to display. E.g. If result header only has one static "";
		boolean isValid = tableRows.size() == 0 || (tableRows.size() > 0 && columnCount > 0);

		return isValid;
	}

	/**
	 * Counts "</td>" occurrences; 5 is its length. A row without cells gives 0.
	 */
	private int countColumnsInRow(String row) {
		int nColumns = 0;
		int i = 0;
		do {
			i = row.indexOf("</td>", i);
			if (i != -1) {
				i += 5;
				nColumns++;
			}
		} while (i != -1);
		return nColumns;
	}

	/**
	 * The {@link ColumnsInfo} is used to separate columns of a row.
	 * {@code row} is the raw HTML text of the row.
	 * {@code start} and {@code end} are index-pair of the current column being processed within {@code row}
	 * {@code columns} is a list of String, each representing the HTML text of a column.
	 * Parsing of the HTML for columns assume that columns
	 * are start and terminated by respective HTML tags <td> and </td>
	 *
	 */
	private static class ColumnsInfo {

		ColumnsInfo(String row) {
			this.row = row;

			// find the index of start column after the row has been parsed
			start = row.indexOf('>') + 1;

			String endTag = "</td>";

			do {
				// Each column spans from the end of the previous </td> to the end of the next one.
				// Text between cells, such as a newline, therefore becomes part of the following
				// column. The closing </tr> is in no column.
				end = row.indexOf(endTag, start);
				if (end != -1) {
					end += endTag.length();
					columns.add(row.substring(start, end));
					start = end;
				}
			} while (end != -1);
		}

		String row;
		int start;
		int end;
		List<String> columns = new ArrayList<String>();

		/**
		 * Resets start and returns the opening <tr ...> tag.
		 */
		StringBuffer getRowStart() {
			final StringBuffer resultRow = new StringBuffer();
			start = row.indexOf('>') + 1;
			resultRow.append(row.substring(0, start));
			return resultRow;
		}

		/**
		 * Blanks the given variables' columns by getPosition(), and the blanks stay in columns.
		 * Positions at or past the column count are ignored.
		 */
		String getRowEnd(List<VariableBean> hiddenVariables) {
			final StringBuffer resultRow = new StringBuffer();
			for (VariableBean var : hiddenVariables) {
				final int pos = var.getPosition();
				if (columns.size() > pos) {
					columns.set(pos, "");
				}
			}

			for (String column : columns) {
				resultRow.append(column);
			}
			resultRow.append("</tr>");

			return resultRow.toString();
		}
	}

	private void combineUriAndLabelColumn(ColumnsInfo ci, Map<VariableBean, VariableBean> labelToUriVariableMap, Map<String, Integer> mapVarNameToColumn) {
		// find if the columns reference the resources in any specific application
		int startHref = -1; // the index within the row where the 'href' starts
		for (Entry<VariableBean, VariableBean> pair : labelToUriVariableMap.entrySet()) {
			VariableBean uriVariable = pair.getValue();
			VariableBean labelVariable = pair.getKey();

			int pos = mapVarNameToColumn.get(uriVariable.getName()).intValue();
			String uri = ci.columns.get(pos);

			// ci.start and ci.end are reused below as offsets within this uri column, not within
			// the row.
			startHref = uri.indexOf("href=");
			if (ci.start != -1) {
				// the following will find the index of beginning of the anchor's body text
				ci.start = uri.indexOf('>', startHref) + 1;
				ci.end = uri.indexOf("</a>", ci.start);
				if (ci.start > 0 && ci.end > ci.start) {
					int labelVarIndex = mapVarNameToColumn.get(labelVariable.getName()).intValue();
					String label = ResultServiceUtil.extractPlainText(ci.columns.get(labelVarIndex));
					StringBuffer sb = new StringBuffer();
					sb.append(uri.substring(0, startHref));
					// href holds everything after "href=" up to the end of the opening tag,
					// including quotes and any later attributes. The app checks below search all
					// of it.
					String href = uri.substring(startHref + 5, ci.start);

					String app = null;
					if (href.toLowerCase(Locale.ENGLISH).contains("projectarea")) {
						app = null; // should always null or empty for resultType 'projectarea'
					} else if (uriVariable.getMetamodelId() != null && uriVariable.getMetamodelId().length() > 0) {
						// The metamodel id is lowercased and cut after the first underscore
						// constant. A "cm" result is kept only for links containing
						// /resource/itemName.
						app = uriVariable.getMetamodelId().toLowerCase(Locale.ENGLISH);
						if (app.indexOf(QueryBuilderConstants.underscore) > -1) {
							app = app.substring(app.indexOf(QueryBuilderConstants.underscore)+1);
						}
						if (app.equals("cm")) {
							// the following is to determine if it really refers to links of ChangeManagement
							if (!href.contains("/resource/itemName")){
								app = null;
							}
						}
					} else if (href.contains("/ccm/") || href.contains("/resource/itemName")) {
						app = "cm";
					} else if (href.contains("/qm/") || href.contains("/oslc_qm/contexts/")) {
						app = "qm";
						// keyword resources are left without compact rendering
						if (href.contains("/resources/com.ibm.rqm.keyword.Keyword/")) {
							// Returning here also leaves every label/uri pair not yet visited
							// unchanged for this row.
							return;
						}
					} else if ((href.contains("/rm/")) || (href.contains("/resources/"))) {
						app = "rm";
					}

					if (app != null && app.length() > 0) {
						sb.append(" ").append("data-compact=\"").append(app).append("\" ");
					}
					// The new cell is the uri column's text before href, an optional data-compact
					// attribute, the rest of the anchor's opening tag, the label as plain text,
					// then </a> and the remainder. It replaces the label column; the uri column is
					// blanked later.
					sb.append(uri.substring(startHref, ci.start));
					sb.append(label);
					sb.append(uri.substring(ci.end));

					ci.columns.set(labelVarIndex, sb.toString());
				}
			}
		}
	}

	private void combineValueOfConsecutiveVariablesWithSameLabel(ColumnsInfo ci, Map<String, List<VariableBean>> groupNameToVariablesMap, Map<String, Integer> mapVarNameToColumn) {
		for (String groupName : groupNameToVariablesMap.keySet()) {
			List<VariableBean> variables = groupNameToVariablesMap.get(groupName);
      if (variables.size() < 2) {
        continue;
      }
			// The first group member found in the row receives the text of the others.
			int groupIndex = -1;
			for (VariableBean var : variables) {
				int pos = mapVarNameToColumn.get(var.getName()).intValue();
				if (pos == -1) {
					continue;
				}
				if (groupIndex == -1) {
					groupIndex = pos;
					continue;
				}
				String content = ci.columns.get(pos);
				int end = content.lastIndexOf("</td>");

				int start = 0;
				int len = content.length();
				// After the first increment start is 1, which skips the leading '<'. The scan
				// stops at the '>' that closes the opening td tag, and quoted attribute values are
				// skipped so that a '>' inside them does not end the tag.
				while(start++ < len) {
					char ch = content.charAt(start);
					if (ch == '>') {
						break;
					} else if (ch == '\'' || ch == '"') {
						while(start++ < len && ch != content.charAt(start))
							;
					}
				}

				if (start != -1 && end > start) {
					String text = content.substring(start + 1, end).trim();
					if (text.length() > 0) {
						StringBuffer sb = new StringBuffer();

						/*
						 * Need to identify the cursor position correctly in
						 * sb.lastIndexOf(index), and separate the text values by
						 * ", " (comma+space).
						 */
						sb.append(ci.columns.get(groupIndex));
						int index = sb.lastIndexOf("</td>");
						if (index != -1) {
							// No separator is added when the last non-whitespace character before
							// the group's </td> is '>', meaning the cell is still empty. So
							// "<td>A</td>" plus "<td>B</td>" gives "<td>A, B</td>", while an empty
							// first cell gives "<td>B</td>".
							boolean needSeparator = true;
							for(int i = index-1; i > 0; --i) {
								char ch = sb.charAt(i);
								if (Character.isWhitespace(ch)) {
									continue;
								} else if (ch == '>') {
									needSeparator = false;
								}
								break;
							}
							if (needSeparator) {
								text = ", " + text;
							}
							sb.insert(index, text);
							ci.columns.set(groupIndex, sb.toString());
						}
					}
				}
			}
		}
	}

	/**
	 * Update TD elements in columns with drilldown attributes
	 * that are interpreted by the client to drill down into the nested report action
	 *
	 * @param ci
	 * @param map
	 */
	private void processForDrilldown(ColumnsInfo ci, Map<String, Integer> map) {
		if (drillDownInfo == null || drillDownInfo.getDataItems().size() == 0) {
			return;
		}

		// Get a set of drilldown display variable names
		Set<String> displayVariableNames = new HashSet<String>();
		// Collects display variables of all drilldowns that have a subreport URL. Each drilldown
		// later drops the others' names from its own data-varnames.
		for(DrillDownDataItem dataItem : drillDownInfo.getDataItems()) {
			if(dataItem == null || dataItem.subreportUrl == null){
				continue;
			}
			displayVariableNames.add(dataItem.displayVariable);
		}

		for(DrillDownDataItem dataItem : drillDownInfo.getDataItems()) {
			if(dataItem == null || dataItem.subreportUrl == null){
				continue;
			}
			Integer colIndex = map.get(dataItem.displayVariable);

			if(colIndex == null) {
				continue;
			}

			if (ci.columns.size() <= colIndex.intValue()) {
				// shouldn't happen, but just to be sure, we have a guard here
				continue;
			}

			String columnTD = ci.columns.get(colIndex);
			// The anchor wraps what parseDelimitedString finds between '>' and '<'. Prefix and
			// suffix are kept around it.
			StringUtils.ParseResult parsed= StringUtils.parseDelimitedString(columnTD, ">", "<");

			if (parsed == null) {
				// This case shouldn't happen, but just incase there is html column TD without ">" or "<", we should abort to avoid NPE
				continue;
			}

			Set<String> otherVariableNames = new HashSet<String>();
			otherVariableNames.addAll(displayVariableNames);
			otherVariableNames.remove(dataItem.displayVariable);

			// Remove other drilldown display variables from variable names because there might be more than 1 drilldown in a visualization
			List<String> variableNames = new ArrayList<String>();
			variableNames.addAll(drillDownInfo.getVariableNames());
			for(String varName : otherVariableNames) {
				variableNames.remove(varName);
			}

			// Every attribute value is HTML-encoded before it goes into the single-quoted
			// attributes.
			StringBuffer sb = new StringBuffer();
			sb.append(parsed.prefix)
			.append("<a class='drilldown' data-varnames='")
			.append(Utils.encodeForHTML(StringUtils.join(variableNames, ",")))
			.append("' data-variable='")
			.append(Utils.encodeForHTML(dataItem.displayVariable))
			.append("' data-var-label='")
			.append(Utils.encodeForHTML(dataItem.displayVarLabel))
			.append("' data-reporturl='")
			.append(Utils.encodeForHTML(dataItem.subreportUrl))
			.append("' data-valueConstraint='")
			.append(Utils.encodeForHTML(dataItem.valueConstraint))
			.append("' href='javascript:void(0)'>")
			.append(parsed.content)
			.append("</a>")
			.append(parsed.suffix);

			ci.columns.set(colIndex, sb.toString());

		}

		// Strips data-varname from every column once the anchors are built. This runs only when
		// drilldown data items exist; otherwise the attribute stays in the output.
		for(int i = 0; i < ci.columns.size(); i++) {
			String column = ci.columns.get(i);
			ParseResult result = StringUtils.parseDelimitedString(column, "data-varname=\"", "\"");
			if (result != null) {
				column = column.substring(0, result.firstIndex) + column.substring(result.lastIndex);
			}
			ci.columns.set(i, column);
		}
	}

	protected QueryBean getQueryBean() {
		return queryBean;
	}

	/**
	 * Returns the object in the JSON as a Jackson JsonNode, which represents a subtree of the JSON
	 *
	 * @param jsonStr
	 * @param names
	 * @return
	 */
	public static JsonNode toJSON(String jsonStr, String... names) {
		// Any parse error or missing name on the path gives null.
		try {
			JsonFactory factory = new JsonFactory();
			JsonParser parser = factory.createJsonParser(new StringReader(jsonStr));
			ObjectMapper mapper = new ObjectMapper(factory);
			JsonNode root = mapper.readTree(parser);
			for (String name : names) {
				root = root.get(name);
				if (root == null) {
					return null;
				}
			}
			return root;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the HTML for the current page
	 *
	 * @param query The QueryBean associated with the result.
	 * @param requestUri The initial request URI, needed to build links to other pages.
	 * @param request The current servlet request.
	 * @param initTable Whether to include the table header and pagination controls.
	 * @param resultsAge Age of the cached results, in seconds.
	 * @return The HTML text for the current page of the report result.
	 * @throws ModelHandleException
	 *
	 * @throws UnsupportedEncodingException
	 */
	public String getPartialResult(QueryBean query, String requestUri, HttpServletRequest request, boolean initTable, int resultsAge) throws UnsupportedEncodingException, ModelHandleException {
		StringBuffer sb = new StringBuffer();

		Map<String, String[]> postData = request.getParameterMap();

		Map<String, ArrayList<String>> params = new HashMap<String, ArrayList<String>>();

		for (Entry<String, String[]> p : postData.entrySet()) {
			ArrayList<String> value = new ArrayList<String>();
			Collections.addAll(value, p.getValue());
			params.put(p.getKey(), value);
		}
		// An empty parameter map falls back to the query string of requestUri.
		if (params.isEmpty()) {
			/* no request parameters, submitted from the UI,
			 * assume this is a request from other source, i.e. Bookmark
			 */
			params = getParameters(requestUri);
		}
		// request Paging parameters
		int pageIndex = parseInt(getParam(params, PAGE_INDEX_PARAM), 0);
		int rowCount = parseInt(getParam(params, MAX_ROWS_PARAM), DEFAULT_MAX_ROWS_COUNT);
		int maxPagesCount = parseInt(getParam(params, MAX_PAGES_PARAM), DEFAULT_MAX_PAGES_COUNT);

		/* Check if the query has changed since the one used to build
		 * these results, if so, return an error message.
		 */
		String tag = getParam(params, QUERY_MODIFIED_TAG);
		boolean queryChanged = isQueryChanged(query);
		String queryTag = getQueryTag(query);
		// The client's tag is the CRC form from getQueryTag, written into each pagination bar. A
		// mismatch also counts as a change.
		if (!queryChanged && tag != null && queryTag != null) {
			if (!tag.equals(queryTag)) {
				queryChanged = true;
			}
		}

		if (queryChanged) {
			return createMessage(SGSMessages.getClientString(SGSMessages.UIResult_QueryResourceChanged, request));
		}

		// The fragment, '#' included, is appended after each page number in the links.
		int i = requestUri.lastIndexOf('#');
		String uriHash;
		if (i != -1) {
			uriHash = requestUri.substring(i);
		} else {
			uriHash = "";
		}
		i = requestUri.indexOf("/partial");
		if (i == -1) {
			//for preview result
			i = requestUri.indexOf("?action=preview");
			if (i == -1) {
				// A URI with neither /partial nor ?action=preview yields an empty string.
				return sb.toString();
			}
		}

		// Prepare pagination links
		Set<String> keepParams = params.keySet();
		// keySet() is a view of params, so these removals also delete pageIndex, the tag and
		// clearCache from params. Anything read from params after this point cannot see them.
		keepParams.remove(PAGE_INDEX_PARAM);
		keepParams.remove(QUERY_MODIFIED_TAG);
		keepParams.remove(UIResult.CLEAR_CACHE_PARAM);
		// The prefix cuts the URI before "/partial". Example: "/a/b/partial?..." with maxRows=50
		// and sort=2 becomes "/a/b?maxRows=50&sort=2&pageIndex=". HashMap order decides the
		// parameter order.
		sb.append(requestUri.substring(0, i)).append('?');
		for (String paramName : keepParams) {
			ArrayList<String> values = params.get(paramName);
			for (String value : values) {
				if (value != null) {
					// Spaces are encoded as %20 instead of '+'.
					value = URLEncoder.encode(value, "UTF-8").replaceAll("\\+", "%20");
					sb.append(paramName).append('=').append(value).append('&');
				}
			}
		}

		// We add the last & at the end, next is pageIndex parameter value
		sb.append(PAGE_INDEX_PARAM).append('=');

		// Search for sorting parameters
		String sortValue = getParam(params, SORT_COLUMN_INDEX);
		boolean ascending = true;
		// The leading digits select the column, and any character after them selects descending
		// order. "3" is column 3 ascending and "3d" is column 3 descending. A value starting with
		// a non-digit leaves an empty string, so no column is sorted.
		if (sortValue != null) {
			for (int index = 0; index < sortValue.length(); index++) {
				if (!Character.isDigit(sortValue.charAt(index))) {
					ascending = false;
					sortValue = sortValue.substring(0, index);
					break;
				}
			}
		}
		int sortColumnIndex = parseInt(sortValue, -1);

		String tableRows = buildTableRows(pageIndex, rowCount, sortColumnIndex, ascending,
				maxPagesCount, sb.toString(), uriHash, request, resultsAge);
		// Without preview or initTable, only the row markup and the pagination row are returned.
		if (!preview && !initTable) {
			return tableRows;
		}

		StringBuffer tableBuffer = new StringBuffer("<table style='width:100%;'><tr><td style='height:10px;'>");

		if(initTable){
			// The "All" option sends 999999 as the page size. buildTableRows treats it as an
			// ordinary size: every row lands on one page, but allEntries stays false unless the
			// row count equals it.
			tableBuffer.append(
				"<div id=\"subHeader\">" +
				"<span class=\"items-per-page\" style=\"float:left; position:relative\"><select id=\"selectMaxRows\" style=\"margin-left: 5px;margin-right: 5px;\">" +
					"<option value=\"10\">10</option>" +
					"<option value=\"20\"" + ((!gadgetMode)? " selected=\"selected\"" : "") + ">20</option>" +
					"<option value=\"50\">50</option>" +
					"<option value=\"999999\">" + SGSMessages.getClientString("WebUI_All", request) + "</option>" +
				"</select>" +
				SGSMessages.getClientString("WebUI_ItemsPerPage", request) +
				"</span>" +
				"<div class=\"pagination-section\"></div>" +
				"</div>");
			}

			if(!preview){
				tableBuffer.append(
					"<br/><div id=\"tableLoadingProgress\" class=\"hide\" style=\"padding:20px;height:10px;\"><h3>" + SGSMessages.getString(SGSMessages.WebUI_LoadingPleaseWait) +
					"<span id=\"table-widget-content-spinner\" style=\"position:relative; left:25px;\"></span>" +
					"</h3></div>");
			}

			tableBuffer.append("</td>");
			tableBuffer.append("</tr>");

			if(gadgetMode){
				tableBuffer.append("<tr><td><div id=\"table-viewport\" style=\"width:100%; height: 100%; overflow:auto\">");
			}
			tableBuffer.append("<table id=\"table-header-container\" class=\"table table-condensed-widget query-results-table");
			if(preview){
				tableBuffer.append(" table-bordered\" data-resizable-columns-id=\"preview-table");
			}
			tableBuffer.append("\">\n");

			Map<VariableBean, VariableBean> labelToUriVariableMap = ResultServiceUtil.findLabelToCorrespondingUriVariables(queryBean.getDataTypes());

			//Note: use datatypes sequence instead of data-varname in TD, otherwise it may have alignment issue if some variables were dropped.
			List<VariableBean> dataTypes = (reportBean != null) ? reportBean.getDataTypes(queryBean) : queryBean.getDataTypes();

			// Header cells follow the data types with uri, merged same-label and hidden variables
			// removed. buildSortIndexArray uses the same reduction, so header index n matches sort
			// column n.
			ResultServiceUtil.removeUriVariables(dataTypes);
			ResultServiceUtil.removeConsecutiveVariablesWithSameLabel(dataTypes, queryBean.getQueryBuilderOutput());
			ResultServiceUtil.removeHiddenVariables(dataTypes, hiddenVariables);

			List<VariableBean> columnHeaders = new ArrayList<VariableBean>();
			Set<VariableBean> uris = new HashSet<>();
			uris.addAll(labelToUriVariableMap.values());
			for (VariableBean bean : dataTypes) {
				if (uris.contains(bean) == false) {
					columnHeaders.add(bean);
				}
			}

			tableBuffer.append("<thead><tr>");
			Map<String, Double> widthsMap = new Hashtable<String, Double>();
			// Widths from the query builder JSON are written as percentages; columns without one
			// get no style.
			final JsonNode resultColumns = toJSON(queryBean.getQueryBuilderOutput(), QueryBuilderConstants.queryBuilder, QueryBuilderConstants.resultColumns);
			if (resultColumns != null && resultColumns.isArray()) {
				ArrayNode resultColumnArray = (ArrayNode) resultColumns;
				for (int c = 0; c < resultColumnArray.size(); ++c) {
					JsonNode resultColumnNode = resultColumnArray.get(c).get(QueryBuilderConstants.resultColumn);
					if (resultColumnNode != null) {
						JsonNode width = resultColumnNode.get(QueryBuilderConstants.width);
						if (width != null) {
							widthsMap.put(resultColumnNode.get(QueryBuilderConstants.variableName).getTextValue(), width.getDoubleValue());
						}
					}
				}
			}

			for (VariableBean columnHeader : columnHeaders) {
				String columnName = columnHeader.getName();
				tableBuffer.append("<th class=\"sortable\" data-resizable-column-id=\"" + columnName + "\"");
				Double width = widthsMap.get(columnName);
				if (width != null) {
					tableBuffer.append(" style=\"width: " + width.doubleValue() + "%;\"");
				}
				tableBuffer.append(">\n");

				String label = columnHeader.getLabel();
				if (label == null || label.isEmpty()) {
					label = columnHeader.getName();
				}
				if(preview){
					for(VariableBean bean : labelToUriVariableMap.keySet()){
						if(bean.getName().equals(columnHeader.getName())){
							label = SGSMessages.getClientString("WebUI_URLLinked", request, new Object[]{label});
							break;
						}
					}
				}
				if (!preview) {
					tableBuffer.append("<span data-column-id='" + columnName + "' class=\"column-filter\"></span>");
				}

				// the actual label from json may already be encoded,
				// so decode it first, then use encodeForHTML to get a valid HTML format

				label = Utils.decodeForHTML(label);

				// Decoding first keeps an already encoded label from being encoded twice. For
				// example, "A &amp; B" is shown as "A & B".
				tableBuffer.append("<span>" + Utils.encodeForHTML(label) + "</span>\n");
				if (!preview) {
					tableBuffer.append("<span class=\"sort-direction-indicator\">&nbsp;</span>");
				}
			}
			tableBuffer.append("</tr></thead>");

			tableBuffer.append("<tbody id=\"_resultBody\">" + tableRows + "</tbody></table>");
			if(gadgetMode){
				tableBuffer.append("</div></td></tr>");
			}
			if(initTable){
				tableBuffer.append("</td></tr><tr style='height:10px;'><td><div id=\"pagination-bottom\" class=\"pagination-section\"></div></td></tr></table>");
			}
		return tableBuffer.toString();
	}

	/**
	 * A message row spanning all columns, followed by an empty pagination section.
	 */
	private String createMessage(String message) {
		StringBuffer sb = new StringBuffer();

		sb.append("<tr><td colspan='");
		sb.append(columnCount).append("'>");
		sb.append(message);
		sb.append("</td></tr>");
		addStartPaginationDiv(sb);
		addEndPaginationDiv(sb);

		return sb.toString();
	}

	/**
	 * Reports a change only when both modified values are present and differ. A null new query or
	 * a missing value counts as unchanged.
	 */
	public boolean isQueryChanged(QueryBean newQuery) {
		if (newQuery != null) {
			String t1 = queryBean.getModified();
			String t2 = newQuery.getModified();
			if (t1 != null && t2 != null) {
				if (!t1.equals(t2)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Null, empty or unparsable text yields defaultValue.
	 */
	private int parseInt(String value, int defaultValue) {
		try {
			if (value == null || value.length() == 0) {
				return defaultValue;
			}
			return Integer.parseInt(value);
		} catch (Exception e) {
			// Fall back to the default value
		}
		return defaultValue;
	}

	/**
	 * Create the HTML text for rows in the current page.
	 *
	 * @param pageIndex
	 *            page number to display, zero based
	 * @param rowsPerPageCount
	 *            Number of rows in a page.
	 * @param sortColumnIndex
	 *            zero based index of the column used as sort key
	 * @param ascending
	 *            if true, sort in ascending order. Descending otherwise
	 * @param maxPagesCount
	 *            Number of pages to display in pagination bar.
	 * @param pageLinkPrefix
	 *            link used by pagination links
	 * @param pageLinkSuffix
	 *            link used by pagination links
	 * @param request
	 *            the current servlet request
	 * @param resultsAge
	 *            age of the cached results, in seconds
	 * @return the HTML text for a page result
	 */
	private String buildTableRows(int pageIndex, int rowsPerPageCount,
			int sortColumnIndex, boolean ascending,
			int maxPagesCount, String pageLinkPrefix, String pageLinkSuffix,
			HttpServletRequest request, int resultsAge) {

		StringBuffer sb = new StringBuffer();

		// Check if we have an empty result set
		if (tableRows.isEmpty()) {
			String message = SGSMessages.getClientString(SGSMessages.UIResult_EmptyResult, request);
			return createMessage(message);
		}

		// Check if we should display all rows on one page, this is when
		// the variable rowsPerPageCount is set to -1

		if (rowsPerPageCount == -1) {
			// All rows are displayed
			pageIndex = 0; // do not enable pagination controls
			// -1 shows all rows on one page; any other value below 1 falls back to 20.
			rowsPerPageCount = tableRows.size();
		} else if (rowsPerPageCount < 1) {
			rowsPerPageCount = DEFAULT_MAX_ROWS_COUNT;
		}

		// Check we have meaningful value for maxPagesCount
		if (maxPagesCount < 1) {
			maxPagesCount = 1;
		} else if (maxPagesCount > MAX_PAGES_LIMIT) {
			maxPagesCount = MAX_PAGES_LIMIT; // Set the maximum
		}
		final int totalRowCount = tableRows.size();

		// allEntries holds only when the page size equals the row count, as after -1.
		final boolean allEntries = rowsPerPageCount == totalRowCount;

		// Note: pageIndex starts from 0, if rowsPerPageCount is greater than totalRowCount, we will have one page in the pagination.
		int pageCount = totalRowCount / rowsPerPageCount;
		// Ceiling division. For example, 45 rows at 20 per page give 3 pages, and page index 2
		// shows rows 40 to 44.
		if (totalRowCount % rowsPerPageCount != 0) {
			pageCount++;
		}

		if (pageCount < 1) {
			return sb.toString(); // Nothing to do
		}

		// Check if we are out of bounds.
		if (pageIndex > pageCount - 1) {
			// A page index past the end shows the last page.
			pageIndex = pageCount - 1;
		}

		int start = pageIndex * rowsPerPageCount;
		int end = start + rowsPerPageCount;

		if (end > totalRowCount) {
			end = totalRowCount;
		}

		// Construct pagination bar
		String pageNumberBarStyle = "pagination-item-range";
		boolean printMode = false;
		boolean viewletMode = false;
		// A /view link without showTotalItems=true is print mode when it has showTitle=true,
		// otherwise viewlet mode. Both use the page-range style.
		if (pageLinkPrefix.indexOf("/view") != -1) {
			if (pageLinkPrefix.indexOf("showTotalItems=true") == -1) {
				if (pageLinkPrefix.indexOf("showTitle=true") != -1) {
					printMode = true;
				} else {
					viewletMode = true;
				}
				pageNumberBarStyle = "pagination-page-range";
			}
		}

		int[] rowIndexArray = null;
		if (sortColumnIndex >= 0 && sortColumnIndex < columnCount) {
			// Orders are cached per direction: key "3" for ascending, "3-" for descending.
			// tableRows is fixed after construction, so a cached order stays valid for this
			// instance.
			String key = String.valueOf(sortColumnIndex);
			if (!ascending) key += '-';
			rowIndexArray = sortIndexMap.get(key);
			if (rowIndexArray == null) {
				rowIndexArray = buildSortIndexArray(sortColumnIndex, ascending, request);
				sortIndexMap.put(key, rowIndexArray);
			}
		}

		String itemRangeLabel = SGSMessages.getClientString(SGSMessages.UIResult_ItemsRange, request);
		// The range is one-based: page index 1 with 20 rows per page shows 21 to 40.
		itemRangeLabel = NLS.bind(itemRangeLabel, String.valueOf(start + 1), new Object[]{
				String.valueOf(end),
				String.valueOf(totalRowCount) });

		UIResultTable columnGroupingTable = null;
		List<HtmlRow> htmlRows = null;
		// Rows go through UIResultTable when no column sort is requested and group columns exist,
		// or when any highlight condition exists. Otherwise they are appended as they are.
		if ((sortColumnIndex < 0 && sortOrderColumnIndices != null && sortOrderColumnIndices.length > 0) ||
				(highlightConditions != null && highlightConditions.size() > 0)) {
			columnGroupingTable = new UIResultTable();
			htmlRows = columnGroupingTable.getRows();
		}

		// Iteratively write the HTML text of each row
		// If any sorting-column is present and meaningful, reorder rows
		RowIterator iterator = new RowIterator(tableRows, rowIndexArray, start, end);
		while (iterator.hasNext()) {
			String row = iterator.next();
			// We need to remove the HTML 'Anchor' element if the page is printable.
			if (printMode) {
				row = replaceHtmlAnchors(row);
			}
			if (htmlRows!=null) {
				htmlRows.add(new HtmlRow(row));
			} else {
				sb.append(row);
			}
		}

		if (columnGroupingTable != null) {
			columnGroupingTable.buildColumnGroups(sortColumnIndex, sortOrderColumnIndices);
			columnGroupingTable.processHighlightConditions(highlightConditions, request.getLocale());
			columnGroupingTable.outputHtmlText(sb);
		}

		int lastPage = pageCount - 1;
		if (truncationCount > 0 && !preview) {
			// The truncation notice goes on the last page, or on the single page when every row is
			// shown.
			if (allEntries || pageIndex == lastPage) {
				final String truncationMsg = SGSMessages.getString("UIResult_Truncation", new String[] { String.valueOf(this.truncationCount) });
				sb.append("<tr><td class='jrs-truncation-row' colspan='");
				sb.append(columnCount).append("'>");
				sb.append(truncationMsg);
				sb.append("</td></tr>");
			}
		}

		// If we are in Print or viewlet mode with all entries shown, we don't need a pagination bar
		if (allEntries && (printMode || viewletMode)) {
			return sb.toString();
		}

		addStartPaginationDiv(sb);

		sb.append("<span class='pagination-page' ");
		sb.append(QUERY_MODIFIED_TAG).append("='");
		sb.append(getQueryTag(queryBean)).append("' ");

		sb.append(TOTAL_ROW_COUNT).append("='");
		sb.append(totalRowCount).append("'></span>");

		// The page window is centred on the current page. With pageIndex 7, maxPagesCount 10 and
		// lastPage 20, it runs from 2 to 11. With pageIndex 18 the end is capped at 20 and the
		// start moves back to 11.
		start = pageIndex - maxPagesCount / 2;
		if (start < 0) {
			start = 0;
		}

		end = start + maxPagesCount - 1;
		if (end > lastPage) {
			end = lastPage;
			start = end - maxPagesCount + 1;
			if (start < 0) {
				start = 0;
			}
		}
		String disableIconStyle = " style='opacity:0.4;filter:alpha(opacity=40)'";
		String label, link, tooltip;

		if (allEntries || pageIndex <= 0) {
			label = "<img src='./graphics/first.png' " + disableIconStyle + ">";
			if(gadgetMode) {
				label = "<img src='../graphics/first.png' " + disableIconStyle + ">";
			}
			tooltip = SGSMessages.getClientString(SGSMessages.UIResult_FirstPageTooltip, request);
			addPageLink(sb, null, label, tooltip, printMode);
			label = SGSMessages.getClientString(SGSMessages.UIResult_PreviousPageLabel, request);
			tooltip = SGSMessages.getClientString(SGSMessages.UIResult_PreviousPageTooltip, request);
			addPageLink(sb, null, label, tooltip, printMode);
		} else {
			label = "<img src='./graphics/first.png'>";
			if(gadgetMode) {
				label = "<img src='../graphics/first.png'>";
			}
			link = pageLinkPrefix + 0 + pageLinkSuffix;
			tooltip = SGSMessages.getClientString(SGSMessages.UIResult_FirstPageTooltip, request);

			addPageLink(sb, link, label, tooltip, printMode);

			label = SGSMessages.getClientString(SGSMessages.UIResult_PreviousPageLabel, request);
			link = pageLinkPrefix + (pageIndex - 1) + pageLinkSuffix;
			tooltip = SGSMessages.getClientString(SGSMessages.UIResult_PreviousPageTooltip, request);

			addPageLink(sb, link, label, tooltip, printMode);
		}

		// Build links to other pages, if needed
		sb.append("\n<div class='")
		.append(pageNumberBarStyle).append("'>");

		if (pageCount > 1){
			if (viewletMode) {
				sb.append(itemRangeLabel);
			} else if (!printMode) {
				if (start > 0) {
					sb.append(" ... ");
				}
				// The current page is a span carrying the item range; the other pages are links. "
				// ... " marks pages cut off on either side.
				for(int i = start; i <= end; i++) {
					if (i == pageIndex) {
						sb.append(" <span class='pagination-current-page' title='")
						.append(itemRangeLabel).append("'> ")
						.append(i + 1).append(" [")
						.append(itemRangeLabel).append("]")
						.append("</span>");
					} else {
						link = pageLinkPrefix + i + pageLinkSuffix;
						tooltip = SGSMessages.getClientString(SGSMessages.UIResult_GotoPage, request);
						tooltip = NLS.bind(tooltip, String.valueOf(i + 1), new Object[0]);
						addPageLink(sb, link, String.valueOf(i + 1), tooltip, printMode);
					}
				}
				if (end != lastPage) {
					if (maxPagesCount > 1) {
						sb.append(" ... ");
					}
				}
			} else { // print mode, show a simpler range
				label = SGSMessages.getClientString(SGSMessages.UIResult_PageLabel, request);
				label = NLS.bind(label, pageIndex + 1 + " [" + itemRangeLabel + "]", new Object[] { pageCount });
				sb.append("<span title='").append(itemRangeLabel).append("'>");
				sb.append(label).append("</span>");
			}
		}else{
			sb.append(itemRangeLabel);
		}
		sb.append("</div>\n");	// end 'pagination-page-range'

		if (this.truncationCount > 0) {
			link = null;
			if (!allEntries && pageIndex < lastPage) {
				link = pageLinkPrefix + lastPage + pageLinkSuffix;
			}

			tooltip = SGSMessages.getString("UIResult_Truncation", new String[] { Integer.toString(this.truncationCount) });
			label = " <img src='../../graphics/warn_obj.gif'> ";
			if(gadgetMode){
				label = " <img src='../graphics/warn_obj.gif'> ";
			}
			addPageLink(sb, link, label, tooltip, printMode);
		}

		if (allEntries || pageIndex >= lastPage) {
			label = SGSMessages.getClientString(SGSMessages.UIResult_NextPageLabel, request);
			tooltip = SGSMessages.getClientString(SGSMessages.UIResult_NextPageTooltip, request);
			addPageLink(sb, null, label, tooltip, printMode);

			label = "<img src='./graphics/last.png' " + disableIconStyle + ">";
			if(gadgetMode) {
				label = "<img src='../graphics/last.png' " + disableIconStyle + ">";
			}
			tooltip = SGSMessages.getClientString(SGSMessages.UIResult_LastPageTooltip, request);
			addPageLink(sb, null, label, tooltip, printMode);
		} else {
			label = SGSMessages.getClientString(SGSMessages.UIResult_NextPageLabel, request);
			link = pageLinkPrefix + (pageIndex + 1) + pageLinkSuffix;
			tooltip = SGSMessages.getClientString(SGSMessages.UIResult_NextPageTooltip, request);
			addPageLink(sb, link, label, tooltip, printMode);

			link = pageLinkPrefix + lastPage + pageLinkSuffix;
			tooltip = SGSMessages.getClientString(SGSMessages.UIResult_LastPageTooltip, request);
			label = " <img src='./graphics/last.png'> ";
			if(gadgetMode) {
				label = " <img src='../graphics/last.png'> ";
			}
			addPageLink(sb, link, label, tooltip, printMode);
		}
		// 60 / 12 is 5 seconds.
		final int aMINUTE = 60;
		//display cache icon tooltip if the results are older than 5 seconds
		if (resultsAge > (aMINUTE/12)) {
			link = pageLinkPrefix + pageIndex + '&' + UIResult.CLEAR_CACHE_URI_PARAM + pageLinkSuffix;
			// 90 seconds gives "1.5" minutes. The cache link reloads the same page with
			// clearCache=true.
			final Float minutes = new Float(resultsAge) / Float.valueOf(aMINUTE);
			tooltip = SGSMessages.getString("UIResult_CacheTime", new String[] { String.format("%.1f", minutes) });
			label = " <img src='../../graphics/cache.gif'> ";
			if(gadgetMode){
				label = " <img src='../graphics/cache.gif'> ";
			}
			addPageLink(sb, link, label, tooltip, printMode);
		}

		if (printMode) {
			sb.append("<span class='pagination-close' onclick='this.parentNode.style.display=\"none\"' title='");
			sb.append(SGSMessages.getClientString(SGSMessages.UIResult_RemovePaginationTooltip, request));
			sb.append("'> x </span>");
		}

		// End of pagination block
		addEndPaginationDiv(sb);

		return sb.toString();
	}


	/**
	 * @param sortColumnIndex
	 * @param ascending
	 * @param request the current servlet request, used for its locale
	 */
	private int[] buildSortIndexArray(int sortColumnIndex, final boolean ascending, HttpServletRequest request) {
		// Same reduction as the header built in getPartialResult, so sortColumnIndex counts
		// displayed columns.
		List<VariableBean> variables = new ArrayList<VariableBean>(queryBean.getDataTypes());
		ResultServiceUtil.removeUriVariables(variables);
		ResultServiceUtil.removeConsecutiveVariablesWithSameLabel(variables, queryBean.getQueryBuilderOutput());
		ResultServiceUtil.removeHiddenVariables(variables, hiddenVariables);

		// Do not sort if the column key is out of the range
		if (sortColumnIndex < 0 || sortColumnIndex >= variables.size()) {
			return null;
		}

		boolean bInteger = false;
		boolean bDate = false;
		boolean bDateTime = false;
		boolean bTime = false;
		boolean bFloat = false;
		boolean bPecentage = false;
		boolean bCurrency = false;
		boolean bDayOfWeek = false;
		boolean bMonthOfYear = false;
		boolean bQuarterOfYear = false;

		NumberFormat numberFormat = null;
		DateFormat dateFormat = null;
		DayOfWeekFormat dayOfWeekFormat = null;
		MonthOfYearFormat monthOfYearFormat = null;
		QuarterOfYearFormat quarterOfYearFormat = null;

		// Find the column type
		String type = variables.get(sortColumnIndex).getType();

		// Types not listed go through isIntegerType. Anything still unmatched sets no value, which
		// switches the column to text ordering below.
		final Locale locale = request.getLocale();
		if (type.equals("xsd:long") || type.equals("xsd:unsignedLong")) {
			bInteger = true;
			numberFormat = (NumberFormat) XSDTypeMap.getFormatForType("integer", locale);
		} else if (type.equals("xsd:decimal") || type.equals("xsd:float") || type.equals("xsd:double") ) {
			bFloat = true;
			numberFormat = (NumberFormat) XSDTypeMap.getFormatForType("decimal", locale);
		} else if (type.equals("xsd:date")) {
			bDate = true;
			dateFormat = (DateFormat) XSDTypeMap.getFormatForType("date", locale);
		} else if(type.equals("xsd:dateTime")) {
			bDateTime = true;
			dateFormat = (DateFormat) XSDTypeMap.getFormatForType("dateTime", locale);
		} else if(type.equals("xsd:time")) {
			bTime = true;
			dateFormat = (DateFormat) XSDTypeMap.getFormatForType("time", locale);
		} else if(type.equals("gw:percentage")) {
			bPecentage = true;
			numberFormat = (NumberFormat) XSDTypeMap.getFormatForType("percentage", locale);
		} else if(type.equals("gw:currency")) {
			bCurrency = true;
			numberFormat = (NumberFormat) XSDTypeMap.getFormatForType("currency", locale);
		} else if(type.equals("gw:dayOfWeek")) {
			bDayOfWeek = true;
			dayOfWeekFormat = (DayOfWeekFormat) (Object) XSDTypeMap.getFormatForType("dayOfWeek", locale);
		} else if(type.equals("gw:monthOfYear")) {
			bMonthOfYear = true;
			monthOfYearFormat= (MonthOfYearFormat) (Object) XSDTypeMap.getFormatForType("monthOfYear", locale);
		} else if(type.equals("gw:quarterOfYear")) {
			bQuarterOfYear = true;
			quarterOfYearFormat = (QuarterOfYearFormat) (Object) XSDTypeMap.getFormatForType("quarterOfYear", locale);
		} else {
			bInteger = isIntegerType(type);
			if (bInteger) {
				numberFormat = (NumberFormat) XSDTypeMap.getFormatForType("integer", locale);
			}
		}

		boolean foundBadValue = false;

		// Build the list of values
		List<ComparableValue> rowInfos = new ArrayList<ComparableValue>();
		int count = tableRows.size();
		for (int i = 0; i < count; i++) {
			String rowData = tableRows.get(i);
			String text = extractTableColumnText(rowData, sortColumnIndex);

			ComparableValue rowInfo = new ComparableValue(i, text);
			if (!foundBadValue) {
				try {
					if (bInteger) {
						if (text.length() == 0) {
							// This may not sort correctly if ascending or
							// descending order is changed between mixed
							// empty and non empty strings
							// But it will prevent from generating an exception
							rowInfo.setValue(Long.valueOf(0L));
						} else {
							rowInfo.setValue(Long.valueOf(numberFormat.parse(text).longValue()));
						}
					} else if (bFloat) {
						if (text.length() == 0) {
							// This may not sort correctly if ascending or
							// descending order is changed between mixed
							// empty and non empty strings
							// But it will prevent from generating an exception
							rowInfo.setValue(Float.valueOf(0.0f));
						} else {
							rowInfo.setValue(Float.valueOf(numberFormat.parse(text).floatValue()));
						}
					} else if (bDate) {
						// Date, time and the day, month and quarter formats have no empty-text
						// case, so an empty cell fails to parse and switches the column to text
						// ordering.
						rowInfo.setValue(dateFormat.parse(text));
					} else if(bDateTime){
						rowInfo.setValue(dateFormat.parse(text));
					} else if(bTime){
						rowInfo.setValue(dateFormat.parse(text));
					} else if(bDayOfWeek){
						rowInfo.setValue((Comparable<?>) dayOfWeekFormat.parseObject(text, null));
					} else if(bMonthOfYear){
						rowInfo.setValue((Comparable<?>) monthOfYearFormat.parseObject(text, null));
					} else if(bQuarterOfYear){
						rowInfo.setValue((Comparable<?>) quarterOfYearFormat.parseObject(text, null));
					} else if(bPecentage){
						if (text.length() == 0) {
							rowInfo.setValue(Float.valueOf(0.0f));
						} else {
							rowInfo.setValue(Float.valueOf(numberFormat.parse(text).floatValue()));
						}
					} else if(bCurrency){
						if (text.length() == 0) {
							rowInfo.setValue(Float.valueOf(0.0f));
						} else {
							rowInfo.setValue(Float.valueOf(numberFormat.parse(text).floatValue()));
						}
					}
				} catch (Exception e) {
					foundBadValue = true;
				}

				// A failed parse, or a type with no parser (no value set), switches the whole
				// column to text ordering. Earlier values are cleared and later rows are not
				// parsed.
				if (foundBadValue || rowInfo.value == null) {
					// If any element is not meaningful for sorting,
					// we sort all values by text instead of value
					foundBadValue = true;
					for (ComparableValue v : rowInfos) {
						v.setValue(null);
					}
				}
			}
			rowInfos.add(rowInfo);
		}

		// Sort the array
		Collections.sort(rowInfos, new Comparator<ComparableValue>() {
			@Override
			public int compare(ComparableValue o1, ComparableValue o2) {
				// Collections.sort is stable, so rows with equal keys keep their original order in
				// both directions.
				if (ascending) {
					return o1.compareTo(o2);
				} else {
					return o2.compareTo(o1);
				}
			}
		});

		// Build the row indexes corresponding to that sorted column
		int[] rowIndexArray = new int[rowInfos.size()];
		for (int i = 0; i < rowIndexArray.length; i++) {
			rowIndexArray[i] = rowInfos.get(i).getRowIndex();
		}
		return rowIndexArray;
	}

	/**
	 * True for xsd: types such as integer, positiveInteger, unsignedInt, unsignedShort, int, short
	 * and byte. It is false for long and unsignedLong, which callers test separately.
	 */
	private static boolean isIntegerType(String type) {
		if (type.startsWith("xsd:")) {
			String typeName = type.substring(4).toLowerCase(Locale.ENGLISH);
			if (typeName.indexOf("integer") != -1) {
				return true;
			} else if (typeName.startsWith("unsigned") && !typeName.endsWith("long")) {
				return true;
			} else {
				String[] types = { "int", "byte", "short"};
				for (String t : types) {
					if (t.equals(typeName)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Return the raw text content in the column
	 *
	 * @param rowData
	 * @param columnIndex
	 * @return
	 */
	private static String extractTableColumnText(String rowData, int columnIndex) {
		int start = 0;

		for (int i = 0; i <= columnIndex; i++) {
			int end = rowData.indexOf("</td>", start);
			// We have a complete element </TD>
			if (end == -1) {
				// If the row has fewer cells than columnIndex + 1, the loop ends and the method
				// returns null.
				continue;
			}

			if (i < columnIndex) {
				// This is not yet our column
				start = end + 5;
				continue;
			}

			// Skip all characters up to end of HTML tag <TD> (starting at index 'start')
			start = rowData.indexOf("<td", start);
			// Searching "<td" from the end of the previous cell skips whitespace between cells.
			start = rowData.indexOf('>', start) + 1;

			// strip out other HTML tags.
			StringBuffer sb = new StringBuffer(rowData.substring(start, end));
			// Removes nested tags, so "<td class='x'><a href='u'>Bug 5</a></td>" gives "Bug 5". A
			// '<' without a later '>' stops the stripping, and entities are left as they are.
			do {
				start = sb.indexOf("<");
				if (start != -1) {
					end = sb.indexOf(">", start);
					if (end == -1) {
						break;
					}
					sb.delete(start, end + 1);
				}
			} while (start != -1);
			return sb.toString();
		}

		return null;
	}

	/**
	 * Turns each anchor into a span and keeps its attributes. For example, "<a href='u'>x</a>"
	 * becomes "<span class='query-results-link' href='u'>x</span>". It stops at a "</a>" that has
	 * no "<a " before it.
	 */
	private String replaceHtmlAnchors(String text) {
		String startTag = "<a ", endTag = "</a>";

		// we only want to search once for the anchor element,
		// if not, there is none, return.

		int end = text.indexOf(endTag);
		if (end == -1) {
			return text;
		}

		int start, i;
		StringBuffer sb = new StringBuffer(text);
		while (end != -1) {
			start = sb.lastIndexOf(startTag, end);
			if (start == -1) {
				break;
			}

			i = sb.indexOf(">", start);
			if (i == -1) {
				break;
			}

			// The closing tag is rewritten first because it lies later in the buffer, so start
			// stays valid.
			sb.delete(end, end + endTag.length());
			sb.insert(end, "</span>");

			sb.delete(start, start + startTag.length());
			// replace opening anchor element with "<span"
			sb.insert(start, "<span class='query-results-link' ");

			// find the next anchor element.
			end = sb.indexOf(endTag);
		}

		return sb.toString();
	}

	/**
	 * @param query
	 * @return short readable string derived from the query's modified tag.
	 */
	private static String getQueryTag(QueryBean query) {
		// Returns the CRC32 of the modified value in unsigned decimal. It is null when the query
		// has no modified value, which turns off the tag check in getPartialResult.
		String tag = query.getModified();
		if (tag != null) {
			// Use a CRC instead of the query.getModified().
			// The result is a number instead of a long time string.
			CRC32 crc = new CRC32();
			crc.update(tag.getBytes());
			tag = String.valueOf(crc.getValue());
		}
		return tag;
	}

	/**
	 * Add div start in bottom
	 *
	 * @param sb
	 */
	private void addStartPaginationDiv(StringBuffer sb) {
		sb.append("\n<tr class='new-pagination-controls hidden'><td colspan='");
		sb.append(columnCount).append("'>");
		sb.append("<div class='pagination-section'>");
	}

	/**
	 * Add div end in bottom
	 *
	 * @param sb
	 */
	private void addEndPaginationDiv(StringBuffer sb) {
		sb.append("</div></td></tr>");
	}

	/**
	 * A null uri gives the disabled style.
	 */
	private void addPageLink(StringBuffer sb, String uri, String label, String tooltip, boolean printMode) {
		String style = "pagination-page-link";
		if (uri == null) {
			style = "pagination-page-link-disabled";
		}
		addPageLink(sb, uri, label, tooltip, style, printMode);
	}

	private void addPageLink(StringBuffer sb, String uri, String label, String tooltip, String styleClass, boolean printMode) {
		sb.append('\n');
		String endTag = null;
		// Print mode, or a missing link, writes a span. In print mode the span still carries the
		// uri as an href attribute, which does not navigate.
		if (printMode || uri == null) {
			if (uri != null) {
				sb.append("<span href='").append(uri).append("' ");
			} else {
				sb.append("<span ");
			}
			endTag = "</span>";
		} else {
			sb.append("<a href=\"").append(uri).append("\" ");
			endTag = "</a>";
		}
		if (tooltip != null) {
			sb.append(" title='").append(tooltip).append("' ");
		}
		if (styleClass != null) {
			sb.append(" class='").append(styleClass).append("' ");
		}
		sb.append(">").append(label);
		sb.append(endTag).append('\n');
	}

	/**
	 *
	 * Returns a map of parameters, taken from the string before
	 * the anchor.
	 * Note: characters '&' are interpreted as "end of field character"
	 *
	 * Example
	 * For the following URI:
	 * <ul>http://localhost:18080/jrs/OData/reports/html/act?id=123&name=abc&position=western&loc=north</ul>
	 * It will return map pairs (id,123), (name, abc), (position, western), (loc, north).<br>
	 *
	 * @param uri
	 * @return
	 */
	protected static Map<String, ArrayList<String>> getParameters (String uri) {
		// Values are kept as written, not URL-decoded. A repeated name collects all its values in
		// order, and a piece without '=' is ignored. For example, "?a=1&a=2&b#x" gives a=[1, 2].
		Map<String, ArrayList<String>> params = new HashMap<String, ArrayList<String>>();
		int i = uri.indexOf('?');
		if (i != -1) {
			int end = uri.lastIndexOf('#');
			if (end == -1) {
				end = uri.length();
			}

			String[] nameValuePairs = uri.substring(i+1, end).split("&");
			for (i=0; i<nameValuePairs.length; i++) {
				String pair = nameValuePairs[i];
				int index = pair.indexOf('=');
				if (index != -1) {
					String name = pair.substring(0, index);
					ArrayList<String> array = params.get(name);
					if (array == null) {
						array = new ArrayList<String>();
						params.put(name, array);
					}
					array.add(pair.substring(index + 1));
				}
			}
		}
		return params;
	}

	protected String getParam(Map<String, ArrayList<String>> params, String name) {
		return getParam(params, name, 0);
	}

	protected String getParam(Map<String, ArrayList<String>> params, String name, int index) {
		// A missing name, or an index past the last value, gives null.
		ArrayList<String> list = params.get(name);
		if (list == null) {
			return null;
		}
		if (index >= list.size()) {
			return null;
		}
		return list.get(index);
	}

	/**
	 * Sets the truncationCount
	 *
	 * @param truncationCount
	 *            The truncationCount to set.
	 */
	public void setTruncationCount(int truncationCount) {
		this.truncationCount = truncationCount;
	}

	/**
	 * Extracts the indices of the result columns that have a sort order and a
	 * custom label from the query builder json, ordered by their sort order.
	 * 
	 * @param jsonStr
	 * @return the column indices, or null if none could be read
	 */
	private static List<Integer> getGroupColumnIndices(String jsonStr) {
		if (jsonStr == null || jsonStr.length() == 0) {
			return null;
		}
		ArrayNode columnNodes = null;
		JsonFactory factory = new JsonFactory();
		JsonParser parser = null;
		ObjectMapper mapper = null;
		JsonNode rootNode = null;

		// Unparsable JSON, or a missing queryBuilder object that makes the chained get throw, ends
		// in the catch and returns null.
		try {
			parser = factory.createJsonParser(new StringReader(jsonStr));
			mapper = new ObjectMapper(factory);
			rootNode = mapper.readTree(parser);

			// Get the array of result columns
			JsonNode node = rootNode.get(QueryBuilderConstants.queryBuilder).get(QueryBuilderConstants.resultColumns);

			if (node != null && node.isArray()) {
				columnNodes = (ArrayNode) node;
				if (columnNodes.size() == 0) {
					return null;
				}
			}
		} catch (Exception e) {
			return null;
		}

		List<Integer> groupColumnIndices = new ArrayList<Integer>();
		List<Integer> sortOrders = new ArrayList<Integer>();

		String prevLabel = "";
		for (int i = 0; i < columnNodes.size(); i++) {
			JsonNode columnNode = columnNodes.get(i).get(QueryBuilderConstants.resultColumn);
			JsonNode sortOrderNode = columnNode.get(QueryBuilderConstants.sortOrder);
			JsonNode labelNode = columnNode.get(QueryBuilderConstants.customLabel);

			// skip hidden column with the 'same label'
			if (labelNode != null) {
				// Consecutive columns with the same custom label count once, matching the merged
				// columns, so only the first of such a run can become a group column. The returned
				// indices still count the skipped entries.
				String label = labelNode.getTextValue();
				if (prevLabel.equals(label)) {
					continue;
				}
				prevLabel = label;
			}

			// A column counts as a group column only when it has both a sortOrder and a custom
			// label; a non-numeric sortOrder excludes it.
			if ((sortOrderNode != null) && (labelNode != null)) {
				try {
					int sortOrder = Integer.parseInt(sortOrderNode.getTextValue());
					sortOrders.add(Integer.valueOf(sortOrder));
					groupColumnIndices.add(Integer.valueOf(i));
				} catch (NumberFormatException nfe) {
					// invalid sort order, the column is not used for grouping
				}
			}
		}

		// Orders indices by their sortOrder value, lowest first.
		Collections.sort(groupColumnIndices, new Comparator<Integer>() {
			@Override
			public int compare(Integer o1, Integer o2) {
				int index1 = groupColumnIndices.indexOf(o1);
				int index2 = groupColumnIndices.indexOf(o2);
				Integer sortOrder1 = sortOrders.get(index1);
				Integer sortOrder2 = sortOrders.get(index2);

				return sortOrder1.compareTo(sortOrder2);
			}

		});

		return groupColumnIndices;
	}

	/**
	 * convert json string of the query to HighlightColumn
	 *
	 * @return
	 */
	private List<HighlightCondition> getHighlightConditions() {
		String jsonStr = queryBean.getQueryBuilderOutput();
		if (jsonStr == null || jsonStr.length() == 0) {
			return null;
		}

		List<VariableBean> variables = queryBean.getDataTypes();
		List<HighlightCondition> highlightColumns = new ArrayList<HighlightCondition>();

		JsonNode rootNode = JSONUtils.load(jsonStr);

		// Get the array of result columns
		JsonNode node = rootNode.get(QueryBuilderConstants.queryBuilder).get(QueryBuilderConstants.resultColumns);
		Iterator<JsonNode> it = node.getElements();
		while (it.hasNext()) {
			JsonNode resultColumn = it.next();
			JsonNode column = resultColumn.get(QueryBuilderConstants.resultColumn);
			JsonNode highlightNode = column.get(QueryBuilderConstants.highlightConditions);
			if ((highlightNode != null) && highlightNode.isArray()) {
				String columnLabel = JSONUtils.getString(column, QueryBuilderConstants.customLabel);

				ArrayNode conditions = (ArrayNode) highlightNode;

				for (JsonNode condition : conditions) {
					JsonNode highlightColumn = condition.get(QueryBuilderConstants.highlightCondition);
					String textColor = JSONUtils.getString(highlightColumn, QueryBuilderConstants.textColor);
					String backgroundColor = JSONUtils.getString(highlightColumn, QueryBuilderConstants.backgroundColor);
					String textColorOpacity = JSONUtils.getString(highlightColumn, QueryBuilderConstants.textColorOpacity);
					String backgroundColorOpacity = JSONUtils.getString(highlightColumn, QueryBuilderConstants.backgroundColorOpacity);
					String highlightElement = JSONUtils.getString(highlightColumn, QueryBuilderConstants.highlightElement);
					String compareOperator = JSONUtils.getString(highlightColumn, QueryBuilderConstants.compareOperator);
					String columnValue = JSONUtils.getString(highlightColumn, QueryBuilderConstants.columnValue);
					String highlightOrderString = JSONUtils.getString(highlightColumn, QueryBuilderConstants.highlightOrder);
					// A missing or non-numeric order defaults to Integer.MAX_VALUE.
					int highlightPriority = Integer.MAX_VALUE;
					if (highlightOrderString != null){
						try {
							highlightPriority = Integer.parseInt(highlightOrderString);
						} catch (NumberFormatException e) {
							highlightPriority = Integer.MAX_VALUE;
						}
					}

					// filterIs and filterIsNot without a value compare against the empty string.
					// Any other operator without a value adds no condition.
					if ((columnValue == null) &&
							(QueryBuilderConstants.filterIs.equals(compareOperator) ||
							 QueryBuilderConstants.filterIsNot.equals(compareOperator))) {
						columnValue = "";
					}

					if (columnValue != null) {
						String type = null;
						int variableIndex = -1;
						String varName = JSONUtils.getString(column, QueryBuilderConstants.variableName);
						if (varName != null) {
							// variableIndex is the position in queryBean.getDataTypes(), before
							// columns are hidden or merged. parseResult remaps it to the displayed
							// column.
							for (int i = 0; i < variables.size(); i++) {
								final VariableBean var = variables.get(i);
								if (varName.equals(var.getName())) {
									variableIndex = i;
									type = var.getXSDType();
									break;
								}
							}
						}
						if (variableIndex == -1) {
							// variable not found
							continue;
						}

						// Falls back to the type stored in the JSON when the variable has no XSD
						// type.
						if (type == null) {
							type = JSONUtils.getString(column, QueryBuilderConstants.variableType);
						}

						boolean isInteger = false;
						if (type.equals("xsd:long") || type.equals("xsd:unsignedLong") || isIntegerType(type)) {
							isInteger = true;
						}

						// A color is null when its opacity is 0 or its string cannot be read.
						HighlightColor textHighlightColor = createColor(textColor, getOpacityValue(textColorOpacity));
						HighlightColor bgHighlightColor = createColor(backgroundColor, getOpacityValue(backgroundColorOpacity));
						HighlightCondition highlightCondition = new HighlightCondition(variableIndex, columnLabel,
								columnValue, compareOperator,
								textHighlightColor, bgHighlightColor, highlightElement, highlightPriority, type, isInteger);

						highlightColumns.add(highlightCondition);
					}
				}
			}
		}
		return highlightColumns;
	}

	/**
	 * Only "#"-prefixed hex colors are read; anything else gives null.
	 */
	private static HighlightColor createColor(String color, float opacity) {
		if (opacity == 0) {
			// No color if opacity is zero
			return null;
		}
		if (color.startsWith("#")) {
			StringBuffer sb = new StringBuffer(color.substring(1));
			// Three digits are doubled, so "#abc" becomes "aabbcc".
			if (sb.length() == 3) {
				char ch0 = sb.charAt(0);
				char ch1 = sb.charAt(1);
				char ch2 = sb.charAt(2);
				sb.insert(0, ch0);
				sb.insert(2, ch1);
				sb.insert(4, ch2);
			}
			// Short values are padded on the right, so "#12" becomes "120000".
			while (sb.length() < 6) {
				// Append dummy 0
				sb.append('0');
			}
			// There is 3 values
			int[] rgb = new int[3];
			for (int i = 0; i < rgb.length; i++) {
				try {
					// Only the first six hex digits are read. For example, "#ff8800" gives 255,
					// 136, 0.
					rgb[i] = Integer.parseInt(sb.substring(i * 2, i * 2 + 2), 16);
				} catch (NumberFormatException ignored) {
					// the color value is invalid, abort and return null
					return null;
				}
			}
			return new HighlightColor(rgb[0], rgb[1], rgb[2], opacity);
		}
		return null;
	}

	/**
	 * Return the opacity percentage
	 *
	 * @param opacity
	 * @return Value received 0 or less, 0 is returned Value received 100 or more, 1 is returned
	 *         Value in between is returned as 0.0 to 1.0
	 *         Value received is invalid or empty, 1 is returned
	 */
	private static float getOpacityValue(String opacity) {
		float value = 1f;
		if ((opacity != null) && (opacity.length() > 0)) {
			try {
				value = Float.parseFloat(opacity) / 100f;
				if (value > 1) {
					value = 1; // limit to 100%
				} else if (value < 0) {
					value = 0; // limit to 0 %
				}
			} catch (NumberFormatException e) {
				// If failed to parse, we assume 100%
				value = 1;
			}
		}
		return value;

	}

	/**
	 * Gives, for each data type index, the display column after merging. Example: variables [A,
	 * Aurl, B, C], where Aurl is the uri of label A, become columns [[A, Aurl], [B], [C]], so the
	 * mapping is [0, 0, 1, 2]. A variable that ends up in no list maps to -1.
	 */
	private int[] computeColumnIndexMapping(
			Map<VariableBean, VariableBean> labelToUriVariableMap,
			Map<String, List<VariableBean>> groupNameToVariablesMap,
			List<VariableBean> visibleVariables) {

		List<VariableBean> variables = queryBean.getDataTypes();
		List<List<VariableBean>> columns = new ArrayList<List<VariableBean>>();
		for (VariableBean var : variables) {
			List<VariableBean> list = new ArrayList<VariableBean>();
			list.add(var);
			columns.add(list);
		}

		// Map column index => VariableBean

		for (List<VariableBean> group : groupNameToVariablesMap.values()) {
			VariableBean firstOfGroup = group.get(0);
			int firstOfGroupIndex = variables.indexOf(firstOfGroup);
			List<VariableBean> list = columns.get(firstOfGroupIndex);
			for (int i = 1; i < group.size(); i++) {
				VariableBean groupMember = group.get(i);
				int groupMemberIndex = variables.indexOf(groupMember);
				list.add(groupMember);
				columns.set(groupMemberIndex, null);
			}
		}

		for (VariableBean labelVar : labelToUriVariableMap.keySet()) {
			VariableBean uriVar = labelToUriVariableMap.get(labelVar);
			int labelVarIndex = variables.indexOf(labelVar);
			int uriVarIndex = variables.indexOf(uriVar);
			List<VariableBean> list = columns.get(labelVarIndex);
			// The list is null when the label was itself merged into a same-label group. The uri
			// is then only removed and maps to -1.
			if (list != null) {
				list.add(uriVar);
			}
			columns.set(uriVarIndex, null);
		}

		Map<VariableBean, List<VariableBean>> varToList = new HashMap<VariableBean, List<VariableBean>>();
		Iterator<List<VariableBean>> it = columns.iterator();
		while (it.hasNext()) {
			List<VariableBean> list = it.next();
			if (list == null) {
				it.remove();
				continue;
			}
			for (VariableBean var : list) {
				varToList.put(var, list);
			}
		}

		int[] varTargetColumnIndex = new int[variables.size()];
		for (int i = 0; i < varTargetColumnIndex.length; i++) {
			VariableBean var = variables.get(i);
			List<VariableBean> list = varToList.get(var);
			varTargetColumnIndex[i] = columns.indexOf(list);
		}

		return varTargetColumnIndex;
	}
}
