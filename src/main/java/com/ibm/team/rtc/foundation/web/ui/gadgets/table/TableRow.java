package com.ibm.team.rtc.foundation.web.ui.gadgets.table;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTableCellElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.JSMap;

/**
 * The object to represent a row in a table
 */
public class TableRow extends AbstractTableElement {
	
	protected final JSMap<TableCell> fCellsByColumnIdentifier = new JSMap<TableCell>();
	
	private static final String ROW_CLASS_NAME = "com-ibm-team-rtc-foundation-web-ui-gadgets-table-TableRow";

	/**
	 * Create a new row object
	 * @param id - the row identifier
	 * @param table - the table owning this row
	 */
	protected TableRow(String id, Table table) {
		super(id, table);
		addClass(ROW_CLASS_NAME);
	}
	
	@Override
	protected HTMLElement createRootElement() {
		// Create the TR for the HTML structure of the body
		return (HTMLElement) dojo.create(HTMLTags.TR, (new HTMLTableCellElement.HTMLTableCellElementAttrs()).className(this.getClasses()));
	}
	
	@Override
	protected void performRefresh() {
		// appendChild moves a node that is already attached, so a repeated refresh puts cells back
		// in column order without duplicates.
		TableColumn[] columns = getColumns();
		if (columns != null) {
			for (TableColumn column : columns) {
				// Get or create the cell object
				TableCell cell = getCellByColumn(column);
				if (cell == null) {
					// Missing cells are created and registered, so every column gets a cell.
					cell = getTable().createCell(null, this, column, null);
					TableHelper.addCell(cell);
				}
				fRootElement.appendChild(cell.getHTMLElement());
			}
		}
	}
	
	@Override
	protected void addToRefreshQueue() {
		// addRow inserts this row directly when the table is painted and updates are allowed.
		// Otherwise it schedules a table refresh.
		getTable().fTablePaintingHelper.addRow(this);
	}
	
	/**
	 * Get the columns which are included in this row
	 * @return the columns of the table
	 */
	protected TableColumn[] getColumns() {
		return getTable().getColumns((Integer) null);
	}
	
	/**
	 * Get the cell for a given column
	 * @param column - the column
	 * @return the cell
	 */
	public TableCell getCellByColumn(TableColumn column) {
		// Cells are keyed by the childless descendant, so a parent column resolves to its leaf
		// cell. A missing cell is created on first access.
		TableColumn lowestColumn = TableHelper.getChildlessDescendant(column);
		TableCell cell = fCellsByColumnIdentifier.get(lowestColumn.getIdentifier());
		if (cell == null) {
			cell = getTable().createCell(null, this, lowestColumn, null);
			TableHelper.addCell(cell);
		}
		return cell;
	}
	
	/**
	 * Get all cells which belongs to this row
	 * @return the cells
	 */
	protected TableCell[] getCells() {
		return fCellsByColumnIdentifier.values();
	}
	
	/**
	 * Destroy this object
	 */
	@Override
	public void destroy() {
		for (TableCell cell : getCells()) {
			cell.destroy();
		}
	}
}
