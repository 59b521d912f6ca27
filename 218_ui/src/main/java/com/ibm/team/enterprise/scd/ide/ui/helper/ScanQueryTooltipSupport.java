/*
 * Supplies tooltips for a scan query table by mapping the mouse position to a column and a row. It
 * then asks that row's ScanQueryRow for the tooltip of the matching ScanQueryColumn.
 */
package com.ibm.team.enterprise.scd.ide.ui.helper;

import com.ibm.team.enterprise.scd.ide.ui.view.ScanQueryColumn;
import com.ibm.team.enterprise.scd.ide.ui.view.ScanQueryRow;
import com.ibm.team.jface.tooltip.TooltipSupport;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ScanQueryTooltipSupport extends TooltipSupport {
	private Table table;

	public ScanQueryTooltipSupport(Table table) {
		super(table, false, false);
		this.table = table;
	}

	@Override
	protected Object mapElement(int x, int y) {
		int columnPosition = mapColumn(table, x);
		if (columnPosition < 0 || columnPosition >= ScanQueryColumn.COLUMNs.length)
			return null;
		TableItem item = this.table.getItem(new Point(x, y));
		if (item == null)
			return null;

		ScanQueryColumn col = ScanQueryColumn.COLUMNs[columnPosition];
		ScanQueryRow row = (ScanQueryRow) item.getData();
		return row.getTooltipSupport(col);
	}

	/**
	 * Walks the columns in display order, summing widths, and returns the model index of the
	 * column containing x, or -1 past the last column. For widths 100 and 50 with order [1, 0], x
	 * = 70 falls in column 0.
	 */
	protected int mapColumn(Table table, int x) {
		TableColumn[] cols = table.getColumns();
		int[] colOrder = table.getColumnOrder();
		int sum = 0;
		for (int i = 0; i < cols.length; ++i) {
			if(x < sum + cols[colOrder[i]].getWidth()) {
				return colOrder[i];
			}
			sum += cols[colOrder[i]].getWidth();
		}
		return -1;
	}
}
