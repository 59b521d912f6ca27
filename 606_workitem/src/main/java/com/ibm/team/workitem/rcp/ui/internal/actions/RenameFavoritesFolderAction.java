/*
 * Renames the single selected favorites folder. selectionChanged records the folder when exactly
 * one element is selected, and disables the action when that folder is the root favorites node.
 * run shows EditFavoritesFolderDialog filled with the current name and passes the entered name to
 * FavoritesManager.renameFolder. An IOException while storing is shown in an error dialog and
 * logged.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesFolder;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesManager;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.viewer.EditFavoritesFolderDialog;

import java.io.IOException;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class RenameFavoritesFolderAction implements IObjectActionDelegate {

	private FavoritesFolder fFolder;
	private IWorkbenchPart fWorkbenchPart;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fWorkbenchPart = targetPart;
	}

	public void run(IAction action) {
		// fFolder must already be set by a single-element selection; the dialog gets the folder's
		// parent and its current text as the initial value.
		EditFavoritesFolderDialog dialog = new EditFavoritesFolderDialog(fWorkbenchPart.getSite().getShell(), fFolder.getParent(),
				Messages.RenameFavoritesFolderAction_RENAME_FAVORITES_FOLDER, Messages.RenameFavoritesFolderAction_NEW_FOLDER_NAME, fFolder.getText());
		if (dialog.open() == IDialogConstants.OK_ID) {
			try {
				String newName = dialog.getText();
				// The entered text is passed on unchanged; this method makes no comparison with
				// the old name.
				FavoritesManager.getInstance().renameFolder(fFolder, newName); 
			} catch (IOException e) {
				MessageDialog.openError(fWorkbenchPart.getSite().getShell(), Messages.RenameFavoritesFolderAction_ERROR_STORING_FAVORITES_TITLE,
						Messages.RenameFavoritesFolderAction_ERROR_STORING_FAVORITES_DESCRIPTION);
				// The user sees the error dialog and the exception is also logged; the folder name
				// shown in the tree depends on what renameFolder did before failing.
				WorkItemRCPUIPlugin.getDefault().log("An error occured while storing favorites", e);  //$NON-NLS-1$
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection strsel = (IStructuredSelection) selection;
			// For any other size, fFolder and the enablement keep their previous values. With one
			// element, that element must be a FavoritesFolder for the cast.
			if (strsel.size() == 1) {
				fFolder = (FavoritesFolder) strsel.getFirstElement();
				action.setEnabled(fFolder != FavoritesManager.getInstance().getFavorites());
			}
		}
	}

}
