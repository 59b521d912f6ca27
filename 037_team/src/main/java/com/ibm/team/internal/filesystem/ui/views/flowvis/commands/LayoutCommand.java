/*
 * Runs the automatic layout on the whole diagram with animation and can undo it. execute records
 * each node's constraint before laying out. undo writes those saved constraints back through the
 * property mechanism.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.commands;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.FlowVisLayout;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.FlowVisDiagramEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowNode;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisDiagram;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.draw2d.Animation;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

public class LayoutCommand extends Command {
    private FlowVisDiagramEditPart flowVisDiagramEditPart;
    private Map<FlowNode, Rectangle> constraints;

    public LayoutCommand(FlowVisDiagramEditPart flowVisDiagramEditPart) {
        this.flowVisDiagramEditPart = flowVisDiagramEditPart;
        constraints = new HashMap<FlowNode, Rectangle>();
        setLabel(Messages.LayoutCommand_0);
    }

    @Override
    public void execute() {
        // Cleared first so a redo, which calls execute again, records the positions in place just
        // before that layout.
        constraints.clear();
        for (FlowNode flowNode : ((FlowVisDiagram) flowVisDiagramEditPart.getModel()).getFlowNodes()) {
            constraints.put(flowNode, flowNode.getConstraint());
        }
        // markBegin captures the figures' current positions, so Animation.run can animate from
        // them to the new layout at the diagram's speed.
        org.eclipse.draw2d.Animation.markBegin();
        FlowVisLayout.layout(flowVisDiagramEditPart);
        Animation.run(flowVisDiagramEditPart.getModel().getAnimationSpeed());
    }

    @Override
    public void redo() {
        execute();
    }

    @Override
    public void undo() {
        // Nodes added after execute have no saved entry and are left untouched.
        for (Entry<FlowNode, Rectangle> entry : constraints.entrySet()) {
            entry.getKey().setPropertyValue(FlowNode.PropertyId.CONSTRAINT, entry.getValue());
        }
    }
}
