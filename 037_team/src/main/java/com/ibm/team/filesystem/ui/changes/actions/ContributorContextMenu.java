/*
 * Builds a context menu for the contributor who modified the first selected remote activity in the
 * local workspace changes view. The constructor makes the menu clear itself before each showing
 * and rebuild the standard groups. getSelectionProvider and getMenuText both read the view's
 * active viewer selection at call time and pass it through getContributor. isNeeded lets callers
 * check a selection before offering the menu.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.ui.changes.views.DummyAction;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView;
import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.repository.common.IContributor;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Context menu for the contributor of the selected activity in the changes view.
 *
 */
public class ContributorContextMenu extends MenuManager {

	private LocalWorkspaceChangesView viewPart;

	public ContributorContextMenu(LocalWorkspaceChangesView viewPart) {
		this.viewPart = viewPart;
		// With remove-all-when-shown, JFace empties the menu before every showing, so its contents
		// come only from the listener below.
		setRemoveAllWhenShown(true);
		addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				ContextMenuHelper.buildStandardContextMenuGroups(ContributorContextMenu.this);
			}
		});
		// Gives the menu one item before its first showing; like everything else, it is cleared
		// once the menu is shown.
		add(new DummyAction());
	}

	/**
	 * Only an IRemoteActivity as the first element yields a contributor; any other first element,
	 * or none at all, gives null.
	 */
	private static IContributor getContributor(IStructuredSelection selection) { 
		Object first = selection.getFirstElement();
		if (first instanceof IRemoteActivity)
			return ((IRemoteActivity)first).getModifiedBy();
		return null;
	}
	
	/**
	 * Uses the same first-element test as getContributor but is null-safe, and it returns true
	 * even when the activity's modifier is null.
	 */
	public static boolean isNeeded(IStructuredSelection selection) {
		if (selection == null || selection.isEmpty()) return false;
		Object obj = selection.getFirstElement();
		if (obj instanceof IRemoteActivity)
			return true;
		return false;
	}

	public ISelectionProvider getSelectionProvider() {
		// A read-only provider: the selection is recomputed on each getSelection, while
		// setSelection and listener registration are ignored, so no listener is ever notified.
		return new ISelectionProvider() {
			@Override
			public ISelection getSelection() {
				// The cast assumes the active viewer yields a structured selection.
				IStructuredSelection sel = (IStructuredSelection) viewPart.getActiveViewer().getSelection();
				IContributor contributor = getContributor(sel);
				// For an activity with a modifier, the result is a one-element selection holding a
				// ContributorWrapper; otherwise it is the empty selection.
				return (contributor == null) ? StructuredSelection.EMPTY : new StructuredSelection(new ContributorWrapper(contributor));
			}
			@Override
			public void setSelection(ISelection selection) {
			}
			@Override
			public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			}
			@Override
			public void addSelectionChangedListener(ISelectionChangedListener listener) {
			}
		};
	}
	
	public String getMenuText() {
		IStructuredSelection sel = (IStructuredSelection) viewPart.getActiveViewer().getSelection();
		IContributor contributor = getContributor(sel);
		// Falls back to an empty label when no contributor is found.
		return (contributor == null) ? "" : contributor.getName(); //$NON-NLS-1$
	}

}
