/*
 * Removes components from a workspace and unloads them locally. run collects the selected
 * ContributorPlaceComponentWrapper items and passes them to the static deleteComponents, which
 * takes its own operation runner. deleteComponents confirms with the user and records the
 * delete-content choice. It stops if pending changes cancel the unload or the user declines the
 * outgoing-changes warning. Otherwise it queues a job that verifies sync, unshares the components
 * and applies the removal ops on the connection.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.operations.IUnshareOperation;
import com.ibm.team.filesystem.client.operations.IVerifyInSyncOperation;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.actions.components.UnLoadComponentsAction;
import com.ibm.team.internal.filesystem.ui.util.WarnUpdateUser;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class DeleteComponentsInContributorPlaceAction extends CommonAction {

	@Override
	public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		IOperationRunner runner= getOperationRunner();
		List<ContributorPlaceComponentWrapper> components= NewCollection.arrayList();
		// Selected elements of any other type are ignored.
		for (Object next : selection.toList()) {
			if (next instanceof ContributorPlaceComponentWrapper) {
				components.add((ContributorPlaceComponentWrapper)next);
			}
		}
		deleteComponents(shell, components, runner);
	}

	/**
	 * Deletes the given components from the workspace of the first component.
	 */
	public static void deleteComponents(final Shell shell, final List<ContributorPlaceComponentWrapper> componentWrappers, IOperationRunner runner) {
		String message;
		// One component gets a fixed message; several get a message bound to their count.
		if (componentWrappers.size() == 1) {
			message= Messages.DeleteComponentsInContributorPlaceAction_DeleteComponentDialogMessage;
		} else {
			message= NLS.bind(Messages.DeleteComponentsInContributorPlaceAction_DeleteComponentsDialogMessage, Integer.valueOf(componentWrappers.size()));
		}
		// promptResults is final because the queued job later reads its delete-content choice.
		final UnloadAction.UnshareWarningResults promptResults= UnloadAction.promptIfNeeded(shell, Messages.DeleteComponentsInContributorPlaceAction_ConfirmDeleteDialogTitle, message, new StructuredSelection(componentWrappers), true, false);
		if (promptResults.isCancelled()) {
			return;
		}

		// Check for pending and outgoing changes
		if (UnLoadComponentsAction.cancelUnloadComponentsForPendingChanges(shell, componentWrappers)) {
			return;
		}
		if (cancelDeleteForOutgoingChanges(shell, componentWrappers)) {
			return;
		}
		
		final String name= Messages.DeleteComponentsInContributorPlaceAction_DeletingComponentsJobName;
		runner.enqueue(name, new RepositoryOperation() {
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
				SubMonitor progress= SubMonitor.convert(monitor, 100);

				final WarnUpdateUser problemHandler= new WarnUpdateUser(shell, name);
				
				//Verify stuff is in sync
				IVerifyInSyncOperation verifyOp= IOperationFactory.instance.getVerifyInSyncOperation(problemHandler.getOutOfSyncDilemmaHandler());
				List<IFlowNodeConnection.IComponentDeletionOp> ops = NewCollection.arrayList();
				List<IComponentHandle> componentHandles = NewCollection.arrayList();
				// Only wrappers whose connection is the same object as the first wrapper's are
				// handled; components of any other connection are skipped.
				IWorkspaceConnection connection = componentWrappers.get(0).getWorkspaceConnection();
				for (ContributorPlaceComponentWrapper wrapper : componentWrappers) {
					if (wrapper.getWorkspaceConnection() == connection) {
						// Removal ops are only collected here and are applied after verification
						// and unsharing.
						ops.add(connection.componentOpFactory().removeComponent(wrapper.getComponent(), false));
						verifyOp.addToVerify(connection, wrapper.getComponent());
						componentHandles.add(wrapper.getComponent());
					}
				}
				// Verification runs before the components are unshared or removed.
				verifyOp.run(progress.newChild(25));

				//Unshare all components
				IUnshareOperation op = IOperationFactory.instance.getUnshareOperation(UnloadAction.getUnshareDilemmaHandler());
				// Components are unshared locally before the removal ops are applied to the
				// connection.
				op.requestUnshare(connection, componentHandles);
				op.setDeleteContent(promptResults.isDeleteContent());
				// Unsharing gets 1 unit and applying the ops gets 25, so together with
				// verification 51 of the 100 units are used.
				op.run(progress.newChild(1));
				connection.applyComponentOperations(ops, progress.newChild(25));
			}
		});
	}

	@Override
	protected String getOperationName() {
		// This name comes from getOperationName; the queued job uses a separate message as its job
		// name.
		return Messages.DeleteComponentsInContributorPlaceAction_DeleteComponentsJobName;
	}
	
	private static boolean cancelDeleteForOutgoingChanges(final Shell shell, final List<ContributorPlaceComponentWrapper> componentWrappers) {
		if (hasOutgoingChanges(componentWrappers)) {
			String message;
			if (componentWrappers.size() == 1) {
				message= Messages.DeleteComponentsInContributorPlaceAction_ComponentOutgoingChangeSetsDialogMessage;
			} else {
				message= Messages.DeleteComponentsInContributorPlaceAction_ComponentsOutgoingChangeSetsDialogMessage;
			}
			// Returns true, meaning cancel, when the user does not confirm the outgoing-changes
			// warning.
			return !DialogUtil.openConfirm(shell, Messages.DeleteComponentsInContributorPlaceAction_ConfirmDeleteDialogTitle, message, false);
		}
		return false;
	}
	
	private static boolean hasOutgoingChanges(final List<ContributorPlaceComponentWrapper> componentWrappers) {
		// The loop stops at the first wrapper with undelivered changes, so the warning appears at
		// most once.
		for (Iterator it= componentWrappers.iterator(); it.hasNext(); ) {
			ContributorPlaceComponentWrapper componentWrapper= (ContributorPlaceComponentWrapper)it.next();
			if (WorkspaceUtil.hasUndeliveredChanges(componentWrapper, false)) {
				return true;
			}
		}
		return false;
	}
}
