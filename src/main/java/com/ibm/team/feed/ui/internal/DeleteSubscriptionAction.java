/*
 * Deletes the selected channels from FeedManager after a confirmation dialog. The parent shell is
 * fixed at construction, and the selection comes from the constructor or from later
 * selectionChanged calls. The dialog wording switches between single and multiple deletion.
 */
package com.ibm.team.feed.ui.internal;

import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.repository.common.util.NLS;

import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;

public class DeleteSubscriptionAction implements IObjectActionDelegate {
    private Shell fParentShell;
    private IStructuredSelection fSelection;

    /**
     * This constructor leaves the selection unset, so run needs a selectionChanged call first.
     */
    public DeleteSubscriptionAction(IWorkbenchSite targetSite) {
        super();
        this.fParentShell = targetSite.getShell();
    }
    
    public DeleteSubscriptionAction(Shell shell, IStructuredSelection selection) {
        this.fParentShell = shell;
        this.fSelection = selection;
    }

    /**
     * The shell was fixed at construction, so a part change is ignored.
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    public void run(IAction action) {
        // A size of 0 or 1 takes the single-item wording, which reads the first element's title.
        boolean isSingleSelection = fSelection.size() <= 1;
        String title = isSingleSelection ? Messages.DeleteSubscriptionAction_DELETE_FEED : Messages.DeleteSubscriptionAction_DELETE_FEEDS;
        String message = isSingleSelection ? NLS.bind(Messages.DeleteSubscriptionAction_CONFIRM_DELETE_SINGLE, ((Channel)fSelection.getFirstElement()).getTitle(), new Object[0]) : Messages.DeleteSubscriptionAction_CONFIRM_DELETE_MULTI;
        // Nothing is removed unless the user confirms.
        if (MessageDialog.openConfirm(fParentShell, title, message.toString())) {
            Iterator iter = fSelection.iterator();
            while (iter.hasNext()) {
				// Each selected element is cast to Channel and removed one at a time.
				Channel channel = (Channel) iter.next();
                FeedManager.getDefault().removeChannel(channel);
            }
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
        // Selections of other kinds keep the previously stored selection.
        if (selection instanceof IStructuredSelection) {
            this.fSelection = (IStructuredSelection) selection;
        }
    }

}
