package com.ibm.team.links.rcp.ui.internal.gef.controller;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.AbstractLayout;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.graph.DirectedGraph;
import org.eclipse.draw2d.graph.DirectedGraphLayout;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;

import com.ibm.team.links.rcp.ui.internal.gef.model.DiagramElement;

/**
 * Edit Part for the diagram: holds the node parts of the top-level nodes and lays out all nodes
 * and connections as a directed graph, from left to right, as the nodes' anchors (out of the right
 * edge, into the left edge) expect.
 */
public class DiagramPart extends AbstractGraphicalEditPart {

	/**
	 * Lays the diagram out each time its figure is laid out: the node parts and then the
	 * connection parts contribute to a graph, the graph is laid out, and the parts take their
	 * places from it.
	 */
	private class GraphLayoutManager extends AbstractLayout {

		@Override
		protected Dimension calculatePreferredSize(IFigure container, int wHint, int hHint) {
			container.validate();
			List<?> children = container.getChildren();
			org.eclipse.draw2d.geometry.Rectangle result = new org.eclipse.draw2d.geometry.Rectangle().setLocation(container.getClientArea().getLocation());
			for (int i = 0; i < children.size(); i++)
				result.union(((IFigure) children.get(i)).getBounds());
			result.resize(container.getInsets().getWidth(), container.getInsets().getHeight());
			return result.getSize();
		}

		public void layout(IFigure container) {
			DirectedGraph graph = new DirectedGraph();
			graph.setDirection(PositionConstants.EAST);
			Map<Object, Object> partsToGraph = new HashMap<Object, Object>();
			List<?> children = getChildren();
			for (int i = 0; i < children.size(); i++)
				((NodePart) children.get(i)).contributeNodesToGraph(graph, null, partsToGraph);
			for (int i = 0; i < children.size(); i++)
				((NodePart) children.get(i)).contributeEdgesToGraph(graph, partsToGraph);
			new DirectedGraphLayout().visit(graph);
			for (int i = 0; i < children.size(); i++)
				((NodePart) children.get(i)).applyGraphResults(graph, partsToGraph);
		}
	}

	@Override
	protected IFigure createFigure() {
		FreeformLayer layer = new FreeformLayer();
		layer.setLayoutManager(new GraphLayoutManager());
		return layer;
	}

	@Override
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
	}

	@Override
	protected List<?> getModelChildren() {
		return ((DiagramElement) getModel()).getChildren();
	}
}
