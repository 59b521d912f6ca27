/*
 * Changes which node a flow node currently accepts from and delivers to, as an undoable GEF
 * command. The constructor records the node's current incoming and outgoing flows. Execute and
 * undo each queue a repository operation on the diagram's operation runner. That operation edits a
 * working copy of the workspace flow table, registers the collaboration with the active workspace
 * manager and writes the table back. Only after that does it copy the result into the model
 * through setPropertyValue. Redo repeats execute.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.commands;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.utils.FlowTableUtil;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowNode;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IWorkspace;

import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.gef.commands.Command;

public class SetCurrentTargetCommand extends Command {
    
    private final FlowNode fFlowNode;
    /**
     * Used for both the incoming and the outgoing current flow on execute; it may be null, and
     * then a null workspace is passed to the flow table utility.
     */
    private final FlowNode fNewCurrentFlowTarget;
    /**
     * Recorded in the constructor, so undo restores the flows as they were when the command was
     * built, not when it last ran.
     */
    private final FlowNode fOriginalIncomingCurrentTarget;
    private final FlowNode fOriginalOutgoingCurrentTarget;
    
    public SetCurrentTargetCommand(FlowNode flowNode, FlowNode newCurrentFlowTarget) {
        fFlowNode = flowNode;
        fNewCurrentFlowTarget = newCurrentFlowTarget;
        fOriginalIncomingCurrentTarget = flowNode.getCurrentIncomingFlow();
        fOriginalOutgoingCurrentTarget = flowNode.getCurrentOutgoingFlow();
        setLabel(Messages.SetCurrentTargetCommand_0);
    }
    
    public void execute() {
        setCurrentFlowTarget();
    }
    
    public void redo() {
        execute();
    }
    
    /**
     * Does no repository work itself; it only queues the operation.
     */
    private void setCurrentFlowTarget() {
        fFlowNode.getDiagram().getUtil().getOperationRunner().enqueue(Messages.SetCurrentTargetCommand_1, new RepositoryOperation() {

            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                // Four ticks: own connection, target connection, optional collaboration
                // registration and the table write.
                SubMonitor progress= SubMonitor.convert(monitor, 4);

                IWorkspaceConnection connection = fFlowNode.getWorkspaceConnection(progress.newChild(1));
                IWorkspaceConnection targetConnection = getWorkspaceConnectionOrNull(fNewCurrentFlowTarget, progress.newChild(1));
                // Edits go to a working copy and are stored only by setFlowTable below.
                IFlowTable flowTable = connection.getFlowTable().getWorkingCopy();
                IWorkspace workspace = targetConnection == null ? null : targetConnection.getResolvedWorkspace();
                FlowTableUtil.setCurrentCollaboration(flowTable, workspace);
                // With a null target nothing is registered with the workspace manager, so this
                // tick is skipped.
                if (targetConnection != null) {
                    FileSystemResourcesPlugin.getActiveWorkspaceManager().setWorkspaceCollaboration(connection.getResolvedWorkspace(), targetConnection, false, progress.newChild(1));
                }
                // Rebalances the monitor so the final write takes all remaining work whether or
                // not the registration ran. For example, with a null target two of the four ticks
                // remain, and the write consumes both.
                progress.setWorkRemaining(1);
                
                connection.setFlowTable(flowTable, progress.newChild(1));
                
                // Runs after the write so that setPropertyValue compares against the stored table.
                // The same node is passed for both directions, matching the single target set
                // above.
                setPropertyValue(fNewCurrentFlowTarget, fNewCurrentFlowTarget);
            }
        });
    }
    
    public void undo() {
        fFlowNode.getDiagram().getUtil().getOperationRunner().enqueue(Messages.SetCurrentTargetCommand_1, new RepositoryOperation() {

            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                // Six ticks: own connection, then a connection lookup and an optional registration
                // for each direction, then the write.
                SubMonitor progress= SubMonitor.convert(monitor, 6);

                IWorkspaceConnection connection = fFlowNode.getWorkspaceConnection(progress.newChild(1));
                IFlowTable flowTable= connection.getFlowTable().getWorkingCopy();
                IWorkspaceConnection incomingConnection = getWorkspaceConnectionOrNull(fOriginalIncomingCurrentTarget, progress.newChild(1));
                IWorkspace incomingWorkspace = incomingConnection == null ? null : incomingConnection.getResolvedWorkspace();
                // Incoming and outgoing are restored separately because the recorded originals may
                // name different nodes, or be null.
                FlowTableUtil.setCurrentIncomingCollaboration(flowTable, incomingWorkspace);
                if (incomingConnection != null) {
                    FileSystemResourcesPlugin.getActiveWorkspaceManager().setWorkspaceIncomingCollaboration(connection.getResolvedWorkspace(), incomingConnection, false, progress.newChild(1));
                }
                // Leaves three ticks for the outgoing lookup, its registration and the write,
                // whether or not the incoming registration used its tick.
                progress.setWorkRemaining(3);
                IWorkspaceConnection outgoingConnection = getWorkspaceConnectionOrNull(fOriginalOutgoingCurrentTarget, progress.newChild(1));
                IWorkspace outgoingWorkspace = outgoingConnection == null ? null : outgoingConnection.getResolvedWorkspace();
                FlowTableUtil.setCurrentOutgoingCollaboration(flowTable, outgoingWorkspace);
                if (outgoingConnection != null) {
                    FileSystemResourcesPlugin.getActiveWorkspaceManager().setWorkspaceOutgoingCollaboration(connection.getResolvedWorkspace(), outgoingConnection, false, progress.newChild(1));
                }
                progress.setWorkRemaining(1);
                
                connection.setFlowTable(flowTable, progress.newChild(1));
                
                // The model gets the recorded pair back, and its two members may differ.
                setPropertyValue(fOriginalIncomingCurrentTarget, fOriginalOutgoingCurrentTarget);
            }
        });
    }
    
    /**
     * A null node gives a null connection, which the callers turn into a null workspace.
     */
    private IWorkspaceConnection getWorkspaceConnectionOrNull(FlowNode flowNode, IProgressMonitor monitor) throws TeamRepositoryException, OperationFailedException {
        if (flowNode != null) {
            return flowNode.getWorkspaceConnection(monitor);
        }
        return null;
    }
    
    /**
     * Copies a target into the model only for a direction the stored flow table agrees with, and
     * it reads that table through the monitor-less getter after the write.
     */
    private void setPropertyValue(FlowNode newCurrentIncomingTarget, FlowNode newCurrentOutgoingTarget) {
        // Both flags start true, so with no workspace connection both directions are applied.
        boolean currentIncomingUpdated = true;
        boolean currentOutgoingUpdated = true;
        IWorkspaceConnection wc = fFlowNode.getWorkspaceConnection();
        if (wc != null) {
            IFlowTable flowTable = wc.getFlowTable();
            IFlowEntry currentAcceptFlow = flowTable.getCurrentAcceptFlow();
            // The incoming flag becomes false when the table has no accept entry and the target is
            // null, or when the entry names a node whose item id differs from the target's UUID.
            // It stays true when the ids match, or when the table has no entry but a target is
            // given.
            if ((currentAcceptFlow == null && newCurrentIncomingTarget == null) || 
                    (currentAcceptFlow != null && !currentAcceptFlow.getFlowNode().getItemId().equals(newCurrentIncomingTarget.getUUID()))) {
                currentIncomingUpdated = false;
            }
            IFlowEntry currentDeliverFlow = flowTable.getCurrentDeliverFlow();
            if ((currentDeliverFlow == null && newCurrentOutgoingTarget == null) || 
                    (currentDeliverFlow != null && !currentDeliverFlow.getFlowNode().getItemId().equals(newCurrentOutgoingTarget.getUUID()))) {
                currentOutgoingUpdated = false;
            }
        }
        // Each applied direction also gets a fresh timestamp property.
        if (currentIncomingUpdated) {
            fFlowNode.setPropertyValue(FlowNode.PropertyId.CURRENT_INCOMING_FLOW, newCurrentIncomingTarget);
            fFlowNode.setPropertyValue(FlowNode.PropertyId.CURRENT_INCOMING_FLOW_DATE, new Date());
        }
        if (currentOutgoingUpdated) {
            fFlowNode.setPropertyValue(FlowNode.PropertyId.CURRENT_OUTGOING_FLOW, newCurrentOutgoingTarget);
            fFlowNode.setPropertyValue(FlowNode.PropertyId.CURRENT_OUTGOING_FLOW_DATE, new Date());
        }
    }

}
