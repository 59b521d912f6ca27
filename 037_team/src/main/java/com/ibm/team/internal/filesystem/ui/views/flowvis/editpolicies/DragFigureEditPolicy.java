/*
 * Provides selection and drag feedback for flow node and note edit parts by moving the host's own
 * figure live instead of drawing a separate ghost. It adds four corner handles and brings the
 * selected figure to the front. During a move or resize, the feedback bounds are the model's
 * stored constraint plus the request deltas, scaled by zoom, and erasing feedback puts the model
 * constraint back on the figure. getConstraint also replaces a -1 width or height with the
 * figure's current size and writes the result back to the model, so all later arithmetic works on
 * real sizes.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.editpolicies;

import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.FlowNodeEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.FlowVisDiagramEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.NoteEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.figures.Handle;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowNode;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisDiagram;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisNode;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Note;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.jface.resource.ResourceManager;

public class DragFigureEditPolicy extends HighlightSelectionEditPolicy {

	@Override
	protected List createSelectionHandles() {
		// Corner handles only, with no edge handles; resourceManager stays null for any host that
		// is neither a flow node nor a note edit part.
		List<Handle> list = new ArrayList<Handle>();
		GraphicalEditPart graphicalEditPart = (GraphicalEditPart)getHost();
		
		ResourceManager resourceManager = null;
		if(graphicalEditPart instanceof FlowNodeEditPart)
		{
			FlowNodeEditPart flowNodeEditPart = (FlowNodeEditPart)graphicalEditPart;
			resourceManager = flowNodeEditPart.getResourceManager();
		}
		else if(graphicalEditPart instanceof NoteEditPart)
		{
			NoteEditPart noteEditPart = (NoteEditPart)graphicalEditPart;
			resourceManager = noteEditPart.getResourceManager();
		}
		
		list.add(new Handle(graphicalEditPart, PositionConstants.NORTH_WEST, resourceManager));
		list.add(new Handle(graphicalEditPart, PositionConstants.NORTH_EAST, resourceManager));
		list.add(new Handle(graphicalEditPart, PositionConstants.SOUTH_WEST, resourceManager));
		list.add(new Handle(graphicalEditPart, PositionConstants.SOUTH_EAST, resourceManager));
		
		return list;
	}

	protected void hideSelection() {
		super.hideSelection();
	}

	protected void showSelection() {
		super.showSelection();
		
		IFigure figure = getFigure();
		// Adding a figure that already has this parent moves it to the end of the children list,
		// which is painted last.
		figure.getParent().add(figure); // re-adding brings the figure to the front
	}
	
	private IFigure getFigure() {
		IFigure figure = ((GraphicalEditPart)getHost()).getFigure();
		return figure;
	}

	@Override
	protected void showChangeBoundsFeedback(ChangeBoundsRequest request) {
		// Request deltas are in zoomed screen pixels while the constraint is in unzoomed diagram
		// units, so they are divided by the zoom; at zoom 2.0, a 40-pixel drag moves the
		// constraint by 20.
		Rectangle constraint = getConstraint();
		double zoom = getDiagram().getUtil().getZoomManager().getZoom();
		constraint.translate(request.getMoveDelta().getCopy().scale(1/zoom));
		constraint.resize(request.getSizeDelta().getCopy().scale(1/zoom));
		
		IFigure feedback = getDragSourceFeedbackFigure();
		// The feedback figure is the host figure itself, so changing its layout constraint moves
		// the real node on screen while the drag is in progress.
		feedback.getParent().setConstraint(feedback, constraint);
	}

	public void eraseSourceFeedback(Request request) {
		// Puts the figure back on the model's stored constraint, undoing whatever live positioning
		// showChangeBoundsFeedback applied during the drag.
		Rectangle constraint = getConstraint();
		IFigure feedback = getDragSourceFeedbackFigure();
		feedback.getParent().setConstraint(feedback, constraint);
	}

	/**
	 * Requires a flow node or note host, because the width check below reads the constraint
	 * without a null test; returns the model's constraint with any -1 size filled in.
	 */
	private Rectangle getConstraint() {
		EditPart host = getHost();
		Rectangle constraint = null;
		
		FlowVisNode fvNode = null;
		Object id = null;
		if(host instanceof FlowNodeEditPart){
			FlowNodeEditPart flowNodeEditPart = (FlowNodeEditPart)host;
			FlowNode node = flowNodeEditPart.getModel2();
			constraint = node.getConstraint();
			fvNode = node;
			id = FlowNode.PropertyId.CONSTRAINT;
		}else if(host instanceof NoteEditPart){
			NoteEditPart noteEditPart = (NoteEditPart)host;
			Note note = noteEditPart.getModel2();
			constraint = note.getConstraint();
			fvNode = note;
			id = Note.PropertyId.CONSTRAINT;
		}
		
		boolean needsFix = false;
		IFigure feedback = getDragSourceFeedbackFigure();
		// In a draw2d XYLayout, -1 means "use the preferred size", which cannot take a delta; a
		// constraint of (10,10,-1,-1) on a 120x40 figure becomes (10,10,120,40) and is stored back
		// through setPropertyValue.
		if(constraint.width == -1)
		{
			constraint.width = feedback.getBounds().width;
			needsFix = true;
		}
		if(constraint.height == -1)
		{
			constraint.height = feedback.getBounds().height;
			needsFix = true;
		}
		if(needsFix)
		{
			if(fvNode != null)
				fvNode.setPropertyValue(id, constraint);
		}
		
		return constraint;
	}

	/**
	 * Flow nodes know their diagram directly, but notes reach it through their parent, which must
	 * be a FlowVisDiagramEditPart for the cast to hold; any other host yields null.
	 */
	private FlowVisDiagram getDiagram() {
		EditPart host = getHost();
		FlowVisDiagram diagram = null;
		if(host instanceof FlowNodeEditPart){
			FlowNodeEditPart flowNodeEditPart = (FlowNodeEditPart)host;
			FlowNode node = flowNodeEditPart.getModel2();
			diagram = node.getDiagram();
		}else if(host instanceof NoteEditPart){
			NoteEditPart noteEditPart = (NoteEditPart)host;
			FlowVisDiagramEditPart flowVisDiagramEditPart = (FlowVisDiagramEditPart)noteEditPart.getParent();
			diagram = flowVisDiagramEditPart.getModel2();
		}
		return diagram;
	}

	/**
	 * Returning the host figure instead of creating a ghost figure is what makes the feedback
	 * methods above move the real figure.
	 */
	protected IFigure getDragSourceFeedbackFigure() {
		return getFigure();
	}
}
