/*
 * Opens SearchInFlowsResultsDialog and acts on the code it returns. Code 101 starts a search
 * through HistoryViewUtil.findChangeSet. Code 100 opens the history view of the change set's
 * component namespace, with a tester for that change set. Any other code returns without doing
 * anything.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.internal.filesystem.ui.adapters.ChangeSetSelectionTester;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.VersionableHistoryInput;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Collection;

class SearchInFlowsResultsRunnable implements Runnable {
	private final UIContext context;
	private final IWorkspaceConnection connection;
	private final IChangeSet changeSet;
	/**
	 * A raw collection passed unchanged to the dialog; its element type is not fixed here.
	 */
	private final Collection report;

	SearchInFlowsResultsRunnable(final UIContext context, final IWorkspaceConnection connection, final IChangeSet changeSet, final Collection report) {
		this.context = context;
		this.connection = connection;
		this.changeSet = changeSet;
		this.report = report;
	}

	public void run() {
		final SearchInFlowsResultsDialog d = new SearchInFlowsResultsDialog(context, connection, changeSet, report);
		final int result = d.open();
		// Only 100 and 101 are acted on; any other return value, such as closing the dialog, falls
		// through to the last branch.
		if (result == 101) {
			// search the workspace for the change set
			HistoryViewUtil.findChangeSet(context, ItemLocator.create(connection.teamRepository(), changeSet), ItemNamespace.getNamespace(connection, changeSet.getComponent()));
			return;
		} else if (result == 100) {
			// show the change set in the history view
			final VersionableHistoryInput input = new VersionableHistoryInput(ItemNamespace.getNamespace(connection, changeSet.getComponent()), new ChangeSetSelectionTester(ItemId.forItem(changeSet)));
			HistoryViewUtil.showHistory(context, input);
			return;
		} else {
			// dialog closed
			return;
		}
	}
}
