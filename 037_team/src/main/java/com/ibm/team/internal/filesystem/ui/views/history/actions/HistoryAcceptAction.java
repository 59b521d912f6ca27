/*
 * Opens or accepts nothing itself until run: selectionChanged enables the action only when every
 * selected element is a history entry with change semantics. run then collects each entry's change
 * set, grouping them by the repository of the entry's static namespace, and enqueues a single
 * background operation. That operation works through the repository groups one at a time. For each
 * group it turns the change sets into item ids and then into locators in a repository namespace,
 * and passes them to the shared accept routine with a workspace-update warner and the standard
 * accept dilemma handler.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.client.internal.namespace.RepositoryNamespace;
import com.ibm.team.filesystem.ui.changes.actions.AcceptChangeSetFromWildAction;
import com.ibm.team.filesystem.ui.changes.actions.StandardAcceptDilemmaHandler;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnWorkspaceUpdate;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class HistoryAcceptAction extends AbstractActionDelegate {

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		boolean isEnabled = false;
		// An empty or non-structured selection leaves the action disabled, and one unsuitable
		// element disables it for the whole selection, which is why the loop stops at the first
		// failure.
		if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			boolean allValidObjects = true;
			for (Object object : ss.toList()) {
				if ((!(object instanceof IHistoryEntry)) || (!((IHistoryEntry) object).hasChangeSemantics())) {
					allValidObjects = false;
					break;
				}
			}
			isEnabled = allValidObjects;
		}
		action.setEnabled(isEnabled);
	}
	
	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection ss) {
		// Keyed by repository, so change sets from two repositories lead to two separate accept
		// calls; the order of those calls follows HashMap iteration and is not defined.
		final Map<ITeamRepository, List<IChangeSet>> repoToChangeSets = new HashMap<ITeamRepository, List<IChangeSet>>();
		
		for (Object object : ss.toList()) {
			if (object instanceof IHistoryEntry) {
				IHistoryEntry historicEntry = (IHistoryEntry) object;
				ChangeSetWrapper changeSet = historicEntry.getChangeSet();
				// Entries without a change set are skipped rather than failing the run; if no
				// entry has one, the map stays empty and nothing is enqueued.
				if (changeSet != null) {
					ITeamRepository repo = historicEntry.getStaticNamespace().getRepository();
					List<IChangeSet> changeSets = repoToChangeSets.get(repo);
					if (changeSets == null) {
						changeSets = new ArrayList<IChangeSet>();
					}
					changeSets.add(changeSet.getChangeSet());
					// The put is needed because a freshly created list is not yet in the map; for
					// an existing list it rewrites the same mapping. Example: two entries from
					// repository A and one from B give A to [cs1, cs2] and B to [cs3].
					repoToChangeSets.put(repo, changeSets);
				} 
			}
		}
		
		if (repoToChangeSets.size() > 0) {
			final String name = Messages.HistoryAcceptAction_acceptingJobName;
			getOperationRunner().enqueue(name, new RepositoryOperation() {
	
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
					for (Map.Entry<ITeamRepository, List<IChangeSet>> entry : repoToChangeSets.entrySet()) {
						final ITeamRepository repo = entry.getKey();
						final List<IChangeSet> changeSets = entry.getValue();
						final List<ItemId<IChangeSet>> changeSetItemIds = ItemLists.handlesToIds(changeSets);
						// A new warner and dilemma handler are created for each repository group,
						// both bound to the action's context, and the job name is reused as the
						// warner's label.
						final WarnWorkspaceUpdate warnWorkspaceUpdate = new WarnWorkspaceUpdate(HistoryAcceptAction.this.getContext(), name);
						final StandardAcceptDilemmaHandler dilemmaHandler = new StandardAcceptDilemmaHandler(HistoryAcceptAction.this.getContext());
						// Every group shares the operation's single monitor, so each accept call
						// reports progress against the same monitor in turn.
						AcceptChangeSetFromWildAction.acceptChanges(warnWorkspaceUpdate, dilemmaHandler,
								ItemLocator.idsToLocators(RepositoryNamespace.create(repo), changeSetItemIds), monitor);
					}
				}
	
			});
		}
	}

}
