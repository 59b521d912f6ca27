/*
 * Enables and runs an object action that opens the editor for the contributor logged in to the
 * repository behind the current selection. selectionChanged takes the repository from the first
 * selected element and sets enablement; run checks the same login conditions again before opening
 * the editor.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

public class OpenCurrentUserActionDelegate extends ActionDelegate implements IObjectActionDelegate {

    private IWorkbenchPart fWorkbenchPart;
    private ITeamRepository fTeamRepository;

    public OpenCurrentUserActionDelegate() {
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        fWorkbenchPart = targetPart;
    }

    /**
     * A structured selection whose first element is neither an item handle nor a repository leaves
     * fTeamRepository as it was; only a non-structured selection clears it.
     */
    public void selectionChanged(IAction action, ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            Object selected = ss.getFirstElement();
            if (selected instanceof IItemHandle) {
                IItemHandle item = (IItemHandle) selected;
                fTeamRepository = (ITeamRepository) item.getOrigin();
            } else if (selected instanceof ITeamRepository) {
                fTeamRepository = (ITeamRepository) selected; 
            }
        } else {
            fTeamRepository = null;
        }
        // Enabled only when a repository is known, logged in, and has a logged-in contributor.
        action.setEnabled(fTeamRepository != null && fTeamRepository.loggedIn() && fTeamRepository.loggedInContributor() != null);
    }

    public void run(IAction action) {
        if (fTeamRepository != null && fTeamRepository.loggedIn() && fTeamRepository.loggedInContributor() != null) {
            IWorkbenchPage page = null;
            // Without an active part the page stays null and is passed on as null.
            if (fWorkbenchPart != null)
                page = fWorkbenchPart.getSite().getPage();
            EditorUtilities.openContributorEditor(page, fTeamRepository.loggedInContributor(), null);
        }
    }

}
