/*
 * Accepts the change sets selected in a search result view into the workspace, as a background
 * repository operation queued on the action's operation runner. run turns each selected wrapper
 * into a locator that pairs the change set with its repository, builds a workspace-update warner
 * and an accept dilemma handler from the current UI context, and passes all of them to the shared
 * accept routine. selectionChanged disables the action whenever any selected item is a source
 * change set.
 */
package com.ibm.team.internal.filesystem.ui.views.search.changeset.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.ui.changes.actions.AcceptChangeSetFromWildAction;
import com.ibm.team.filesystem.ui.changes.actions.StandardAcceptDilemmaHandler;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnWorkspaceUpdate;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class AcceptChangeSetAction extends AbstractActionDelegate {

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// An empty selection returns before any operation is queued.
		if (selection.size() == 0)
			return;

		// The locators, warner and handler are built on the calling thread before enqueueing, so
		// the queued job works from the list captured when the action ran.
		final List<ItemLocator<IChangeSet>> changeSets = extractChangeSets(selection.toList());
		final UIContext context = getContext();
		final WarnWorkspaceUpdate warnWorkspaceUpdate = new WarnWorkspaceUpdate(context, Messages.AcceptChangeSetAction_acceptingChangesJobName);
		final StandardAcceptDilemmaHandler dilemmaHandler = new StandardAcceptDilemmaHandler(context);
		getOperationRunner().enqueue(Messages.AcceptChangeSetAction_acceptingChangesJobName,
				new RepositoryOperation() {
					public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
							throws TeamRepositoryException, FileSystemException, OperationFailedException {
						AcceptChangeSetFromWildAction.acceptChanges(warnWorkspaceUpdate, dilemmaHandler, changeSets,
								monitor);
					}
				});

	}

	/**
	 * Every element of the list must be a ChangeSetWrapper, because the enhanced for loop casts
	 * each one; each yields one locator, in selection order.
	 */
	private List<ItemLocator<IChangeSet>> extractChangeSets(List<ChangeSetWrapper> list) {
		List<ItemLocator<IChangeSet>> result = NewCollection.<ItemLocator<IChangeSet>> arrayList();
		for (ChangeSetWrapper next : list) {
			result.add(new ItemLocator<IChangeSet>(next.getRepository(), next.getChangeSet()));
		}
		return result;
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		boolean containsSourceChangeSet = false;
		// Elements that are not ChangeSetWrapper instances are ignored by the check rather than
		// counted.
		for (Object o : ((IStructuredSelection) selection).toArray()) {
			if (o instanceof ChangeSetWrapper && ((ChangeSetWrapper) o).isSourceChangeSet()) {
				containsSourceChangeSet = true;
				// One source change set is enough to disable the action, so the scan stops at the
				// first one found.
				break;
			}
		}
		// An empty selection leaves the flag false and the action enabled; run then returns
		// without doing anything.
		action.setEnabled(!containsSourceChangeSet);
	}
}
