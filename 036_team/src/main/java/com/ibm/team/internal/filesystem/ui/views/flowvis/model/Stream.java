/*
 * Models a stream as a flow node that adds nothing to the base node; each constructor places it
 * either beside a sibling node or under a parent diagram, with or without a repository workspace.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.model;

import com.ibm.team.scm.common.IWorkspace;

/**
 * Flow node representing a stream.
 */
public class Stream extends AbstractFlowNode
{
    public Stream(AbstractFlowNode siblingStream, IWorkspace workspace, String name, String ownerName)
    {
        super(siblingStream, workspace, name, ownerName);
    }


    /**
     * Name-only variant: the base node receives a null workspace.
     */
    public Stream(AbstractFlowNode siblingStream, String name, String ownerName)
    {
        super(siblingStream, null, name, ownerName);
    }


    public Stream(FlowDiagram parentDiagram, IWorkspace workspace, String name, String ownerName)
    {
        super(parentDiagram, workspace, name, ownerName);
    }


    public Stream(FlowDiagram parentDiagram, String name, String ownerName)
    {
        super(parentDiagram, null, name, ownerName);
    }
}
