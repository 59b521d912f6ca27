/*
 * Supplies build tree nodes to a tree viewer, loading children in the background. getChildren goes
 * through a DeferredTreeContentManager that first returns a node's cached children and otherwise
 * schedules a job. For elements that report children, the manager uses this class as the deferred
 * adapter, so the job calls fetchDeferredChildren, which has the node fetch its children and
 * passes them to the collector for the viewer. Parent and child questions are answered only for
 * IDeferredBuildTreeNode elements; anything else has no parent and no children.
 */
package com.ibm.team.build.internal.ui.editors.result;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

public class BuildDeferredContentProvider extends BuildContentProvider implements IDeferredWorkbenchAdapter {

    private DeferredTreeContentManager fContentManager;

    public BuildDeferredContentProvider(TreeViewer viewer) {

        fContentManager = new DeferredTreeContentManager(this, viewer) {

            public Object[] getChildren(Object parent) {
                // use the parent's cached children, if already fetched
                if (parent instanceof IDeferredBuildTreeNode) {
                    IDeferredBuildTreeNode node = (IDeferredBuildTreeNode) parent;
                    // A non-null array means the node was fetched before, even if it is empty, so
                    // no background job is started again.
                    if (node.getChildren() != null)
                        return node.getChildren();
                }

                // no cached children. fetch on a background thread
                return super.getChildren(parent);
            }

            protected IDeferredWorkbenchAdapter getAdapter(Object element) {

                // Only IDeferredBuildTreeNode elements can report children here, so this provider
                // is their adapter and the cast in fetchDeferredChildren holds.
                if (BuildDeferredContentProvider.this.hasChildren(element))
                    return BuildDeferredContentProvider.this;

                return super.getAdapter(element);
            }
        };
    }

    public Object[] getChildren(Object element) {
        // All child lookups go through the content manager so the cache check and background fetch
        // apply.
        return fContentManager.getChildren(element);
    }

    public Object getParent(Object element) {

        if (element instanceof IDeferredBuildTreeNode) {
            IDeferredBuildTreeNode buildTreeNode = (IDeferredBuildTreeNode) element;
            return buildTreeNode.getParentNode();
        }

        // not an IDeferredBuildTreeNode
        return null;
    }

    public boolean hasChildren(Object element) {

        if (element instanceof IDeferredBuildTreeNode) {
            IDeferredBuildTreeNode buildTreeNode = (IDeferredBuildTreeNode) element;
            return buildTreeNode.hasChildren();
        }
        // not an IDeferredBuildTreeNode
        return false;
    }

    /**
     * Runs in the manager's background job, not on the UI thread.
     */
    public void fetchDeferredChildren(Object element, IElementCollector collector, IProgressMonitor monitor) {

        // we're guaranteed to have a IDeferredBuildTreeNode
        IDeferredBuildTreeNode buildTreeNode = (IDeferredBuildTreeNode) element;

        // fetch the children of the node
        Object[] children = buildTreeNode.fetchChildren(monitor);

        collector.add(children, monitor);
    }

    /**
     * Every element this adapter serves has children, so it always reports itself a container.
     */
    public boolean isContainer() {
        return true;
    }

    public ISchedulingRule getRule(Object object) {
        // No scheduling rule, so fetch jobs for different nodes are not serialized against each
        // other.
        return null;
    }

    public ImageDescriptor getImageDescriptor(Object object) {
        return null;
    }

    public String getLabel(Object o) {
        // The same label is returned for any object, since this adapter stands for all build tree
        // nodes.
        return BuildResultEditorMessages.BuildContentProvider_BUILD_ITEMS_LABEL;
    }

    public DeferredTreeContentManager getContentManager() {
        return fContentManager;
    }
}
