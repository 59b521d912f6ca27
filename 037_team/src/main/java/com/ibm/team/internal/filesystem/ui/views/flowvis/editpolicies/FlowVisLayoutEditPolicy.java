/*
 * Lays out the flow diagram's children and creates new items on it. Moves and resizes of flow
 * nodes and notes become SetPropertyCommands on the model's CONSTRAINT property. The new bounds
 * are computed from the model rectangle in unzoomed, layout-relative coordinates. Create requests
 * carry either an Object[] whose first element is a class, or a List of dropped items, and become
 * commands for notes, the add-connection dialog, workspace creation or adding dropped workspaces,
 * all placed at the drop location. Flow nodes and notes get a DragFigureEditPolicy, and feedback
 * is drawn on the scaled layer so it follows the zoom.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.editpolicies;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.WorkspaceSyncContext;
import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.AddConnectionDialogCommand;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.AddConnectionsCommand;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.CreateNoteCommand;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.CreateWorkspaceCommand;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.SetPropertyCommand;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.FlowNodeEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.FlowVisDiagramEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.NoteEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowNode;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisDiagram;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Note;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;

public class FlowVisLayoutEditPolicy extends XYLayoutEditPolicy {

	@Override
	protected Command createChangeConstraintCommand(ChangeBoundsRequest request, EditPart child, Object constraint) {
		if((constraint instanceof Rectangle)){
			Rectangle rectangle = (Rectangle)constraint;
			if(child instanceof FlowNodeEditPart){
				FlowNodeEditPart flowNodeEditPart = (FlowNodeEditPart)child;
				return new SetPropertyCommand(flowNodeEditPart.getModel2(), FlowNode.PropertyId.CONSTRAINT, rectangle, Messages.FlowVisLayoutEditPolicy_0);
			}else if(child instanceof NoteEditPart){
				NoteEditPart noteEditPart = (NoteEditPart)child;
				return new SetPropertyCommand(noteEditPart.getModel2(), Note.PropertyId.CONSTRAINT, rectangle, Messages.FlowVisLayoutEditPolicy_0);
			}
		}
		return super.createChangeConstraintCommand(request, child, constraint);
	}
	
	@Override
	protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
		// don't use this one
		return null;
	}
	
	@Override
	protected Object getConstraintFor(ChangeBoundsRequest request, GraphicalEditPart child) {
		Rectangle rect = null;
		// get the child's current bounds
		PrecisionRectangle rectangle;
		if(child instanceof FlowNodeEditPart){
			FlowNodeEditPart flowNodeEditPart = (FlowNodeEditPart)child;
			rectangle = new PrecisionRectangle(flowNodeEditPart.getModel2().getConstraint());
		}else if(child instanceof NoteEditPart){
			NoteEditPart noteEditPart = (NoteEditPart)child;
			rectangle = new PrecisionRectangle(noteEditPart.getModel2().getConstraint());
		}else{
			rectangle = new PrecisionRectangle(child.getFigure().getBounds());
		}
		// get the request's size delta
		Dimension sizeDelta = request.getSizeDelta();
		// get the request's move delta
		Point moveDelta = request.getMoveDelta();

		// This copy stays in unzoomed, relative coordinates and fixes the right and bottom edges
		// for the minimum-size clamp below.
		Rectangle original = rectangle.getCopy();
		// the child figure is nested within a scaled figure, so the figure's bounds are in zoomed coordinates but the 
		// move and size deltas are coming back as absolute. In order to make them compatible, make the child's bounds 
		// absolute.
		child.getFigure().translateToAbsolute(rectangle);

		// compute the result
		rect = rectangle.getCopy().translate(moveDelta).resize(sizeDelta);

		// make the rectangle relative again before making the constraint
		child.getFigure().translateToRelative(rect);

		// Shifts the rectangle by the layout origin so the constraint is measured from the
		// layout's own origin.
		rect.translate(getLayoutOrigin().getNegated());

		// For a pure move, the stored width and height are kept exactly, so converting through
		// zoomed coordinates cannot alter the size by rounding.
		if (sizeDelta.width == 0 && sizeDelta.height == 0) {
			Rectangle cons = getCurrentConstraintFor(child);
			if (cons != null) {
				rect.setSize(cons.width, cons.height);
			}
		} else {
			// When a resize falls below the minimum, x or y is pulled back so the opposite edge
			// stays put; with original x=100 and width 50 (right edge 150) and a minimum width of
			// 20, dragging the left edge to x=145 gives width 20 and x=130.
			Dimension minSize = getMinimumSizeFor(child);
			if (rect.width < minSize.width) {
				rect.width = minSize.width;
				if (rect.x > original.right() - minSize.width)
					rect.x = original.right() - minSize.width;
			}
			if (rect.height < minSize.height) {
				rect.height = minSize.height;
				if (rect.y > original.bottom() - minSize.height)
					rect.y = original.bottom() - minSize.height;
			}
		}
		return getConstraintFor(rect);
	}

	@Override
	protected Command getCreateCommand(CreateRequest request) {
		// Creation works only when the host is the diagram edit part; otherwise no command is
		// offered.
		FlowVisDiagram diagram = getDiagram();
		if(diagram == null)
			return null;
		
		Object type = request.getNewObjectType();
		// Element 0 is the class that picks the command, and element 1 carries its argument where
		// one is needed; an unrecognised class falls through to null.
		if(type instanceof Object[])
		{
			Object[] typeDetails = (Object[])type;
			Class cls = (Class)typeDetails[0];
			
			// Converts the request's drop point into a layout-relative rectangle; only its
			// location is used for the dialog and workspace commands.
			Rectangle constraint  = (Rectangle)getConstraintFor(request);
			Point location = constraint.getLocation();
			
			if(cls == Note.class){
				return new CreateNoteCommand(diagram, constraint, (Note)request.getNewObject());
			}else if(cls == WORKSPACES_OR_STREAMS.class){
				WORKSPACES_OR_STREAMS showWorkspaces = (WORKSPACES_OR_STREAMS)typeDetails[1];
				AddConnectionDialogCommand command =  new AddConnectionDialogCommand(showWorkspaces, location);
				command.setDiagram(diagram);
				return command;
			}else if(cls == IWorkspaceConnection.class){
				Boolean isStream = (Boolean)typeDetails[1];
				CreateWorkspaceCommand command = new CreateWorkspaceCommand(isStream, location);
				command.setDiagram(diagram);
				return command;
			}
		}else if(type instanceof List){
			// A dropped list adds every AbstractPlaceWrapper or WorkspaceSyncContext entry as a
			// workspace at a single drop location; other entries are ignored, and an empty list
			// still yields a command with no workspaces.
			List list = (List)type;
			AddConnectionsCommand command = new AddConnectionsCommand();
			command.setDiagram(diagram);
			
			Rectangle constraint  = (Rectangle)getConstraintFor(request);
			Point location = constraint.getLocation();
			command.setLocation(location);
			
			for(Object o : list){
				if(o instanceof AbstractPlaceWrapper){
					AbstractPlaceWrapper wrapper = (AbstractPlaceWrapper)o;
					command.addWorkspace((IWorkspaceHandle)wrapper.getWorkspace().getItemHandle());
				}else if(o instanceof WorkspaceSyncContext){
					IWorkspaceSyncContext context = (IWorkspaceSyncContext)o;
					command.addWorkspace(context.getLocal().getResolvedWorkspace());
				}
			}
			return command;
		}

		return null;
	}

	private FlowVisDiagram getDiagram() {
		EditPart host = getHost();
		FlowVisDiagram diagram = null;
		if(host instanceof FlowVisDiagramEditPart){
			FlowVisDiagramEditPart flowVisDiagramEditPart = (FlowVisDiagramEditPart)host;
			diagram = flowVisDiagramEditPart.getModel2();
		}
		return diagram;
	}
	
	/**
	 * Flow nodes and notes get corner handles and live-move feedback from DragFigureEditPolicy;
	 * all other children get the superclass default.
	 */
	protected EditPolicy createChildEditPolicy(EditPart child) {
		if(child instanceof FlowNodeEditPart){
			return new DragFigureEditPolicy();
		}else if(child instanceof NoteEditPart){
			return new DragFigureEditPolicy();
		}
		return super.createChildEditPolicy(child);
	}
	
	/**
	 * Feedback goes on GEF's scaled feedback layer, which sits inside the zoomed content, so
	 * feedback shapes scale with the diagram.
	 */
	protected IFigure getFeedbackLayer() {
		return getLayer("Scaled Feedback Layer"); //$NON-NLS-1$
	}
}
