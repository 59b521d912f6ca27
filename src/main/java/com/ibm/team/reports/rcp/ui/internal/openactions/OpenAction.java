package com.ibm.team.reports.rcp.ui.internal.openactions;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.reports.rcp.ui.internal.utils.IRunnableWithSelection;
import com.ibm.team.reports.rcp.ui.internal.viewers.ITreePathRunnable;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Action to open an object
 * 
 */
public class OpenAction implements IRunnableWithSelection, ITreePathRunnable {
    
    private IWorkbenchPage page;
    
    public OpenAction(IWorkbenchPage page) {
        this.page = page;
    }
    
    /**
     * {@inheritDoc}
     */
    public void run(TreePath selectedObject, Shell targetShell) {
        // Only the last segment of the path is opened. Parent segments are ignored.
        run(selectedObject.getLastSegment(), targetShell);
    }
    
    /**
     * {@inheritDoc}
     */
    public void run(Object selection, Shell targetShell) {
        openObject(selection, targetShell, page);
    }
    
    /** @return the rcp page */
    protected final IWorkbenchPage getPage() {
        return page;
    }
    
    /**
     * Gets the runnable used to open an object, if any.
     * 
     * @param theObject the object to look up
     * @return the action to perform or null if there is no open action for the object.
     */
    public static IWorkbenchRunnable getActionFor(Object theObject) {
        // The object must implement or adapt to IOpenAction. Any object without such an adapter
        // yields null, and nothing is opened for it.
        IOpenAction action = (IOpenAction) Adapters.getAdapter(theObject, IOpenAction.class);
        if (action != null) {
            return action.getRunnable();
        } else {
            return null;
        }
    }

    /**
     * Opens the given object.
     * 
     * @param toOpen the object to open
     * @param targetShell the shell in which to open the object
     * @param workbenchPage the workbench page in which to open the object
     */
    public static void openObject(Object toOpen, final Shell targetShell, IWorkbenchPage workbenchPage) {
        // A null object is a no-op, so callers can pass an empty selection's first element
        // straight through.
        if (toOpen == null) {
            return;
        }
        IWorkbenchRunnable runnable = getActionFor(toOpen);
        if (runnable != null) {
            // The runnable gets a one-element selection that wraps the object, not the selection
            // it came from.
            IStructuredSelection selection = new StructuredSelection(toOpen);
            runnable.run(targetShell, workbenchPage, selection);
        }
    }

}
