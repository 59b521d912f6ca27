/*
 * Opens an EditFeedDialog to edit the first selected channel. The selection and shell come either
 * from the constructor, for direct callers, or from the workbench through selectionChanged and
 * setActivePart, and run uses whichever was set last.
 */
package com.ibm.team.feed.ui.internal;

import com.ibm.team.feed.core.model.Channel;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class EditFeedAction implements IObjectActionDelegate {
    
    private Shell fShell;
    private IStructuredSelection fSelection;

    public EditFeedAction() {
    }
    
    /**
     * Lets code outside the action framework run the action without the workbench callbacks.
     */
    public EditFeedAction(IStructuredSelection selection, Shell shell) {
        fSelection = selection;
        fShell = shell;
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        fShell = targetPart.getSite().getShell();
    }

    public void run(IAction action) {
        // With no selection, or an empty one, nothing opens.
        if(fSelection == null || fSelection.isEmpty())
            return;
        Object element = fSelection.getFirstElement();
        // Only the first element counts, and a non-Channel first element is ignored without
        // feedback.
        if (element instanceof Channel) {
            Channel channel = (Channel) element;
            EditFeedDialog dialog = new EditFeedDialog(fShell);
            dialog.init(channel);
            dialog.open();
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
        // Selections of other kinds keep the previous structured selection.
        if (selection instanceof IStructuredSelection) {
            fSelection = (IStructuredSelection) selection;
        }
    }
}
