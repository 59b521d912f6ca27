/*
 * Supplies the flow entries that AddFlowNodesCommand adds as remote incoming collaborations of a
 * flow node's workspace. It resolves the node's workspace, asks for the workspaces that flow into
 * it remotely and turns them into flow entries. Placement and stream-first ordering follow the
 * node, as in the other expand commands.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.commands;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.FlowNodeEditPart;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IWorkspace;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.draw2d.geometry.Point;

public class ExpandRemoteIncomingCommand extends AddFlowNodesCommand {
    private FlowNodeEditPart flowNodeEditPart;

    public ExpandRemoteIncomingCommand(FlowNodeEditPart flowNodeEditPart) {
        this.flowNodeEditPart = flowNodeEditPart;
        setDiagram(flowNodeEditPart.getModel().getDiagram());
        setLabel(Messages.ExpandIncomingCommand_0);
    }

    @Override
    protected List<? extends IFlowEntry> getHandles(IProgressMonitor monitor)
            throws TeamRepositoryException, OperationFailedException {
        // 100 ticks: 1 to resolve the workspace connection and 99 for the collaboration query;
        // getFlowEntries is given no monitor.
        SubMonitor sub = SubMonitor.convert(monitor, 100);
        // The repository comes from the diagram's utility, not from the node.
        ITeamRepository repo = getUtil().getRepository();
        IWorkspace targetWorkspace = flowNodeEditPart.getModel().getWorkspaceConnection(sub.newChild(1)).getResolvedWorkspace();
        List<IWorkspace> workspaces = getRemoteIncomingCollaborations(repo, targetWorkspace, sub.newChild(99));
        List<IFlowEntry> flowNodes = getFlowEntries(repo, workspaces);
        return flowNodes;
    }

    @Override
    protected String getTaskName() {
        return Messages.ExpandIncomingCommand_1;
    }

    @Override
    protected Point getLocation() {
        return flowNodeEditPart.getModel().getConstraint().getLocation();
    }

    @Override
    protected boolean queryStreamsFirst() {
        return flowNodeEditPart.getModel().isStream();
    }

}
