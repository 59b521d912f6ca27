/*
 * Renames a favorites folder from a context menu. The workbench calls setActivePart and
 * selectionChanged before run, storing the part and the selected folder in fields that run then
 * reads. run asks for a new name in a dialog and passes it to the shared FavoritesManager. A
 * failure to store the change is reported to the user and logged.
 */
package com.ibm.team.process.internal.rcp.ui.teamnavigator.favorites;

import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesFolder;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesManager;
import com.ibm.team.process.internal.rcp.ui.ProcessRCPUIPlugin;

import java.io.IOException;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class RenameFavoritesFolderAction implements IObjectActionDelegate {

    /**
     * Holds the folder from the last one-element structured selection; run relies on it being set.
     */
    private FavoritesFolder fFolder;
    private IWorkbenchPart fWorkbenchPart;

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        fWorkbenchPart = targetPart;
    }

    public void run(IAction action) {        	
    	// The dialog is given the folder's parent and is prefilled with the current name.
    	EditFavoritesFolderDialog dialog = new EditFavoritesFolderDialog(fWorkbenchPart.getSite().getShell(), fFolder.getParent(), 
    			Messages.RenameFavoritesFolderAction_RENAME_FAVORITES_FOLDER, Messages.RenameFavoritesFolderAction_NEW_FOLDER_NAME, fFolder.getText());
        if (dialog.open() == Window.OK) {
        	try {            
        		String newName = dialog.getText();
				// This is reached only when the user confirms with OK; cancelling leaves the
				// folder unchanged.
				FavoritesManager.getInstance().renameFolder(fFolder, newName);
        	} catch(IOException e) {
        		MessageDialog.openError(fWorkbenchPart.getSite().getShell(), 
        				Messages.RenameFavoritesFolderAction_ERROR_STORING_FAVORITES_TITLE, 
        				Messages.RenameFavoritesFolderAction_ERROR_STORING_FAVORITES_DESCRIPTION);
        		ProcessRCPUIPlugin.getDefault().log("An error occured while storing favorites", e); //$NON-NLS-1$
        	}
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
    	if (selection instanceof IStructuredSelection) {
			IStructuredSelection strsel = (IStructuredSelection)selection;

    		// Selections of any other size leave the stored folder and the enabled state as they
    		// were.
    		if (strsel.size() == 1) {
    			fFolder = (FavoritesFolder)strsel.getFirstElement();
    			// This is an identity comparison, so renaming is disabled only when the selection
    			// is the exact object that getFavorites returns.
    			action.setEnabled(fFolder != FavoritesManager.getInstance().getFavorites());
    		}
    	}
    }

}
