/*
 * Removes the selected components from a workspace after the user confirms, optionally deleting
 * their local content. The action keeps only component wrappers from the selection.
 * removeComponents then asks the user twice: once through the unload warning, which also records
 * whether content should be deleted, and once more if any component has undelivered changes. Only
 * then does it queue a background repository operation. That operation verifies the components are
 * in sync, unshares them, and finally applies the component removals to the workspace connection.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.operations.IUnshareOperation;
import com.ibm.team.filesystem.client.operations.IVerifyInSyncOperation;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnUnShareUser;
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

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Action to remove components from the team place
 */
public class RemoveComponentsInContributorPlaceAction extends CommonAction {

	@Override
	public void run(Shell shell, IWorkbenchPage page,
			IStructuredSelection selection) {
		IOperationRunner runner = getOperationRunner();
		
		// Only component wrappers are kept; any other selected items are dropped without notice.
		List<ContributorPlaceComponentWrapper> components = NewCollection.arrayList();
		for(Object next : selection.toList()){
			if(next instanceof ContributorPlaceComponentWrapper){
				components.add((ContributorPlaceComponentWrapper)next);
			}
		}
		removeComponents(shell, components, runner);
	}
	
	
	/**
	 * Asks for confirmation and then enqueues the removal on the given runner; nothing is queued
	 * if either prompt is cancelled. The list must be non-empty, because the queued job reads its
	 * first element.
	 */
	public static void removeComponents(final Shell shell, final List<ContributorPlaceComponentWrapper> componentWrappers, IOperationRunner runner) {
		String message;
		if (componentWrappers.size() == 1) {
			message = Messages.DeleteComponentsInContributorPlaceAction_DeleteComponentDialogMessage;
		} else {
			message = NLS.bind(Messages.DeleteComponentsInContributorPlaceAction_DeleteComponentsDialogMessage, componentWrappers.size());
		}
		
		// The result is final because the queued operation reads isDeleteContent later, after this
		// method has already returned.
		final UnloadAction.UnshareWarningResults promptResults = UnloadAction.promptIfNeeded(shell, Messages.DeleteComponentsInContributorPlaceAction_ConfirmDeleteDialogTitle, message, new StructuredSelection(componentWrappers), true, false);
		if (promptResults.isCancelled()) {
			return;
		}
		
		// This second confirmation appears only when at least one component has undelivered
		// changes; declining it aborts before any job is queued.
		if(cancelDeleteForOutgoingChanges(shell, componentWrappers)){
			return;
		}
		
		final String name = Messages.DeleteComponentsInContributorPlaceAction_DeletingComponentsJobName;
		runner.enqueue(name, new RepositoryOperation() {

            @Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
					throws TeamRepositoryException, FileSystemException, OperationFailedException {
				// The monitor is split into 100 units: verify takes 25, unshare takes 1 and
				// applying the removals takes 25, so 49 units are never allocated to a child.
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				WarnUpdateUser problemHandler = new WarnUpdateUser(shell, name);
				
				IVerifyInSyncOperation verifyOp = IOperationFactory.instance.getVerifyInSyncOperation(problemHandler.getOutOfSyncDilemmaHandler());
				List<IFlowNodeConnection.IComponentDeletionOp> ops = NewCollection.arrayList();
				List<IComponentHandle> componentHandles = NewCollection.arrayList();
				// The identity comparison below limits the work to wrappers that share the first
				// wrapper's connection; wrappers on other connections are skipped.
				IWorkspaceConnection connection = componentWrappers.get(0).getWorkspaceConnection();
				for (ContributorPlaceComponentWrapper wrapper : componentWrappers) {
					if (wrapper.getWorkspaceConnection() == connection) {
						// Removal ops are only collected here; they are applied at the end, after
						// verification and unsharing have run.
						ops.add(connection.componentOpFactory().removeComponent(wrapper.getComponent(), false));
						verifyOp.addToVerify(connection, wrapper.getComponent());
						componentHandles.add(wrapper.getComponent());
					}
				}
				verifyOp.run(progress.newChild(25));
				
				// Local content is deleted only if the user chose that option in the first prompt.
				IUnshareOperation op = IOperationFactory.instance.getUnshareOperation(new WarnUnShareUser(shell, Messages.DeleteComponentsInContributorPlaceAction_UnShareOperationTitle, promptResults.isDeleteContent()), IRepositoryResolver.EXISTING_SHARED);
				op.requestUnshare(connection, componentHandles);
				op.setDeleteContent(promptResults.isDeleteContent());
				
				op.run(progress.newChild(1));
				// This runs last, so an exception from the verify or unshare step ends the job
				// before any component is removed from the workspace.
				connection.applyComponentOperations(ops, progress.newChild(25));
			}
		});
	}
	
	
	@Override
	protected String getOperationName() {
		return Messages.DeleteComponentsInContributorPlaceAction_DeleteComponentsJobName;
	}
	
	/**
	 * Returns true only when outgoing changes exist and the user declined to continue; it returns
	 * false when there are none or the user confirmed.
	 */
	private static boolean cancelDeleteForOutgoingChanges(Shell shell, List<ContributorPlaceComponentWrapper> componentWrappers){
		if(hasOutgoingChanges(componentWrappers)){
			String message;
			if (componentWrappers.size() == 1) {
				message = Messages.DeleteComponentsInContributorPlaceAction_ComponentOutgoingChangeSetsDialogMessage;
			} else {
				message = Messages.DeleteComponentsInContributorPlaceAction_ComponentsOutgoingChangeSetsDialogMessage;
			}

			return !DialogUtil.openConfirm(shell, Messages.DeleteComponentsInContributorPlaceAction_ConfirmDeleteDialogTitle, message, false);
		}
		return false;
	}
	
	/**
	 * Stops at the first wrapper with undelivered changes; an empty list yields false.
	 */
	private static boolean hasOutgoingChanges(List<ContributorPlaceComponentWrapper> componentWrappers){
		for(ContributorPlaceComponentWrapper componentWrapper : componentWrappers){
			if(WorkspaceUtil.hasUndeliveredChanges(componentWrapper, false)){
				return true;
			}
		}
		return false;
	}
}
