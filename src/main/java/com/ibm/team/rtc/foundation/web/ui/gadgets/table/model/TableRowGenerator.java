/*
 * Turns an array of values into table rows. fillTable calls createRow once per value, with no row
 * type or position. createRow adds the row, stores the value on it and calls createCell for each
 * column returned by getColumns(null). createCell sets that cell's gadget factory from
 * createCellGadgetFactory, which returns null unless overridden.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets.table.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.Table;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableCell;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableColumn;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableRow;

public class TableRowGenerator<T> extends DojoObject {
	
	public IHTMLGadgetFactory<?> createCellGadgetFactory(TableRow row, TableColumn column, T data) {
		return null;
	}
	
	public TableCell createCell(TableRow row, TableColumn column, T data) {
		TableCell cell = row.getTable().getCell(row, column);
		cell.setGadgetFactory(createCellGadgetFactory(row, column, data));
		return cell;
	}
	
	public TableRow createRow(String rowTypeIdentifier, Table table, Integer row, T data) {
		TableRow tableRow = table.addRow(rowTypeIdentifier, row);
		tableRow.setData(data);
	
		for (TableColumn column : table.getColumns((Integer)null))
			createCell(tableRow, column, data);
		
		return tableRow;
	}
	
	public void fillTable(Table table, T[] values) {
		for (T element : values)
			createRow(null, table, null, element);
	}
	
	/**
	 * Inlined as an assignment: the receiver's member named functionName is set to the member
	 * named replacementName on replacementScope.
	 */
	@Inline("#{expression}[${functionName}] = ${replacementScope}[${replacementName}]")
	public native void replaceFunction(String functionName, Object replacementScope, String replacementName);
}
