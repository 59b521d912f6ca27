package com.ibm.team.links.rcp.ui.internal.gef.controller;

import com.ibm.team.links.rcp.ui.ILinksViewerContentProvider;
import com.ibm.team.links.rcp.ui.internal.gef.view.ConnectionFigure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.graph.DirectedGraph;
import org.eclipse.draw2d.graph.Edge;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.draw2d.graph.NodeList;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;

/**
 * Edit Part for edges on the diagram.
 */
class ConnectionPart extends AbstractConnectionEditPart {
	
	/**
	 * May be null, in which case the figure uses its default colour.
	 */
	private ILinksViewerContentProvider.LinkType fLinkType;
	
	public ConnectionPart(ILinksViewerContentProvider.LinkType linkType) {
		fLinkType = linkType;
	}

	protected void createEditPolicies() {
        installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, new ConnectionSelectionEditPolicy());
    }
	
	protected IFigure createFigure() {
		ConnectionFigure connectionFigure;
		if (fLinkType != null) {
			connectionFigure = new ConnectionFigure(fLinkType.getColor());
		} else {
			connectionFigure = new ConnectionFigure();
		}
        return connectionFigure;
	}

	/**
	 * Contributes itself to the graph as an Edge.
	 * 
	 * @param graph the <code>DirectedGraph</code> being laid out.
	 * @param map a Map of <code>EditPart</code> to graph element
	 */
	public void contributeToGraph(DirectedGraph graph, Map map) {
		// Both ends must already be in the map as Nodes, so node contribution has to run before
		// any edge is contributed.
		Node source = (Node)map.get(getSource());
		Node target = (Node)map.get(getTarget());
		Edge edge = new Edge(this, source, target);
		edge.weight = 2;
		graph.edges.add(edge);
		// Registered under this part so that applyGraphResults can find the same Edge later.
		map.put(this, edge);
	}

	/**
	 * Applies the layout information from this Edge's corresponding Edge. The
	 * Edge has bendpoints assigned to it, which should be applied to the
	 * actual PolylineConnection. A PolygonDecoration is also added to the
	 * target end.
	 * 
	 * @param graph the <code>DirectedGraph</code> being laid out.
	 * @param map a Map of <code>EditPart</code> to graph element
	 */
	protected void applyGraphResults(DirectedGraph graph, Map map) {
		// Relies on contributeToGraph having run for this layout; without a map entry the vNodes
		// access throws NullPointerException.
		Edge edge = (Edge)map.get(this);
		NodeList nodes = edge.vNodes;
		ConnectionFigure conn = (ConnectionFigure) getConnectionFigure();
		// A fresh arrow is set on every layout pass, replacing any earlier decoration.
		conn.setTargetDecoration(new PolygonDecoration());
		// A null list means the edge has no virtual nodes, so any earlier bendpoints are cleared.
		if (nodes != null){
			List bends = new ArrayList();
			for (int j = 0; j < nodes.size(); j++) {
				// Each virtual node contributes a bendpoint at its top and bottom
				Node vn = nodes.getNode(j);
				int x = vn.x;
				int y = vn.y;
				// The layout reverses feedback edges, so their points are added bottom first to
				// keep the route running from source to target. A virtual node at (10, 20) with
				// height 30 gives (10, 50) and then (10, 20).
				if (edge.isFeedback()) {
					bends.add(new AbsoluteBendpoint(x, y + vn.height));
					bends.add(new AbsoluteBendpoint(x, y));
				} else {
					bends.add(new AbsoluteBendpoint(x, y));
					bends.add(new AbsoluteBendpoint(x, y + vn.height));
				}
			}
			conn.setRoutingConstraint(bends);
		} else
			conn.setRoutingConstraint(Collections.EMPTY_LIST);
	}
}
