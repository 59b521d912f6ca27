/*
 * Looks for one change set in the history of an item namespace, then hands the outcome to
 * LocateChangeSetNotifier. Progress is split evenly: half resolves the namespace into an item
 * context, and half queries that context's history. When the change set is present, a history
 * input is built with a tester for that change set. The notifier is queued through the UI
 * context's asyncExec rather than run inline, so dialogs are left to that context.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.internal.filesystem.ui.adapters.ChangeSetSelectionTester;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.VersionableHistoryInput;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

class LocateChangeSetOperation extends RepositoryOperation {
	private final ItemNamespace toSearch;
	private final ItemId changeSet;
	private final UIContext context;

	LocateChangeSetOperation(ItemNamespace namespace, ItemId id, UIContext context) {
		super();
		this.toSearch = namespace;
		this.changeSet = id;
		this.context = context;
	}
	
	public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
		// There are 100 ticks, and each newChild(50) below takes half, so resolving the context
		// moves progress from 0 to 50 and the history query from 50 to 100.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IItemContext itemContext = toSearch.getContext(progress.newChild(50));
		// The query gets a one-element set, so the returned collection is empty when the change
		// set is absent and non-empty when it is present.
		Collection<ItemId<IChangeSet>> changeSetsInHistory = itemContext.changeSetsInHistory(Collections.singleton(changeSet), progress.newChild(50));
		boolean hasChangeSets= !changeSetsInHistory.isEmpty();
		VersionableHistoryInput input;
		if (hasChangeSets) {
			// Built the same way as in SearchInFlowsResultsRunnable: the searched namespace, plus
			// a ChangeSetSelectionTester for the located id.
			input = new VersionableHistoryInput(toSearch, new ChangeSetSelectionTester(changeSet));
		} else {
			input = null;
		}
		context.asyncExec(new LocateChangeSetNotifier(hasChangeSets, context, itemContext, input));
	}
}
