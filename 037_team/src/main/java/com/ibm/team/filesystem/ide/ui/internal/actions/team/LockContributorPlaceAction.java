/*
 * Locks the stream that a selected contributor place currently delivers to. selectionChanged
 * collects the selected ContributorPlaceWrapper objects and enables the action only when there is
 * exactly one. run queues a repository operation. That operation resolves the place's current
 * deliver flow to a known stream connection and adds the stream to a lock operation. It then
 * either confirms and runs the lock, or reports that there is no flow target.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.team;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.operations.AbstractLockOperation;
import com.ibm.team.filesystem.client.internal.operations.LockOperation;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnLockUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IFlowEntry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class LockContributorPlaceAction extends AbstractActionDelegate {

	/**
	 * Rebuilt on every selection change and read later by the queued operation.
	 */
	protected List<ContributorPlaceWrapper> contributorPlaceWrappers = new ArrayList<ContributorPlaceWrapper>();

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Clearing first keeps wrappers from an earlier selection from counting toward the new
		// one.
		clearState();
		super.selectionChanged(action, selection);
		for (Object object : getStructuredSelection().toList()) {
			if (!(object instanceof ContributorPlaceWrapper)) {
				continue;
			}
			ContributorPlaceWrapper wrapper = (ContributorPlaceWrapper) object;
			contributorPlaceWrappers.add(wrapper);
		}
		// The action is enabled from the list just built, so it reflects only the current
		// selection.
		action.setEnabled(isEnabled());
	}

	private void clearState() {
		contributorPlaceWrappers.clear();
	}

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// get(0) is evaluated at enqueue time to choose the repository, which requires a non-empty
		// list; isEnabled guarantees this while the action is enabled.
		getOperationRunner().enqueue(
				getOperationName(),
				new RepositoryOperation(contributorPlaceWrappers.get(0).getRepository()) {
					@Override
					public void repositoryRun(IProgressMonitor monitor,
											  IStatusCollector problems) throws TeamRepositoryException,
							OperationFailedException {
						// We must have only one selection
						if (contributorPlaceWrappers.size() == 1) {
							ContributorPlaceWrapper wrapper = contributorPlaceWrappers.get(0);
							
							AbstractLockOperation operation = getOperation();
							
							IWorkspaceConnection contributorPlace;
							IWorkspaceConnection targetPlace = null;
							try {
								contributorPlace = (IWorkspaceConnection) wrapper.getConnection(monitor);
								if (contributorPlace != null) {
									// Only the current deliver flow is used; the default flow is
									// not consulted.
									final IFlowEntry flowEntry = contributorPlace.getFlowTable().getCurrentDeliverFlow();
									IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(wrapper.getRepository());
									if (flowEntry != null && workspaceManager != null) {
										// Only streams that already have a known connection on
										// this client are used; an unknown stream leaves
										// targetPlace null and leads to the error dialog.
										targetPlace = workspaceManager.getKnownWorkspaceConnection(flowEntry.getFlowNode());
										
										if (targetPlace != null) {
											addStream(operation, targetPlace);
										}
									}
									// Called even when no target was found, so the user always
									// gets either a confirmation or an error.
									promptAndPerform(operation, contributorPlace, targetPlace, monitor);
								}
							} catch (TeamRepositoryException e) {
								// Repository failures go to the operation's status collector
								// instead of propagating out of the run.
								problems.reportException(e);
							}
						}
					}
				});
	}

	/**
	 * With a stream, asks for confirmation naming it and runs the operation only on approval. With
	 * no stream, shows an error naming the workspace, and the operation is never run.
	 */
	protected void promptAndPerform(AbstractLockOperation operation, IWorkspaceConnection workspace, 
			IWorkspaceConnection stream, IProgressMonitor monitor)
			throws FileSystemException, TeamRepositoryException {
		if (stream != null) {
			final String dialogTitle = Messages.LockContributorPlaceAction_lock_stream_title;
			final String dialogMessage = NLS.bind(Messages.LockContributorPlaceAction_lock_stream_message, stream.getName());

			boolean performOperation = DialogUtil.openConfirm(getContext().getShell(), dialogTitle,
					dialogMessage, true);
			if (performOperation) {
				operation.run(monitor);
			}
		} else {
			final String dialogTitle = Messages.LockContributorPlaceAction_no_flow_target_title;
			final String dialogMessage = NLS.bind(Messages.LockContributorPlaceAction_no_flow_target_message, workspace.getName());
			
			DialogUtil.openError(getContext().getShell(), dialogTitle, dialogMessage);
		}
	}

	protected String getOperationName() {
		return Messages.LockContributorPlaceAction_operation_name;
	}

	protected AbstractLockOperation getOperation() {
		return (AbstractLockOperation)IOperationFactory.instance.getLockOperation(new WarnLockUser());
	}

	/**
	 * The cast requires the factory's lock operation to be a LockOperation; any other type throws
	 * ClassCastException here.
	 */
	protected AbstractLockOperation addStream(AbstractLockOperation operation, IWorkspaceConnection stream) {
		((LockOperation)operation).lock(stream);
		return operation;
	}

	/**
	 * Exactly one selected contributor place enables the action; none or several disable it.
	 */
	protected boolean isEnabled() {
		if(contributorPlaceWrappers.size() == 1){
			return true;
		}
		return false;
	}

}
