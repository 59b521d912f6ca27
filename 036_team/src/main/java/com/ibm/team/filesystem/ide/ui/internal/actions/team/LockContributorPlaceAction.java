/*
 * Locks the stream that a single selected contributor place delivers to. Selection changes rebuild
 * the list of ContributorPlaceWrapper entries, and the action is enabled only when that list holds
 * exactly one. run enqueues a repository operation that resolves the wrapper's workspace and reads
 * its current deliver flow. When the flow node is a workspace handle, it adds that connection to a
 * lock operation, then asks the user to confirm before running it. Without such a flow target it
 * shows an error naming the workspace instead. getOperation, addStream and promptAndPerform are
 * protected so subclasses can change the operation and the prompt.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.team;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.operations.AbstractLockOperation;
import com.ibm.team.filesystem.client.internal.operations.LockOperation;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.LockConfirmationHandler;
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

public class LockContributorPlaceAction extends AbstractActionDelegate{

    /**
     * Rebuilt on every selection change; selected objects of other types are ignored.
     */
    protected List<ContributorPlaceWrapper> contributorPlaceWrappers = new ArrayList<ContributorPlaceWrapper>(); 

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        // Clearing before the new selection is read keeps wrappers from an earlier selection out
        // of the list.
        clearState();
        super.selectionChanged(action, selection);
        for (Object object: getStructuredSelection().toList()) {
            if (object instanceof ContributorPlaceWrapper) {
                ContributorPlaceWrapper wrapper = (ContributorPlaceWrapper) object;
                contributorPlaceWrappers.add(wrapper);
            } 
        }
        action.setEnabled(isEnabled()); 
    }

    private void clearState() {
        contributorPlaceWrappers.clear();
    }

    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
            // Reads the repository from the first wrapper, so the list must not be empty;
            // isEnabled keeps the action disabled unless it holds exactly one.
            getOperationRunner().enqueue(getOperationName(), new RepositoryOperation(this.contributorPlaceWrappers.get(0).getRepository()) {
                
                @Override
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                    // Progress is split 5 units to resolve the workspace, 5 to resolve the flow
                    // target and 90 to prompt and run.
                    SubMonitor progress = SubMonitor.convert(monitor, 100);
                    if (contributorPlaceWrappers.size() == 1) {
                        ContributorPlaceWrapper wrapper = contributorPlaceWrappers.get(0);
                        AbstractLockOperation operation = getOperation();
                        try {
                            IWorkspaceConnection workspace = null;
                            IWorkspaceConnection flowTarget = null;
                            workspace = wrapper.getWorkspaceConnection(progress.newChild(5));
                            IFlowEntry flowEntry = workspace.getFlowTable().getCurrentDeliverFlow();
                           
                            // A missing flow, or a flow node that isn't a workspace handle, leaves
                            // flowTarget null, which promptAndPerform turns into an error dialog.
                            if (flowEntry != null && flowEntry.getFlowNode() instanceof IWorkspaceHandle) {
                                IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(wrapper.getRepository());
                                flowTarget = workspaceManager.getWorkspaceConnection((IWorkspaceHandle) flowEntry.getFlowNode(), progress.newChild(5));
                                addStream(operation, flowTarget);
                            }
                            
                            // Checked after the connections are resolved and before the prompt, so
                            // a cancel stops the action before the user is asked anything.
                            if (progress.isCanceled()) {
                                throw new OperationCanceledException();
                            }
                            promptAndPerform(operation, workspace, flowTarget, progress.newChild(90));
                        } catch (TeamRepositoryException e) {
                            problems.reportException(e);
                        }
                    }
                }

            });
    }

    /**
     * A null stream means no usable flow target was found; otherwise the user confirms with the
     * stream's name, and declining leaves the queued operation unrun.
     */
    protected void promptAndPerform(AbstractLockOperation operation, IWorkspaceConnection workspace, IWorkspaceConnection stream, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
        if (stream != null) {
            String dialogTitle = Messages.LockContributorPlaceAction_lock_stream_title;
            String dialogMessage = NLS.bind(Messages.LockContributorPlaceAction_lock_stream_message, stream.getName());
            boolean performOperation = DialogUtil.openConfirm(getContext().getShell(), dialogTitle, dialogMessage, true);
            if (performOperation) {
                operation.run(monitor);
            }
        } else {
            String dialogTitle = Messages.LockContributorPlaceAction_no_flow_target_title;
            String dialogMessage = NLS.bind(Messages.LockContributorPlaceAction_no_flow_target_message, workspace.getName());
            DialogUtil.openError(getContext().getShell(), dialogTitle, dialogMessage);
        }
    }

    protected String getOperationName() {
        return Messages.LockContributorPlaceAction_operation_name ;
    }

    protected AbstractLockOperation getOperation() {
        return (AbstractLockOperation) IOperationFactory.instance.getLockOperation(new LockConfirmationHandler());
    }

    /**
     * The cast requires getOperation to return a LockOperation, so a subclass that overrides
     * getOperation with another type must override this too.
     */
    protected AbstractLockOperation addStream(AbstractLockOperation operation, IWorkspaceConnection stream) {
        ((LockOperation) operation).lock(stream);
        return operation;
    }

    /**
     * True only for exactly one wrapper; zero or several selected contributor places disable the
     * action.
     */
    protected boolean isEnabled() {
        if (contributorPlaceWrappers.size() == 1) {
            return true;
        }
        return false;
    }
}
