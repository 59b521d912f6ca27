/*
 * Supplies the flow entries that AddFlowNodesCommand adds around a flow node, read from the node's
 * workspace flow table. getHandles joins the table's accept sources and deliver targets into one
 * list. The new nodes are placed at the node's current location, and streams are queried first
 * when the node itself is a stream.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.commands;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.FlowNodeEditPart;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowTable;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.geometry.Point;

public class ExpandFlowTargetsCommand extends AddFlowNodesCommand {
    private FlowNodeEditPart flowNodeEditPart;

    public ExpandFlowTargetsCommand(FlowNodeEditPart flowNodeEditPart) {
        this.flowNodeEditPart = flowNodeEditPart;
        setDiagram(flowNodeEditPart.getModel().getDiagram());
        setLabel(Messages.ExpandOutgoingCommand_0);
    }

    @Override
    protected List<? extends IFlowEntry> getHandles(IProgressMonitor monitor)
            throws TeamRepositoryException, OperationFailedException {
        IWorkspaceConnection workspaceConnection = flowNodeEditPart.getModel().getWorkspaceConnection(monitor);
        IFlowTable flowTable = workspaceConnection.getFlowTable();
        // Both lists are raw, so each element is checked and anything not an IFlowEntry is
        // dropped.
        List acceptSources = flowTable.acceptSources();
        List deliverSources = flowTable.deliverTargets();
        // Accept sources come first, then deliver targets. An entry found in both lists appears
        // twice, since no duplicates are removed here.
        List<IFlowEntry> allFlowSources = new ArrayList<IFlowEntry>(acceptSources.size() + deliverSources.size());
        for (Object o : acceptSources) {
            if (o instanceof IFlowEntry) {
                allFlowSources.add((IFlowEntry) o);
            }
        }
        for (Object o : deliverSources) {
            if (o instanceof IFlowEntry) {
                allFlowSources.add((IFlowEntry) o);
            }
        }
        return allFlowSources;
    }

    @Override
    protected String getTaskName() {
        return Messages.ExpandOutgoingCommand_1;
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
