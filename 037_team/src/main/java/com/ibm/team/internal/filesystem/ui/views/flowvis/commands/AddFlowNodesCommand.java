/*
 * Base for commands that turn a collection of flow entries into new diagram nodes. Entries whose
 * node is already in the diagram are dropped. If more remain than the diagram's warning threshold,
 * a wizard lets the user choose which ones to keep. Otherwise all remaining entries are resolved
 * to connections and owner names. New nodes are added in one diagram update and each gets a
 * constraint at getLocation, which subclasses may override.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.commands;

import com.ibm.team.internal.filesystem.ui.views.flowvis.dialogs.AddConnectionDialog;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowNode;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisDiagram;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IFlowEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * Abstract command to add nodes for a given flow entry.
 */
public abstract class AddFlowNodesCommand extends FlowNodesCommand {
    /**
     * Filter out any workspace or stream connections that are already in the diagram.  Additionally,
     * ask the user if they really want to load the given number of nodes.
     */
    protected Map<IWorkspaceConnection, String> filterAndGetNames(Collection<? extends IFlowEntry> handles, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // One work unit, which is passed on to the connection and owner-name lookups.
        SubMonitor sub = SubMonitor.convert(monitor, 1);
        FlowVisDiagram diagram = getDiagram();
        Collection<FlowNode> flowNodes = diagram.getFlowNodes();

        // Keying by item id removes duplicate entries; if two share an id, the later one wins.
        Map<UUID, IFlowEntry> toShow = new HashMap<UUID, IFlowEntry>();
        for (IFlowEntry handle : handles) {
            toShow.put(handle.getFlowNode().getItemId(), handle);
        }
        for (FlowNode flowNode : flowNodes) {
            toShow.remove(flowNode.getUUID());
        }

        int warnNodesSize = diagram.getWarnAddingFlowNodes();
        // A negative threshold turns the prompt off. With a threshold of 10, twelve new entries
        // open the wizard, while exactly ten do not. A threshold of 0 prompts for any new entry.
        if (warnNodesSize >= 0 && toShow.size() > warnNodesSize) {
            final AddConnectionDialog wizard = new AddConnectionDialog(toShow.values(),
                                                                       getUtil().getRepository(),
                                                                       new JobRunner(true),
                                                                       queryStreamsFirst());
            final WizardDialog dialog = new WizardDialog(diagram.getUtil().getShell(), wizard);
            dialog.setBlockOnOpen(true);
            // syncExec runs the blocking dialog on the display thread and waits for it, so the
            // return code is already set when the next line reads it.
            diagram.getUtil().getDisplay().syncExec(new Runnable() {

                public void run() {
                    dialog.open();
                }

            });
            // A null result tells the caller the user cancelled and nothing should be added.
            if (dialog.getReturnCode() != Window.OK) {
                return null;
            }

            return wizard.getSelection();
        }

        List<IWorkspaceConnection> workspacelessConnections = getWorkspaceConnections(getUtil().getRepository(), new ArrayList<IFlowEntry>(toShow.values()), sub.newChild(1));
        return getOwnerNames(workspacelessConnections, sub.newChild(1));
    }

    protected FlowNode getFlowNode(IWorkspaceConnection connection) {
        return new FlowNode(getDiagram(), connection);
    }

    protected void addRemoveFlowNodes(Map<UUID, FlowNode> connections) {
        // The diagram update takes three collections, in order: nodes to add, nodes to remove
        // (none), and a single placement point.
        Collection[] arguments = new Collection[] { connections.values(), Collections.EMPTY_LIST, Collections.singleton(getLocation())};
        add(new UpdateArg(getDiagram(), FlowVisDiagram.PropertyId.FLOW_NODES, FlowVisCommand.addRemove(null, connections.values()), arguments));
    }

    protected void createUpdateArgs(FlowNode flowNode, IProgressMonitor monitor) {
        Point location = getLocation();
        // Width and height of -1 ask the draw2d layout to use the figure's preferred size, so only
        // the position is fixed.
        add(new UpdateArg(flowNode, FlowNode.PropertyId.CONSTRAINT,
                          new Rectangle(location.x, location.y, -1, -1)));
    }

    /**
     * Default top-left offset for new nodes; subclasses may return a user-chosen point instead.
     */
    protected Point getLocation() {
        return new Point(16, 16);
    }
}
