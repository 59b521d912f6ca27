/*
 * Sorts scan query rows by the table's current sort column and direction. Rows whose scan has not
 * started, meaning a start time of zero or less, always come before started ones, in either
 * direction. Within a category, rows compare by their getColumnValue strings, reversed when the
 * direction is not UP. With no sort column set, the start time column is used.
 */
package com.ibm.team.enterprise.scd.ide.ui.view;

import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.ide.ui.ScdUIUtil;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ScanQueryViewerComparator extends ViewerComparator {

	public int compare(Viewer viewer, Object e1, Object e2) {
		if (viewer != null && e1 != null && e2 != null) {
			// Assumes the control is a Table and that both elements are ScanQueryRow.
			Table table = (Table) viewer.getControl();
			TableColumn tableColumn = table.getSortColumn();
			ScanQueryColumn scanQueryColumn = getScanQueryColumn(tableColumn);
			if (scanQueryColumn == null)
				return 0;

			ScanQueryRow row1 = (ScanQueryRow) e1;
			ScanQueryRow row2 = (ScanQueryRow) e2;

			int category1 = category(e1);
			int category2 = category(e2);
			// compare column category
			if (category1 != category2)
				return category1 - category2;

			// compare column value by comparing the column value
			String value1 = row1.getColumnValue(scanQueryColumn);
			String value2 = row2.getColumnValue(scanQueryColumn);
			int sortDirection = ScdUIUtil.getSortDirection(table);
			int comparedValue = value1.compareTo(value2);
			// For example, "B" against "A" gives a positive value: UP keeps it, so "A" sorts
			// first, and any other direction negates it.
			return sortDirection == SWT.UP ? comparedValue
					: comparedValue * (-1);
		}
		return 0;
	}

	public int category(Object element) {
		if (element instanceof ScanQueryRow) {
			IScanResult scanResult = ((ScanQueryRow) element).getScanResult();
			if (scanResult.getScanStartTime() <= 0)
				return 0;
		}
		return 1;
	}

	/**
	 * Returning true makes any property update re-sort the rows.
	 */
	public boolean isSorterProperty(Object element, String property) {
		return true;
	}

	/**
	 * A null column defaults to start time. Column data that matches no known column gives null,
	 * and compare then returns 0.
	 */
	public ScanQueryColumn getScanQueryColumn(TableColumn tableColumn) {
		if (tableColumn == null)
			return ScanQueryColumn.START_TIME_COLUMN;

		for (ScanQueryColumn scanQueryCol : ScanQueryColumn.COLUMNs) {
			if (scanQueryCol == tableColumn.getData()) {
				return scanQueryCol;
			}
		}
		return null;
	}

}
