/*
 * Wraps a JFace tree viewer inside a nested grid-layout composite so that the query results fill
 * all available space. The constructor builds the whole widget tree once. After that, setColumns
 * rebuilds the header columns from a list of attribute columns, and setInput and refresh drive the
 * content. Callers reach the same viewer through getViewer, getSelection, getSelectionProvider and
 * installContextMenu, so those methods all act on one shared control.
 */
package com.ibm.team.enterprise.build.ui.views;

import com.ibm.team.enterprise.metadata.query.common.AttributeColumn;

import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Composite wrapping the tree viewer that shows the build map query results.
 */

public class BuildMapsQueryViewer extends Composite {

	/**
	 * Save the parent composite
	 */
	private Composite parent;

	/**
	 * The tree viewer target
	 */
	private TreeViewer treeViewer;

	/**
	 * The tree composite
	 */
	private Composite treeComposite;

	/**
	 * Constructor
	 * 
	 * @param parent
	 */
	public BuildMapsQueryViewer(Composite parent) {
		super(parent, SWT.NONE);
		this.parent = parent;
		init();
	}

	/**
	 * Initializes the treeviewer structure
	 */
	private void init() {
		createTree(parent);
	}

	/**
	 * Creates the tree viewer
	 * 
	 * @param parent
	 */
	private void createTree(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		// Zero margins on both nested grids let the tree sit flush against the parent's edges.
		setLayout(layout);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		//
		// Build the composite that holds the other controls
		//
		treeComposite = new Composite(this, SWT.NONE);
		GridLayout treeCompositeLayout = new GridLayout();
		treeCompositeLayout.marginHeight = 0;
		treeCompositeLayout.marginWidth = 0;
		treeComposite.setLayout(treeCompositeLayout);

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		treeComposite.setLayoutData(data);

		// TreeViewer with a Tree widget.
		treeViewer = new TreeViewer(treeComposite);
		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		treeViewer.getControl().setLayoutData(data);

	}

	public void setColumns(List<AttributeColumn> columns) {
		// Existing columns are reused rather than cleared: every column from index 1 on is
		// disposed and the one at index 0 survives. On the first call the tree has no columns, so
		// a 30-pixel centered column is created instead. For example, a first call with three
		// attributes ends with four columns.
		TreeColumn[] treeColumns = treeViewer.getTree().getColumns();
		if (treeColumns.length != 0) {
			for (int i = 1; i < treeColumns.length; i++) {
				treeColumns[i].dispose();
			}
		} else {
			TreeColumn treeColumn = new TreeColumn(treeViewer.getTree(), SWT.CENTER);
			treeColumn.setWidth(30);
		}

		// A null list leaves only the surviving or newly created column, and the viewer is still
		// refreshed.
		if (columns != null) {
			TreeColumnLayout treeColumnLayout = new TreeColumnLayout();
			for (int i = 0; i < columns.size(); i++) {
				AttributeColumn column = columns.get(i);
				// Each column gets weight 20 and left alignment, and the loop counter is its
				// insertion index in the tree.
				createTreeColumn(treeViewer.getTree(), treeViewer, treeColumnLayout, column, 20, SWT.LEFT, i, 0);
			}
		}
		treeViewer.refresh();
	}

	/**
	 * @param input
	 */
	public void setInput(Object input) {
		treeViewer.setInput(input);
		// The boolean true also updates labels of elements already shown, not just the structure.
		treeViewer.refresh(true);
	}

	/**
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	public void dispose() {
		if (treeViewer != null) {
			treeViewer = null;
		}
	}

	/**
	 * Refresh the whole viewer
	 */
	public void refresh() {
		treeViewer.refresh(true);
	}

	public IStructuredSelection getSelection() {
		// A TreeViewer's selection is a structured selection, so this cast holds for the viewer
		// built here.
		return (IStructuredSelection) treeViewer.getSelection();
	}

	public void installContextMenu(MenuManager menuManager) {
		Menu menu = menuManager.createContextMenu(treeViewer.getControl());
		treeViewer.getControl().setMenu(menu);
	}

	public void clearSorting() {
		if (treeViewer != null) {
			// A null comparator switches sorting off, so rows return to the order the content
			// provider supplies.
			treeViewer.setComparator(null);
		}
	}

	public ISelectionProvider getSelectionProvider() {
		return treeViewer;
	}

	/**
	 * @param tree
	 * @param fViewer
	 * @param treeColumnLayout
	 * @param column
	 * @param weight
	 * @param style
	 * @param index
	 * @param type
	 * @return the created column
	 */
	private static TreeColumn createTreeColumn(Tree tree, TreeViewer fViewer, TreeColumnLayout treeColumnLayout,
			AttributeColumn column, int weight, int style, int index, int type) {
		final TreeColumn treeColumn;
		treeColumn = new TreeColumn(tree, style, index);
		treeColumn.setText(column.getAttribute().getFullDisplayName());
		// The attribute column is stored on the widget so that code given only the TreeColumn,
		// such as the sort listener, can recover which attribute it shows.
		treeColumn.setData(column);
		treeColumn.addSelectionListener(new ColumnSortListener(fViewer));
		treeColumn.setToolTipText(column.getAttribute().getFullDisplayName());
		treeColumnLayout.setColumnData(treeColumn, new ColumnWeightData(weight));
		
		return treeColumn;
	}

	public TreeViewer getViewer() {
		return treeViewer;
	}
}
