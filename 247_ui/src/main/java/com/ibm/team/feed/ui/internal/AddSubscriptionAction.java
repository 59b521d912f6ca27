/*
 * Adds a feed subscription: run opens an EditFeedDialog in add mode on the shell taken from the
 * active part, and keeps the channel the user created so a caller can read it afterwards through
 * getAddedChannel.
 */
package com.ibm.team.feed.ui.internal;

import com.ibm.team.feed.core.model.Channel;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class AddSubscriptionAction implements IObjectActionDelegate {
    private Shell fShell;
	private Channel fAddedChannel;

	public AddSubscriptionAction() {
		super();
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// setActivePart must have run before run, because this shell parents the dialog.
		fShell = targetPart.getSite().getShell();
	}

	public void run(IAction action) {
		EditFeedDialog editDialog = new EditFeedDialog(fShell);
        // Passing null puts the dialog into new-subscription mode, which also picks the add title
        // for its shell.
        editDialog.init(null); // add a feed
        if (editDialog.open() == Window.OK) {
			// Set only when the user confirms; a cancelled run leaves whatever value an earlier
			// run stored.
			fAddedChannel = editDialog.getChannel();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
    }

	/*
	 * Returns the Channel that was added or null if none added.
	 */
	public Channel getAddedChannel() {
		return fAddedChannel;
	}
}
