/*
 * Shows the results of a work item query in a virtual SWT tree, with one column per attribute of
 * the current query view, and keeps the view's saved column widths and order in step with what the
 * user does to the tree. An input supplies a retrieval strategy whose result model feeds the tree
 * and is sorted and filtered in place: clicking a header sorts it, and typing in the quick filter
 * bar builds a filter in a background job and applies it on the UI thread. A row selection
 * provider turns resolved rows into plain work items. A column selection provider publishes the
 * value under the clicked cell. The column object provider maps creation indices to visual
 * positions and is rebuilt whenever the columns change, so the label provider and the mouse
 * handler read values from the right attribute.
 */
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.rcp.ui.dnd.ViewerDragSupport;
import com.ibm.team.jface.util.ConvertingSelectionProvider;
import com.ibm.team.jface.viewerutilities.SelectionProvider;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.SortCriteria;
import com.ibm.team.workitem.common.internal.query.util.QueryUtils;
import com.ibm.team.workitem.rcp.core.internal.queries.QueryView;
import com.ibm.team.workitem.rcp.core.internal.queries.QueryViewColumn;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeColumn;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeComparatorFactory;
import com.ibm.team.workitem.rcp.ui.internal.explorer.Utils;
import com.ibm.team.workitem.rcp.ui.internal.explorer.view.WorkItemFilter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class WorkItemViewer {
    
    /**
     * A structured selection that also carries the tree column position that was clicked; it holds
     * either the cell value or, if that cell has no value, only the position.
     */
    public static class ColumnSelection extends StructuredSelection {
        private final Utils.ColumnPosition fPosition;
        protected ColumnSelection(Utils.ColumnPosition position) {
            fPosition = position;
        }
        protected ColumnSelection(Object selection, Utils.ColumnPosition position) {
            super(selection);
            fPosition = position;
        }

        public Utils.ColumnPosition getPosition() {
            return fPosition;
        }
    }

    /**
     * Resolves a cell value from a row element and a tree column creation index, using the column
     * list and tree column order last passed to setColumns.
     */
    private class ColumnObjectProvider implements IColumnObjectProvider {
        private List<AttributeColumn> fColumns;
        private int[] fOrder;
        /**
         * Synthetic attributes are not stored on the item, so their values come from result model
         * annotations keyed by the attribute identifier; real attributes are read only from a
         * ResolvedWorkItem that contains them, and anything else yields null.
         */
        public Object getObject(Object element, int columnIndex) {
            AttributeColumn column = getColumn(columnIndex);
            if (column != null) {
                if (column.getAttribute().isSynthetic()) {
                    return getResultModel().getAnnotation(element, column.getAttribute().getIdentifier());
                }
                if (element instanceof ResolvedWorkItem) {
                    ResolvedWorkItem resolved = (ResolvedWorkItem) element;
                    if (resolved.contains(column.getAttribute().getIdentifier())) {
                        return resolved.getValue(column.getAttribute().getIdentifier());
                    }
                }
            }
            return null;
        }
        /**
         * The column list is held in visual order, so the creation index is first turned into a
         * visual position; for example, with order [2,0,1], creation index 0 sits at position 1
         * and yields the second list entry.
         */
        public AttributeColumn getColumn(int columnIndex) {
            if (columnIndex >= 0 && fColumns.size() > columnIndex) {
                return fColumns.get(getVisibleIndex(columnIndex));
            }
            else {
                return null;
            }
        }
        /**
         * Returns the position whose order entry equals the creation index, falling back to 0 when
         * no entry matches.
         */
        public int getVisibleIndex(int creationIndex) {
            for (int i = 0; i < fOrder.length; i++) {
                if (fOrder[i] == creationIndex) {
                    return i;
                }
            }
            return 0;
        }
        public void setColumns(List<AttributeColumn> columns, int[] order) {
            // Both arrays must describe the same columns, one entry per tree column.
            Assert.isTrue(columns.size() == order.length);
            fColumns = columns;
            fOrder = order;
        }
    }

    /**
     * Debounces quick filter typing: the text is stored on the UI thread, the job is started after
     * a pause, and the filter is built off the UI thread.
     */
    private class QuickFilterJob extends FoundationJob implements Runnable {
    
        private String fFilterText;

        public QuickFilterJob() {
            super(Messages.WorkItemViewer_FILTER_RESULTS_JOB_NAME); 
        }
        
        public void setText(String filterText) {
            fFilterText = filterText;
            // Passing the same runnable to timerExec restarts any pending timer, so the job is
            // scheduled only once typing has paused for 300 ms.
            fTreeViewer.getControl().getDisplay().timerExec(300, this);
        }

        public void run() {
            schedule();
        }

        @Override
        protected IStatus runProtected(IProgressMonitor monitor) {
            Control control = fTreeViewer.getControl();
            if (!control.isDisposed()) {
                try {
                    // Building the attribute filter needs a project area; when the source has
                    // none, one is looked up through the repository's auditable client.
                    IProjectAreaHandle projectArea = fInput.getWorkItemSource().getProjectArea();
                    if (projectArea == null) {
                        IAuditableClient auditableClient = (IAuditableClient) fInput.getWorkItemSource().getTeamRepository().getClientLibrary(IAuditableClient.class);
                        projectArea = QueryUtils.findSomeProjectArea(auditableClient, monitor);
                    }
                    final IFilter filter = WorkItemFilter.createAttributeFilter(projectArea, fFilterText, monitor);
                    // The filter is installed on the UI thread because the result model drives the
                    // tree; an empty text removes the filter rather than installing one that
                    // matches everything.
                    control.getDisplay().syncExec(new Runnable() {
                        public void run() {
                            IResultModel model = getRetrievalStrategy().getResultModel();
                            if (model != null) {
                                if(fFilterText.length() == 0) {
                                    model.removeFilter("WorkItemFilter"); //$NON-NLS-1$
                                } else {
                                    model.setFilter("WorkItemFilter", filter); //$NON-NLS-1$
                                }
                            }                            
                        }
                    });
                } catch (TeamRepositoryException e) {
                    // A repository failure is logged and leaves the current filter in place; the
                    // job reports OK in every case.
                    WorkItemRCPUIPlugin.getDefault().log(Messages.WorkItemViewer_CANNOT_CREATE_FILTER_EXPRESSION, e);
                }
            }
            return Status.OK_STATUS;
        }
    }

    /**
     * True only on the GTK platform; it makes setInput empty the old root and makes updateColumns
     * rebuild every column from scratch.
     */
    private static boolean AVOID_VM_CRASH = "gtk".equals(SWT.getPlatform());//$NON-NLS-1$
    
    private TreeViewer fTreeViewer;
    private final WorkItemViewerLabelProvider fLabelProvider;
    private WorkItemViewerInput fInput;
    private final ColumnObjectProvider fColumnObjectProvider;
    /**
     * Exposes the tree selection with each ResolvedWorkItem replaced by its work item and other
     * elements passed through, keeping their order.
     */
    private static class RowSelectionProvider extends ConvertingSelectionProvider {
        public RowSelectionProvider(ISelectionProvider provider) {
            super(provider);
        }
        protected ISelection convertFrom(ISelection viewerSelection) {
            IStructuredSelection selection = (IStructuredSelection) viewerSelection;
            List<Object> converted = new ArrayList<Object>();
            for (Iterator<?> iterator = selection.iterator(); iterator.hasNext();) {
                Object element = iterator.next();
                if (element instanceof ResolvedWorkItem) {
                    ResolvedWorkItem resolved = (ResolvedWorkItem) element;
                    converted.add(resolved.getWorkItem());
                }
                else {
                    converted.add(element);
                }
            }
            return new StructuredSelection(converted);
        }
    }
    /**
     * Publishes ColumnSelection objects set by the mouse down listener from
     * addColumnSelectionSupport.
     */
    private final ISelectionProvider fColumnSelectionProvider = new SelectionProvider();
    private ISelectionProvider fRowSelectionProvider;
    private QuickFilter fQuickFilter;
    /**
     * A single job instance, so repeated edits reuse one pending filter run.
     */
    private final QuickFilterJob fQuickFilterJob = new QuickFilterJob();
    private final AttributeColumnManager fColumnManager = new AttributeColumnManager();
    /**
     * Set while updateColumns rebuilds the tree so that resize and move events caused by the code
     * are not saved into the query view.
     */
    private boolean fSuspendViewEvents = false;
    
    private final SelectionListener fSortListener = new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) {
            handleSorting(event);
        }
    };
    
    private final ModifyListener fQuickFilterListener = new ModifyListener(){
        public void modifyText(ModifyEvent e) {
            // Edits made while there is no input are ignored.
            if (getRetrievalStrategy() == null){
                return;
            }
            Text text = (Text)e.widget;            
            fQuickFilterJob.setText(text.getText());
        }
    };
    private final Listener fColumnResizeListener = new Listener() {
        public void handleEvent(Event event) {
            if (!fSuspendViewEvents) {
                handleColumnResize(event);
            }
        }
    };
    private final Listener fColumnMoveListener = new Listener() {
        public void handleEvent(Event event) {
            if (!fSuspendViewEvents) {
                handleColumnMove(event);
            }
        }
    };
    /**
     * Runs when Enter is pressed in the quick filter: selects the first top-level result and moves
     * focus to the tree; it does nothing when there is no model or no results.
     */
    private final Runnable fSelectFirstRunnable = new Runnable(){
        public void run() {
            IResultModel model = getResultModel();
            if (model == null) return;
            if (model.size() > 0) {                            
                Object firstChild = model.getChild(IResultModel.ROOT, 0);
                fTreeViewer.setSelection(new StructuredSelection(firstChild));
                fTreeViewer.getControl().setFocus();
            }           
        }
    };
    
    public WorkItemViewer(Composite parent) {
        this(parent, (WorkItemViewerLabelProvider) null);
    }
    
    public WorkItemViewer(Composite parent, WorkItemViewerLabelProvider labelProvider) {
        this(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.VIRTUAL | SWT.H_SCROLL | SWT.V_SCROLL, labelProvider);
    }
    
    /**
     * When no label provider is given, a default one is built on the column object provider; a
     * given provider is also bound to it so it reads this viewer's columns.
     */
    public WorkItemViewer(Composite parent, int style, WorkItemViewerLabelProvider labelProvider) {
        fColumnObjectProvider = new ColumnObjectProvider();
        fLabelProvider = (labelProvider != null) ? labelProvider : new WorkItemViewerLabelProvider(fColumnObjectProvider);
        fLabelProvider.setColumnObjectProvider(fColumnObjectProvider);
        createContent(parent, style);
    }
    
    /**
     * Builds a zero-spacing grid composite holding the tree and the quick filter bar. The tree
     * uses the ItemComparer with hash lookup, takes its content from the result model, starts with
     * the filter bar hidden, and then gets drag and column click support.
     */
    protected void createContent(Composite parent, int style) {
        Composite viewerArea = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(viewerArea);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(viewerArea);

        Tree tree = new Tree(viewerArea, style);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(tree);
        tree.setLinesVisible(true);
        tree.setHeaderVisible(true);        
        
        fTreeViewer = new TreeViewer(tree);
        fTreeViewer.setComparer(new ItemComparer());
        fTreeViewer.setUseHashlookup(true);
        fTreeViewer.setContentProvider(new ResultModelContentProvider());
        fTreeViewer.setLabelProvider(fLabelProvider);
        
        fRowSelectionProvider = new RowSelectionProvider(fTreeViewer);
        new WorkItemViewerTooltipSupport(this);
        
        //quick filter support
        fQuickFilter = new QuickFilter(viewerArea, fTreeViewer.getControl());
        fQuickFilter.addModifyListener(fQuickFilterListener);
        fQuickFilter.hideQuickFilterArea();
        fQuickFilter.setRunOnEnter(fSelectFirstRunnable);
        
        addDragSupport();
        addColumnSelectionSupport();
    }
    
    /**
     * The selection is cleared before the input is swapped. Columns are rebuilt and cached labels
     * dropped before the viewer gets the new retrieval strategy as its root, so labels are
     * computed against the new columns; the quick filter bar then shows the input's saved text or
     * is hidden.
     */
    public void setInput(WorkItemViewerInput input) {
        fTreeViewer.setSelection(StructuredSelection.EMPTY);
        // On GTK the old root's child count is set to zero before the input changes.
        if (AVOID_VM_CRASH && fInput != null) {
            Object root = fInput.getWorkItemSource().getRetrievalStrategy();
            fTreeViewer.setChildCount(root, 0);
        }
        fInput = input;
        updateColumns();
        fLabelProvider.clearElements();
        fTreeViewer.setInput(fInput == null ? null : fInput.getWorkItemSource().getRetrievalStrategy());
        updateQuickFilter();
    }
    
    public WorkItemViewerInput getInput() {
        return fInput;
    }
    
    /**
     * Needs a current input, because the view is stored on it; the columns are rebuilt for the new
     * view and the tree is refreshed.
     */
    public void setView(QueryView view) {
        Assert.isNotNull(view);
        fInput.setView(view);
        updateColumns();
        fTreeViewer.refresh();
    }
    
    public QueryView getView() {
        return (fInput == null) ? null : fInput.getView();
    }
    
    public StructuredViewer getViewer() {
        return fTreeViewer;
    }
    
    public ISelectionProvider getRowSelectionProvider() {
        return fRowSelectionProvider;
    }
    
    public ISelectionProvider getColumnSelectionProvider() {
        return fColumnSelectionProvider;
    }
    
    /**
     * Invalidates the result model root so its contents are fetched again, and redraws the header
     * sort arrow from the strategy's current criteria.
     */
    public void reload() {
        if (fInput != null) {
            fInput.getWorkItemSource().getRetrievalStrategy().getResultModel().invalidate(IResultModel.ROOT);
            updateSortOrderIndication(fInput.getWorkItemSource().getRetrievalStrategy().getSortCriteria());
        }   
    }
    
    public void setFocus() {
        fTreeViewer.getControl().setFocus();
    }
    
    public void installContextMenu(MenuManager menuManager) {
        Menu menu = menuManager.createContextMenu(fTreeViewer.getControl());
        fTreeViewer.getControl().setMenu(menu);
    }
    
    /**
     * Releases the label provider and the quick filter.
     */
    public void dispose() {
        if (fLabelProvider != null) {
            fLabelProvider.dispose();
        }
        if (fQuickFilter != null) {
            fQuickFilter.dispose();
        }
    }
    
    public IColumnObjectProvider getColumnObjectProvider() {
        return fColumnObjectProvider;
    }
    
    /**
     * Drags link the row selection, so consumers receive work items instead of resolved rows.
     */
    protected void addDragSupport() {
        new ViewerDragSupport(fTreeViewer, DND.DROP_LINK) {
            public ISelection getSelection() {
                return getRowSelectionProvider().getSelection();
            }
        };
    }
    
    /**
     * On each mouse down the x position is mapped to a column; with a non-empty tree selection and
     * a hit column, the first selected row's value in that column is published, otherwise an empty
     * selection is published.
     */
    protected void addColumnSelectionSupport() {
        fTreeViewer.getControl().addListener(SWT.MouseDown, new Listener() {
            public void handleEvent(Event event) {
                Utils.ColumnPosition pos = Utils.mapColumn(fTreeViewer.getTree(), event.x);
                if (!fTreeViewer.getSelection().isEmpty() && pos != null) {                   
                    IStructuredSelection selection = (IStructuredSelection) fTreeViewer.getSelection();                   
                    Object columnObject = fColumnObjectProvider.getObject(selection.getFirstElement(), pos.creationIndex);
                    if (columnObject != null) {
                        fColumnSelectionProvider.setSelection(new ColumnSelection(columnObject, pos));
                    }
                    else {
                        fColumnSelectionProvider.setSelection(new ColumnSelection(pos));
                    }
                }
                else {
                    fColumnSelectionProvider.setSelection(StructuredSelection.EMPTY);
                }
            }
        });
        
    }

    /**
     * Sorting is ignored when there is no input or the root is still being retrieved. The single
     * sort criterion is handed to the retrieval strategy for later retrievals, and the loaded rows
     * are sorted locally at once.
     */
    protected void handleSorting(SelectionEvent event) {
        
        if (getRetrievalStrategy() == null || getRetrievalStrategy().isRetrieving(IResultModel.ROOT)) {
            return;
        }
        AttributeColumn selectedColumn = (AttributeColumn) event.widget.getData();
        // Clicking the same column again flips the direction, and a new column starts ascending;
        // the result decides whether the comparator is reversed.
        boolean ascending = updateSortOrderIndication(selectedColumn);
        IQueryableAttribute attribute = selectedColumn.getAttribute();
        Comparator<Object> comparator = AttributeComparatorFactory.createComparator(attribute);
        if (!ascending) {
            comparator = AttributeComparatorFactory.reverseComparator(comparator);
        }
        //Pass the sort criteria to the retrieval strategy.
        final SortCriteria[] sortCriteria = new SortCriteria[] { new SortCriteria(attribute, ascending)};
        getRetrievalStrategy().setSortCriteria(sortCriteria);
        //Do a local sort.
        IResultModel model = getRetrievalStrategy().getResultModel();
        final Comparator<Object> original = comparator;
        // Two relation rows are ordered by descriptor name, which stays ascending whatever the
        // chosen direction because only the attribute comparator is reversed; every other pair
        // uses the attribute comparator.
        Comparator<Object> relationAwareComparator = new Comparator<Object>(){
            public int compare(Object o1, Object o2) {
                if (o1 instanceof IRelation && o2 instanceof IRelation) {
                    IRelationshipDescriptor desc1 = ((IRelation)o1).getDescriptor();
                    IRelationshipDescriptor desc2 = ((IRelation)o2).getDescriptor();
                    return desc1.getName().compareTo(desc2.getName());
                }
                return original.compare(o1, o2);
            }
            
        };
        // Synthetic attribute values live in model annotations, so the model is told which
        // annotation identifier to sort on.
        if (attribute.isSynthetic()) {
            model.sort(attribute.getIdentifier(), relationAwareComparator);
        }
        else {
            model.sort(relationAwareComparator);        
        }
    }
    
    /**
     * Shows only the first criterion; empty criteria clear the arrow, and a criterion matching no
     * column leaves the header as it was. Every tree column must carry an AttributeColumn as its
     * data.
     */
    private void updateSortOrderIndication(final SortCriteria[] sortCriteria) {
        Tree tree = fTreeViewer.getTree();
        if (sortCriteria.length == 0) {
            tree.setSortColumn(null);
            return;
        }
        for (int i = 0; i < tree.getColumnCount(); i++) {
            AttributeColumn column = (AttributeColumn) tree.getColumn(i).getData();
            if (column.getAttribute().getIdentifier().equals(sortCriteria[0].getAttributeIdentifier())) {
                tree.setSortColumn(tree.getColumn(i));
                tree.setSortDirection(sortCriteria[0].isAscending() ? SWT.UP : SWT.DOWN);
                return;
            }
        }        
    }
    
    /**
     * Sets the arrow for a clicked column and returns whether it is now ascending. Example:
     * clicking A gives UP, clicking A again gives DOWN, and clicking B then gives UP. An unknown
     * column changes nothing and returns true.
     */
    private boolean updateSortOrderIndication(AttributeColumn sortColumn) {
        Tree tree = fTreeViewer.getTree();
        AttributeColumn previous = (tree.getSortColumn() != null) ? (AttributeColumn) tree.getSortColumn().getData() : null;
        for (int i = 0; i < tree.getColumnCount(); i++) {
            AttributeColumn column = (AttributeColumn) tree.getColumn(i).getData();
            if (column.equals(sortColumn)) {
                TreeColumn treeColumn = tree.getColumn(i);
                tree.setSortColumn(treeColumn);
                if (previous != null && previous.equals(sortColumn)) {
                    int direction = tree.getSortDirection();
                    tree.setSortDirection((direction == SWT.DOWN || direction == SWT.NONE) ? SWT.UP : SWT.DOWN);
                }
                else {
                    tree.setSortDirection(SWT.UP);
                }
                return tree.getSortDirection() == SWT.UP;
            }
        }
        return true;
    }
    
    /**
     * Rebuilds the tree columns for the input's view and constraints and needs a non-null input.
     * The flag is reset in finally, so an exception cannot leave resize and move events switched
     * off.
     */
    private void updateColumns() {
        try {
            fSuspendViewEvents = true;
            fColumnManager.setConstraints(fInput.getConstraints());
            List<AttributeColumn> columns = fColumnManager.getAttributeColumns(fInput.getWorkItemSource().getTeamRepository(), fInput.getWorkItemSource().getProjectArea(), fInput.getView());
            Tree tree = fTreeViewer.getTree();
            //Work-around for VM crash with GTK
            if (AVOID_VM_CRASH) {
                for (TreeColumn treeColumn : tree.getColumns()) {
                    treeColumn.dispose();
                }
            }
            //replace existing columns if possible, create any required new columns, and dispose the rest
            int[] columnOrder = tree.getColumnOrder();
            int newColumnLength = columns.size();
            for (int i = 0; i < newColumnLength; i++) {
                AttributeColumn attributeColumn = columns.get(i);
                if (i < columnOrder.length) {
                    TreeColumn treeColumn = tree.getColumn(columnOrder[i]);
                    updateTreeColumn(i, treeColumn, attributeColumn);
                }
                else {
                    createTreeColumn(i, tree, attributeColumn);
                }
            }
            // Surplus columns are collected before any is disposed, because disposing a column
            // shifts the creation indices that getColumn relies on. For example, with 5 old
            // columns and 3 new ones, positions 3 and 4 are removed.
            List<TreeColumn> toDispose = new ArrayList<TreeColumn>();
            for (int i = newColumnLength; i < columnOrder.length; i++) {
                TreeColumn treeColumn = tree.getColumn(columnOrder[i]);
                toDispose.add(treeColumn);
            }
            for (TreeColumn treeColumn : toDispose) {
                treeColumn.dispose();
            }
            // The object provider gets the order read after the rebuild so that cell lookups match
            // the new layout; the sort arrow is then restored from the strategy.
            fColumnObjectProvider.setColumns(columns, tree.getColumnOrder());
            updateSortOrderIndication(fInput.getWorkItemSource().getRetrievalStrategy().getSortCriteria());
        } finally {
            fSuspendViewEvents = false;
        }
    }
    
    /**
     * Does nothing when the column already holds the same AttributeColumn instance. The index is
     * the visual position, so a 100 pixel attribute in the first position gets 116 pixels.
     */
    private void updateTreeColumn(int index, TreeColumn column, AttributeColumn attributeColumn) {
        if (column.getData() != attributeColumn) {
            column.setData(attributeColumn);
            column.setAlignment(attributeColumn.getAlignment());
            column.setText(attributeColumn.getHeaderName());
            column.setToolTipText(attributeColumn.getHeaderToolTip());
            int columnWidth = getColumnWidth(attributeColumn);
            column.setWidth((index == 0) ? (columnWidth + 16) : columnWidth);  // Add space for tree expand button(s)
        }
    }

    /**
     * The alignment is passed as the column style. Sort, resize and move listeners are attached
     * only here, and reused columns keep the ones added when they were created.
     */
    private TreeColumn createTreeColumn(int index, Tree tree, AttributeColumn attributeColumn) {
        TreeColumn column = new TreeColumn(tree, attributeColumn.getAlignment());
        column.setResizable(true);
        column.setMoveable(true);
        column.addSelectionListener(fSortListener);
        column.addListener(SWT.Resize, fColumnResizeListener);
        column.addListener(SWT.Move, fColumnMoveListener);
        updateTreeColumn(index, column, attributeColumn);
        return column;
    }
    
    /**
     * A width saved in the view is used only when it is positive; otherwise the attribute's
     * default width applies.
     */
    private int getColumnWidth(AttributeColumn attributeColumn) {
        QueryView view = getView();
        if (view != null) {
            QueryViewColumn viewColumn = view.getColumn(attributeColumn.getAttribute().getIdentifier());
            if(viewColumn != null && viewColumn.getWidth() > 0) {
                return viewColumn.getWidth();
            }
        }
        
        return attributeColumn.getWidth();
    }
    
    /**
     * Saves the new width into the view column for that attribute; attributes without a view
     * column are not recorded.
     */
    private void handleColumnResize(Event event) {
        QueryView view = getView();
        if (view != null) {
            TreeColumn treeColumn = (TreeColumn) event.widget;
            AttributeColumn attributeColumn = (AttributeColumn) treeColumn.getData();
            QueryViewColumn viewColumn = view.getColumn(attributeColumn.getAttribute().getIdentifier());
            if (viewColumn != null) {
                viewColumn.setWidth(treeColumn.getWidth());
            }
        }
    }
    
    /**
     * Stores the full list of attribute identifiers in the tree's current visual order, not just
     * the moved column.
     */
    private void handleColumnMove(Event event) {
        QueryView view = getView();
        if (view != null) {
            ArrayList<String> columns = new ArrayList<String>();
            Tree tree = fTreeViewer.getTree();
            for (int order : tree.getColumnOrder()) {
                AttributeColumn column = (AttributeColumn) tree.getColumn(order).getData();
                columns.add(column.getAttribute().getIdentifier());
            }

            view.setColumnOrder(columns);
        }        
    }

    /**
     * The bar is shown with the input's saved filter text only when a text filter is set;
     * otherwise it is hidden.
     */
    private void updateQuickFilter() {
        if (fInput != null && fInput.isTextFilterSet()) {
            fQuickFilter.showQuickFilterArea(fInput.getFilterText());
        }
        else {
            hideQuickFindBar();
        }
    }

    /**
     * Opens the bar with empty text.
     */
    public void showQuickFindBar() {
        fQuickFilter.showQuickFilterArea(""); //$NON-NLS-1$
    }
    
    public void hideQuickFindBar() {
        fQuickFilter.hideQuickFilterArea();
    }

    public boolean isQuickFindBarVisible() {
        return fQuickFilter.isVisible();            
    }
    
    
    /**
     * Returns null while there is no input; the other helpers depend on that check.
     */
    private IWorkItemRetrievalStrategy getRetrievalStrategy() {
        if (fInput == null) {
            return null;
        }
        return fInput.getWorkItemSource().getRetrievalStrategy();
    }
    
    private IResultModel getResultModel() {
        if (getRetrievalStrategy() != null) {
            return getRetrievalStrategy().getResultModel();
        } else {
            return null;
        }
    }
    
    /**
     * Stops the retrieval of the root's children, if there is an input.
     */
    public void cancelLoad() {
        if (getRetrievalStrategy() != null) {
            getRetrievalStrategy().cancelRetrieval(IResultModel.ROOT);
        }
    }

    /**
     * Selects every top-level child of the result model root.
     */
    public void selectAll() {
        fTreeViewer.setSelection(new StructuredSelection(getResultModel().getChildren(IResultModel.ROOT)));
    }    
    
    /**
     * Returns the tree selection unconverted, so elements may be ResolvedWorkItem rows rather than
     * the work items returned by the row selection provider.
     */
    public IStructuredSelection getRawSelection() {
        return (IStructuredSelection) fTreeViewer.getSelection();
    }
}
