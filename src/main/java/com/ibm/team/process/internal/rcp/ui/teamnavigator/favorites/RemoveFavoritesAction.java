package com.ibm.team.process.internal.rcp.ui.teamnavigator.favorites;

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

/**
 * An action which removes elements from the favorites view.
 */
public class RemoveFavoritesAction extends Action {

	private IStructuredSelection fSelection;
	private IWorkbenchSite fWorkbenchSite;

    /**
     * Constructor.
     * 
	 * @param selection any of the following:
	 * <ul>
	 * <li> favorites roots (representing each favorites roots folder)</li>
	 * <li> favorites folders (representing groups of favorites)</li>
	 * <li> favorites (individual modeled elements)</li>
	 * </ul>
     */
    public RemoveFavoritesAction(IWorkbenchSite site, IStructuredSelection selection) {
        super(Messages.RemoveFavoritesAction_REMOVE_FAVORITES);
        // Sets the selection and the enabled state; the site is needed only by run.
        selectionChanged(selection);
        fWorkbenchSite = site;
    }
    
    public void run() {
        
        // compute the folders that are non-empty, the user will be prompted
        // to confirm if he/she wishes to remove the selected Favorite Folders.
        Set<String> nonEmptyFolders = new HashSet<String>();
        // Only folders with children require confirmation; empty folders and plain favorites are
        // removed without asking. Names are kept in a set, so two selected folders with the same
        // text count once.
        for (Iterator iterator= fSelection.iterator(); iterator.hasNext();) {
            final FavoritesNode node= (FavoritesNode) iterator.next();
            if (node instanceof FavoritesFolder) {
                final FavoritesFolder folder= (FavoritesFolder) node;
                if (folder.getChildren().size() > 0) {
                	nonEmptyFolders.add(folder.getText());
                }
            }
        }

        if (!nonEmptyFolders.isEmpty()) {
            String question= null;
            int size = nonEmptyFolders.size();
            // One folder gets its own message, two to four are listed by name, and five or more
            // get a generic message.
            if (size == 1) {
                question = NLS.bind(Messages.RemoveFavoritesAction_CONFIRM_SINGLE_FOLDER, nonEmptyFolders.iterator().next());
            }
            else if (size < 5) {
            	// Names are chained pairwise. For A, B and C the list is LIST(LIST(A', B'), C'),
            	// where X' is X bound into PATTERN_FOLDER_NAME.
            	String folderList = ""; //$NON-NLS-1$
            	for (String name : nonEmptyFolders) {
                	String folderName = NLS.bind(Messages.RemoveFavoritesAction_PATTERN_FOLDER_NAME, name);
                	if (folderList.length() == 0) {
                		folderList = folderName;
                	}
                	else {
                		folderList = NLS.bind(Messages.RemoveFavoritesAction_PATTERN_FOLDER_LIST, folderList, folderName);
                	}
                }
                question = NLS.bind(Messages.RemoveFavoritesAction_CONFIRM_FOLDER_LIST, folderList);
            }
            else {
                question= Messages.RemoveFavoritesAction_CONFIRM_SOME_FOLDERS;
            }
            boolean confirm = MessageDialog.openConfirm(fWorkbenchSite.getShell(), Messages.RemoveFavoritesAction_REMOVE_FAVORITES, question);
            if (!confirm) {
                return;
            }
        }
        
        // Removes the whole selection, including empty folders and plain favorites.
        FavoritesManager.getInstance().removeFavorites(fSelection.toList());
    }

	/**
	 * Enables the action only if the selection consists of favorites nodes
	 * and does not contain the favorites root.
	 */
	private void selectionChanged(ISelection selection) {
		// A DomainSelection is unwrapped to the selection it carries.
		if (selection instanceof DomainSelection) {
			fSelection = (IStructuredSelection) ((DomainSelection)selection).getOriginal();
		}
		else {
			fSelection = (IStructuredSelection) selection;
		}
		
		// Any element that is not a FavoritesNode, or the favorites root itself, disables the
		// action. An empty selection leaves it enabled.
		for (Iterator iter = fSelection.iterator(); iter.hasNext();) {
			Object object = iter.next();
			if (!(object instanceof FavoritesNode)) {
				// Something is wrong, turn off the action
				setEnabled(false);
				return;
			}
			if (object == FavoritesManager.getInstance().getFavorites()) {
				// this is the domain node 
				setEnabled(false);
				return;
			}
		}
		setEnabled(true);
	}
}
