/*
 * Creates a baseline for each selected component sync context. selectionChanged enables the action
 * only when getContexts returns a non-null set. run then reduces that set with
 * filterComponentContextTwins and checks each context: unresolved outgoing activity aborts, and
 * pending local changes or incoming activities each need the user's confirmation. It then opens
 * NewBaselineDialog and passes the name and comment to createBaseline. createBaseline enqueues a
 * repository operation that creates the baseline and refreshes each context in turn.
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

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate#run(org.eclipse.swt.widgets.Shell, org.eclipse.ui.IWorkbenchPage, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// A null set means the selection was empty, held something other than a component context,
		// or held a non-local context, so the action ends silently.
		Set<IComponentSyncContext> selectedContexts = getContexts(selection);
		if (selectedContexts == null) {
			return;
		}
		// The list returned here, not the raw selected set, drives both the checks below and the
		// baseline creation.
		List<IComponentSyncContext> contexts = ComponentSyncUtil.filterComponentContextTwins(selectedContexts);
		
		boolean pendingLocal = false;
		boolean incoming = false;
		// After the loop these hold the last context's values; they reach the dialog only when
		// exactly one context remains.
		IComponent component = null;
		IWorkspaceConnection workspace = null;
		for (IComponentSyncContext context : contexts) {
			component = context.getComponent();
			workspace = context.getComponentSyncInfo().getLocalWorkspaceConnection();
			// A single unresolved outgoing source in any context stops the whole action, before
			// any confirmation is shown.
			if (context.isUnresolved(context.getOutgoingActivitySource())) {
				MessageDialog.openInformation(shell, Messages.NewBaselineAction_0, Messages.NewBaselineAction_1);
				return;
			}
			// Once a context with local changes is found, later contexts are not queried again.
			if (!pendingLocal) {
				pendingLocal = !context.getLocalChangeSource().getLocalChanges().isEmpty();
			}
			// Incoming activities are only examined for contexts whose type is 2.
			if (!incoming && context.getType() == 2) {
				incoming = !context.getIncomingActivitySource().getActivities().isEmpty();
			}
		}
		
		// Cancelling either confirmation ends the action with nothing created.
		if (pendingLocal) {
			if (!MessageDialog.openConfirm(shell, 
					Messages.NewBaselineAction_2,
					Messages.NewBaselineAction_3)) {
				return;
			}
		}
		if (incoming) {
			if (!MessageDialog.openConfirm(shell, 
					Messages.NewBaselineAction_4,
					Messages.NewBaselineAction_5)) {
				return;
			}
		}

		// With two or more contexts the dialog gets null for both component and workspace.
		if (contexts.size() > 1) {
			component = null;
			workspace = null;
		}
		NewBaselineDialog dialog = new NewBaselineDialog(shell, Messages.NewBaselineAction_6, component, workspace);
		// Baselines are created only on OK; the name and comment are read from the dialog after it
		// closes.
		if (dialog.open() == IDialogConstants.OK_ID) {
			createBaseline(contexts, dialog.getName(), dialog.getComment());
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// The selection is cast to IStructuredSelection, so this delegate expects structured
		// selections.
		action.setEnabled(getContexts((IStructuredSelection) selection) != null);
	}
	
	/**
	 * Gets the selected contexts if the selection contains only component contexts and all of
	 * them are local, otherwise null
	 */
	private static Set<IComponentSyncContext> getContexts(IStructuredSelection selection) {
		IStructuredSelection ss = selection;
		// Index 0 collects the IComponentSyncContext items and index 1 the items matched by
		// Object.class.
		Set[] result = ComponentSyncUtil.filter(ss.toList(), new Class[] { IComponentSyncContext.class, Object.class });
		Set<IComponentSyncContext> contexts = result[0];
		// An empty result or any item in the second set makes the selection unusable.
		if (contexts.isEmpty() || !result[1].isEmpty()) {
			return null;
		}
		/*
		 * All the contexts must be local
		 */
		for (IComponentSyncContext context : contexts) {
			if (!context.isLocal()) {
				return null;
			}
		}
		return contexts;
	}

	private void createBaseline(final Collection contexts, final String name, final String comment) {
		String operationName = Messages.NewBaselineAction_7;
		
		// The work runs as a queued operation, so contexts, name and comment are captured as
		// finals.
		getOperationRunner().enqueue(operationName, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
			throws TeamRepositoryException, FileSystemException, OperationFailedException {
				try {
					// Each context gets 100 work units, split 10 + 70 + 20 below; three contexts
					// give a total of 300.
					monitor.beginTask(Messages.NewBaselineAction_8, 100 * contexts.size());
					for (Iterator iContexts = contexts.iterator(); iContexts.hasNext();) {
						IComponentSyncContext context = (IComponentSyncContext) iContexts.next();
						ComponentSyncInfo info = context.getComponentSyncInfo();
						monitor.worked(10);
						monitor.subTask(NLS.bind(Messages.NewBaselineAction_9, 
														new Object[] { 
																name, 
																info.getLocal().getName(), 
																info.getComponent().getName() }));
						// Every selected component receives a baseline with the same name and
						// comment.
						info.getLocalWorkspaceConnection().createBaseline(
								info.getComponent(), name, comment, new SubProgressMonitor(monitor, 70));
						// The context is refreshed after its baseline is created.
						context.refresh(true, new SubProgressMonitor(monitor, 20));
					}
				} finally {
					// In the finally block, done runs even when createBaseline throws, which also
					// skips any remaining contexts.
					monitor.done();
				}
			}

		});
	}
}
