/*
 * Adds row grouping to an HTML result table: each row keeps its raw "<tr>" markup whole, its
 * "<td>...</td>" cells are found by offset, and runs of equal adjacent cells are merged into one
 * cell with a rowspan. buildColumnGroups first moves rows whose cell count differs from the first
 * row's into a separate list. It then picks the grouping columns, either the one given sort column
 * or a chain read from a JSON groupByInfo array. buildGroups then merges recursively, each level
 * working inside the row ranges of the level before. The merge result lives only in each cell's
 * groupCount, so buildColumnGroups must run before outputHtmlText for rowspans to appear.
 */
package com.ibm.team.integration.reporting.ui.queryresult;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIResultTable {

	/** The list of rows, not rows for table header */
	private List<HtmlRow> rows = new ArrayList<HtmlRow>();
	
	/**
	 * The rows whose column count is different from that of the first row.
	 * These rows are not grouped; the outputHtmlText method appends them
	 * after the other rows.
	 */
	private List<HtmlRow> exclusiveRows = new ArrayList<HtmlRow>();

	/**
	 * For each adjacent pair in the grouping order, the extra columns merged at that level when
	 * all their cells in a group agree; null when a single sort column is given, which turns
	 * implicit merging off.
	 */
	private List<List<Integer>> implicitGroupColumnIndices;
	
	public static class HtmlRow {
		/**
		 * The full row markup; each cell keeps only start and end offsets into it.
		 */
		private String htmlText;
		/**
		 * Null until getColumns first parses the row; outputHtmlText treats null as an ungrouped
		 * row.
		 */
		private List<HtmlColumn> columns;
		
		public HtmlRow(String htmlText) {
			this.htmlText = htmlText;
		}
		
		public String getHtmlText() {
			return (this.htmlText);
		}
			
		/**
		 * generate the html text for this row. will check group cells and add the rowspan attribute.
		 */
		public void outputHtmlText(StringBuffer sb) {
			// A row whose columns were never parsed, or whose cells all have groupCount 1, is
			// written out unchanged.
			if (this.columns != null) {
				boolean grouped = false;
				for (HtmlColumn column : this.columns) {
					if (column.getGroupCount() != 1) {
						grouped = true;
						break;
					}
				}
				if (grouped) {
					// Rebuilds the row from the text before the first cell, each cell's own
					// output, and a closing "</tr>"; cells with groupCount 0 write nothing because
					// a rowspan above covers them.
					sb.append(this.htmlText.substring(0, this.columns.get(0).htmlTextStartIndex));
					for (HtmlColumn column : this.columns) {
						column.outputHtmlText(sb);
					}
					sb.append("</tr>"); //$NON-NLS-1$
					return;
				}
			}
			
			sb.append(this.htmlText);
		}
		
		public List<HtmlColumn> getColumns() {
			if (this.columns == null) {
				this.columns = new ArrayList<HtmlColumn>();
				int startIndex = 0;
				final String endTag = "</td>"; //$NON-NLS-1$
				// Each "<td" found is paired with the next "</td>"; when none follows, indexOf
				// gives -1, which drops that partial cell and ends the loop. E.g.
				// "<tr><td>a</td><td>b</td></tr>" yields cells at offsets 4-14 and 14-24.
				do {
					startIndex = this.htmlText.indexOf("<td", startIndex); //$NON-NLS-1$
					
					if (startIndex >= 0) {
						int endIndex = this.htmlText.indexOf(endTag, startIndex);
						if (endIndex > 0) {
							endIndex += endTag.length();
							this.columns.add(new HtmlColumn(this, startIndex, endIndex));
						}
						startIndex = endIndex;
					}
				}
				while (startIndex > 0);
			}
			return(this.columns);
		}
	}
	
	public static class HtmlColumn {
		private HtmlRow parentRow;
		/**
		 * Offsets into the parent row's text: the start is at "<td", the end is just past "</td>".
		 */
		private int htmlTextStartIndex;
		private int htmlTextEndIndex;
		/**
		 * Set once in the constructor; an empty cell never starts a merge in buildGroups and never
		 * blocks one in buildImplicitGroups.
		 */
		private boolean empty;
		/**
		 * 1 for a normal cell, n > 1 when it spans n rows, 0 when a cell above spans it so it is
		 * not written.
		 */
		private int groupCount = 1;
		
		public HtmlColumn(HtmlRow parentRow, int htmlTextStartIndex, int htmlTextEndIndex) {
			this.parentRow = parentRow;
			this.htmlTextStartIndex = htmlTextStartIndex;
			this.htmlTextEndIndex = htmlTextEndIndex;
			
			String text = getHtmlText();
			int startIndex = text.indexOf('>');
			int endIndex = text.lastIndexOf("</td>"); //$NON-NLS-1$
			// A cell is empty when the text between its first '>' and its last "</td>" is blank
			// once "&nbsp;" is turned into spaces, e.g. "<td class=a>&nbsp; </td>".
			if (startIndex > 0 && endIndex > startIndex) {
				String content = text.substring(startIndex + 1, endIndex).trim();
				
				String nbsp = "&nbsp;"; //$NON-NLS-1$
				if (content.indexOf(nbsp) != -1) {
					content = content.replace(nbsp, " ").trim(); //$NON-NLS-1$
				}
				if (content.length() == 0) {
					this.empty = true;
				}
			}
		}
		
		/**
		 * Compares the raw cell markup, attributes included, so cells with the same text but
		 * different attributes don't merge; a null argument is never the same.
		 */
		public boolean isSame(HtmlColumn otherColumn) {
			if (otherColumn != null) {
				String myRow = this.parentRow.getHtmlText();
				String otherRow = otherColumn.parentRow.getHtmlText();
				if (otherRow.regionMatches(otherColumn.htmlTextStartIndex, myRow, this.htmlTextStartIndex, this.htmlTextEndIndex - this.htmlTextStartIndex)) {
					return(true);
				}
			}
			return(false);
		}
		
		public void setGroupCount(int groupCount) {
			this.groupCount = groupCount;
		}
		
		public int getGroupCount() {
			return(this.groupCount);
		}
		
		public void outputHtmlText(StringBuffer sb) {
			String htmlText = this.parentRow.getHtmlText().substring(this.htmlTextStartIndex, this.htmlTextEndIndex);
			// The attribute goes right after the three characters "<td", e.g. "<td>x</td>" with
			// groupCount 3 becomes "<td rowspan="3">x</td>"; groupCount 0 or below writes nothing.
			if (this.groupCount > 1) {
				sb.append(htmlText.substring(0, 3));
				sb.append(" rowspan=\"").append(this.groupCount).append('"'); //$NON-NLS-1$
				sb.append(htmlText.substring(3));
			} else if (this.groupCount == 1) {
				sb.append(htmlText);
			}
		}
		
		public String getHtmlText() {
			String htmlText = this.parentRow.getHtmlText().substring(this.htmlTextStartIndex, this.htmlTextEndIndex);
			return(htmlText);
		}
		
		public boolean isEmpty() {
			return(this.empty);
		}
	}
	
	public List<HtmlRow> getRows() {
		return(this.rows);
	}
	
	/**
	 * The first row decides the count; buildColumnGroups moves rows that disagree out of rows
	 * before grouping.
	 */
	public int getColumnCount() {
		if (this.rows.size() > 0) {
			return(this.rows.get(0).getColumns().size());
		}
		return(0);
	}
	
	/**
	 * analyze the layout, and set up the group count for column which is a group.
	 */
	public void buildColumnGroups(int sortColumnIndex, String groupByInfo) {
		// no rows or a single column, no need to do anything
		if (this.rows.isEmpty() || getColumnCount() < 2) {
			return;
		}
		
		// let's check if all other rows' column count is the same with the first row.
		// If not, move that row and all following rows out of the grouping.
		if (this.rows.size() > 0) {
			int columnCount = this.rows.get(0).getColumns().size();
			int rowCount = this.rows.size();
			// E.g. cell counts 4, 4, 3, 4 move the third and fourth rows to exclusiveRows, even
			// though the fourth matches.
			for (int i=1; i<rowCount; i++) {
				int count = this.rows.get(i).getColumns().size();
				if (count != columnCount) {
					for (int j=i; j<rowCount; j++) {
						this.exclusiveRows.add(this.rows.get(j));
					}
					// HtmlRow doesn't override equals, so removeAll drops exactly these row
					// objects.
					this.rows.removeAll(this.exclusiveRows);
					break;
				}
			}
		}

		// no sort column given: compute the groupSpanBy information which includes group
		// hierarchy and implicit group information.

		this.implicitGroupColumnIndices = null;
		int[] sortOrderColumnIndices;
		if (sortColumnIndex < 0) {
			sortOrderColumnIndices = computeGroupByColumnIndices(groupByInfo);
			if (sortOrderColumnIndices == null) {
				// Without a usable groupByInfo no grouping is done, so every cell keeps groupCount
				// 1.
				return;
			}
			List<Integer> sortOrder = new ArrayList<Integer>();
			for (int i=0; i<sortOrderColumnIndices.length;i++) {
				Integer index = sortOrderColumnIndices[i];
				// Duplicates are dropped, keeping each column's first position in the order.
				if (!sortOrder.contains(index)) {
					sortOrder.add(index);
				}
			}
			// if the sort order includes all the columns, leave out the last one
			int count = sortOrder.size();
			// Only the tail of the order is cut, e.g. with 3 columns the order [2, 0, 1] becomes
			// [2, 0], so at least one column stays ungrouped.
			if (count >= getColumnCount()) {
				count = getColumnCount() - 1;
			}
			sortOrderColumnIndices = new int[count];
			for (int i=0; i<sortOrderColumnIndices.length;i++) {
				sortOrderColumnIndices[i] = sortOrder.get(i);
			}
						
			this.implicitGroupColumnIndices = computeImplicitGroupColumns(sortOrderColumnIndices);
		} else {
			// A single sort column groups just that column; implicitGroupColumnIndices stays null,
			// so no implicit merging happens.
			sortOrderColumnIndices = new int[] {sortColumnIndex};
		}		
											
		buildGroups(0, this.rows.size(), sortOrderColumnIndices, 0);
	}
	
	/**
	 * Scans rows [startRowIndex, endRowIndex) for runs whose cell in the current grouping column
	 * is non-empty and equal to the run's first cell, folding each run into that first cell's
	 * groupCount. Each finished run then gets its implicit columns tagged and is grouped again by
	 * the next grouping column. E.g. values a, a, b give the first a groupCount 2, the second 0,
	 * and b stays 1.
	 */
	private void buildGroups(int startRowIndex, int endRowIndex, int[] sortOrderColumnIndices, int currentIndex) {
		// past the last sort order, we don't do group;
		if (sortOrderColumnIndices == null || currentIndex < 0 || currentIndex >= sortOrderColumnIndices.length) {
			return;
		}
		int groupColumnIndex = sortOrderColumnIndices[currentIndex];
		
		// A range of fewer than two rows can't form a group.
		if (startRowIndex < 0 || endRowIndex - startRowIndex < 2) {
			return;
		}
		
		if (groupColumnIndex < 0 || groupColumnIndex >= getColumnCount()) {
			return;
		}

		HtmlRow topRow = null;
		int start = startRowIndex;
		for (int i=startRowIndex; i<endRowIndex; i++) {
			HtmlRow nextRow = this.rows.get(i);
			if (topRow == null) {
				topRow = nextRow;
				start = i;
			} else {
				HtmlColumn c1 = topRow.getColumns().get(groupColumnIndex);
				HtmlColumn c2 = nextRow.getColumns().get(groupColumnIndex);
				if (!c1.isEmpty() && c1.isSame(c2)) {
					int count = c2.getGroupCount();
					c1.setGroupCount(c1.getGroupCount() + count);
					c2.setGroupCount(0);
					// If c2 already spans count rows, those rows are skipped rather than compared
					// again.
					if (count > 1) {
						i += count - 1;
					}
				} else {
					// in here, topRow may be none tagged rows. So we check and tag them.
					buildImplicitGroups(start, i, currentIndex);

					buildGroups(start, i, sortOrderColumnIndices, currentIndex + 1);

					topRow = nextRow;
					start = i;
				}
			}
		}

		// in here, topRow may be none tagged rows. So we check and tag them.
		buildImplicitGroups(start, endRowIndex, currentIndex);

		buildGroups(start, endRowIndex, sortOrderColumnIndices, currentIndex + 1);	
	}
	
	/**
	 * Merges each implicit column of this level over the whole range when every cell equals the
	 * range's first cell or that first cell is empty; the first column that varies ends the
	 * method, so columns after it in the list stay unmerged. sortColumnIndex is the level index
	 * into implicitGroupColumnIndices, not a column index.
	 */
	private void buildImplicitGroups(int startRowIndex, int endRowIndex, int sortColumnIndex) {
		if (this.implicitGroupColumnIndices == null) {
			return;
		}

		if (startRowIndex >= endRowIndex) {
			return;
		}
		
		if (sortColumnIndex < 0 || sortColumnIndex >= this.implicitGroupColumnIndices.size()) {
			return;
		}
		
		List<Integer> columnIndices = this.implicitGroupColumnIndices.get(sortColumnIndex);
		for (Integer columnIndex : columnIndices) {
			boolean same = true;
			HtmlRow topRow = null;
			int groupColumnIndex = columnIndex;
			for (int i=startRowIndex; i<endRowIndex; i++) {
				HtmlRow nextRow = this.rows.get(i);
				if (topRow == null) {
					topRow = nextRow;
				} else {
					HtmlColumn c1 = topRow.getColumns().get(groupColumnIndex);
					HtmlColumn c2 = nextRow.getColumns().get(groupColumnIndex);
					// since this is not the clicked header column, we don't need to merge if different, just break the loop.
					if (!c1.isEmpty() && !c1.isSame(c2)) {
						same = false;
						break;
					}
				}
			} 
			
			if (same && topRow != null) {
				HtmlColumn c = topRow.getColumns().get(groupColumnIndex);
				c.setGroupCount(endRowIndex - startRowIndex);
				for (int i=startRowIndex+1; i<endRowIndex; i++) {
					HtmlRow nextRow = this.rows.get(i);				
					c = nextRow.getColumns().get(groupColumnIndex);
					c.setGroupCount(0);
				}
			} else {
				return;
			}
		}	
	}

	/**
	 * Builds one list per adjacent pair in the order: the columns after the earlier grouping
	 * column, stopping at the later one or at the first column that is itself in the order, plus
	 * every column left of the smallest grouping column when the earlier one is that smallest.
	 * E.g. order [0, 3] gives [[1, 2]], and order [1, 4, 2] gives [[0], []].
	 */
	private List<List<Integer>> computeImplicitGroupColumns(int[] sortOrderColumnIndices) {
		int minColumnIndex = getColumnCount() - 1;
		List<Integer> sortOrders = new ArrayList<Integer>();
		for (int index : sortOrderColumnIndices) {
			if (minColumnIndex > index) {
				minColumnIndex = index;
			}
			sortOrders.add(index);
		}

		List<List<Integer>> implicitGroupColumns = new ArrayList<List<Integer>>();
		for (int i=1; i<sortOrderColumnIndices.length; i++) {
			int start = sortOrderColumnIndices[i - 1];
			int end = sortOrderColumnIndices[i];
			List<Integer> columnIndices = new ArrayList<Integer>();
			if (start < end) {
				for (int index = start + 1; index < end; index ++) {
					Integer columnIndex = index;
					if (!sortOrders.contains(columnIndex)) {
						columnIndices.add(columnIndex);
					} else {
						break;
					}
				}
			}
			
			if (start == minColumnIndex) {
				for (int index = 0; index < start; index ++) {
					columnIndices.add(Integer.valueOf(index));
				}
			}
			implicitGroupColumns.add(columnIndices);
		}
		return(implicitGroupColumns);
	}	
	
	/**
	 * Grouped rows come first, then the rows set aside for a differing cell count, which are never
	 * grouped and so are written as their original text.
	 */
	public void outputHtmlText(StringBuffer sb) {
		for (HtmlRow row : this.rows) {
			row.outputHtmlText(sb);
		}
		for (HtmlRow row : this.exclusiveRows) {
			row.outputHtmlText(sb);
		}
	}
	
	private int[] computeGroupByColumnIndices(String groupByInfo) {
		JSONArray array;
		try {
			if (groupByInfo == null || groupByInfo.length() == 0) {
				return(null);
			}
			array = JSONArray.parse(new StringReader(groupByInfo));
		} catch (IOException e) {
			return(null);
		}

		if (array == null || array.size() <= 0) {
			return(null);
		}

		// A later item with the same id replaces the earlier one.
		Map<String, JSONObject> itemMap = new HashMap<String, JSONObject>();
		for (int i=0; i<array.size(); i++) {
			JSONObject item = (JSONObject)array.get(i);
			Object id = item.get("@id"); //$NON-NLS-1$
			if (id instanceof String ) {
				itemMap.put((String)id, item);
			}
		}
		List<JSONObject> orderDataItems  = new ArrayList<JSONObject>(itemMap.values());
		Collections.sort(orderDataItems, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject dataItem1, JSONObject dataItem2) {
				int position1 = getDataPosition(dataItem1);
				int position2 = getDataPosition(dataItem2);
				
				return position1 - position2;
			}   
		});
		
		Map<JSONObject, JSONObject> nextItemMap = new HashMap<JSONObject, JSONObject>();
		Map<JSONObject, JSONObject> prevItemMap = new HashMap<JSONObject, JSONObject>();
		JSONObject lastItem = null;
		// An item naming itself still counts as linked but adds no edge; lastItem ends as the last
		// linked item met in HashMap order, and only the chain it belongs to is used.
		for (String id : itemMap.keySet()) {
			JSONObject item = itemMap.get(id);
			Object value = item.get("groupSpanBy"); //$NON-NLS-1$
			if (value instanceof String) {
				JSONObject prevItem = itemMap.get((String)value);
				if (prevItem != null) {
					if (prevItem != item) {
						prevItemMap.put(item, prevItem);
						nextItemMap.put(prevItem, item);
					}
					lastItem = item;
				}
			}
		}
		
		// Walks back through the previous links to the head of the chain, then forward collecting
		// the column indices that exist in this table.
		if (lastItem != null) {
			JSONObject firstItem = lastItem;
			JSONObject item = null;
			do {
				item = prevItemMap.get(firstItem);
				if (item != null) {
					firstItem = item;
				}
			} while (item != null);
				
			List<Integer> sortColumnIndices = new ArrayList<Integer>();
			int columnCount = getColumnCount();
			item = firstItem;
			do {
				int columnIndex = orderDataItems.indexOf(item);
				if (columnIndex >= 0 && columnIndex < columnCount) {
					sortColumnIndices.add(columnIndex);
				}
				item = nextItemMap.get(item);
				
			} while (item != null);
			
			int[] sortColumnOrder = new int[sortColumnIndices.size()];
			for (int i=0; i<sortColumnOrder.length; i++) {
				sortColumnOrder[i] = sortColumnIndices.get(i);
			}
			return(sortColumnOrder);
		}
		// No item links to another, which leaves the table ungrouped.
		return null;
	}
	
	/**
	 * Items without a position sort first with -1; a non-numeric value makes Integer.parseInt
	 * throw NumberFormatException.
	 */
	private static int getDataPosition(JSONObject dataItem) {
		Object position = dataItem.get("dataItemPosition"); //$NON-NLS-1$
		if (position != null) {
			return Integer.parseInt(position.toString());
		}
		
		return -1;
	}
}
