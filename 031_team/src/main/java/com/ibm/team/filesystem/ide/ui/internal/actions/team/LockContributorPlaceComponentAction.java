/*
 * Locks the selected components of a workspace in the stream that the workspace delivers to.
 * selectionChanged gathers the selected ContributorPlaceComponentWrapper items into the shared
 * list and connection fields. It enables the action only when at least one was gathered and all
 * share one workspace connection. run queues a repository operation that finds the current deliver
 * flow target, adds each gathered component to a lock operation from getOperation, and hands it to
 * promptAndPerform. promptAndPerform asks the user to confirm before locking, or shows an error
 * when there is no workspace flow target.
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

public class LockContributorPlaceComponentAction extends WorkspaceComponentAction {

    /**
     * Components picked by the last selectionChanged; all belong to workspaceConnection, and an
     * empty list disables the action.
     */
    protected List<ContributorPlaceComponentWrapper> contributorPlaceComponentwrappers = new ArrayList<ContributorPlaceComponentWrapper>();
    /**
     * Workspace connection shared by every gathered wrapper, or null when nothing usable is
     * selected; run and promptAndPerform both read it.
     */
    protected IWorkspaceConnection workspaceConnection = null; 

    public void selectionChanged(IAction action, ISelection selection) {
        // State is reset first so a selection of other item kinds leaves the action disabled
        // rather than reusing the previous selection.
        clearState();
        super.selectionChanged(action, selection);
        for (Object object : getStructuredSelection().toList()) {
            if (object instanceof ContributorPlaceComponentWrapper) {
                ContributorPlaceComponentWrapper wrapper = (ContributorPlaceComponentWrapper) object;
                // A mixed selection clears everything and stops: with A and B on connection X and
                // C on Y, reaching C empties the list, so the action becomes disabled.
                if (workspaceConnection != null && !workspaceConnection.equals(wrapper.getWorkspaceConnection())) {
                    clearState();
                    break;
                }
                workspaceConnection = wrapper.getWorkspaceConnection();
                contributorPlaceComponentwrappers.add(wrapper);
            }
        }
        action.setEnabled(isEnabled());    
    }
    
    private void clearState()
    {
        workspaceConnection = null;
        contributorPlaceComponentwrappers.clear();
    }

    
    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // The queued operation reads the fields set by the latest selectionChanged; the action is
        // enabled only when the list is non-empty, and then workspaceConnection is also set.
        getOperationRunner().enqueue(getOperationName(), new RepositoryOperation(workspaceConnection.teamRepository()) {
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                // Progress is split into 5 units for opening the flow target connection and 95 for
                // the prompt and the lock.
                SubMonitor progress = SubMonitor.convert(monitor, 100);
                IWorkspaceConnection flowTarget = null;
                AbstractLockOperation operation = getOperation();
                IFlowEntry flowEntry = workspaceConnection.getFlowTable().getCurrentDeliverFlow();
                // Components are added only when the current deliver flow points at a workspace
                // handle; otherwise flowTarget stays null and promptAndPerform shows the error
                // dialog instead of locking.
                if (flowEntry != null && flowEntry.getFlowNode() instanceof IWorkspaceHandle) {
                    IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(workspaceConnection.teamRepository());
                    flowTarget = workspaceManager.getWorkspaceConnection((IWorkspaceHandle)flowEntry.getFlowNode(), progress.newChild(5));
                    for (ContributorPlaceComponentWrapper wrapper : contributorPlaceComponentwrappers) {
                        addComponent(operation, flowTarget, wrapper.getComponentHandle());
                    }
                }
                
                // Cancellation is checked before the dialog, so a cancelled run neither prompts
                // nor locks.
                if (progress.isCanceled())
                    throw new OperationCanceledException();
                promptAndPerform(operation, flowTarget, progress.newChild(95));
            }
        });
    }
    
    /**
     * Runs the lock only after the user confirms a dialog naming the stream, and declining does
     * nothing. A null stream means no flow target was found, so only an error naming the workspace
     * is shown.
     */
    protected void promptAndPerform(final AbstractLockOperation operation, final IWorkspaceConnection stream, 
            final IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
        boolean performOperation;
        if(stream != null) {
            String dialogTitle = Messages.LockContributorPlaceComponentAction_lock_component_title;
            String dialogMessage = NLS.bind(Messages.LockContributorPlaceComponentAction_lock_stream_message, 
                    stream.getName(), new Object[0]);
            performOperation = DialogUtil.openConfirm(getContext().getShell(), dialogTitle, dialogMessage, true); 
            if(performOperation)
                operation.run(monitor);
        } else {
            String dialogTitle = Messages.LockContributoPlaceComponentAction_no_flow_target_title;
            String dialogMessage = NLS.bind(Messages.LockContributorPlaceComponentAction_no_flow_target_message, 
                    workspaceConnection.getName(), new Object[0]);
            DialogUtil.openError(getContext().getShell(), dialogTitle, dialogMessage);
        }
    }

    protected String getOperationName() {
        return Messages.LockContributorPlaceComponentAction_operation_name;
    }
    
    /**
     * Builds a new lock operation for each run, created with a WarnLockUser; basicAddComponent
     * casts this result to LockOperation.
     */
    protected AbstractLockOperation getOperation() {
        return (AbstractLockOperation) IOperationFactory.instance.getLockOperation(new WarnLockUser());
    }

    /**
     * Overrides the base-class hook to lock one component in the given connection, here the flow
     * target; it returns the same operation it was given.
     */
    @Override
    protected AbstractLockOperation basicAddComponent(AbstractLockOperation operation, IWorkspaceConnection connection, IComponentHandle component) { 
        ((LockOperation)operation).lock(connection, component);
        return operation;
    }
    
    /**
     * True once selectionChanged has gathered at least one wrapper from a single connection.
     */
    protected boolean isEnabled() {
        return !contributorPlaceComponentwrappers.isEmpty();
    }
}
