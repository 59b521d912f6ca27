package com.ibm.team.enterprise.automation.ui.table;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Displays a columnar view of the result contributions information in a sortable tree format.
 * Displays the tree in the section of the result contribution editor
 */
public class AutomationSortableTree {

    private FormToolkit toolkit;
    private ITableLabelProvider labelProvider;
    private IContentProvider contentProvider;
    private TreeViewer fTreeViewer;
    private Tree fTree;
    private AutomationViewerComparator comparator;
    private String[] columnNames;
    private int[] columnWeights;
    private Object input;

    /**
     * columnNames and columnWeights are parallel arrays. Weights must be at least as long as
     * names, or column creation throws ArrayIndexOutOfBoundsException. The input is not applied
     * until createContents.
     */
    public AutomationSortableTree(FormToolkit toolkit, ITableLabelProvider labelProvider, IContentProvider contentProvider, String[] columnNames, int[] columnWeights, Object input) {
        this.toolkit = toolkit;
        this.labelProvider = labelProvider;
        this.contentProvider = contentProvider;
        this.columnNames = columnNames;
        this.columnWeights = columnWeights;
        this.input = input;
    }

    /**
     * Creates the TreeViewer and all the contents of the section of the editor
     * @param parent the content of the section of the editor
     * @return the composite holding the tree
     */
    public Composite createContents(Composite parent) {

        Composite treeComposite = toolkit.createComposite(parent);

        // The tree gets its own composite because a TreeColumnLayout must be the layout of a
        // parent holding only that tree.
        fTree = toolkit.createTree(treeComposite, SWT.FULL_SELECTION | SWT.BORDER);
        fTree.setHeaderVisible(true);
        fTree.setLinesVisible(true);
        fTree.setLayoutData(new GridData(GridData.FILL_BOTH));

        fTreeViewer = new TreeViewer(fTree);

        // add label and content providers
        fTreeViewer.setLabelProvider(labelProvider);

        fTreeViewer.setContentProvider(contentProvider);

        // The comparator is installed before setInput so the first fill is already sorted.
        comparator = new AutomationViewerComparator();
        fTreeViewer.setComparator(comparator);

        TreeColumnLayout treeColumnLayout = new TreeColumnLayout();

        // Every column needs its weight registered with the layout before the layout is set on the
        // composite.
        createTreeColumns(fTree, treeColumnLayout);

        treeComposite.setLayout(treeColumnLayout);
        GridDataFactory.fillDefaults().grab(true, true).indent(0, 4).hint(300, 150).applyTo(treeComposite);

        // add default sorting
        fTree.setSortColumn(fTree.getColumn(0));
        fTree.setSortDirection(SWT.UP);
        // Keeps the comparator's column in step with the header indicator set above.
        comparator.setColumn(0);

        // This triggers the content provider's inputChanged, which rebuilds the category children.
        fTreeViewer.setInput(input);

        // Runs after setInput so that category nodes created from the input open up.
        fTreeViewer.expandAll();

        return treeComposite;
    }

    /**
     * @return the tree
     */
    public Tree getTree() {
        return fTree;
    }

    /**
     * @return the treeviewer
     */
    public TreeViewer getTreeViewer() {
        return fTreeViewer;
    }

    /**
     * Creates the columns in the tree
     * @param tree the tree to create columns in
     * @param layout specifies column weights
     */
    protected void createTreeColumns(Tree tree, TreeColumnLayout layout) {
        for (int i = 0; i < columnNames.length; i++) {
            // Columns are created in index order, so index i matches columnNames[i] and the label
            // provider's columnIndex.
            createTreeColumn(tree, layout, columnNames[i], columnWeights[i], SWT.NONE, i);
        }
    }

    /**
     * Creates an individual column in the tree
     * @param tree the tree to create column in
     * @param treeColumnLayout layout for columns in the tree
     * @param columnName name of the column
     * @param weight the column weight
     * @param style style of the column
     * @param index index of the column
     */
    protected void createTreeColumn(Tree tree, TreeColumnLayout treeColumnLayout, String columnName, int weight, int style, int index) {
        final TreeColumn treeColumn = new TreeColumn(tree, style, index);
        treeColumn.setText(columnName);
        treeColumn.addSelectionListener(getColumnSelectionListener(tree, treeColumn, index));
        treeColumnLayout.setColumnData(treeColumn, new ColumnWeightData(weight));
    }

    /**
     * Creates the listener that sorts the tree when a column header is selected.
     * @param tree the tree
     * @param treeColumn the column to which the listener gets attached.
     * @param columnNum the zero-based index of treeColumn.
     * @return the SelectionListener for the column.
     */
    protected SelectionListener getColumnSelectionListener(final Tree tree, final TreeColumn treeColumn, final int columnNum) {
        return new SelectionAdapter() {

            // Clicking the current sort column toggles between up and down. Clicking another
            // column selects it and starts ascending. Refresh then re-runs the comparator.
            public void widgetSelected(SelectionEvent e) {
                comparator.setColumn(columnNum);
                if (tree.getSortColumn() == treeColumn) {
                    //controls whether it sorts up or sorts down
                    if (tree.getSortDirection() == SWT.DOWN) {
                        tree.setSortDirection(SWT.UP);
                    } else {
                        tree.setSortDirection(SWT.DOWN);
                    }
                } else {
                    tree.setSortColumn(treeColumn);
                    tree.setSortDirection(SWT.UP);
                }
                getTreeViewer().refresh();
            }
        };
    }
}
