package com.ibm.team.rtc.foundation.web.ui.gadgets.table;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;

/**
 * The painting helper is used to schedule and perform an update of the table.
 */
class TablePaintingHelper extends DojoObject {
	
	boolean fDoesTableNeedToRefresh = false;
	boolean fDoesTableGroupHeaderNeedToRefresh = false;
	JSMap<Boolean> fHeaderRowsToRefresh = new JSMap<Boolean>();
	JSMap<Boolean> fRowsToRefresh;
	JSMap<JSMap<Boolean>> fColumnsToRefreshByHeaderRowIdentifier = new JSMap<JSMap<Boolean>>();
	JSMap<JSMap<Boolean>> fCellsToRefreshByRowIdentifierByColumnIdentifier;
	
	protected TablePaintingHelper() {
		fRowsToRefresh = new JSMap<Boolean>();
		fCellsToRefreshByRowIdentifierByColumnIdentifier = new JSMap<JSMap<Boolean>>();
	}
	
	/**
	 * This function will perform all scheduled updates
	 * @param table - the table which should be updated
	 */
	protected void performUpdate(Table table) {
		// A full table refresh covers header rows and body rows, so their single refreshes are
		// skipped. Column and cell refreshes below still run in either case.
		if (!fDoesTableNeedToRefresh) {
			if (fDoesTableGroupHeaderNeedToRefresh && table.fTableGroupHeader != null) {
				table.fTableGroupHeader.refreshGadget();
			}
							
			for (String headerRowId : fHeaderRowsToRefresh.keys()) {
				if (fHeaderRowsToRefresh.get(headerRowId)) {
					// Queued ids whose element can no longer be found are skipped.
					TableHeaderRow headerRow = (TableHeaderRow)table.fAllHeaderRowsByIndex.getElementByIdentifier(headerRowId);
					if (headerRow != null) {
						headerRow.refreshGadget();
					}
				}
			}
			
			for (String rowId : fRowsToRefresh.keys()) {
				if (fRowsToRefresh.get(rowId)) {
					TableRow row = (TableRow)table.fAllRowsByIndex.getElementByIdentifier(rowId);
					if (row != null) {
						row.refreshGadget();
					}
				}
			}
		} else {
			table.refreshGadget();
		}
		
		for (String headerRowId : fColumnsToRefreshByHeaderRowIdentifier.keys()) {
			for (String columnId : fColumnsToRefreshByHeaderRowIdentifier.get(headerRowId).keys()) {
				if (fColumnsToRefreshByHeaderRowIdentifier.get(headerRowId).get(columnId)) {
					TableColumn column = table.fAllColumnsByIdentifier.get(columnId);
					if (column != null) {
						column.refreshGadget();
					}
				}
			}
		}

		for (String rowId : fCellsToRefreshByRowIdentifierByColumnIdentifier.keys()) {
			for (String columnId : fCellsToRefreshByRowIdentifierByColumnIdentifier.get(rowId).keys()) {
				if (fCellsToRefreshByRowIdentifierByColumnIdentifier.get(rowId).get(columnId)) {
					TableRow row = (TableRow)table.fAllRowsByIndex.getElementByIdentifier(rowId);
					TableColumn column = table.fAllColumnsByIdentifier.get(columnId);
					if (row != null && column != null) {
						TableCell cell = row.getCellByColumn(column);
						if (cell != null) {
							cell.refreshGadget();
						}
					}
				}
			}
		}
		
		// Every schedule is reset, so the next update starts from an empty queue.
		fDoesTableNeedToRefresh = false;
		fDoesTableGroupHeaderNeedToRefresh = false;
		fHeaderRowsToRefresh.clear();
		fColumnsToRefreshByHeaderRowIdentifier.clear();
		fRowsToRefresh.clear();
		fCellsToRefreshByRowIdentifierByColumnIdentifier.clear();
	}
	
	/**
	 * Schedule the refresh of the entire table
	 * @param table - the table which should be updated
	 */
	protected void addTableRefresh(Table table) {
		table.fDoesElementNeedToRefresh = true;
		fDoesTableNeedToRefresh = true;
		// The table refresh repaints these, so their queues are dropped. Column and cell queues
		// are kept.
		fHeaderRowsToRefresh.clear();
		fRowsToRefresh.clear();
	}
	
	/**
	 * Schedule the refresh of the header table group
	 * @param tableGroupHeader - the table group header object
	 */
	protected void addTableGroupHeaderRefresh(TableGroupHeader tableGroupHeader) {
		tableGroupHeader.fDoesElementNeedToRefresh = true;
		fDoesTableGroupHeaderNeedToRefresh = true;
	}
	
	/**
	 * Schedule the refresh of a single header row
	 * @param headerRow - the header row object
	 */
	protected void addHeaderRowRefresh(TableHeaderRow headerRow) {
		headerRow.fDoesElementNeedToRefresh = true;
		// Not queued while a full table refresh is pending, since that refresh covers the header
		// row.
		if (!fDoesTableNeedToRefresh) {
			fHeaderRowsToRefresh.put(headerRow.getIdentifier(), true);
		}
	}
	
