/*
 * Feeds a lazy JFace TreeViewer from the result model of the IResultRetrievalStrategy that is the
 * viewer's input, and turns model events into viewer updates. The viewer requests elements, child
 * counts and has-children flags by tree path. Answers come from the model, and strategy.retrieve's
 * return value is used as the child count. inputChanged moves the listener registration and
 * connect/disconnect from the old strategy to the new one, and refreshes a strategy that has not
 * yet run. Model events are handled on the UI thread, directly when already there and otherwise
 * through asyncExec, while a CHANGED on the root becomes a refresh delayed by 500 ms.
 */
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.ILazyTreePathContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * <p>
 * Implementation of a content provider for a {@link ResultModel}.
 * </p>
 * <p>
 * It keeps track of the viewer and a retrieval strategy and update the said viewer if the model (a property of the
 * retrieval strategy) changes.
 * </p>
 */
public class ResultModelContentProvider implements ILazyTreePathContentProvider, IResultModelListener {

    /**
     * True only on the SWT carbon platform; it selects the sort-direction save/restore branch in
     * handleEvent.
     */
    private static boolean USE_WORKAROUND = "carbon".equals(SWT.getPlatform()); //$NON-NLS-1$

    /**
     * A single reusable runnable for postDelayedRefresh. It re-checks the viewer because it runs
     * after the delay, when the control may already be gone.
     */
    private Runnable fRefreshRunnable = new Runnable() {

        public void run() {
            if (fTreeViewer == null || fTreeViewer.getControl().isDisposed()) {
                return;
            }
            fTreeViewer.refresh();
        }
    };

    private TreeViewer fTreeViewer;
    private IResultRetrievalStrategy fRetrievalStrategy;

    /** {@inheritDoc} */
    public void updateElement(TreePath parentPath, int index) {
        // For a top-level request the parent path is empty, its last segment is null, and the
        // model resolves null to its root.
        final Object element = fRetrievalStrategy.getResultModel().getChild(parentPath.getLastSegment(), index);
        fTreeViewer.replace(parentPath, index, element);
        // retrieve both loads the element's children and returns their count, which the viewer
        // then uses for the new child path.
        final int childCount = fRetrievalStrategy.retrieve(element);
        fTreeViewer.setChildCount(parentPath.createChildPath(element), childCount);
    }

    /** {@inheritDoc} */
    public void updateChildCount(TreePath treePath, int currentChildCount) {
        final int childCount = fRetrievalStrategy.retrieve(treePath.getLastSegment());
        fTreeViewer.setChildCount(treePath, childCount);
    }

    /** {@inheritDoc} */
    public void updateHasChildren(TreePath path) {
        // Reports children only when retrieve returns a count above zero.
        final int childCount = fRetrievalStrategy.retrieve(path.getLastSegment());
        fTreeViewer.setHasChildren(path, childCount > 0);
    }

    /** {@inheritDoc} */
    public TreePath[] getParents(Object element) {
        //walks the parents in the model upwards and builds every path that leads to the element
        final LinkedList<TreePath> parentPaths = new LinkedList<TreePath>();
        // The paths are built bottom-up, starting from the element itself. Example: c under b
        // under top-level a gives [c, b, a].
        buildTreePaths(parentPaths, new TreePath(new Object[] { element }));

        int i = 0;
        final TreePath[] parents = new TreePath[parentPaths.size()];
        for (final TreePath treePath : parentPaths) {
            // Reversing gives top-down order, and dropping the last segment removes the element
            // itself, so [c, b, a] becomes the parent path [a, b]. An element with no parents in
            // the model yields no paths.
            final TreePath path = reverseTreePath(treePath).getParentPath();
            parents[i++] = path == null ? TreePath.EMPTY : path;
        }
        return parents;
    }

    private TreePath reverseTreePath(TreePath treePath) {
        final Object[] segments = new Object[treePath.getSegmentCount()];
        for (int i = 0; i < treePath.getSegmentCount(); i++) {
            segments[i] = treePath.getSegment(treePath.getSegmentCount() - i - 1);
        }
        return new TreePath(segments);
    }

    /**
     * Each parent branches into its own path. A null parent (the root) ends a path, and so does a
     * parent already on the path, which stops the recursion on cycles.
     */
    private void buildTreePaths(List<TreePath> paths, TreePath path) {
        final Object[] parents = fRetrievalStrategy.getResultModel().getParents(path.getLastSegment());
        for (int i = 0; i < parents.length; i++) {
            if (parents[i] == null || contains(path, parents[i])) {
                paths.add(path);
            } else {
                buildTreePaths(paths, path.createChildPath(parents[i]));
            }

        }
    }

