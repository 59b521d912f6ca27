/*
 * Shows selection and drop-target hover on figures that implement IHighlightableFigure, spreading
 * the same state from the host to each of its source and target connections. Selection sets or
 * clears the highlight flag, while target feedback sets or clears the hover flag, on the host's
 * parent when the host is a component. Connection hosts get no resize handles, and selection-hover
 * requests always target the host itself.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.editpolicies;

import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.ComponentEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.figures.IHighlightableFigure;

import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editpolicies.ResizableEditPolicy;

public class HighlightSelectionEditPolicy extends ResizableEditPolicy {

	@Override
	protected List createSelectionHandles() {
		EditPart editPart = getHost();
		if(! (editPart instanceof ConnectionEditPart) )
			return super.createSelectionHandles();
		return Collections.EMPTY_LIST;
	}
	@Override
	protected void hideSelection() {
		super.hideSelection();
		// The first flag chooses the highlight channel, and false clears it.
		setHighlight(getHost(), true, false);
	}

	protected void showSelection() {
		super.showSelection();
		setHighlight(getHost(), true, true);
	}
	
	/**
	 * highlight chooses between setHighlight and setHover, and value is applied to the host figure
	 * and passed on through each source and target connection; objects that are not graphical edit
	 * parts are ignored.
	 */
	private void setHighlight(Object o, boolean highlight, boolean value)
	{
		if(o!=null && o instanceof GraphicalEditPart){
			GraphicalEditPart editPart = (GraphicalEditPart)o;
			IFigure figure = editPart.getFigure();
			if(figure instanceof IHighlightableFigure){
				IHighlightableFigure hFigure = (IHighlightableFigure)figure;
				if(highlight){
					hFigure.setHighlight(value);
				}else{
					hFigure.setHover(value);
				}
			}
			for(Object connection : editPart.getSourceConnections()){
				setHighlight(connection, highlight, value);
			}
			for(Object connection : editPart.getTargetConnections()){
				setHighlight(connection, highlight, value);
			}
		}
	}
	
	public void eraseTargetFeedback(Request request) {
		setHover(false);
	}
	private void setHover(boolean value) {
		EditPart editPart = getHost();
		// A component shows hover on its parent edit part, not on itself.
		if(editPart instanceof ComponentEditPart){
			ComponentEditPart componentEditPart = (ComponentEditPart)editPart;
			editPart = componentEditPart.getParent();
		}
		setHighlight(editPart, false, value);
	}
	public void showTargetFeedback(Request request) {
		setHover(true);
	}
	
	public EditPart getTargetEditPart(Request request) {
		// Hover requests always land on the host, bypassing the superclass's choice of target.
		if(request.getType().equals("selection hover"))
			return getHost();
		else
			return super.getTargetEditPart(request);
	}
}
