/*
 * Makes a table whose parts are all the styled subclasses by overriding the factory methods Table
 * uses to create nested tables, header rows, rows, cells and columns. The public addRow, addColumn
 * and getCell methods then narrow their return types to those subclasses by casting what the base
 * class returns. These casts succeed only while the base class builds its rows, columns and cells
 * through the overridden create methods below. If an object of a plain type reached them, a
 * ClassCastException would follow.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets.table.styled;

import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.Table;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableColumn;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableHeaderRow;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableRow;

/**
 * Provides a simple styled table.
 */
public class StyledTable extends Table {

	/**
	 * @param id
	 *            The id of the table gadget.
	 */
	public StyledTable(String id) {
		// Only hands the id to Table; no styling state is set up at construction.
		super(id);
	}

	/**
	 * 
	 * @see com.ibm.team.rtc.foundation.web.ui.gadgets.table.Table#createTable(java.lang.String)
	 */
	protected StyledTable createTable(String id) {
		// Nested tables are styled too, so their parts are built by these same overrides.
		return new StyledTable(id);
	}

	/**
	 * 
	 * @see com.ibm.team.rtc.foundation.web.ui.gadgets.table.Table#createHeaderRow(java.lang.String,
	 *      com.ibm.team.rtc.foundation.web.ui.gadgets.table.Table)
	 */
	protected StyledTableHeaderRow createHeaderRow(String id, Table table) {
		return new StyledTableHeaderRow(id, table);
	}

	/**
	 * 
	 * @see com.ibm.team.rtc.foundation.web.ui.gadgets.table.Table#createRow(java.lang.String,
	 *      com.ibm.team.rtc.foundation.web.ui.gadgets.table.Table, java.lang.Integer)
	 */
	protected StyledTableRow createRow(String id, Table table, Integer rowIndex) {
		// The row index is not passed on, because the StyledTableRow constructor takes only an id
		// and the owning table.
		return new StyledTableRow(id, table);
	}

	/**
	 * 
	 * @see com.ibm.team.rtc.foundation.web.ui.gadgets.table.Table#createCell(java.lang.String,
	 *      com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableRow,
	 *      com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableColumn,
	 *      com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory)
	 */
	protected StyledTableCell createCell(String id, TableRow row, TableColumn parentColumn, IHTMLGadgetFactory<?> cellFactory) {
		// A null cellFactory falls back to the table's inherited fDefaultCellGadgetFactory, so
		// every styled cell receives a non-null content factory whenever that default is set.
		return new StyledTableCell(id, row, parentColumn, cellFactory == null ? fDefaultCellGadgetFactory : cellFactory);
	}

	/**
	 * 
	 * @see com.ibm.team.rtc.foundation.web.ui.gadgets.table.Table#createColumn(java.lang.String,
	 *      com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableHeaderRow,
	 *      com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableColumn,
	 *      com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory, java.lang.Integer)
	 */
	protected StyledTableColumn createColumn(String id, TableHeaderRow row, TableColumn parentColumn,
			IHTMLGadgetFactory<?> columnHeaderContentFactory, Integer colIndex) {
		// The column index is not forwarded, since the StyledTableColumn constructor takes no
		// index.
		return new StyledTableColumn(id, row, parentColumn, columnHeaderContentFactory);
	}

	/**
	 * 
	 * @see com.ibm.team.rtc.foundation.web.ui.gadgets.table.Table#addRow(java.lang.String, java.lang.Integer)
	 */
	public StyledTableRow addRow(String identifier, Integer rowIndex) {
		// The cast relies on the base addRow building its row through createRow above, which
		// always returns a StyledTableRow.
		return (StyledTableRow) super.addRow(identifier, rowIndex);
	}

	/**
	 * 
	 * @see com.ibm.team.rtc.foundation.web.ui.gadgets.table.Table#addColumn(java.lang.String,
	 *      com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableColumn,
	 *      com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory, java.lang.Integer)
	 */
	public StyledTableColumn addColumn(String identifier, TableColumn parentColumn, IHTMLGadgetFactory<?> columnHeaderContentFactory,
			Integer colIndex) {
		// The cast holds because the base addColumn creates columns through createColumn, which
		// returns StyledTableColumn.
		return (StyledTableColumn) super.addColumn(identifier, parentColumn, columnHeaderContentFactory, colIndex);
	}

	/**
	 * Narrows the base cell lookup to StyledTableCell; the cast assumes the cell was created by
	 * createCell in this class.
	 */
	public StyledTableCell getCell(TableRow row, TableColumn column) {
		return (StyledTableCell) super.getCell(row, column);
	}
}
