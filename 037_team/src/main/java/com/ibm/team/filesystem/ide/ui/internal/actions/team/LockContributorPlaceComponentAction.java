/*
 * Locks selected components of a contributor place in the stream that the place currently delivers
 * to. selectionChanged accepts the components only if they all come from the same place. It
 * records that place's connection in a field that run and the error message reuse. run queues a
 * repository operation that resolves the deliver target and adds one lock request for each
 * component. It then either asks for confirmation and runs the lock, or reports that there is no
 * flow target.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.team;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.operations.AbstractLockOperation;
import com.ibm.team.filesystem.client.internal.operations.LockOperation;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnLockUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowEntry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class LockContributorPlaceComponentAction extends WorkspaceComponentAction {

	/**
	 * Components gathered from the current selection, all belonging to workspaceConnection.
	 */
	protected List<ContributorPlaceComponentWrapper> contributorPlaceComponentwrappers = new ArrayList<ContributorPlaceComponentWrapper>();
	/**
	 * Place of the gathered components, or null after clearState; run dereferences it, so it must
	 * be set whenever the action is enabled.
	 */
	protected IWorkspaceConnection workspaceConnection = null;

	/**
	 * Non-component items are ignored. One component from a different place empties the state,
	 * which disables the action.
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		clearState();
		super.selectionChanged(action, selection);
		for (Object object : getStructuredSelection().toList()) {
			if (!(object instanceof ContributorPlaceComponentWrapper)) {
				continue;
			}
			ContributorPlaceComponentWrapper wrapper = (ContributorPlaceComponentWrapper) object;
			// Ensure all components are from the same place.
			if (workspaceConnection != null && !workspaceConnection.equals(wrapper.getWorkspaceConnection())) {
				// For example, component A from place P then component B from place Q clears both,
				// so isEnabled returns false.
				clearState();
				break;
			}
			// Set on each accepted component; the equality check above keeps it the same across
			// the loop.
			workspaceConnection = wrapper.getWorkspaceConnection();
			contributorPlaceComponentwrappers.add(wrapper);
		}
		action.setEnabled(isEnabled());
	}

	private void clearState() {
		workspaceConnection = null;
		contributorPlaceComponentwrappers.clear();
	}

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		getOperationRunner().enqueue(
				getOperationName(),
				new RepositoryOperation(workspaceConnection.teamRepository()) {
					@Override
					public void repositoryRun(IProgressMonitor monitor,
							IStatusCollector problems) throws TeamRepositoryException,
							OperationFailedException {
						// Both the manager and the flow table come from the place recorded at
						// selection time, not from the action's selection argument.
						IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(workspaceConnection.teamRepository());
						IFlowEntry flowEntry = workspaceConnection.getFlowTable().getCurrentDeliverFlow();
						IWorkspaceConnection targetPlace = null;
						AbstractLockOperation operation = getOperation();
						// Without a manager, a current deliver flow or a known connection for its
						// stream, no components are added and targetPlace stays null.
						if (workspaceManager != null && flowEntry != null) {
							targetPlace = workspaceManager.getKnownWorkspaceConnection(flowEntry.getFlowNode());
							if (targetPlace != null) {
								// Every gathered component is added against the same target
								// stream, so all of them lock in one operation run.
								for (ContributorPlaceComponentWrapper wrapper : contributorPlaceComponentwrappers) {
									addComponent(operation, targetPlace, wrapper.getComponentHandle());
								}
							}
						}
						promptAndPerform(operation, targetPlace, monitor);
					}
				});
	}

	/**
	 * Confirms with the target stream's name before running. When targetPlace is null, shows an
	 * error naming the contributor place instead and never runs the operation.
	 */
	protected void promptAndPerform(AbstractLockOperation operation, IWorkspaceConnection targetPlace, IProgressMonitor monitor)
					throws FileSystemException, TeamRepositoryException {
		if (targetPlace != null) {
			final String dialogTitle = Messages.LockContributorPlaceComponentAction_lock_component_title;
			final String dialogMessage = NLS.bind(Messages.LockContributorPlaceComponentAction_lock_stream_message, targetPlace.getName());
			boolean performOperation = DialogUtil.openConfirm(getContext().getShell(), dialogTitle, dialogMessage, true);
			if (performOperation) {
				operation.run(monitor);
			}
		} else {
			final String dialogTitle = Messages.LockContributoPlaceComponentAction_no_flow_target_title;
			// The error message uses the place captured in selectionChanged, since there is no
			// target name to show.
			final String dialogMessage = NLS.bind(Messages.LockContributorPlaceComponentAction_no_flow_target_message, workspaceConnection.getName());
			DialogUtil.openError(getContext().getShell(), dialogTitle, dialogMessage);
		}
	}

	protected String getOperationName() {
		return Messages.LockContributorPlaceComponentAction_operation_name;
	}

	/**
	 * Adds a request to lock one component in the given stream; the cast requires the factory's
	 * operation to be a LockOperation.
	 */
	@Override
	protected AbstractLockOperation basicAddComponent(AbstractLockOperation operation, IWorkspaceConnection targetPlace, IComponentHandle component) {
		((LockOperation)operation).lock(targetPlace, component);
		return operation;
	}

	/**
	 * A new operation is created for each run, so requests from earlier runs do not carry over.
	 */
	protected AbstractLockOperation getOperation() {
		return (AbstractLockOperation)IOperationFactory.instance.getLockOperation(new WarnLockUser());
	}

	/**
	 * Enabled for one or more components, as long as they all share one place; mixed places leave
	 * the list empty.
	 */
	protected boolean isEnabled() {
		return !contributorPlaceComponentwrappers.isEmpty();
	}
}
