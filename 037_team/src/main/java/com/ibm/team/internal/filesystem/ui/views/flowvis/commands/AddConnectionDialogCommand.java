package com.ibm.team.internal.filesystem.ui.views.flowvis.commands;

import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowNode;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;

/**
 * A command to add connections to a diagram and display a dialog to let the user pick the workspace or stream.
 */
public class AddConnectionDialogCommand extends AddConnectionsCommand {

    private IWorkspace workspace;
    private WORKSPACES_OR_STREAMS showWorkspaces;

    /**
     * A command to add connections to a diagram and display a dialog to let the user pick the workspace or stream.
     *
     * @param workspacesOrStreams whether workspaces or streams should be offered in the dialog
     * @param location The location at which to place the connections
     */
    public AddConnectionDialogCommand(WORKSPACES_OR_STREAMS workspacesOrStreams, Point location) {
        showWorkspaces = workspacesOrStreams;
        setLocation(location);
    }

    /**
     * Nodes already in the diagram are turned into workspace handles by UUID, so the dialog does
     * not offer them again.
     */
    protected void createAndExecute() {
        List<IWorkspaceHandle> exclude = new  ArrayList<IWorkspaceHandle>();
        for (FlowNode flowNode : getDiagram().getFlowNodes()) {
            IWorkspaceHandle handle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(flowNode.getUUID(), null);
            exclude.add(handle);
        }
        AbstractPlaceWrapper wrapper = WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(getUtil().getShell(), getUtil().getRepository(), null, showWorkspaces, exclude);
        // The result is null when the dialog is cancelled. The superclass still runs with any
        // workspaces or process areas added earlier.
        if (wrapper != null) {
            workspace = wrapper.getWorkspace();
            addWorkspace(workspace);
        }

        super.createAndExecute();
    }
}
