/*
 * Tells the user the outcome of a change set search: if it was found, asks whether to open the
 * history view, and if not, reports that the searched item lacks the change set.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.VersionableHistoryInput;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;

class LocateChangeSetNotifier implements Runnable {
	private final boolean hasChangeSets;
	private final UIContext context;
	private final IItemContext itemContext;
	/**
	 * Only read when hasChangeSets is true, so it may be null otherwise; LocateChangeSetOperation
	 * passes null in that case.
	 */
	private final VersionableHistoryInput input;

	LocateChangeSetNotifier(boolean hasChangeSets, UIContext context, IItemContext itemContext, VersionableHistoryInput input) {
		this.hasChangeSets = hasChangeSets;
		this.context = context;
		this.itemContext = itemContext;
		this.input = input;
	}

	public void run() {
		if (hasChangeSets) {
			// The history view opens only when the user answers yes; the searched item's name is
			// bound into the message text.
			if (MessageDialog.openQuestion(context.getShell(), Messages.HistoryViewUtil_foundTitle, NLS.bind(Messages.HistoryViewUtil_foundText, itemContext.getName()))) {
				HistoryViewUtil.showHistory(context, input);
			}
		} else {
			MessageDialog.openInformation(context.getShell(), Messages.HistoryViewUtil_notFoundTitle, NLS.bind(Messages.HistoryViewUtil_targetDoesNotContainChangeSetMessage, itemContext.getName()));
		}
	}
}
