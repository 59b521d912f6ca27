package com.ibm.team.enterprise.build.ui.views;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Toggles the sort direction of the column
 */
class SortRunnable implements Runnable {


	final ColumnSortListener outer;
	/**
	 * The clicked column
	 */
	private final TreeColumn treeColumn;
	/**
	 * The viewer owning the column
	 */
	private final TreeViewer viewer;

	/**
	 * @param outer
	 * @param column
	 * @param viewer
	 */
	SortRunnable(ColumnSortListener outer, TreeColumn column, TreeViewer viewer)
	{
		this.outer = outer;
		treeColumn = column;
		this.viewer = viewer;
	}

	public void run() {
		// Determine new sort direction
		int oldSortDir = (treeColumn == viewer.getTree().getSortColumn()) ? viewer.getTree().getSortDirection() : SWT.DOWN;
		// Any other direction, such as SWT.NONE, also becomes UP.
		int newSortDir = SWT.UP;
		switch (oldSortDir)
		{
		case SWT.UP:
		{
			newSortDir = SWT.DOWN;
			break;
		}
		case SWT.DOWN:
		{
			newSortDir = SWT.UP;
			break;
		}
		}
		viewer.getTree().setSortColumn(treeColumn);
		viewer.getTree().setSortDirection(newSortDir);
	}
}
