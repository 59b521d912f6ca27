/*
 * Removes the selected favorites nodes through the favorites manager. It asks for confirmation
 * only when the selection contains folders that have children. Enablement is computed once at
 * construction from the selection, with a DomainSelection unwrapped to its original structured
 * selection. The confirmation text depends on how many distinct non-empty folder names were found.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesFolder;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesManager;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesNode;
import com.ibm.team.process.internal.rcp.ui.DomainSelection;
import com.ibm.team.repository.common.util.NLS;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public class RemoveFavoritesAction extends Action {

	private IStructuredSelection fSelection;
	private IWorkbenchSite fWorkbenchSite;
	
	public RemoveFavoritesAction(IWorkbenchSite site, IStructuredSelection selection) {
		super(Messages.RemoveFavoritesAction_REMOVE_FAVORITES);
		selectionChanged(selection);
		fWorkbenchSite = site;
	}

	@Override
	public void run() {
		String message;
		// Names are collected in a set, so two non-empty folders with the same text count once
		// toward the message choice.
		Set<String> nonEmptyFolders = new HashSet<String>();
		for (Iterator iterator = fSelection.iterator(); iterator.hasNext();) {
			FavoritesNode node = (FavoritesNode) iterator.next();
			if (node instanceof FavoritesFolder) {
				FavoritesFolder folder = (FavoritesFolder) node;
				if (folder.getChildren().size() > 0) 
					nonEmptyFolders.add(folder.getText());
			}
		}
		if (!nonEmptyFolders.isEmpty()) {
			int size = nonEmptyFolders.size();
			// One name uses the single-folder message. Two to four names are chained pairwise with
			// the list pattern; for example, A, B, C gives list(list(A, B), C). Five or more use a
			// generic message with no names. HashSet iteration gives no fixed name order.
			if (size == 1) {
				message = NLS.bind(Messages.RemoveFavoritesAction_CONFIRM_SINGLE_FOLDER, new Object[] { nonEmptyFolders.iterator().next() });
			} else if (size < 5) {
				String folderList = ""; //$NON-NLS-1$
				for (String name : nonEmptyFolders) {
					String folderName = NLS.bind(Messages.RemoveFavoritesAction_PATTERN_FOLDER_NAME, new Object[] { name });
					if (folderList.length() == 0)
						folderList = folderName;
					else {
						folderList = NLS.bind(Messages.RemoveFavoritesAction_PATTERN_FOLDER_LIST, new Object[] { folderList, folderName });
					}
				}
				message = NLS.bind(Messages.RemoveFavoritesAction_CONFIRM_FOLDER_LIST, new Object[] { folderList });
			} else
				message = Messages.RemoveFavoritesAction_CONFIRM_SOME_FOLDERS;
			boolean confirm = MessageDialog.openConfirm(fWorkbenchSite.getShell(), Messages.RemoveFavoritesAction_REMOVE_FAVORITES, message);
			// Cancelling stops the whole removal, including any empty folders and plain favorites
			// in the same selection.
			if (!confirm)
				return;
		}
		// When no selected folder has children, this is reached with no prompt at all.
		FavoritesManager.getInstance().removeFavorites(fSelection.toList());
	}


	/**
	 * Disables the action if any element is not a FavoritesNode or is the root returned by
	 * getFavorites. This keeps run's casts valid and the root out of removeFavorites. An empty
	 * selection leaves the action enabled.
	 */
	private void selectionChanged(ISelection selection) {
		if(selection instanceof DomainSelection){
			fSelection = ((DomainSelection) selection).getOriginal();
		}else{
			fSelection = (IStructuredSelection) selection;
		}
		for (Iterator iter = fSelection.iterator(); iter.hasNext();) {
			Object object = iter.next();
			if (!(object instanceof FavoritesNode)) {
				setEnabled(false);
				return;
			}
			FavoritesNode next = (FavoritesNode) object;
			if (next == FavoritesManager.getInstance().getFavorites()) {
				setEnabled(false);
				return;
			}
		}
		setEnabled(true);
	}
}
