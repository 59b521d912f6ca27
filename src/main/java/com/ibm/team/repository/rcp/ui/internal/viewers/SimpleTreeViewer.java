/*
 * Wraps a JFace TreeViewer so that its content comes from a ConcurrentTreeContentProvider built
 * over an ITreeProvider, with labels passed through a DirtyIndicationLabelProvider, a context menu
 * holding a refresh action, client filters, a sorter and icon tooltips. Expansion requests are
 * kept in pendingExpansions and an optional expansion filter; when the content provider's
 * known-element set gains elements, paths to them that were requested or match the filter are
 * expanded as they arrive. The expanding counter marks expansion done by this class, so only tree
 * events from other sources reset those requests. Dirty notifications from the content provider
 * drive an optional IBusyHandler.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.common.collection.SetDiff;
import com.ibm.team.repository.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.internal.menus.ActionExtContributionItem;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.labelproviders.LabelProviders;
import com.ibm.team.repository.rcp.ui.parts.IBusyHandler;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Wraps a JFace TreeViewer.
 */
public class SimpleTreeViewer {

    public static final int ALL_LEVELS = -1;

    private TreeViewer viewer;
    /**
     * Replaced by setTreeProvider, so code that needs the current provider reads this field or the
     * viewer's content provider at call time rather than keeping a reference.
     */
    ConcurrentTreeContentProvider contentProvider;
    /**
     * One wrapper for the whole life of the viewer; setTreeProvider and setLabelProvider change
     * what it wraps instead of replacing it.
     */
    private DirtyIndicationLabelProvider labelProvider;
    private MenuManager popupMenu;
    private org.eclipse.swt.widgets.Display display;
    private IBusyHandler progress;
    private ITreePathRunnable doubleClickHandler;
    /**
     * Each listener is given the expanded element through setResult, after the pending expansion
     * state has been checked.
     */
    private List<IPartResult> expandListeners = new ArrayList<IPartResult>();
    private IDoubleClickListener doubleClickListener = new IDoubleClickListener() {
        @Override
        public void doubleClick(DoubleClickEvent event) {
            ISelection sel = event.getSelection();
            if (doubleClickHandler != null) {
                List<TreePath> paths = getPathsInSelection(sel);
                if (!paths.isEmpty()) {
                    // Only the first path is run; for a tree selection that is the first entry of
                    // its getPaths, otherwise the first path found for the first selected element.
                    doubleClickHandler.run(paths.iterator().next(), viewer.getControl().getShell());
                }
            }
        }
    };
    private RefreshAction refreshAction;
    /**
     * Keeps the refresh action pointed at the selected elements; a selection that is not
     * structured leaves it with an empty list.
     */
    private ISelectionChangedListener selectionListener = new ISelectionChangedListener() {
        @Override
        public void selectionChanged(SelectionChangedEvent event) {
            ISelection sel = event.getSelection();
            if (sel instanceof IStructuredSelection) {
                IStructuredSelection ss = (IStructuredSelection) sel;
                refreshAction.setSelection(ss.toList());
            } else {
                refreshAction.setSelection(Collections.EMPTY_LIST);
            }
        }
    };
    /**
     * Built over knownElements in the constructor and disposed by setLabelProvider as soon as a
     * different provider is installed.
     */
    private IViewerLabelProvider standardLabelProvider;
    private DisposeListener disposeListener = new DisposeListener() {
        @Override
        public void widgetDisposed(org.eclipse.swt.events.DisposeEvent e) {
            disposed();
        }
    };
    /**
     * Paths asked to be expanded, ancestors included. addRemoveListener expands them again when
     * their elements turn up, which covers nodes whose children are still loading; cleared when
     * expansion changes outside this class.
     */
    private Set<TreePath> pendingExpansions = new HashSet<TreePath>();
    /**
     * Paths requested while a doExpand call is already running; the outermost call drains them.
     */
    private LinkedList<Object> queuedExpansions = new LinkedList<Object>();
    /**
     * Nesting depth of expansion done by this class; while it is above zero, expansionChanged
     * keeps pendingExpansions and expansionFilter.
     */
    private int expanding = 0;
    /**
     * Removals are ignored. For added elements the work is handed to SWTUtil.greedyExec against
     * the viewer's control, and each path to each new element is expanded when it is pending or
     * its last segment passes the expansion filter.
     */
    private ISetListener addRemoveListener = new ISetListener() {
        @Override
        public void changed(SetDiff diff) {
            final Collection additions = diff.getAdditions();
            if (!additions.isEmpty()) {
                SWTUtil.greedyExec(Display.getCurrent(), viewer.getControl(), new Runnable() {
                    @Override
                    public void run() {
                        for (Object next : additions) {
                            List<TreePath> paths = getPathsToElement(next);
                            for (TreePath nextPath : paths) {
                                if (pendingExpansions.contains(nextPath)
                                        || (expansionFilter != null && expansionFilter.select(nextPath.getLastSegment()))) {
                                    doExpand(nextPath);
                                }
                            }
                        }
                    }
                });

            }
        }
    };
    /**
     * Stable delegate in front of the content provider's known elements; setTreeProvider only
     * swaps its target, so listeners, the standard label provider and the selection provider
     * attached to it keep working.
     */
    private DelegatingSetWithListeners knownElements = new DelegatingSetWithListeners();
    /**
     * Lets removeFilter find the exact ViewerFilter that addFilter installed for a client filter.
     */
    private final Map<IFilter, FilterAdapter> filterMapping = new HashMap<IFilter, FilterAdapter>();
    private EarlySelectionProvider selectionProvider;
    private IFilter expansionFilter;
    private ITreeProvider treeProvider;
    /**
     * Converts the element under the mouse before it is shown as a tooltip; defaults to the
     * identity conversion and can never be set to null.
     */
    private IConversion hoverProvider = IdentityConversion.getInstance();
    private final SimpleTreeViewerTooltipSupport tooltipSupport;
    /**
     * When set, element lookup for tooltips is left to it instead of the icon hit test.
     */
    private final TooltipSupport optionalTooltipSupport;

