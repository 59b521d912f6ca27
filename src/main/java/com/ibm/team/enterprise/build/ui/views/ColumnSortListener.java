package com.ibm.team.enterprise.build.ui.views;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.PlatformUI;

/**
 * A listener that updates the sort column and direction when the column is clicked
 */
class ColumnSortListener implements SelectionListener {

	/**
	 * The viewer whose tree gets the sort indicator
	 */
	private final TreeViewer viewer;

	/**
	 * @param viewer
	 */
	ColumnSortListener(TreeViewer viewer) {
		this.viewer = viewer;
	}

	public void widgetSelected(SelectionEvent e) {
	    TreeColumn treeCol = (TreeColumn)e.getSource(); 
		// The direction change is queued on the UI thread and runs after this selection event has
		// finished.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new SortRunnable(this, treeCol, viewer));
	}

	/**
	 * A double-click or Enter on a header does nothing.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}

}
