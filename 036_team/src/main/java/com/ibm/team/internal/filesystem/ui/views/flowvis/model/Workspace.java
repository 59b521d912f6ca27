/*
 * Models a workspace as a flow node that also carries a show-name flag. Nodes built against a
 * diagram copy the diagram's current setting, and FlowDiagram.setShowWorkspaceNames later pushes
 * changes to each workspace node through setShowName.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.model;

import com.ibm.team.scm.common.IWorkspace;

public class Workspace extends AbstractFlowNode
{
    private boolean showName;
    
    
    /**
     * The sibling-based constructors leave showName at its default of false, whatever the
     * diagram's setting is.
     */
    public Workspace(AbstractFlowNode siblingStream, IWorkspace workspace, String name, String ownerName)
    {
        super(siblingStream, workspace, name, ownerName);
    }


    public Workspace(AbstractFlowNode siblingStream, String name, String ownerName)
    {
        super(siblingStream, null, name, ownerName);
    }


    public Workspace(FlowDiagram diagram, IWorkspace workspace, String name, String ownerName)
    {
        super(diagram, workspace, name, ownerName);
        showName = diagram.getShowWorkspaceNames();
    }


    public Workspace(FlowDiagram diagram, String name, String ownerName)
    {
        super(diagram, null, name, ownerName);
        showName = diagram.getShowWorkspaceNames();
    }


    public boolean getShowName()
    {
        return showName;
    }


    public void setShowName(boolean showName)
    {
        // Observers are notified only on a real change, so repeated calls with the same value send
        // no notification.
        if (this.showName != showName) {
            this.showName = showName;
            setChanged();
            notifyObservers();
        }
    }
}
