/*
 * Root edit part for the flow diagram: it observes the FlowDiagram model, refreshes fully on any
 * notification, and shows the diagram's flow nodes as children on an opaque XYLayout figure. It
 * holds one Zest layout algorithm chosen by setLayout, which must have been called before
 * applyLayout, because applyLayout dereferences the algorithm. applyLayout collects a layout
 * entity from each child part and a relationship from each outgoing connection, then runs the
 * algorithm inside the viewer control's bounds and animates the moves. resetChildLayoutPreferences
 * clears each node's preferred location and makes a spring layout random for the next applyLayout.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.editparts;

import com.ibm.team.internal.filesystem.ui.views.flowvis.editpolicies.RootLayoutEditPolicy;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.AbstractFlowNode;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowDiagram;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.draw2d.Animation;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutAnimator;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;
import org.eclipse.mylar.zest.layouts.InvalidLayoutConfiguration;
import org.eclipse.mylar.zest.layouts.LayoutAlgorithm;
import org.eclipse.mylar.zest.layouts.LayoutEntity;
import org.eclipse.mylar.zest.layouts.LayoutRelationship;
import org.eclipse.mylar.zest.layouts.algorithms.GridLayoutAlgorithm;
import org.eclipse.mylar.zest.layouts.algorithms.HorizontalTreeLayoutAlgorithm;
import org.eclipse.mylar.zest.layouts.algorithms.RadialLayoutAlgorithm;
import org.eclipse.mylar.zest.layouts.algorithms.SpringLayoutAlgorithm;
import org.eclipse.mylar.zest.layouts.algorithms.TreeLayoutAlgorithm;
import org.eclipse.swt.graphics.Rectangle;

public class CanvasEditPart extends AbstractGraphicalEditPart implements
		Observer {
	/**
	 * Duration in milliseconds passed to Animation.run after each layout.
	 */
	public static int ANIMATION_TIME = 250;

	private LayoutAlgorithm layoutAlgorithm;
	/**
	 * Remembers the current type so calling setLayout again with the same type keeps the existing
	 * algorithm instance and its state.
	 */
	private CanvasEditPart.LayoutType layoutAlgorithmType;

	public void setModel(Object model) {
		FlowDiagram streamSet = (FlowDiagram) model;
		streamSet.addObserver(this);
		super.setModel(model);
	}

	/**
	 * Each node's refreshVisuals sets its XYLayout constraint; the LayoutAnimator lets those
	 * position changes animate.
	 */
	protected IFigure createFigure() {
		Figure f = new Figure();
		f.setOpaque(true);
		f.setLayoutManager(new XYLayout());
		f.addLayoutListener(LayoutAnimator.getDefault());
		return f;
	}

	protected void createEditPolicies() {
		installEditPolicy("ComponentEditPolicy", new RootComponentEditPolicy());
		installEditPolicy("LayoutEditPolicy", new RootLayoutEditPolicy());
	}

	protected List getModelChildren() {
		return ((FlowDiagram) this.getModel()).getFlowNodes();
	}

	public enum LayoutType {
		TREE, H_TREE, GRID, RADIAL, SPRING
	}
	
	
	/**
	 * A new algorithm is built only when the type changes; repeating the current type does
	 * nothing.
	 */
	public void setLayout(LayoutType newLayout) {
		if (layoutAlgorithmType != newLayout) {
			switch(newLayout) {
			case TREE:
				layoutAlgorithm = new TreeLayoutAlgorithm(1);
				break;
			case H_TREE:
				layoutAlgorithm = new HorizontalTreeLayoutAlgorithm(1);
				break;
			case GRID:
				layoutAlgorithm = new GridLayoutAlgorithm(1);
				break;
			case RADIAL:				
				layoutAlgorithm = new RadialLayoutAlgorithm(3);
				break;
			case SPRING:				
				SpringLayoutAlgorithm springLayout = new SpringLayoutAlgorithm(3);
				// The spring layout starts non-random; resetChildLayoutPreferences turns
				// randomness on for one applyLayout, and applyLayout turns it off again
				// afterwards.
				springLayout.setRandom(false);
				layoutAlgorithm = springLayout;
				break;
			}
			layoutAlgorithmType = newLayout;			
		}
	}
	
	public void resetChildLayoutPreferences() {
		// Clear each child's preferred location so the next layout may move it.
		for (Object o : getChildren()) {
			AbstractFlowNodeEditPart streamEditPart = (AbstractFlowNodeEditPart) o;
			AbstractFlowNode stream = (AbstractFlowNode) streamEditPart.getModel();
			stream.setPrefersLocation(false);			
		}
		if (layoutAlgorithm instanceof SpringLayoutAlgorithm) {
			SpringLayoutAlgorithm springLayout = (SpringLayoutAlgorithm) layoutAlgorithm;
			springLayout.setRandom(true);
		}
	}

	/**
	 * Does nothing while the viewer control has zero width or height, for example before it has
	 * been sized.
	 */
	public void applyLayout() {
	    org.eclipse.swt.graphics.Rectangle r = this.getViewer().getControl().getBounds();
		if (r.width > 0 && r.height > 0) {
			List children = getChildren();
			LayoutEntity[] entitiesToLayout = new LayoutEntity[children.size()];
			List<LayoutRelationship> relationships = new ArrayList<LayoutRelationship>();
			int i = 0;
			for (Object o : getChildren()) {
				AbstractFlowNodeEditPart flowNodeEditPart = (AbstractFlowNodeEditPart) o;
				// Every child must be an AbstractFlowNodeEditPart, or the cast throws.
				entitiesToLayout[i++] = flowNodeEditPart.getLayoutEntity();
	
				// Only source connections are collected, so each connection is added once, from
				// the node it leaves.
				for (Object o2 : flowNodeEditPart.getSourceConnections()) {
					CollaborationEditPart connection = (CollaborationEditPart) o2;
					relationships.add(connection.getLayoutRelationship());
				}
			}
			LayoutRelationship[] relationshipsToConsider = new LayoutRelationship[relationships.size()];
			relationships.toArray(relationshipsToConsider);
			// The margin shrinks only the size, not the origin; for example, control bounds of
			// 800x600 at (0,0) give a layout area of 700x500 at (0,0).
			int margin = 100;
			r.width -= margin;
			r.height -= margin;
			
			try {
			    // markBegin records figure positions before the algorithm moves nodes;
			    // Animation.run then animates from those positions to the new ones.
			    Animation.markBegin();		
				layoutAlgorithm.applyLayout(entitiesToLayout,
						relationshipsToConsider, r.x, r.y, r.width, r.height,
						false, false);
				Animation.run(ANIMATION_TIME);
			} catch (InvalidLayoutConfiguration e) {
				e.printStackTrace();
			}
			// Undoes the random setting made by resetChildLayoutPreferences, so only the layout
			// right after a reset is random.
			if (layoutAlgorithm instanceof SpringLayoutAlgorithm) {
				SpringLayoutAlgorithm springLayout = (SpringLayoutAlgorithm) layoutAlgorithm;
				springLayout.setRandom(false);
			}		
		}
	}

	public void update(Observable arg0, Object arg1) {
		refresh();
	}
}
