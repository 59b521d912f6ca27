/*
 * Asks for a name and creates a new favorites folder next to, or inside, the single selected node.
 * The constructor enables the action only for a selection of exactly one element. run picks the
 * parent folder and the anchor node from that element and shows the name dialog. It then lets the
 * favorites manager create the folder and expands the parent in the viewer so the new folder
 * shows.
 */
package com.ibm.team.process.internal.rcp.ui.teamnavigator.favorites;

import com.ibm.team.foundation.rcp.core.internal.favorites.Favorite;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesFolder;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesManager;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesNode;
import com.ibm.team.foundation.rcp.core.internal.favorites.URIFavorite;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.Window;

/**
 * This action will create a folder in the Favorites view
 * 
 */
public class AddFavoritesFolderAction extends Action {

	private IShellProvider fShellProvider;
	private IStructuredSelection fSelection;
	private TreeViewer fViewer;

	public AddFavoritesFolderAction(TreeViewer viewer, IShellProvider shellProvider, IStructuredSelection selection) {
		super(Messages.AddFavoritesFolderAction_NEW_FOLDER);
		fViewer = viewer;
		fShellProvider = shellProvider;
		fSelection = selection;
		// Zero or several selected elements disable the action, since run uses only the first
		// element.
		if (fSelection.size() == 1) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}

	public void run() {
		// The first element must be a FavoritesNode, or the cast throws ClassCastException.
		FavoritesNode node = (FavoritesNode) fSelection.getFirstElement();

		FavoritesFolder parent = null;
		FavoritesNode below = null;
		// A favorite or URI favorite gets a sibling folder in its parent, placed relative to it
		// through below; a folder gets the new folder inside it with no anchor. Any other node
		// type leaves parent null, and run then does nothing.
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
			EditFavoritesFolderDialog dialog = new EditFavoritesFolderDialog(fShellProvider.getShell(), parent, Messages.AddFavoritesFolderAction_NEW_FAVORITES_FOLDER,
					Messages.AddFavoritesFolderAction_ENTER_FOLDER_NAME, Messages.AddFavoritesFolderAction_UNTITLED_FOLDER);
			if (dialog.open() == Window.OK) {
				String foldername = dialog.getText();
				FavoritesFolder newFolder = FavoritesManager.getInstance().addFolder(parent, foldername, below);
				// A null result is reported as an existing folder, and the viewer is left alone.
				if (newFolder == null) {
					MessageDialog.openWarning(fShellProvider.getShell(), Messages.AddFavoritesFolderAction_FOLDER_EXISTS_TITLE, Messages.AddFavoritesFolderAction_FOLDER_EXISTS_MESSAGE);
                    return;
				} 
                // The viewer is optional; expanding the parent one level reveals the new child,
                // and this is skipped when the viewer is missing or its control is disposed.
                if (fViewer != null && !fViewer.getControl().isDisposed()) {
                    fViewer.expandToLevel(parent, 1);
                }
			}
		}
	}
}
