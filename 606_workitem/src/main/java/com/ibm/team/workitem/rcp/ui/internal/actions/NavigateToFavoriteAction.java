/*
 * Workbench-window action that opens FavoritesSelectionPopupDialog for the window's shell and
 * active page. init must run before run, because run reads the stored window. The constructor only
 * sets the label texts, and dispose and selectionChanged are empty.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.workitem.rcp.ui.internal.FavoritesSelectionPopupDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class NavigateToFavoriteAction extends Action implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow fWindow;

	public NavigateToFavoriteAction() {
		setText(Messages.NavigateToFavoriteAction_OPEN_FAVORITES_TITLE);
		setDescription(Messages.NavigateToFavoriteAction_OPEN_FAVORITES_DESCRIPTION);
		setToolTipText(Messages.NavigateToFavoriteAction_OPEN_FAVORITES_TOOLTIP);
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
		fWindow = window;
	}

	public void run(IAction action) {
		// The active page is read when the action runs, so the popup uses whichever page is active
		// at that moment.
		FavoritesSelectionPopupDialog dialog = new FavoritesSelectionPopupDialog(fWindow.getShell(), fWindow.getActivePage());
		dialog.open();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
