/*
 * Finds the element under the mouse in a tree or table so a tooltip can show, taking the column
 * into account. mapElement first turns the x coordinate into a column index by walking the columns
 * in displayed order. It then finds the item at the point and takes its data. Finally it lets
 * subclasses swap that data per column through getTooltipObjectForColumn. When the hover hotspot
 * is reduced, only a pointer over the cell's image counts.
 */
package com.ibm.team.build.internal.ui.tooltips.support;

import com.ibm.team.jface.tooltip.TooltipSupport;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * ColumnAwareTooltipSupport extends TooltipSupport with support for multiple columns. The 
 * tooltipObject value is retrieved from the TreeItem or TableItem object.
 */
public class ColumnAwareTooltipSupport extends TooltipSupport {
	
	private Control fControl;

	public ColumnAwareTooltipSupport(Control control, boolean isFocusable,
			boolean isOpenable) {
		super(control, isFocusable, isOpenable);
		fControl = control;
	}
	
	/**
	 * Returns the tooltip object based on the column position and the tooltip object at that position.
	 * The column position is useful to determine when to customize the tooltip display.
	 *
	 * @param columnPosition the column position
	 * @param data the tooltipObject at the current column position.
	 * @return Object to use for the tooltip.
	 */
	protected Object getTooltipObjectForColumn(int columnPosition, Object data) {
		return data;
	}

	@Override
	protected Object mapElement(int x, int y) {
		// Stays -1 for controls that are neither a Tree nor a Table, for a control with no
		// columns, and when x lies past the last column; all of these give no element.
		int columnPosition = -1;
		if (fControl instanceof Tree) {
			columnPosition = mapColumn((Tree) fControl, x);
		}
		else if (fControl instanceof Table) {
			columnPosition = mapColumn((Table) fControl, x);
		}
		
		if (columnPosition == -1) {
			return null;
		}
		
		Object data = null;
		// Only a Tree or a Table reaches this point, because any other control left the column at
		// -1 and returned above.
		if (fControl instanceof Tree) {
			data = getTreeItemObject((Tree)fControl, columnPosition, x, y);
		}
		else {
			data = getTableItemObject((Table)fControl, columnPosition, x, y);
		}
		
		if (data == null) {
			return null;
		}
		
		return getTooltipObjectForColumn(columnPosition, data);
	}

	protected Object getTreeItemObject(Tree tree, int columnPosition, int x, int y) {
		TreeItem item = getTreeItem(tree, x, y);
		if (item == null) {
			return null;
		}
		// Without a reduced hotspot, any point on the item's row gives its data. With one, only
		// the image area of the mapped column does, and a cell with no image gives nothing.
		if (!isHoverHotspotReduced()) {
			return item.getData();
		}
		Image image = item.getImage(columnPosition);
		if (image != null) {
			if (isMouseOverColumnImage(item, columnPosition, x, y)) {
				return item.getData();
			}
		}
		
		return null;
	}


	protected boolean isMouseOverColumnImage(TreeItem item, int columnPosition,
			int x, int y) {
		// The image bounds and the hover point are both relative to the tree, so the raw x and y
		// are tested directly.
		return item.getImageBounds(columnPosition).contains(x, y);
	}

	protected TreeItem getTreeItem(Tree tree, int x, int y) {
		TreeItem item = tree.getItem(new Point(x, y));
		return item;
	}
	
	protected Object getTableItemObject(Table table, int columnPosition, int x, int y) {
		TableItem item = getTableItem(table, x, y);
		if (item == null) {
			return null;
		}
		if (!isHoverHotspotReduced()) {
			return item.getData();
		}
		Image image = item.getImage(columnPosition);
		if (image != null) {
			if (isMouseOverColumnImage(item, columnPosition, x, y)) {
				return item.getData();
			}
		}
		
		return null;
	}


	protected boolean isMouseOverColumnImage(TableItem item, int columnPosition,
			int x, int y) {
		return item.getImageBounds(columnPosition).contains(x, y);
	}

	protected TableItem getTableItem(Table table, int x, int y) {
		TableItem item = table.getItem(new Point(x, y));
		return item;
	}

	protected int mapColumn(Table table, int x) {
		TableColumn[] columns = table.getColumns();
		// The column order lists creation indices in display order, so indexing the columns
		// through it measures widths left to right as the user sees them.
		int[] currentOrder = table.getColumnOrder();
		int startPos = 0;
		for (int i = 0; i < columns.length; i++) {
			// Example: displayed widths 100, 50 and 80 with x = 120 fail the first test (120 <
			// 100), pass the second (120 < 150), and return that column's creation index.
			if (x < startPos + columns[currentOrder[i]].getWidth()) {
				return currentOrder[i];
			}
			startPos += columns[currentOrder[i]].getWidth();
		}
		// Reached when x is at or beyond the summed width of all columns, or when there are no
		// columns.
		return -1;
	}
	
	/**
	 * The same left-to-right walk as the table version, over tree columns and their display order.
	 */
	protected int mapColumn(Tree tree, int x) {
		TreeColumn[] columns = tree.getColumns();
		int[] currentOrder = tree.getColumnOrder();
		int startPos = 0;
		for (int i = 0; i < columns.length; i++) {
			if (x < startPos + columns[currentOrder[i]].getWidth()) {
				return currentOrder[i];
			}
			startPos += columns[currentOrder[i]].getWidth();
		}
		return -1;
	}
}
