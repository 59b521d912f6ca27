/*
 * Lays out a flow diagram automatically with draw2d's DirectedGraphLayout. Every flow node edit
 * part becomes a graph node, sized from its model constraint or its figure. Each visible
 * connection between two distinct nodes becomes a weighted, reversed graph edge. After the layout
 * runs, each node's computed position is written back into its model constraint. The maps from
 * edit parts to graph nodes and edges are shared between the steps, so addNodes must run before
 * addEdges; bendpoints can also be derived from virtual nodes, but layout asks for node placement
 * only.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis;

import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.FlowNodeEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.FlowVisConnectionEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.FlowVisDiagramEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.figures.FlowNodeFigure;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowNode;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.graph.DirectedGraph;
import org.eclipse.draw2d.graph.DirectedGraphLayout;
import org.eclipse.draw2d.graph.Edge;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.draw2d.graph.NodeList;
import org.eclipse.gef.EditPart;

public abstract class FlowVisLayout {

    public static void layout(FlowVisDiagramEditPart flowVisDiagramEditPart) {

        // set up the directed graph
        DirectedGraph graph = new DirectedGraph();
        graph.setDirection(flowVisDiagramEditPart.getModel2().getLayoutDirection());
        Map<FlowNodeEditPart, Node> nodes = new HashMap<FlowNodeEditPart, Node>();
        Map<FlowVisConnectionEditPart, Edge> edges = new HashMap<FlowVisConnectionEditPart, Edge>();

        // Only FlowNodeEditPart children take part; other children of the diagram are neither
        // placed nor connected.
        List<FlowNodeEditPart> flowNodeEditParts = FlowVisUtil.filterList(FlowNodeEditPart.class, flowVisDiagramEditPart.getChildren());
        
        addNodes(graph, nodes, flowNodeEditParts);
        // Edges look up their end nodes in the map filled by addNodes, so this call must follow
        // it.
        addEdges(graph, nodes, edges, flowNodeEditParts);

        // generate layout
        new DirectedGraphLayout().visit(graph);

        // apply results to nodes and edges
        layoutNodesAndEdges(nodes, edges, flowNodeEditParts, false);

    }

	/**
	 * Positions each edit part that received a graph node; when layoutEdges is true, it also
	 * routes that node's outgoing connections.
	 */
	private static void layoutNodesAndEdges(Map<FlowNodeEditPart, Node> nodes, Map<FlowVisConnectionEditPart, Edge> edges, List<FlowNodeEditPart> flowNodeEditParts, boolean layoutEdges) {
		for (FlowNodeEditPart flowNodeEditPart : flowNodeEditParts) {
			Node node = nodes.get(flowNodeEditPart);
			if (null != node) {
				layoutNode(flowNodeEditPart, node);
				if (layoutEdges)
					layoutEdges(edges, flowNodeEditPart);
			}
		}
	}

	private static void layoutNode(FlowNodeEditPart flowNodeEditPart, Node node) {
		FlowNode flowNode = flowNodeEditPart.getModel2();
		FlowNodeFigure flowNodeFigure = flowNodeEditPart.getFigure2();
		// move the node
		Rectangle constraint = flowNode
				.getConstraint();
		// The figure is placed inside the slot the layout reserved for the node, separately for x
		// and y.
		int x = weightedAlign(node, flowNodeFigure, true);
		int y = weightedAlign(node, flowNodeFigure, false);
		constraint.setLocation(x, y);

		flowNode
		.setPropertyValue(FlowNode.PropertyId.CONSTRAINT, constraint);
	}

	/**
	 * When the figure is smaller than its slot on this axis, slides it toward the side where more
	 * neighbours lie. Outgoing targets and incoming sources count alike, sorted by whether their
	 * position comes before or after this node's. Example: slot 100, figure 40, one neighbour
	 * before and three after gives an offset of 60*3/4 = 45. With no neighbours after, the figure
	 * stays at the slot start, and neighbours at the same position count on neither side.
	 */
	private static int weightedAlign(Node node, FlowNodeFigure flowNodeFigure, boolean horizontal) {
		int nodePos = getPosition(node, horizontal);
		int pos = nodePos;
		int figureSize = getSize(flowNodeFigure, horizontal);
		int nodeSize = getSize(node, horizontal);
		if (figureSize < nodeSize) {
			int nodesAbove = 0;
			int nodesBelow = 0;
			for (int i = 0; i < node.outgoing.size(); i++) {
				Node target=node.outgoing.getEdge(i).target;
				int targetPos = getPosition(target, horizontal);
				if (targetPos < nodePos) {
					nodesAbove++;
				} else if (targetPos > nodePos) {
					nodesBelow++;
				}
			}
			for (int i = 0; i < node.incoming.size(); i++) {
				Node source=node.incoming.getEdge(i).source;
				int sourcePos = getPosition(source, horizontal);
				if (sourcePos < nodePos) {
					nodesAbove++;
				} else if (sourcePos > nodePos) {
					nodesBelow++;
				}
			}
			// nodesBelow above zero also guarantees a non-zero divisor; integer division truncates
			// the offset.
			if (nodesBelow > 0) {
				pos += (nodeSize-figureSize)*nodesBelow/(nodesAbove+nodesBelow);
			}
		}
		return pos;
	}

	/**
	 * Reads the figure's current bounds, not a preferred size.
	 */
	private static int getSize(FlowNodeFigure flowNodeFigure, boolean horizontal) {
		final Rectangle bounds = flowNodeFigure.getBounds();
		return horizontal? bounds.width: bounds.height;
	}

	private static int getSize(Node node, boolean horizontal) {
		return horizontal? node.width : node.height;
	}

	private static int getPosition(Node node, boolean horizontal) {
		return horizontal? node.x: node.y;
	}

	/**
	 * Turns the layout's virtual nodes for each mapped outgoing connection into absolute
	 * bendpoints; only PolylineConnection figures are changed.
	 */
	private static void layoutEdges(Map<FlowVisConnectionEditPart, Edge> edges, FlowNodeEditPart flowNodeEditPart) {
		List<FlowVisConnectionEditPart> connectionEditParts = FlowVisUtil.filterList(FlowVisConnectionEditPart.class, flowNodeEditPart.getSourceConnections());
		for (FlowVisConnectionEditPart connectionEditPart : connectionEditParts) {
			Edge edge = edges.get(connectionEditPart);
			if (null != edge) {
				Connection connectionFigure = connectionEditPart.getConnectionFigure();
				if (connectionFigure instanceof PolylineConnection) {
					PolylineConnection polyConn = (PolylineConnection) connectionFigure;
					NodeList vNodes = edge.vNodes;
					if (null != vNodes) {
						List<AbsoluteBendpoint> bends = new ArrayList<AbsoluteBendpoint>();

						for (int i = 0; i < vNodes.size(); i++) {
							Node vn = vNodes.getNode(i);
							int x = vn.x;
							int y = vn.y;
							// Each virtual node contributes its top and bottom points; feedback
							// edges list them bottom first, the reverse of other edges.
							if (edge.isFeedback()) {
								bends.add(new AbsoluteBendpoint(x, y
										+ vn.height));
								bends.add(new AbsoluteBendpoint(x, y));
							} else {
								bends.add(new AbsoluteBendpoint(x, y));
								bends.add(new AbsoluteBendpoint(x, y
										+ vn.height));
							}

						}

						polyConn.setRoutingConstraint(bends);

					} else {
						// No virtual nodes means a direct line, so any earlier bendpoints are
						// cleared.
						polyConn.setRoutingConstraint(Collections.EMPTY_LIST);
					}

				}
			}
		}
	}

	/**
	 * Adds one graph edge for each visible connection from a laid-out node to another laid-out
	 * node, and records it against its connection edit part.
	 */
	private static void addEdges(DirectedGraph graph, Map<FlowNodeEditPart, Node> nodes, Map<FlowVisConnectionEditPart, Edge> edges, List<FlowNodeEditPart> flowNodeEditParts) {
		for (FlowNodeEditPart flowNodeEditPart : flowNodeEditParts) {
			Node source = nodes
					.get(flowNodeEditPart);
			FlowNode flowNode = flowNodeEditPart
					.getModel2();
			if (null != source) {
				final List<FlowVisConnectionEditPart> connectionEditParts = FlowVisUtil.filterList(FlowVisConnectionEditPart.class, flowNodeEditPart.getSourceConnections());
				for (FlowVisConnectionEditPart connectionEditPart : connectionEditParts) {
					// Hidden connections get no edge, so they do not affect the layout.
					if (connectionEditPart.getFigure2().isVisible()) {
						EditPart editPart = connectionEditPart.getTarget();
						if (editPart instanceof FlowNodeEditPart) {
							FlowNodeEditPart targetFlowNodeEditPart = (FlowNodeEditPart) editPart;
							// A connection whose source and target are the same node is skipped.
							if (!targetFlowNodeEditPart.equals(flowNodeEditPart)) {
								Node target = nodes.get(targetFlowNodeEditPart);
								if (null != target) {
									// The edge runs from the connection's target to the owning
									// node, reversing the connection's direction in the graph.
									Edge edge = new Edge(target,
											source);
									FlowNode targetFlowNode = targetFlowNodeEditPart
											.getModel2();
									// Default flows get weight 2 and current flows get 3; the
									// checks run in this order, so a target that is both default
									// and current ends with weight 3.
									if (targetFlowNode
											.equals(flowNode
													.getDefaultIncomingFlow()))
										edge.weight = 2;
									if (targetFlowNode
											.equals(flowNode
													.getDefaultOutgoingFlow()))
										edge.weight = 2;
									if (targetFlowNode
											.equals(flowNode
													.getCurrentIncomingFlow()))
										edge.weight = 3;
									if (targetFlowNode
											.equals(flowNode
													.getCurrentOutgoingFlow()))
										edge.weight = 3;
									graph.edges.add(edge);
									edges.put(connectionEditPart, edge);
								} else {
									// A target without a graph node is logged and its connection
									// left out instead of stopping the layout.
									StatusUtil.log(StatusUtil.newStatus(FlowVisLayout.class, new IllegalStateException()));
								}	
							}
						}						
					}
				}
			} else {
				StatusUtil.log(StatusUtil.newStatus(FlowVisLayout.class, new IllegalStateException()));
			}
		}
	}

	private static void addNodes(DirectedGraph graph, Map<FlowNodeEditPart, Node> nodes, List<FlowNodeEditPart> flowNodeEditParts) {
		for (FlowNodeEditPart flowNodeEditPart : flowNodeEditParts) {
			FlowNode flowNode = flowNodeEditPart
					.getModel2();

			// The edit part is stored as the node's data.
			final Node node = new Node(flowNodeEditPart);
			final Dimension size = flowNode
					.getConstraint().getSize();
			final FlowNodeFigure flowNodeFigure = flowNodeEditPart
					.getFigure2();
			final Dimension preferredSize = flowNodeFigure.getSize();
			// A negative constraint width or height is replaced by the figure's current size; for
			// example, width -1 with a 120-wide figure gives 120.
			if (size.width < 0)
				size.width = preferredSize.width;
			if (size.height < 0)
				size.height = preferredSize.height;
			node.setSize(size);
			graph.nodes.add(node);
			nodes.put(flowNodeEditPart, node);
		}
	}

}
