/*
 * Keeps the columns of an SWT table or tree filling the width of the control's parent. It shares
 * the available width among resizable columns in proportion to per-column weights. A parent
 * resize, or for trees an expand or collapse, resizes the control and all its columns. When the
 * user drags one column, only the columns to its right are redistributed, and then every weight is
 * reset to its current width. Column wrappers listen for resize events on their items and are
 * rebuilt whenever the control's column items change.
 */
package com.ibm.team.internal.filesystem.ui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public abstract class TableOrTreeResizer implements ControlListener {

	/**
	 * The initial weight is the column's width when it is wrapped; later weights come from
	 * handleEvent.
	 */
	public class TableColumn2 extends Column {

		private TableColumn tableColumn;

		public TableColumn2(TableColumn tableColumn, int index) {
			super(index, tableColumn.getWidth());
			this.tableColumn = tableColumn;
		}

		public boolean getResizable() {
			return tableColumn.getResizable();
		}

		public int getWidth() {
			return tableColumn.getWidth();
		}

		public void setItemWidth(int width) {
			tableColumn.setWidth(width);
		}
		public Item getItem() {
			return tableColumn;
		}
	}

	public class TreeColumn2 extends Column {

		private TreeColumn treeColumn;

		public TreeColumn2(TreeColumn treeColumn, int index) {
			super(index, treeColumn.getWidth());
			this.treeColumn = treeColumn;
		}

		public boolean getResizable() {
			return treeColumn.getResizable();
		}

		public int getWidth() {
			return treeColumn.getWidth();
		}

		public void setItemWidth(int width) {
			treeColumn.setWidth(width);
		}
		public Item getItem() {
			return treeColumn;
		}
	}

	private static class TableResizer extends TableOrTreeResizer {
		private Table table;

		public TableResizer(Table table) {
			this.table = table;
			// Subclass constructors must call makeColumns so the columns array is non-null before
			// getColumns runs.
			makeColumns();
		}
		public Item[] getColumnItems() {
			return table.getColumns();
		}
		public int getHeaderHeight() {
			return table.getHeaderHeight();
		}
		public Scrollable getScrollable() {
			return table;
		}
	}

	private static class TreeResizer extends TableOrTreeResizer implements TreeListener {
		private Tree tree;

		public TreeResizer(Tree tree) {
			this.tree = tree;
			makeColumns();
		}

		public void treeCollapsed(TreeEvent e) {
			resize();
		}

		public void treeExpanded(TreeEvent e) {
			resize();
		}

		public Item[] getColumnItems() {
			return tree.getColumns();
		}
		public int getHeaderHeight() {
			return tree.getHeaderHeight();
		}
		public Scrollable getScrollable() {
			return tree;
		}
	}
	
	/**
	 * Wraps one column item at a fixed index, with a weight kept at 1 or more so that a zero-width
	 * column still gets a share.
	 */
	private abstract class Column implements Listener{

		private int index;
		private boolean autoResize;
		private int weight;

		protected Column(int index, int weight) {
			this.index = index;
			setWeight(weight);
		}
		public abstract int getWidth();
		/**
		 * The flag is true while the item width is set, so the Resize event raised by that change
		 * returns early in handleEvent instead of being treated as a user drag.
		 */
		public void setWidth(int width) {
			this.autoResize = true;
		    setItemWidth(width);
		    this.autoResize = false;			
		}
		protected abstract void setItemWidth(int width);
		public abstract boolean getResizable();
		public abstract Item getItem();

		public void handleEvent(Event event) {
			if (event.type == SWT.Resize) {
				if (autoResize) return;

				Scrollable scrollable = getScrollable();
				Rectangle area = scrollable.getParent().getClientArea();
				// The width left for columns is the parent's client width minus the width taken by
				// the control's trim.
				int resizableWidth = area.width - scrollable.computeTrim(0, 0, 0, 0).width;
				// +1 - don't try to resize the current item, just set it to what the user picked
				Column[] columns = getColumns();
				// Columns at or before this index are subtracted at their current widths, so only
				// the columns to the right absorb the change.
				resize(columns, index + 1, resizableWidth);
				
				// we've now resized the columns past this one by the inverse amount...
				// so we need to recompute the weights
				for (int i = 0; i < columns.length; i++) {
					Column column = columns[i];
					column.setWeight(column.getWidth());
				}
				return;
			}
		}

		public void setWeight(int weight) {
			this.weight = Math.max(1, weight);
		}

		public int getWeight() {
			return weight;
		}
	}

	private Column newColumn(Item item, int index) {
		if (item instanceof TreeColumn)
			return newColumn((TreeColumn) item, index);
		if (item instanceof TableColumn)
			return newColumn((TableColumn) item, index);
		// Any item other than a TreeColumn or TableColumn is rejected.
		throw new IllegalArgumentException();
	}
	private TreeColumn2 newColumn(TreeColumn treeColumn, int index) {
		return new TreeColumn2(treeColumn, index);
	}

	private TableColumn2 newColumn(TableColumn tableColumn, int index) {
		return new TableColumn2(tableColumn, index);
	}
	public abstract Scrollable getScrollable();
	public abstract int getHeaderHeight();
	public abstract Item[] getColumnItems();

	private TableOrTreeResizer.Column[] columns;
		
	/**
	 * Compares items by identity, position by position. A different count or any differing item
	 * rebuilds all wrappers, which also moves the resize listeners onto the new wrappers.
	 */
	private Column[] getColumns() {
		Item[] results = getColumnItems();
		// Check for up-to-date
		if (columns.length == results.length) {
			for (int i = 0; i < columns.length; i++) {
	    		if (columns[i].getItem() != results[i]) {
	    			makeColumns();
	    		}
			}
		} else {
			makeColumns();
		}
	    return columns;
	}

	protected void makeColumns() {
		Item[] results = getColumnItems();
		// Old wrappers are detached from their items first; otherwise they would keep handling
		// Resize events alongside the new ones.
		if (columns != null) {
			for (Column column : columns) {
				Item item = column.getItem();
				item.removeListener(SWT.Resize, column);
			}
		}
		columns = new TableOrTreeResizer.Column[results.length];
	    for (int i = 0; i < results.length; i++) {
	    	Item item = results[i];
			columns[i] = newColumn(item, i);
			item.addListener(SWT.Resize, columns[i]);
	    }
	}

	public static void addResizeListener(Table table) {
		TableResizer resizer = new TableResizer(table);
		// Only the parent's resizes are listened to, since the parent's client area sets the
		// target width.
		table.getParent().addControlListener(resizer);
	}

	public static void addResizeListener(Tree tree) {
		TreeResizer resizer = new TreeResizer(tree);
		tree.getParent().addControlListener(resizer);
		tree.addTreeListener(resizer);
	}
	
	protected void resize() {
		Scrollable scrollable = getScrollable();
		Rectangle area = scrollable.getParent().getClientArea();
        // Only the width follows the parent; the control keeps its current height.
        area.height = scrollable.getBounds().height;

        int newWidth = area.width;
        int resizableWidth = newWidth - scrollable.computeTrim(0, 0, 0, 0).width;
        int oldWidth = scrollable.getSize().x;
        Column[] columns = getColumns();

        // When shrinking, the columns narrow before the control does; when growing, the control
        // widens before the columns, so the two steps run in opposite order.
        if (oldWidth > newWidth) {
           	resize(columns, 0, resizableWidth);
        	scrollable.setSize(newWidth, area.height);
        } else {
        	scrollable.setSize(newWidth, area.height);
          	resize(columns, 0, resizableWidth);
        }
	}		

	/**
	 * Subtracts the current widths of the columns before startIndex and of fixed columns. Each
	 * resizable column from startIndex then gets its weight's share of what is left, truncated and
	 * at least 1. Example: with 400 width, a fixed column of 100 and resizable weights 100 and
	 * 200, the resizable columns get 100 and 200. If nothing is left, widths are unchanged.
	 */
	private static void resize(Column columns[], int startIndex, int resizableWidth) {
		int totalWeight = 0;
		int columnLength = columns.length;
        for (int i = 0; i < startIndex; i++) {
           	Column column = columns[i];
           	resizableWidth -= column.getWidth();
        }
        for (int i = startIndex; i < columnLength; i++) {
           	Column column = columns[i];
           	if (column.getResizable()) {
           		totalWeight += column.getWeight();
           	} else {
           		resizableWidth -= column.getWidth();
           	}
        }
        if (resizableWidth > 0) {
            for (int i = startIndex; i < columnLength; i++) {
            	Column column = columns[i];
               	if (column.getResizable()) {
            		float ratio = (float) column.getWeight() / totalWeight;
               		// Truncation can leave the sum a few pixels short of resizableWidth; for
               		// example, 100 split over weights 1, 1 and 1 gives 33 each, 99 in total.
               		int newWidth = (int) (ratio * resizableWidth);
               		column.setWidth(Math.max(1, newWidth));
               	}
            }
		}
	}

	public void controlMoved(ControlEvent e) {
    }

	public void controlResized(ControlEvent e) {
		resize();
	}

}