	/**
	 * Schedule the refresh of a single column
	 * @param column - column object
	 */
	protected void addColumnRefresh(TableColumn column) {
		column.fDoesElementNeedToRefresh = true;
		// A null lookup means the header row is not queued. If the header row is queued, its
		// refresh already covers this column.
		if (fHeaderRowsToRefresh.get(column.getHeaderRow().getIdentifier()) == null) {
			JSMap<Boolean> ColumnMap = fColumnsToRefreshByHeaderRowIdentifier.get(column.getHeaderRow().getIdentifier());
			if (ColumnMap == null) {
				ColumnMap = new JSMap<Boolean>();
			}
			ColumnMap.put(column.getIdentifier(), true);
			// Stored back so that a newly created map gets registered.
			fColumnsToRefreshByHeaderRowIdentifier.put(column.getHeaderRow().getIdentifier(), ColumnMap);
		}
	}
	
	/**
	 * Schedule the refresh of a single row
	 * @param row - the row object
	 */
	protected void addRowRefresh(TableRow row) {
		row.fDoesElementNeedToRefresh = true;
		if (!fDoesTableNeedToRefresh) {
			fRowsToRefresh.put(row.getIdentifier(), true);
			// Cells of this row already queued are dropped, since the row refresh repaints them.
			if (fCellsToRefreshByRowIdentifierByColumnIdentifier.get(row.getIdentifier()) != null) {
				fCellsToRefreshByRowIdentifierByColumnIdentifier.remove(row.getIdentifier());
			}
		}
	}
	
	/**
	 * Schedule the refresh of a single cell
	 * @param cell - the cell object
	 */
	protected void addCellRefresh(TableCell cell) {
		cell.fDoesElementNeedToRefresh = true;
		// A null lookup means the row is not queued. If the row is queued, it covers this cell.
		if (fRowsToRefresh.get(cell.getRow().getIdentifier()) == null) {
			JSMap<Boolean> ColumnCellMap = fCellsToRefreshByRowIdentifierByColumnIdentifier.get(cell.getRow().getIdentifier());
			if (ColumnCellMap == null) {
				ColumnCellMap = new JSMap<Boolean>();
			}
			ColumnCellMap.put(cell.getColumn().getIdentifier(), true);
			fCellsToRefreshByRowIdentifierByColumnIdentifier.put(cell.getRow().getIdentifier(), ColumnCellMap);

		}
	}
	
	/**
	 * Add a header row to the table
	 * @param headerRow - the header row which should be added
	 */
	protected void addHeaderRow(TableHeaderRow headerRow) {
		Table table = headerRow.getTable();
		// Nothing is done for an unpainted table. Painting builds the element later.
		if (table.isPainted()) {
			if (table.isUpdateAllowed()) {
				HTMLElement row = headerRow.getHTMLElement();
				if (table.fAllRowsByIndex.getSize() == 0) {
					table.fRootElement.appendChild(row);
				} else {
					// Header rows go before the first body row so they stay above the body.
					table.fRootElement.insertBefore(row, table.fAllRowsByIndex.getElementByIndex(0).fRootElement);
				}
			} else {
				// When direct updates are not allowed, a full repaint is scheduled instead.
				addTableRefresh(table);
				addHeaderRowRefresh(headerRow);
			}
		}
	}

	/**
	 * Add a column to the header row
	 * @param column - the column which should be added
	 */
	protected void addColumn(TableColumn column) {
		TableHeaderRow headerRow = column.getHeaderRow();
		int index = headerRow.fColumnsByIdentifier.getIndexByIdentifier(column.getIdentifier());
		if (headerRow.isPainted()) {
			if (headerRow.isUpdateAllowed()) {
				// With index -1 or the last index, there is no next sibling, so the column is
				// appended. Otherwise it goes before the column at index + 1.
				if (headerRow.fColumnsByIdentifier.getSize() > index + 1 && index != -1) {
					headerRow.fRootElement.insertBefore(column.getHTMLElement(), headerRow.fColumnsByIdentifier.getElementByIndex(index + 1).fRootElement);
				} else {
					headerRow.fRootElement.appendChild(column.getHTMLElement());
				}
				// Once the parent column has been rendered, its span is updated to account for the
				// new child.
				if (column.fParentColumn != null && column.fParentColumn.fRootElement != null) {
					column.fParentColumn.setColumnSpan(null);
				}
			} else {
				addHeaderRowRefresh(headerRow);
				addColumnRefresh(column);
			}
		}

	}
	
	/**
	 * Add a row to the table
	 * @param row - the row which should be added
	 */
	protected void addRow(TableRow row) {
		Table table = row.getTable();
		if (table.isPainted()) {
			if (row.isUpdateAllowed()) {
				HTMLElement rowHTML = row.getHTMLElement();
				int rowIndex = row.getTable().fAllRowsByIndex.getIndexByIdentifier(row.getIdentifier());
				// Example: with 5 rows and rowIndex 2, the row is inserted before the element of
				// row 3. The last row is appended.
				if (table.fAllRowsByIndex.getSize() - 1 == rowIndex) {
					table.fRootElement.appendChild(rowHTML);
				} else {
					table.fRootElement.insertBefore(rowHTML, table.fAllRowsByIndex.getElementByIndex(rowIndex + 1).fRootElement);
				}
			} else {
				addTableRefresh(table);
				addRowRefresh(row);
			}
		}
	}

}
