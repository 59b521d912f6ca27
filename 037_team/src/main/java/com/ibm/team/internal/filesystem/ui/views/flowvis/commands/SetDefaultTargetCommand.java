/*
 * Changes the default flows of a flow node as an undoable GEF command, in the same way as the
 * current-target command. The constructor records the node's default incoming and outgoing flows.
 * Execute and undo each queue a repository operation that edits a working copy of the flow table
 * and writes it back. Afterwards the operation copies the new values into the model properties.
 * Unlike the current-target command, it registers nothing with the workspace manager.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.commands;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.utils.FlowTableUtil;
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

public class SetDefaultTargetCommand extends Command {
    
    private final FlowNode fFlowNode;
    /**
     * Becomes the default for both directions on execute; null passes a null workspace to the flow
     * table utility.
     */
    private final FlowNode fNewDefaultFlowTarget;
    /**
     * Recorded in the constructor, so undo returns to the state at construction time.
     */
    private final FlowNode fOriginalIncomingDefaultTarget;
    private final FlowNode fOriginalOutgoingDefaultTarget;
    
    public SetDefaultTargetCommand(FlowNode flowNode, FlowNode newDefaultFlowTarget) {
        fFlowNode = flowNode;
        fNewDefaultFlowTarget = newDefaultFlowTarget;
        fOriginalIncomingDefaultTarget = flowNode.getDefaultIncomingFlow();
        fOriginalOutgoingDefaultTarget = flowNode.getDefaultOutgoingFlow();
        setLabel(Messages.SetDefaultTargetCommand_0);
    }
    
    public void execute() {
        setDefaultFlowTarget();
    }
    
    public void redo() {
        execute();
    }
    
    private void setDefaultFlowTarget() {
        fFlowNode.getDiagram().getUtil().getOperationRunner().enqueue(Messages.SetDefaultTargetCommand_1, new RepositoryOperation() {

            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                // Three ticks: own connection, target connection and the table write.
                SubMonitor progress= SubMonitor.convert(monitor, 3);

                IWorkspaceConnection connection = fFlowNode.getWorkspaceConnection(progress.newChild(1));
                IWorkspaceConnection target = getWorkspaceConnectionOrNull(fNewDefaultFlowTarget, progress.newChild(1));
                // The working copy is changed in memory and stored only by setFlowTable.
                IFlowTable flowTable = connection.getFlowTable().getWorkingCopy();
                IWorkspace workspace = target == null ? null : target.getResolvedWorkspace();
                // One call sets the default target, and setPropertyValue below then applies the
                // same node to both directions.
                FlowTableUtil.setDefaultCollaboration(flowTable, workspace);
                
                connection.setFlowTable(flowTable, progress.newChild(1));
                
                // Called after the write so that the comparison in setPropertyValue sees the
                // stored table.
                setPropertyValue(fNewDefaultFlowTarget, fNewDefaultFlowTarget);
            }
        });
    }
    
    public void undo() {
        fFlowNode.getDiagram().getUtil().getOperationRunner().enqueue(Messages.SetDefaultTargetCommand_1, new RepositoryOperation() {

            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                SubMonitor progress= SubMonitor.convert(monitor, 3);

                IWorkspaceConnection connection = fFlowNode.getWorkspaceConnection(progress.newChild(1));
                IFlowTable flowTable= connection.getFlowTable().getWorkingCopy();
                // Each direction is resolved and restored on its own, since the recorded defaults
                // may differ or be null.
                IWorkspaceConnection incomingConnection = getWorkspaceConnectionOrNull(fOriginalIncomingDefaultTarget, progress.newChild(1));
                IWorkspace incomingWorkspace = incomingConnection == null ? null : incomingConnection.getResolvedWorkspace();
                FlowTableUtil.setDefaultIncomingCollaboration(flowTable, incomingWorkspace);
                IWorkspaceConnection outgoingConnection = getWorkspaceConnectionOrNull(fOriginalOutgoingDefaultTarget, progress.newChild(1));
                IWorkspace outgoingWorkspace = outgoingConnection == null ? null : outgoingConnection.getResolvedWorkspace();
                FlowTableUtil.setDefaultOutgoingCollaboration(flowTable, outgoingWorkspace);
                
                connection.setFlowTable(flowTable, progress.newChild(1));
                
                // The model gets the recorded incoming and outgoing defaults back as a pair.
                setPropertyValue(fOriginalIncomingDefaultTarget, fOriginalOutgoingDefaultTarget);
            }
        });
    }
    
    /**
     * A null node gives a null connection, which the callers map to a null workspace.
     */
    private IWorkspaceConnection getWorkspaceConnectionOrNull(FlowNode flowNode, IProgressMonitor monitor) throws TeamRepositoryException, OperationFailedException {
        if (flowNode != null) {
            return flowNode.getWorkspaceConnection(monitor);
        }
        return null;
    }
    
    /**
     * Copies each default into the model only when the stored flow table agrees. The flags start
     * true, so with no connection both directions are applied. A flag becomes false when the table
     * entry and the target are both null, or when the entry's node item id differs from the
     * target's UUID. When a direction is applied, its date property is set to the current time.
     */
    private void setPropertyValue(FlowNode newDefaultIncomingTarget, FlowNode newDefaultOutgoingTarget) {
        boolean defaultIncomingUpdated = true;
        boolean defaultOutgoingUpdated = true;
        IWorkspaceConnection wc = fFlowNode.getWorkspaceConnection();
        if (wc != null) {
            IFlowTable flowTable = wc.getFlowTable();
            IFlowEntry defaultAcceptFlow = flowTable.getDefaultAcceptFlow();
            if ((defaultAcceptFlow == null && newDefaultIncomingTarget == null) || 
                    (defaultAcceptFlow != null && !defaultAcceptFlow.getFlowNode().getItemId().equals(newDefaultIncomingTarget.getUUID()))) {
                defaultIncomingUpdated = false;
            }
            IFlowEntry defaultDeliverFlow = flowTable.getDefaultDeliverFlow();
            if ((defaultDeliverFlow == null && newDefaultOutgoingTarget == null) || 
                    (defaultDeliverFlow != null && !defaultDeliverFlow.getFlowNode().getItemId().equals(newDefaultOutgoingTarget.getUUID()))) {
                defaultOutgoingUpdated = false;
            }
        }
        if (defaultIncomingUpdated) {
            fFlowNode.setPropertyValue(FlowNode.PropertyId.DEFAULT_INCOMING_FLOW, newDefaultIncomingTarget);
            fFlowNode.setPropertyValue(FlowNode.PropertyId.DEFAULT_INCOMING_FLOW_DATE, new Date());
        }
        if (defaultOutgoingUpdated) {
            fFlowNode.setPropertyValue(FlowNode.PropertyId.DEFAULT_OUTGOING_FLOW, newDefaultOutgoingTarget);
            fFlowNode.setPropertyValue(FlowNode.PropertyId.DEFAULT_OUTGOING_FLOW_DATE, new Date());
        }
    }

}