    /**
     * Uses identity, not the model's comparer, so only the same instance counts as already on the
     * path.
     */
    private boolean contains(TreePath path, Object object) {
        for (int i = 0; i < path.getSegmentCount(); i++) {
            if (path.getSegment(i) == object) {
                return true;
            }
        }
        return false;
    }

    /** {@inheritDoc} */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // The viewer must be a TreeViewer and the input an IResultRetrievalStrategy or null;
        // otherwise the casts fail.
        fTreeViewer = (TreeViewer) viewer;
        removeListeners(fRetrievalStrategy);
        fRetrievalStrategy = (IResultRetrievalStrategy) newInput;
        addListeners(fRetrievalStrategy);
        if (fRetrievalStrategy != null && !fRetrievalStrategy.hasRun()) {
            fRetrievalStrategy.refresh();
        }
    }

    private void addListeners(IResultRetrievalStrategy strategy) {
        if (strategy != null) {
            strategy.getResultModel().addListener(this);
            strategy.connect();
        }
    }

    private void removeListeners(IResultRetrievalStrategy strategy) {
        if (strategy != null) {
            strategy.getResultModel().removeListener(this);
            strategy.disconnect();
        }
    }

    /** {@inheritDoc} */
    public void modelChanged(final ResultModelChangedEvent event) {
        // Events may come from any thread, so handling is routed through postUpdate instead of
        // touching the viewer here.
        postUpdate(new Runnable() {
            public void run() {
                handleEvent(event);
            }
        }, false);
    }

    /** {@inheritDoc} */
    public void dispose() {
        removeListeners(fRetrievalStrategy);
    }

    private void handleEvent(ResultModelChangedEvent event) {
        if (fRetrievalStrategy == null) {
            return;
        }
        if (event.isType(ResultModelChangedEvent.CHANGED)) {
            //a change of the root triggers a delayed full refresh
            if (event.getParent() == IResultModel.ROOT) {
                postDelayedRefresh();
            } else {
                // A CHANGED on a single element only refreshes that element's labels, not its
                // structure.
                fTreeViewer.update(event.getParent(), null);
            }
            return;
        } else if (event.isType(ResultModelChangedEvent.SORTED) || event.isType(ResultModelChangedEvent.FILTERED)) {
            // Clears the selection before the tree is rebuilt in the new order or with the new
            // filter.
            fTreeViewer.setSelection(StructuredSelection.EMPTY);
        }

        // A null parent means the top level, which the viewer knows by its input, the strategy.
        final Object parent = event.getParent() == null ? fRetrievalStrategy : event.getParent();

        if (event.isType(ResultModelChangedEvent.INVALIDATED) && IResultModel.ROOT == event.getParent()) {
            //reset the viewer to the state where it has 0 children, i.e, completely clean it
            //and then refresh it.
            fTreeViewer.setChildCount(parent, 0);
            fRetrievalStrategy.refresh();
        } else {
            // The parent's child count is set from the model's visible count before its subtree is
            // refreshed, so the lazy viewer asks again only for the rows that exist.
            final int count = fRetrievalStrategy.getResultModel().getChildCount(event.getParent());
            fTreeViewer.setChildCount(parent, count);
            if (USE_WORKAROUND) {
                // On Mac OS X Carbon the sort direction is cleared while refreshing
                final int sortDirection = fTreeViewer.getTree().getSortDirection();
                try {
                    fTreeViewer.getTree().setSortDirection(SWT.NONE);
                    fTreeViewer.refresh(event.getParent());
                } finally {
                    fTreeViewer.getTree().setSortDirection(sortDirection);
                }
            } else {
                fTreeViewer.refresh(event.getParent());
            }
        }
    }

    /*
     * Runs the update directly when called on a UI thread and not forced to be asynchronous, otherwise posts it with
     * asyncExec to the viewer's display.
     */
    private void postUpdate(final Runnable runnable, boolean forceAsync) {
        // Events arriving before a viewer is set are dropped.
        if (fTreeViewer == null) {
            return;
        }
        // Display.getCurrent is non-null only on a UI thread, so the runnable can touch the viewer
        // directly there.
        if (!forceAsync && Display.getCurrent() != null) {
            runnable.run();
        } else {
            final Control tree = fTreeViewer.getControl();
            if (!tree.isDisposed()) {
                tree.getDisplay().asyncExec(runnable);
            }
        }
    }

    /**
     * Schedules the shared refresh runnable 500 ms later on the tree's display, unless the control
     * is already disposed.
     */
    private void postDelayedRefresh() {
        final Control tree = fTreeViewer.getControl();
        if (!tree.isDisposed()) {
            tree.getDisplay().timerExec(500, fRefreshRunnable);
        }
    }
}
