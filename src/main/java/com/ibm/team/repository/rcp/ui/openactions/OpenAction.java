package com.ibm.team.repository.rcp.ui.openactions;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.ui.internal.utils.IRunnableWithSelection;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreePathRunnable;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * An action that adapts an object to an IOpenAction, and then runs the specified
 * IWorkbenchRunnable on the adapted object.
 * 
 * @see IOpenAction
 */
public class OpenAction implements IRunnableWithSelection, ITreePathRunnable {

	private IWorkbenchPage page;

	/**
	 * Create the usual open action given a workbench page
	 * 
	 * @param page
	 *            The current workbench page, or <code>null</code> if none.
	 */
	public OpenAction(IWorkbenchPage page) {
		this.page= page;
	}

	public void run(TreePath selectedObject, Shell targetShell) {
		// Only the last segment of the path is opened; its ancestors are ignored.
		run(selectedObject.getLastSegment(), targetShell);
	}

	public void run(Object selection, Shell targetShell) {
		// Uses the page given at construction, which may be null.
		openObject(selection, targetShell, page);
	}

	protected final IWorkbenchPage getPage() {
		return page;
	}

	/**
	 * Get the workbench runnable for an object. The object is adapted to {@link IOpenAction}.
	 * 
	 * @param theObject
	 *            The object
	 * @return The runnable if the object could be adapted, or <code>null</code> if not.
	 */
	public static IWorkbenchRunnable getActionFor(Object theObject) {
		IOpenAction action= (IOpenAction)Adapters.getAdapter(theObject, IOpenAction.class);
		if (action != null) {
			return action.getRunnable();
		}
		return null;
	}

	/**
	 * Open an object. The object is adapted to {@link IOpenAction}.
	 * 
	 * @param toOpen
	 *            The object to open. If <code>null</code> nothing happens.
	 * @param targetShell
	 *            The shell to use as a parent for any dialogs or wizards
	 * @param page
	 *            The workbench page for the display
	 */
	public static void openObject(Object toOpen, Shell targetShell, IWorkbenchPage page) {
		// A null object is ignored, so no adapter lookup is made for it.
		if (toOpen == null) {
			return;
		}
		IWorkbenchRunnable runnable= getActionFor(toOpen);
		if (runnable != null) {
			// The runnable gets a one-element selection that holds the original object, not its
			// IOpenAction adapter.
			runnable.run(targetShell, page, new StructuredSelection(toOpen));
		}
	}
}
