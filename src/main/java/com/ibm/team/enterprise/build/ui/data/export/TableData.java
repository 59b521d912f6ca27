/*
 * Holds a table ready for export. Column headers come from SWT table columns that have non-blank
 * titles. Rows of strings are filled either from a query SelectResult, by matching binding names
 * to header ids, or from a TableItem, by each header's original column index. Each Row is sized to
 * the header count, which is fixed once the constructor has run.
 */
package com.ibm.team.enterprise.build.ui.data.export;

import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class TableData {

	private List<ColumnHeader> columnHeaders = new ArrayList<ColumnHeader>();
	private List<Row> rows;
	
	public TableData(TableColumn[] columns) {
		for(int i = 0; i < columns.length; i++) {
			TableColumn column = columns[i];
			// Blank-titled columns are skipped, so header position i can differ from the table
			// column index stored in the header.
			if(!column.getText().trim().equals("")) { //$NON-NLS-1$
				// A String in the column's data becomes the id; otherwise the title serves as both
				// id and name.
				if(column.getData() != null && column.getData() instanceof String) {
					columnHeaders.add(new ColumnHeader(i, (String)column.getData(), column.getText()));
				} else {
					columnHeaders.add(new ColumnHeader(i, column.getText()));
				}
			}
		}
		
		rows = new ArrayList<Row>();
	}
	
	public void addRow(SelectResult selectResult) {
		
		Row row = new Row(columnHeaders.size());
		
		for(Binding binding : selectResult.getBindings()) {
			for(int i = 0; i < columnHeaders.size(); i++) {
				// A binding fills every header whose id equals its name. Bindings without a
				// matching header are dropped, and unmatched headers stay null.
				if(binding.getName().equals(columnHeaders.get(i).getId())) {
					row.setColumnValue(i, binding.getValue());
				}
			}
		}
		
		rows.add(row);
		
	}
	
	public void addRow(TableItem tableItem) {
		Row row = new Row(columnHeaders.size());
		
		for(int i = 0; i < columnHeaders.size(); i++) {
			ColumnHeader header = columnHeaders.get(i);
			// Reads the cell from the original table column, not from header position i.
			row.setColumnValue(i, tableItem.getText(header.index));
		}
		
		rows.add(row);
	}

	public List<ColumnHeader> getColumnHeaders() {
		return columnHeaders;
	}
	
	public List<Row> getRows() {
		return rows;
	}

	protected class ColumnHeader {
		int index;
		String name;
		String id;
		public ColumnHeader(int index, String id, String name) {
			this.index = index;
			this.id = stripOutParentFromComplexItem(id);
			this.name = name;
		}
		public ColumnHeader(int index, String id) {
			this.index = index;
			this.id = stripOutParentFromComplexItem(id);
			this.name = id;
		}
		public int getIndex() {
			return index;
		}
		public String getName() {
			return name;
		}
		public String getId() {
			return id;
		}
		
		/**
		 * "Parent > Child" becomes "Child" and "Parent > " becomes "", while text without " > " is
		 * unchanged. Only the first " > " is used.
		 */
		private String stripOutParentFromComplexItem(String id) {
			int index = id.indexOf(" > ");
			if(index > -1) {
				if(index + 3 < id.length()) {
					return id.substring(index + 3);
				} else {
					return "";
				}
			} else {
				return id;
			}
		}
	}
	
	class Row {
		
		private String[] columnValues;

		public Row(int numColumns) {
			this.columnValues = new String[numColumns];
		}
		
		public void setColumnValue(int columnIndex, String value) {
			// An out-of-range index throws, with the message "index,length".
			if(columnIndex >= 0 && columnIndex < columnValues.length) {
				columnValues[columnIndex] = value;
            } else {
            	throw new IndexOutOfBoundsException(columnIndex + "," + columnValues.length);//$NON-NLS-1$
            }
		}
		
		public String getColumnValue(int columnIndex) {
			if(columnIndex >= 0 && columnIndex < columnValues.length) {
				return columnValues[columnIndex];
            } else {
            	throw new IndexOutOfBoundsException(columnIndex + "," + columnValues.length);//$NON-NLS-1$
            }
		}
		
	}
}
