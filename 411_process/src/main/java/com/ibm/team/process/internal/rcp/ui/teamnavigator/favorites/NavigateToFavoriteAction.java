package com.ibm.team.process.internal.rcp.ui.teamnavigator.favorites;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Workbench action that opens the favorites popup dialog.
 */
public class NavigateToFavoriteAction extends Action implements IWorkbenchWindowActionDelegate {
	
	/**
	 * The workbench window this action is associated with.
	 */
	private IWorkbenchWindow fWindow;

	/**
	 * Constructor.
	 */
	public NavigateToFavoriteAction() {
		setText(Messages.NavigateToFavoriteAction_OPEN_FAVORITES_TITLE);
		setDescription(Messages.NavigateToFavoriteAction_OPEN_FAVORITES_DESCRIPTION);
		setToolTipText(Messages.NavigateToFavoriteAction_OPEN_FAVORITES_TOOLTIP);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
		// run uses the window stored here, so init must be called before run.
		fWindow = window;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		// A new dialog is created on every run. It registers a favorites listener that is removed
		// when the dialog closes.
		FavoritesSelectionPopupDialog dialog = new FavoritesSelectionPopupDialog(fWindow.getShell(), fWindow.getActivePage());
		dialog.open();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
