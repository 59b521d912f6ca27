/*
 * Shows a tree whose children are loaded by background jobs through Eclipse's
 * DeferredTreeContentManager, so subclasses only implement computeChildren. getChildren hands each
 * request to a manager that is built lazily around the viewer received in inputChanged. That
 * manager uses this object as the deferred adapter for every element that hasChildren accepts, so
 * fetchDeferredChildren runs computeChildren and passes its result to the collector. Before
 * inputChanged or after dispose there is no manager and getChildren returns EMPTY.
 * PendingUpdateAdapter placeholders report no children, so they are never expanded.
 */
package com.ibm.team.process.internal.ide.ui.editors.util;

import com.ibm.team.process.internal.ide.ui.editors.form.util.Messages;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;
import org.eclipse.ui.progress.PendingUpdateAdapter;

public abstract class AbstractDeferredContentProvider implements ITreePathContentProvider, ITreeContentProvider, IDeferredWorkbenchAdapter {
    
    protected static final Object[] EMPTY = new Object[0];    
    private TreeViewer fTreeViewer;
    private DeferredTreeContentManager fContentManager;
    
    protected abstract Object[] computeChildren(Object parentElement, IProgressMonitor monitor);
    
    /**
     * The task is split into 1000 units: 900 go to computeChildren and the remaining 100 to the
     * collector adding the results.
     */
    public final void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
        monitor.beginTask("", 1000); //$NON-NLS-1$
        try {            
            collector.add(computeChildren(object, new SubProgressMonitor(monitor, 900)), new SubProgressMonitor(monitor, 100));            
        } finally {
            monitor.done();
        }
    }
    
    /**
     * A null input yields EMPTY; any other input is treated like a parent node, so its children
     * become the root elements.
     */
    public final Object[] getElements(Object inputElement) {
        if (inputElement != null) {
            return getChildren(inputElement);
        }
        return EMPTY;
    }
    
    public final ISchedulingRule getRule(Object object) {
        return null;
    }
    
    public final boolean isContainer() {
        return true;
    }
    
    public final ImageDescriptor getImageDescriptor(Object element) {
        return null;
    }
    
    public final String getLabel(Object element) {
        return null;
    }
    
    public final Object[] getChildren(TreePath parentPath) {
        return getChildren(parentPath.getLastSegment());
    }
    
    public final TreePath[] getParents(Object element) {
        return new TreePath[0];
    }
    
    public final boolean hasChildren(TreePath path) {
        return hasChildren(path.getLastSegment());
    }
    
    public void dispose() {
        fTreeViewer = null;
        fContentManager = null;
    }
    
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        fTreeViewer = (TreeViewer) viewer;
    }
    
    /**
     * PendingUpdateAdapter is the placeholder node the manager shows while a fetch runs. Returning
     * false for it stops expansion, and getAdapter then does not pick this provider for it.
     */
    public boolean hasChildren(Object parentElement) {
        return !(parentElement instanceof PendingUpdateAdapter);
    }
    
    public Object[] getChildren(Object parentElement) {
        DeferredTreeContentManager contentManager = getContentManager();
        if (contentManager != null) {
            Object[] children = contentManager.getChildren(parentElement);
            if (children != null) {
                return children;
            }
        }
        return EMPTY;
    }
    
    private DeferredTreeContentManager getContentManager() {
        // The manager is created on first use because it needs the viewer, which is only known
        // after inputChanged. dispose clears both fields, so a later input builds a new manager.
        if (fContentManager == null && fTreeViewer != null) {
            fContentManager = new DeferredTreeContentManager(fTreeViewer) {

                @Override
                protected IDeferredWorkbenchAdapter getAdapter(Object element) {
                    if (hasChildren(element)) {
                        return AbstractDeferredContentProvider.this;
                    }
                    return super.getAdapter(element);
                }

                @Override
                protected String getFetchJobName(Object parent, IDeferredWorkbenchAdapter adapter) {
                    // getLabel of this class always returns null, so jobs for this provider get
                    // the generic message name. Other adapters keep the default name.
                    if (adapter.getLabel(parent) == null) {
                        return Messages.AbstractDeferredContentProvider_fetchJobName;
                    }
                    return super.getFetchJobName(parent, adapter);
                }                
            };
        }
        return fContentManager;
    }
    
    /**
     * The refresh is handed to DisplayHelper.updateControl. The runnable checks fTreeViewer again
     * in case dispose cleared it before the runnable ran.
     */
    protected void updatePresentation(final Object element) {
        if (fTreeViewer != null) {
            DisplayHelper.updateControl(fTreeViewer.getControl(), new Runnable() {
                public void run() {                    
                    if (fTreeViewer != null) {
                        fTreeViewer.update(element, null);
                    }
                }
            });
        }
    }

}