    /**
     * Adapts an IFilter to JFace; the pending placeholder is always let through, so a node whose
     * children are loading still shows it.
     */
    class FilterAdapter extends ViewerFilter {
        private final IFilter filter;

        public FilterAdapter(IFilter filter) {
            this.filter = filter;
        }

        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            // Reads the content provider from the viewer on each call, so the check still holds
            // after setTreeProvider installs a new one.
            if (element == ((ConcurrentTreeContentProvider) SimpleTreeViewer.this.viewer.getContentProvider())
                    .getPendingNode()) {
                return true;
            }
            return filter.select(element);
        }
    }

    private class SimpleTreeViewerTooltipSupport extends TooltipSupport {
        public SimpleTreeViewerTooltipSupport() {
            // Needs the viewer field already set; the outer constructor creates this object at its
            // very end.
            super(SimpleTreeViewer.this.viewer.getControl(), true, false);
        }

        @Override
        public Object getElement(Control control, int x, int y) {
            Object element = null;
            if (optionalTooltipSupport != null) {
                element = optionalTooltipSupport.getElement(control, x, y);
            } else {
                // Look up the element below the cursor ourselves; only the
                // icon of a tree item shows a tooltip
                Point localCoordinates = new Point(x, y);
                Tree tree = viewer.getTree();
                TreeItem item = tree.getItem(localCoordinates);
                if (item == null) {
                    return null;
                }
                // Only the bounds of column 0's image count, so pointing at the label text gives
                // no tooltip.
                boolean isImageTooltip = item.getImageBounds(0).contains(x, y);
                if (isImageTooltip) {
                    setPreferredFocusSize(PREFERRED_SIZE);
                    element = item.getData();
                }
            }
            // The hover conversion applies to elements found by either lookup.
            if (element != null) {
                element = hoverProvider.createAdapter(element);
            }
            return element;
        }
    }

    public SimpleTreeViewer(TreeViewer treeViewer, ITreeProvider provider) {
        this(treeViewer, provider, (TooltipSupport) null);
    }

    /**
     * 
     * @param treeViewer
     *            the underlying treeViewer to use
     * @param provider
     *            the tree provider
     * @param optionalTooltipSupport
     *            the tooltip provider. If null, tooltips are shown for the icons of the tree items.
     */
    public SimpleTreeViewer(TreeViewer treeViewer, ITreeProvider provider, TooltipSupport optionalTooltipSupport) {
        this.treeProvider = provider;
        this.viewer = treeViewer;
        // JFace hash lookup maps elements to items through equals and hashCode, so tree elements
        // need consistent implementations of both.
        viewer.setUseHashlookup(true);
        this.display = viewer.getTree().getDisplay();
        viewer.addDoubleClickListener(doubleClickListener);
        viewer.getControl().addDisposeListener(disposeListener);
        popupMenu = new MenuManagerWithDefaultAdditions();
        ContextMenuHelper.buildStandardContextMenuGroups(popupMenu);
        viewer.addSelectionChangedListener(selectionListener);
        popupMenu.createContextMenu(viewer.getTree());
        // Opens the menu created above whenever the tree reports a menu-detect event, by mouse or
        // keyboard.
        viewer.getTree().addListener(SWT.MenuDetect, new Listener() {
            @Override
            public void handleEvent(org.eclipse.swt.widgets.Event event) {
                popupMenu.getMenu().setVisible(true);
            }
        });
        viewer.addTreeListener(new ITreeViewerListener() {
            @Override
            public void treeCollapsed(TreeExpansionEvent event) {
                // A collapse not started by this class drops pending requests and the expansion
                // filter.
                expansionChanged();

            }

            @Override
            public void treeExpanded(TreeExpansionEvent event) {
                expansionChanged();
                for (Iterator<IPartResult> it = expandListeners.iterator(); it.hasNext();) {
                    IPartResult next = it.next();
                    // Listeners see the element, not its tree path.
                    next.setResult(event.getElement());
                }
            }
        });
        contentProvider = new ConcurrentTreeContentProvider(provider, PENDING_NODE, false);
        // PROP_DIRTY marks the viewer busy; any other property goes through updateProgress(false),
        // which clears busy only once the dirty count has dropped to zero.
        contentProvider.addDirtyListener(new IChangeListener() {
            @Override
            public void changed(Object source, Object property) {
                updateProgress(property == ConcurrentTreeContentProvider.PROP_DIRTY);
            }
        });
        // The target is set before the listener is added, so the listener watches the new
        // provider's set from the start.
        knownElements.setTarget(contentProvider.getKnownElements());
        knownElements.addListener(addRemoveListener);
        refreshAction = new RefreshAction(contentProvider);
        popupMenu.add(new ActionExtContributionItem(refreshAction));
        labelProvider = new DirtyIndicationLabelProvider(viewer.getControl(), contentProvider, null);
        // The placeholder is identified by identity with PENDING_NODE and gets no dirty
        // decoration.
        labelProvider.setElementToIgnore(PENDING_NODE);
        standardLabelProvider = LabelProviders.create(knownElements);
        // Installs the wrapper on the viewer; the wrapper must be in place before the content
        // provider starts filling the tree.
        setLabelProvider(standardLabelProvider);
        viewer.setContentProvider(contentProvider);
        selectionProvider = new EarlySelectionProvider(viewer, knownElements);
        // Assigned before the tooltip support is built, because that class's getElement reads this
        // final field.
        this.optionalTooltipSupport = optionalTooltipSupport;
        tooltipSupport = new SimpleTreeViewerTooltipSupport();
    }

    public SimpleTreeViewer(Tree tree, ITreeProvider provider) {
        this(new TreeViewer(tree), provider);
    }

    /**
     * With the counter at zero the change came from outside this class, for example a user click,
     * so earlier requests and the filter stop applying to elements that arrive later.
     */
    protected void expansionChanged() {
        if (this.expanding == 0) {
            pendingExpansions.clear();
            expansionFilter = null;
        }
    }

    /**
     * Detaches from knownElements, which can outlive this control through other holders, and frees
     * the menu.
     */
    protected void disposed() {
        knownElements.removeListener(addRemoveListener);
        popupMenu.dispose();
    }

    /**
     * Placeholder child shown while children load; every check against it uses identity.
     */
    private static final String PENDING_NODE = Messages.SimpleTreeViewer_0;

    /**
     * Builds a new content provider over the given tree provider and carries over the old maximum
     * prefetch count. knownElements is retargeted, and the refresh action, label provider and
     * viewer are pointed at the new provider, so existing listeners and wrappers keep working.
     */
    public void setTreeProvider(ITreeProvider treeProvider) {
        this.treeProvider = treeProvider;
        int prefetches = contentProvider.getMaxPrefetches();
        contentProvider = new ConcurrentTreeContentProvider(treeProvider, PENDING_NODE, false);
        contentProvider.addDirtyListener(new IChangeListener() {
            @Override
            public void changed(Object source, Object property) {
                updateProgress(property == ConcurrentTreeContentProvider.PROP_DIRTY);
            }
        });
        knownElements.setTarget(contentProvider.getKnownElements());
        refreshAction.setContentProvider(contentProvider);
        labelProvider.setContentProvider(contentProvider);
        viewer.setContentProvider(contentProvider);
        contentProvider.setMaxPrefetches(prefetches);
    }

    public void setMaxPrefetches(int max) {
        contentProvider.setMaxPrefetches(max);
    }

    public void setDoubleClickHandler(ITreePathRunnable runnable) {
        this.doubleClickHandler = runnable;
    }

    /**
     * Without a handler nothing happens. A busy notice always sets busy; an idle notice clears it
     * only when no element is still dirty, so with three loads running, the first one finishing
     * leaves a dirty count of two and the handler stays busy.
     */
    protected void updateProgress(final boolean busy) {
        if (progress == null) {
            return;
        }
        if (busy) {
            progress.setBusy(true);
        } else {
            int dirtyCount = contentProvider.getDirtyCount();
            if (dirtyCount <= 0) {
                progress.setBusy(false);
            }
        }
        return;
    }

    public SimpleTreeViewer(Composite parent, ITreeProvider provider) {
        this(parent, provider, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
    }

    public SimpleTreeViewer(Composite parent, ITreeProvider provider, int style) {
        this(new Tree(parent, style), provider);
    }

    public Object getParent(Object element) {
        return contentProvider.getParent(element);
    }

    public MenuManager getContextMenu() {
        return popupMenu;
    }

    /**
     * The dirty-indication wrapper stays on the viewer and only its inner provider changes; the
     * standard provider is disposed once something else replaces it.
     */
    public void setLabelProvider(IViewerLabelProvider lp) {
        if (lp != standardLabelProvider) {
            standardLabelProvider.dispose();
        }
        labelProvider.setLabelProvider(lp);
        viewer.setLabelProvider(labelProvider);
    }

    /**
     * Wraps the comparator so the pending placeholder always sorts first: comparing it with any
     * element gives -1 on the left and 1 on the right, and everything else goes to the client
     * comparator.
     */
    public void setSorter(final Comparator comparator) {
        Comparator comp = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Object p = ((ConcurrentTreeContentProvider) viewer.getContentProvider()).getPendingNode();
                if (o1 == p) {
                    return -1;
                }
                if (o2 == p) {
                    return 1;
                }
                return comparator.compare(o1, o2);
            }
        };
        viewer.setSorter(new ComparatorSorter(comp));
    }

    /**
     * The update may run after the control is gone, hence the disposal check inside the runnable.
     */
    private void update(final Object element) {
        SWTUtil.greedyExec(display, new Runnable() {
            @Override
            public void run() {
                if (!viewer.getControl().isDisposed()) {
                    viewer.update(element, null);
                }
            }
        });
    }

    public void setInput(Object input) {
        viewer.setInput(input);
    }

    public ISelectionProvider getSelectionProvider() {
        return selectionProvider;
    }

    /**
     * Falls back to TreeSelection.EMPTY, so callers never get null or a non-tree selection.
     */
    public ITreeSelection getSelection() {
        ISelection sel = viewer.getSelection();
        if (sel instanceof ITreeSelection) {
            return (ITreeSelection) sel;
        }
        return TreeSelection.EMPTY;
    }

    public Control getControl() {
        return viewer.getControl();
    }

    public Tree getTree() {
        return viewer.getTree();
    }

    /**
     * Pending requests count as expanded, so a path whose node has not loaded yet still reports
     * true and toggleExpandedState collapses it.
     */
    public boolean getExpandedState(TreePath element) {
        if (viewer.getExpandedState(element) || pendingExpansions.contains(element)) {
            return true;
        }
        return false;
    }

    /**
     * Replaces, rather than extends, the earlier requests with these paths and their ancestors.
     */
    public void expand(Collection<TreePath> treePaths) {
        pendingExpansions.clear();
        for (Iterator iterator = treePaths.iterator(); iterator.hasNext();) {
            TreePath next = (TreePath) iterator.next();
            setExpandedState(next, true);
        }
    }

    /**
     * The counter keeps tree events raised here from clearing pendingExpansions. Expanding walks
     * up the path: for [a, b, c] it expands and records [a, b, c], [a, b], [a] and the empty path;
     * collapsing touches only the given path.
     */
    public void setExpandedState(TreePath element, boolean newState) {
        this.expanding++;
        try {
            if (newState) {
                for (TreePath next = element; next != null; next = next.getParentPath()) {
                    viewer.setExpandedState(next, newState);
                    pendingExpansions.add(next);
                }
            } else {
                viewer.setExpandedState(element, newState);
                pendingExpansions.remove(element);
            }
        } finally {
            this.expanding--;
        }
    }

    /**
     * Expands every path to each already-known element that matches, then keeps the filter so
     * elements loaded later are expanded by addRemoveListener. The known elements are copied first
     * because expansion can add elements to that set while it is walked. A null filter only clears
     * the stored filter.
     */
    public void expandMatching(final IFilter elementFilter) {
        if (elementFilter != null) {
            Collection elements = new ArrayList();
            elements.addAll(knownElements.toCollection());
            for (Object next : elements) {
                if (elementFilter.select(next)) {
                    List<TreePath> paths = getPathsToElement(next);
                    for (TreePath nextPath : paths) {
                        this.doExpand(nextPath);
                    }
                }
            }
        }
        this.expansionFilter = elementFilter;
    }

    /**
     * If an expansion is already running, for example when addRemoveListener fires during one, the
     * path is queued. The outermost call expands its own path and then drains the queue, including
     * paths queued while draining.
     */
    private void doExpand(TreePath elementOrTreePath) {
        this.expanding++;
        try {
            if (expanding == 1) {
                viewer.setExpandedState(elementOrTreePath, true);
                while (!queuedExpansions.isEmpty()) {
                    viewer.setExpandedState(queuedExpansions.removeFirst(), true);
                }
            } else {
                queuedExpansions.add(elementOrTreePath);
            }
        } finally {
            this.expanding--;
        }
    }

    public void toggleExpandedState(TreePath element) {
        setExpandedState(element, !getExpandedState(element));
    }

    public Object getInput() {
        return viewer.getInput();
    }

    /**
     * Refreshes the viewer, then walks breadth-first from the input over every node whose children
     * set the content provider knows, asking each set adaptable to IRefreshable to reload. Nodes
     * never loaded have no set and end the walk on that branch.
     */
    public void refresh() {
        viewer.refresh();
        LinkedList elementsToRefresh = new LinkedList();
        Object input = getInput();
        if (input != null) {
            elementsToRefresh.add(input);
        }
        while (!elementsToRefresh.isEmpty()) {
            Object next = elementsToRefresh.removeFirst();
            ISetWithListeners knownChildren = contentProvider.getChildrenSet(next);
            if (knownChildren != null) {
                IRefreshable refreshable = (IRefreshable) Adapters.getAdapter(knownChildren, IRefreshable.class);
                if (refreshable != null) {
                    refreshable.refresh();
                }
                elementsToRefresh.addAll(knownChildren.toCollection());
            }
        }
    }

    /**
     * Same walk as refresh, but it only descends into children expanded in the viewer at the
     * moment the walk starts; the input is always visited.
     */
    public void refreshExpandedNodes() {
        viewer.refresh();
        LinkedList<Object> elementsToRefresh = new LinkedList<Object>();
        Object input = getInput();
        if (input != null) {
            elementsToRefresh.add(input);
        }
        List<?> expandedElements = Arrays.asList(viewer.getExpandedElements());
        while (!elementsToRefresh.isEmpty()) {
            Object next = elementsToRefresh.removeFirst();
            ISetWithListeners<?> knownChildren = contentProvider.getChildrenSet(next);
            if (knownChildren != null) {
                IRefreshable refreshable = (IRefreshable) Adapters.getAdapter(knownChildren, IRefreshable.class);
                if (refreshable != null) {
                    refreshable.refresh();
                }
                for (Iterator<?> it = knownChildren.toCollection().iterator(); it.hasNext();) {
                    Object o = (Object) it.next();
                    if (expandedElements.contains(o)) {
                        elementsToRefresh.add(o);
                    }
                }
            }
        }
    }

    public void setCellEditor(CellEditor[] editors) {
        viewer.setCellEditors(editors);
    }

    public void setCellModifier(ICellModifier modifier) {
        viewer.setCellModifier(modifier);
    }

    public void setColumnProperties(String[] columnProperties) {
        viewer.setColumnProperties(columnProperties);
    }

    public void editElement(final Object element) {
        viewer.editElement(element, 0);
    }

    public ISetWithListeners getKnownElements() {
        return knownElements;
    }

    /**
     * Clears busy on the old handler before switching; returns this so calls can be chained.
     */
    public SimpleTreeViewer setProgressService(IBusyHandler progress) {
        endProgress();
        this.progress = progress;
        return this;
    }

    private void endProgress() {
        if (progress != null) {
            progress.setBusy(false);
        }
    }

    /**
     * Determine the tree paths represented by the given selection.
     * The result is not sorted.
     * 
     * @param selection the selection from which to retrieve the tree paths
     * @return the list of tree paths; possibly empty.
     */
    public List<TreePath> getPathsInSelection(ISelection selection) {
        List<TreePath> result = new ArrayList<TreePath>();
        if (selection instanceof ITreeSelection) {
            ITreeSelection ts = (ITreeSelection) selection;
            result.addAll((List<TreePath>) Arrays.asList(ts.getPaths()));
        } else if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            Set<TreePath> found = new HashSet();
            for (Iterator it = ss.toList().iterator(); it.hasNext();) {
                Object next = it.next();
                List<TreePath> nextPaths = getPathsToElement(next);
                for (TreePath nextPath : nextPaths) {
                    if (found.add(nextPath)) {
                        result.add(nextPath);
                    }
                }
            }
            return result;
        }
        return result;

    }

    /**
     * One path per parent path the content provider reports, each extended by the element; an
     * element with no known parents gives an empty list.
     */
    public List<TreePath> getPathsToElement(Object selectedObject) {
        TreePath[] parents = contentProvider.getParents(selectedObject);
        List<TreePath> result = new ArrayList<TreePath>();
        for (int i = 0; i < parents.length; i++) {
            TreePath next = parents[i];
            result.add(next.createChildPath(selectedObject));
        }
        return result;
    }

    /**
     * The accept-all filter is kept as the expansion filter, so elements that load later also
     * expand until the user changes expansion.
     */
    public void expandAll() {
        expandMatching(new IFilter() {
            @Override
            public boolean select(Object toTest) {
                return true;
            }
        });
    }

    public void addDragSupport(int operations, Transfer[] transferTypes,
            DragSourceListener listener) {
        viewer.addDragSupport(operations, transferTypes, listener);
    }

    public void addDropSupport(int operations, Transfer[] transferTypes, DropTargetListener listener) {
        viewer.addDropSupport(operations, transferTypes, listener);

    }

    /**
     * A filter already added is ignored, and the adapter built for it is dropped.
     */
    public void addFilter(IFilter filter) {
        FilterAdapter adapter = new FilterAdapter(filter);
        if (filterMapping.containsKey(filter)) {
            return;
        }
        filterMapping.put(filter, adapter);
        viewer.addFilter(adapter);
    }

    /**
     * Removing a filter that was never added does nothing.
     */
    public void removeFilter(IFilter filter) {
        FilterAdapter adapter = filterMapping.remove(filter);
        if (adapter == null) {
            return;
        }
        viewer.removeFilter(adapter);
    }

    public void selectAndReveal(ITreeSelection ss) {
        TreePath[] paths = ss.getPaths();
        for (int idx = 0; idx < paths.length; idx++) {
            TreePath nextPath = paths[idx];
            // Expanding the parent path also expands and records all its ancestors, so each
            // selected item is visible before the selection is set.
            setExpandedState(nextPath.getParentPath(), true);
        }
        // then select
        getSelectionProvider().setSelection(ss);

    }

    public ITreeProvider getTreeProvider() {
        return this.treeProvider;
    }

    /**
     * Returns a collection with the expanded tree paths.
     * 
     * @return a collection of tree paths
     */
    public Collection<TreePath> getExpandedTreePaths() {
        TreePath[] treePaths = viewer.getExpandedTreePaths();
        // The list is backed by the array from the viewer and has a fixed size.
        return Arrays.asList(treePaths);

    }

    public void setHoverProvider(IConversion hoverProvider) {
        if (hoverProvider == null) {
            // Null is refused because tooltip lookup calls the conversion on every non-null
            // element.
            throw new IllegalArgumentException();
        }
        this.hoverProvider = hoverProvider;
    }

    public void collapseAll() {
        // Cleared first so no newly arriving element is expanded again while the tree collapses.
        expansionFilter = null;
        Collection<TreePath> treePaths = getExpandedTreePaths();
        for (Iterator iterator = treePaths.iterator(); iterator.hasNext();) {
            TreePath next = (TreePath) iterator.next();
            setExpandedState(next, false);
        }
        // Collapsing removes only the paths the viewer reported, so requests for nodes not yet
        // loaded, and the empty path, are dropped here.
        pendingExpansions.clear();
    }

    public void addExpandListener(IPartResult listener) {
        expandListeners.add(listener);
    }

    public void removeExpandListener(IPartResult listener) {
        expandListeners.remove(listener);
    }

    public ISetWithListeners getKnownChildren(Object parent) {
        return contentProvider.getChildrenSet(parent);
    }

    public void selectMatching(IFilter toSelect) {
        // The filter is handed to the EarlySelectionProvider instead of a fixed set of elements.
        selectionProvider.setSelection(toSelect);
    }

    public void addListener(ISetListener listener) {
        // Registered on the delegate, so the listener keeps receiving changes after
        // setTreeProvider.
        knownElements.addListener(listener);
    }

}
