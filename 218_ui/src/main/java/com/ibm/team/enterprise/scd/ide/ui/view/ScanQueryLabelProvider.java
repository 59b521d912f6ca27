/*
 * Supplies cell text and images for the scan query table. It maps a column index to the
 * ScanQueryColumn stored as data on that TableColumn, then asks the ScanQueryRow for that column's
 * value. Elements that are not rows get null for both text and image.
 */
package com.ibm.team.enterprise.scd.ide.ui.view;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;

public class ScanQueryLabelProvider extends LabelProvider implements
		ITableLabelProvider {

	private Table table;

	public ScanQueryLabelProvider(Table table) {
		this.table = table;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		if (!(element instanceof ScanQueryRow))
			return null;

		ScanQueryRow scanQueryRow = (ScanQueryRow) element;
		// Relies on each TableColumn carrying a ScanQueryColumn as its data, which ScanQueryView
		// sets when it builds the columns.
		ScanQueryColumn scanQueryCol = (ScanQueryColumn) table
				.getColumn(columnIndex).getData();

		return scanQueryRow.getColumnImage(scanQueryCol);
	}

	public String getColumnText(Object element, int columnIndex) {
		if (!(element instanceof ScanQueryRow))
			return null;

		ScanQueryRow scanQueryRow = (ScanQueryRow) element;
		ScanQueryColumn scanQueryCol = (ScanQueryColumn) table
				.getColumn(columnIndex).getData();

		return scanQueryRow.getColumnTextValue(scanQueryCol);
	}
}
