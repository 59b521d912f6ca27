/*
 * Locks the selected components in the stream that their workspace delivers to. On each selection
 * change, ContributorPlaceComponentWrapper entries are collected only while they all share one
 * workspace connection; a mix clears the state and so disables the action. run enqueues a
 * repository operation that reads the current deliver flow of that workspace and resolves its
 * target. A target that is not a stream gets an error and stops. Otherwise each selected component
 * is added to the lock operation against that target, and the user confirms before it runs. With
 * no flow target, promptAndPerform shows an error naming the workspace.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.team;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.operations.AbstractLockOperation;
import com.ibm.team.filesystem.client.internal.operations.LockOperation;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.LockConfirmationHandler;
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
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class LockContributorPlaceComponentAction extends WorkspaceComponentAction{
    
    /**
     * Selected component wrappers, all belonging to workspaceConnection; emptied whenever the
     * selection mixes workspaces.
     */
    protected List<ContributorPlaceComponentWrapper> contributorPlaceComponentwrappers = new ArrayList<ContributorPlaceComponentWrapper>(); 
    /**
     * The workspace connection shared by every collected wrapper, set by the first wrapper seen
     * and null when nothing valid is selected.
     */
    protected IWorkspaceConnection workspaceConnection = null; 

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        // Both fields are reset first so the first wrapper of the new selection sets the shared
        // connection afresh.
        clearState();
        super.selectionChanged(action, selection);
        for (Object object: getStructuredSelection().toList()) {
            if (object instanceof ContributorPlaceComponentWrapper) {
                ContributorPlaceComponentWrapper wrapper = (ContributorPlaceComponentWrapper) object;
                // Connections are compared with equals. For example, wrappers from workspaces A,
                // A, B collect two entries and then clear both on B, leaving the action disabled.
                if (this.workspaceConnection != null) {
                    if (!this.workspaceConnection.equals(wrapper.getWorkspaceConnection())) {
                        // mix of workspace connections
                        clearState();
                        break;
                    }
                } else {
                    this.workspaceConnection = wrapper.getWorkspaceConnection();
                }
                contributorPlaceComponentwrappers.add(wrapper);
            } 
        }
        action.setEnabled(isEnabled()); 
    }

    private void clearState() {
        this.workspaceConnection = null;
        contributorPlaceComponentwrappers.clear();
    }

    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
            // Relies on workspaceConnection being set, which holds whenever isEnabled allowed the
            // action since both come from the same wrappers.
            getOperationRunner().enqueue(getOperationName(), new RepositoryOperation(this.workspaceConnection.teamRepository()) {
                
                @Override
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                    // Progress is split 5 units to resolve the flow target and 95 to prompt and
                    // run.
                    SubMonitor progress = SubMonitor.convert(monitor, 100);

                    IWorkspaceConnection flowTarget = null;
                    AbstractLockOperation operation = getOperation();

                    IFlowEntry flowEntry = workspaceConnection.getFlowTable().getCurrentDeliverFlow();
                    
                    // With no flow entry, or a flow node that isn't a workspace handle, flowTarget
                    // stays null and no component is added.
                    if (flowEntry != null && flowEntry.getFlowNode() instanceof IWorkspaceHandle) {
                        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(workspaceConnection.teamRepository());
                        flowTarget = workspaceManager.getWorkspaceConnection((IWorkspaceHandle) flowEntry.getFlowNode(), progress.newChild(5));
                        if (!flowTarget.isStream()) {
                            // Title and message are chosen by whether the operation is a
                            // LockOperation, so an operation of another type gets the unlock
                            // wording.
                            String dialogTitle = (operation instanceof LockOperation) ?                                  
                                    Messages.LockContributoPlaceComponentAction_no_flow_target_title :
                                    Messages.UnlockContributoPlaceComponentAction_no_flow_target_title;
                            String dialogMessage = NLS.bind(((operation instanceof LockOperation) ?                                  
                                    Messages.LockContributorPlaceAction_flow_target_not_stream :
                                    Messages.UnlockContributorPlaceAction_flow_target_not_stream), flowTarget.getName());
                            DialogUtil.openError(getContext().getShell(), dialogTitle, dialogMessage);
                            return;
                            
                        } else {
                            // Each selected component is registered against the same flow target,
                            // so one run covers the whole selection.
                            for (ContributorPlaceComponentWrapper wrapper: contributorPlaceComponentwrappers) {
                                addComponent(operation, flowTarget, wrapper.getComponentHandle());
                            }
                        }
                        
                    }
                    
                    // The cancel check comes after the target is resolved and before the
                    // confirmation prompt.
                    if (progress.isCanceled()) {
                        throw new OperationCanceledException();
                    }
                    promptAndPerform(operation, flowTarget, progress.newChild(95));

                }

            });
    }

    /**
     * A non-null stream is confirmed with its name and run only on consent. A null stream means no
     * flow target, reported with the name of the selection's workspace.
     */
    protected void promptAndPerform(AbstractLockOperation operation, IWorkspaceConnection stream, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
        if (stream != null) {
            String dialogTitle;
                dialogTitle = Messages.LockContributorPlaceComponentAction_lock_component_title;
            String dialogMessage = NLS.bind(Messages.LockContributorPlaceComponentAction_lock_stream_message, stream.getName());
            boolean performOperation = DialogUtil.openConfirm(getContext().getShell(), dialogTitle, dialogMessage, true);
            if (performOperation) {
                operation.run(monitor);
            }
        } else {
            String dialogTitle = Messages.LockContributoPlaceComponentAction_no_flow_target_title;
            String dialogMessage = NLS.bind(Messages.LockContributorPlaceComponentAction_no_flow_target_message, workspaceConnection.getName());
            DialogUtil.openError(getContext().getShell(), dialogTitle, dialogMessage);
        }
    }

    protected String getOperationName() {
        return Messages.LockContributorPlaceComponentAction_operation_name ;
    }

    protected AbstractLockOperation getOperation() {
        return (AbstractLockOperation) IOperationFactory.instance.getLockOperation(new LockConfirmationHandler());
    }

    /**
     * The cast requires getOperation to return a LockOperation; a subclass returning another type
     * must override this as well.
     */
    protected AbstractLockOperation basicAddComponent(AbstractLockOperation operation, IWorkspaceConnection flowTarget, IComponentHandle comp) {
        ((LockOperation) operation).lock(flowTarget, comp);
        return operation;
    }

    /**
     * Any non-empty selection from a single workspace enables the action, since a mixed selection
     * has already been cleared.
     */
    protected boolean isEnabled() {
        return !contributorPlaceComponentwrappers.isEmpty();
    }
}
