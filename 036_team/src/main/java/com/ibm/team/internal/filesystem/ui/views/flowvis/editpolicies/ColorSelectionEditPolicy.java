/*
 * Replaces GEF's handle-based selection feedback with highlighting drawn by the figures
 * themselves, and moves flow nodes live while they are dragged. showSelection and hideSelection
 * highlight or unhighlight the host figure and every source and target connection figure. They
 * fall back to the inherited behaviour when the host figure cannot highlight. During a drag,
 * showChangeBoundsFeedback moves the node's real figure, obtained from
 * getDragSourceFeedbackFigure, to the model location plus the request's move delta.
 * eraseChangeBoundsFeedback is empty, so that figure is never taken down afterwards.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.editpolicies;

import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.figures.AbstractFlowNodeFigure;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.AbstractFlowNode;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;

public class ColorSelectionEditPolicy extends NonResizableEditPolicy {

    /**
     * Figures that show selection by changing their own look. The host figure and, on the
     * highlight path, each connection figure must implement it.
     */
    public interface IHighlightableFigure extends IFigure {
        
        /** Highlight as if it were selected */
        void highlight();
        
        /** Unhighlight -- remove selection highlight */
        void unhighlight();
    }
    
    /**
     * The host part given at construction; figure, connections and model are all read from it.
     */
    AbstractGraphicalEditPart editPart;

    public ColorSelectionEditPolicy(AbstractGraphicalEditPart editPart) {
        super();
        this.editPart = editPart;
    }
    
    @Override
    protected List createSelectionHandles() {
        // Returning no handles means the fallback through super.showSelection also adds no handle
        // figures.
        return Collections.EMPTY_LIST;
    }
    
    @Override
    protected void hideSelection() {
        // Only the host figure is tested; connection figures are cast unchecked, so each
        // connection of a highlightable host needs an IHighlightableFigure figure or a
        // ClassCastException follows.
        if (! (editPart.getFigure() instanceof IHighlightableFigure) ) {
            super.hideSelection();
            return;
        }
        IHighlightableFigure fig = (IHighlightableFigure) editPart.getFigure();
        fig.unhighlight();
        
        // Both outgoing and incoming connection figures are cleared, matching what showSelection
        // highlighted.
        Iterator it = editPart.getSourceConnections().iterator();
        while (it.hasNext()) {
            ConnectionEditPart connPart = (ConnectionEditPart) it.next();
            IHighlightableFigure connFig = (IHighlightableFigure) connPart.getFigure();
            connFig.unhighlight();
        }
        it = editPart.getTargetConnections().iterator();
        while (it.hasNext()) {
            ConnectionEditPart connPart = (ConnectionEditPart) it.next();
            IHighlightableFigure connFig = (IHighlightableFigure) connPart.getFigure();
            connFig.unhighlight();
        }
    }

    @Override
    protected void showSelection() {
        if (! (editPart.getFigure() instanceof IHighlightableFigure) ) {
            super.showSelection();
            return;
        }
        IHighlightableFigure fig = (IHighlightableFigure) editPart.getFigure();
        fig.highlight();
        
        Iterator it = editPart.getSourceConnections().iterator();
        while (it.hasNext()) {
            ConnectionEditPart connPart = (ConnectionEditPart) it.next();
            IHighlightableFigure connFig = (IHighlightableFigure) connPart.getFigure();
            connFig.highlight();
        }
        it = editPart.getTargetConnections().iterator();
        while (it.hasNext()) {
            ConnectionEditPart connPart = (ConnectionEditPart) it.next();
            IHighlightableFigure connFig = (IHighlightableFigure) connPart.getFigure();
            connFig.highlight();
        }
        
        // force drawing order to be last so it is drawn on top of overlapping bounds
        fig.getParent().getChildren().remove(fig);
        fig.getParent().getChildren().add(fig);
    }
    
    @Override
    protected void showChangeBoundsFeedback(ChangeBoundsRequest request) {
        // Flow-node models get live dragging of their own figure; any other model gets the
        // inherited ghost feedback.
        if (editPart.getModel() instanceof AbstractFlowNode) {
            IFigure feedback = getDragSourceFeedbackFigure();
            AbstractFlowNode stream = (AbstractFlowNode) editPart.getModel();
            // Starts from the model's stored location rather than the figure bounds. For example,
            // location (100,50), size 80x30 and move delta (10,-5) give a rectangle at (110,45)
            // once getCurrentLocation has changed it in place.
            PrecisionRectangle rect = new PrecisionRectangle(new Rectangle(stream
                    .getLocation(), feedback.getSize()));
            getCurrentLocation(request, rect, feedback);
            // Setting the layout constraint on the parent is what actually moves the figure during
            // the drag.
            feedback.getParent().setConstraint(feedback, rect);
            // The model reports doesPreferLocation as true from the first feedback update onward.
            stream.setPrefersLocation(true);
        } else {
            super.showChangeBoundsFeedback(request);
        }
    }
    
    @Override
    protected IFigure getDragSourceFeedbackFigure() {
        if (editPart.getFigure() instanceof AbstractFlowNodeFigure) {
            return (AbstractFlowNodeFigure) editPart.getFigure();
        } else {
            return super.getDragSourceFeedbackFigure();
        }
    }
    
    @Override
    protected void eraseChangeBoundsFeedback(ChangeBoundsRequest request) {};
    
    /**
     * Changes startingBounds in place: it goes to absolute coordinates, the move and size deltas
     * are applied, and it returns to coordinates relative to the feedback figure. The returned
     * top-left point is not used by the caller.
     */
    private Point getCurrentLocation(ChangeBoundsRequest request, PrecisionRectangle startingBounds, IFigure feedback) {
        getHostFigure().translateToAbsolute(startingBounds);
        startingBounds.translate(request.getMoveDelta());
        startingBounds.resize(request.getSizeDelta());
        feedback.translateToRelative(startingBounds);
        return new Point(startingBounds.x, startingBounds.y);
    }
    
}
