/*
 * Creates a new favorites folder next to a single selected node after asking the user for a name
 * in a dialog. A selected folder becomes the parent. A Favorite or URIFavorite uses its own parent
 * and is also passed to the manager as the `below` argument. FavoritesManager performs the
 * insertion. A null result shows a warning; otherwise the viewer expands the parent one level.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.foundation.rcp.core.internal.favorites.Favorite;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesFolder;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesManager;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesNode;
import com.ibm.team.foundation.rcp.core.internal.favorites.URIFavorite;
import com.ibm.team.workitem.rcp.ui.internal.viewer.EditFavoritesFolderDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.IShellProvider;

public class AddFavoritesFolderAction extends Action {

	private TreeViewer fViewer;
	private IShellProvider fShellProvider;
	private IStructuredSelection fSelection;

	public AddFavoritesFolderAction(TreeViewer viewer, IShellProvider shellProvider,
			IStructuredSelection selection) {
		super(Messages.AddFavoritesFolderAction_NEW_FOLDER);
		fViewer = viewer;
		fShellProvider = shellProvider;
		fSelection = selection;
		// Enabled only when exactly one element is selected, because run reads only the first
		// element. The selection is fixed at construction, so enablement is never recomputed.
		if (fSelection.size() == 1)
			setEnabled(true);
		else
			setEnabled(false);
	}

	@Override
	public void run() {
		FavoritesNode node = (FavoritesNode) fSelection.getFirstElement();
		FavoritesFolder parent = null;
		FavoritesNode below = null;
		// Favorite is tested before URIFavorite. A node matching none of the three branches leaves
		// parent null, so run does nothing and no dialog opens.
		if (node instanceof Favorite) {
			Favorite favorite = (Favorite) node;
			parent = favorite.getParent();
			below = node;
		} else if (node instanceof URIFavorite) {
			parent = node.getParent();
			below = node;
		} else if (node instanceof FavoritesFolder) {
			parent = (FavoritesFolder) node;
		}
		if (parent != null) {
			EditFavoritesFolderDialog dialog = new EditFavoritesFolderDialog(fShellProvider.getShell(), parent,
					Messages.AddFavoritesFolderAction_NEW_FAVORITES_FOLDER,
					Messages.AddFavoritesFolderAction_ENTER_FOLDER_NAME,
					Messages.AddFavoritesFolderAction_UNTITLED_FOLDER);
			if (dialog.open() == IDialogConstants.OK_ID) {
				String foldername = dialog.getText();
				FavoritesFolder newFolder = FavoritesManager.getInstance().addFolder(parent, foldername, below);
				// A null folder from addFolder is reported with the folder-exists warning and
				// nothing else happens.
				if (newFolder == null) {
					MessageDialog.openWarning(fShellProvider.getShell(),
							Messages.AddFavoritesFolderAction_FOLDER_EXISTS_TITLE,
							Messages.AddFavoritesFolderAction_FOLDER_EXISTS_MESSAGE);
				} else {
					// The viewer may be null, or its control may have been disposed while the
					// modal dialog was open. Expanding the parent one level shows the folder just
					// added under it.
					if (fViewer != null)
						if (!fViewer.getControl().isDisposed())
							fViewer.expandToLevel(parent, 1);
				}
			}
		}
	}
}
