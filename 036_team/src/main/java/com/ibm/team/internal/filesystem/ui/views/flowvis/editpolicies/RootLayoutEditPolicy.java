/*
 * XY layout policy for the diagram root. It gives each flow-node child a ColorSelectionEditPolicy.
 * It turns a child's constraint change into a MoveStreamCommand at the top-left of the child's
 * figure. Creation requests yield no command.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.editpolicies;

import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.MoveStreamCommand;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.AbstractFlowNodeEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.AbstractFlowNode;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

public class RootLayoutEditPolicy extends XYLayoutEditPolicy {
    
    /**
     * The constraint argument is ignored; the new location is taken from the figure, which the
     * drag feedback has already repositioned through its constraint.
     */
    protected Command createChangeConstraintCommand(EditPart child,
            Object constraint) {
        
        // Assumes every child is an AbstractFlowNodeEditPart; any other child would throw
        // ClassCastException here.
        AbstractFlowNodeEditPart streamEditPart = (AbstractFlowNodeEditPart) child;
        AbstractFlowNode stream = (AbstractFlowNode) streamEditPart.getModel();
        return new MoveStreamCommand(stream, streamEditPart.getFigure().getBounds().getTopLeft());
        
    }
    
    protected EditPolicy createChildEditPolicy(EditPart child) {
        if (child instanceof AbstractFlowNodeEditPart) {
            return new ColorSelectionEditPolicy((AbstractFlowNodeEditPart) child);
        } else {
            return super.createChildEditPolicy(child);
        }
    }
    
    /**
     * Returns null after printing the request, so creation is never enabled in this layout.
     */
    protected Command getCreateCommand(CreateRequest request) {
        System.out.println("RootLayoutEditPolicy::getCreateCommand()");
        System.out.println(request);
        return null;
    }

}
