/*
 * Adds an action that creates a baseline on each selected local component sync context after the
 * user confirms in a dialog. The action is enabled only while every selected context is local and
 * its remote repository is logged in. run checks the contexts for unresolved outgoing changes,
 * pending local changes and incoming activities, then opens NewBaselineDialog. On OK,
 * createBaseline queues one repository operation that baselines and refreshes each context in
 * turn. getContexts is shared by run and selectionChanged, so both accept the same selections.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.NewBaselineDialog;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class NewBaselineAction extends AbstractActionDelegate {

	@Override
	public void run(final Shell shell, final IWorkbenchPage page, IStructuredSelection selection) {
		// Null means the selection is empty, holds something other than a sync context, or holds a
		// non-local context; nothing is shown then.
		Set<IComponentSyncContext> selectedContexts = getContexts(selection);
		if (selectedContexts == null) {
			return;
		}
		List<IComponentSyncContext> contexts = ComponentSyncUtil.filterComponentContextTwins(selectedContexts);
		boolean pendingLocal = false;
		boolean incoming = false;
		IComponent component = null;
		IWorkspaceConnection workspace = null;
		// component and workspace end up holding the last context's values; they are only used
		// when exactly one context remains.
		for (IComponentSyncContext context : contexts) {
			component = context.getComponent();
			workspace = context.getComponentSyncInfo().getLocalWorkspaceConnection();
			// A single context with unresolved outgoing activity aborts the whole action before
			// any confirmation dialog, even if other contexts are fine.
			if (context.isUnresolved(context.getOutgoingActivitySource())) {
				MessageDialog.openInformation(shell, Messages.NewBaselineAction_0, Messages.NewBaselineAction_1);
				return;
			}
			// Once one context reports local changes the flag stays true, so later contexts skip
			// the lookup.
			if (!pendingLocal) {
				pendingLocal = !context.getLocalChangeSource().getLocalChanges().isEmpty();
			}
			// Incoming activities are only inspected for contexts whose type is 2; for other types
			// the incoming source is never queried.
			if (!incoming && context.getType() == 2) {
				incoming = !context.getIncomingActivitySource().getActivities().isEmpty();
			}
		}
		
		// Each warning is a separate confirm dialog, and cancelling either one ends the action
		// without opening the baseline dialog.
		if (pendingLocal) {
			if (!MessageDialog.openConfirm(shell, Messages.NewBaselineAction_2, Messages.NewBaselineAction_3)) {
				return;
			}
		}
		
		if (incoming) {
			if (!MessageDialog.openConfirm(shell, Messages.NewBaselineAction_4, Messages.NewBaselineAction_5)) {
				return;
			}
		}
		
		if (contexts.size() > 1) {
			// component and workspace are only shown for a single context
			component = null;
			workspace = null;
		}
		NewBaselineDialog dialog = new NewBaselineDialog(shell, Messages.NewBaselineAction_6, component, workspace);
		if (dialog.open() == IDialogConstants.OK_ID) {
			createBaseline(contexts, dialog.getName(), dialog.getComment());
		}
	}
	
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// The same filtering as run is used, so the action is never enabled for a selection that
		// run would reject.
		Set<IComponentSyncContext> contexts = getContexts((IStructuredSelection)selection);
		boolean isOnline = true;
		if (contexts == null) {
			action.setEnabled(false);
			return;
		}
		Iterator<IComponentSyncContext> i = contexts.iterator();
		// Stops at the first context whose remote repository is not logged in; one offline
		// repository disables the action for the whole selection.
		while (i.hasNext()) {
			IComponentSyncContext context = i.next();
			if (!context.getComponentSyncInfo().getRemote().teamRepository().loggedIn()) {
				isOnline = false;
				break;
			}
		}
		
		action.setEnabled(contexts != null && isOnline);
	}
	
	private static Set<IComponentSyncContext> getContexts(IStructuredSelection selection) {
		IStructuredSelection ss = (IStructuredSelection) selection;
		// The Object class acts as a catch-all bucket, so result[1] collects any selected element
		// that is not a sync context and makes the selection invalid.
		Set[] result = ComponentSyncUtil.filter(ss.toList(), new Class[] {IComponentSyncContext.class, Object.class});
		
		Set<IComponentSyncContext> contexts = result[0];
		if (contexts.isEmpty() || ! result[1].isEmpty()) {
			return null;
		}
		for (IComponentSyncContext context : contexts) {
			if (!context.isLocal()) return null;
		}
		return contexts;
	}
	
	private void createBaseline(final Collection contexts, final String name, final String comment) {
		// The work is queued on the operation runner, so run returns before any baseline exists.
		getOperationRunner().enqueue(Messages.NewBaselineAction_7, new RepositoryOperation() {
			@Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
				try {
					// Each context gets 100 units: 10 at the start, 70 for creating the baseline
					// and 20 for the refresh, so three contexts give 300.
					monitor.beginTask(Messages.NewBaselineAction_8, contexts.size() * 100);
					for (Iterator iContexts = contexts.iterator(); iContexts.hasNext();) {
						IComponentSyncContext context = (IComponentSyncContext) iContexts.next();
						ComponentSyncInfo info = context.getComponentSyncInfo();
						monitor.worked(10);
						monitor.subTask(NLS.bind(Messages.NewBaselineAction_9,
								new Object[] { name, info.getLocal().getName(), info.getComponent().getName() }));
						info.getLocalWorkspaceConnection().createBaseline(info.getComponent(), name, comment, new SubProgressMonitor(monitor, 70));
						// The refresh follows the baseline so the context shows the new state; if
						// createBaseline throws, the remaining contexts are skipped and the
						// finally still ends the progress.
						context.refresh(true, new SubProgressMonitor(monitor, 20));
					}
				} finally {
					monitor.done();
				}
			}
		});
	}
}
