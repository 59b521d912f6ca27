package com.ibm.team.links.rcp.ui.internal.gef.controller;

import com.ibm.team.links.rcp.ui.ILinksViewerActionProvider;
import com.ibm.team.links.rcp.ui.ILinksViewerLabelProvider;
import com.ibm.team.links.rcp.ui.LinksViewer;
import com.ibm.team.links.rcp.ui.internal.Activator;
import com.ibm.team.links.rcp.ui.internal.gef.model.NodeElement;
import com.ibm.team.links.rcp.ui.internal.gef.view.NodeFigure;
import com.ibm.team.repository.common.IItemHandle;

import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.graph.DirectedGraph;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.draw2d.graph.Subgraph;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Edit Part for diagram nodes.
 */
public class NodePart extends AbstractGraphicalEditPart implements NodeEditPart {

	private LinksViewer fLinksViewer;
	private boolean fIsOpened;
	private boolean fIsActive;
	/**
	 * -1 is the anchors' value for centring on the edge.
	 */
	private static final int HORIZONTAL_ANCHOR_OFFSET = -1; // Center of top/bottom edges
	private static final int VERTICAL_ANCHOR_OFFSET = -1; // Center of left/right edges
	/**
	 * Padding the layout keeps around each node, larger on the right than on the left.
	 */
	private static int NODE_PADDING_LEFT = 8;
    private static int NODE_PADDING_RIGHT = 18;
    private static int NODE_PADDING_TOP = 5;
    private static int NODE_PADDING_BOTTOM = 5;
	
	/**
	 * Constructor.
	 * 
	 * @param linksViewer LinksViewer that will use this EditPart.
	 */
	public NodePart(LinksViewer linksViewer) {
		fLinksViewer = linksViewer;
	}

	/**
	 * Leaves the viewer null; createFigure and performRequest both dereference it, so parts built
	 * this way cannot create a figure.
	 */
	public NodePart() {
	}

	private NodeElement getNodeElement() {
		return (NodeElement) getModel();
	}

	/**
	 * A new anchor on each call; edges always leave from the centre of the right edge and enter at
	 * the centre of the left edge.
	 */
	private ConnectionAnchor getSourceConnectionAnchor() {
		ConnectionAnchor anchor = null;
		anchor = new RightAnchor(getFigure(), VERTICAL_ANCHOR_OFFSET);
		return anchor;
	}

	private ConnectionAnchor getTargetConnectionAnchor() {
		ConnectionAnchor anchor = null;
		anchor = new LeftAnchor(getFigure(), VERTICAL_ANCHOR_OFFSET);
		return anchor;
	}

	/**
	 * Contributes itself and any children to the graph as Nodes, under the
	 * given Subgraph (if it isn't <code>null</code>).
	 * 
	 * @param graph the <code>DirectedGraph</code> being laid out.
	 * @param s the current <code>Subgraph</code>, or <code>null</code> if
	 *            not in a composite.
	 * @param map a Map of <code>EditPart</code> to graph element
	 */
	public void contributeNodesToGraph(DirectedGraph graph, Subgraph s, Map map) {
		Node node = new Node(this, s);
		// -1 has the layout attach edges at the node's centre, matching the centred anchors.
		node.incomingOffset = -1;
		node.outgoingOffset = -1;
		// The size comes from the figure, so icon, text and font have to be set before layout for
		// the node to be measured correctly.
		node.width = getFigure().getPreferredSize().width;
		node.height = getFigure().getPreferredSize().height;

		node.setPadding(new Insets(NODE_PADDING_TOP, NODE_PADDING_LEFT, NODE_PADDING_BOTTOM,
                NODE_PADDING_RIGHT));
		
		
		// Must be mapped before edges are contributed, because ConnectionPart looks up its ends in
		// this map.
		map.put(this, node);		
		graph.nodes.add(node);
		for (int i = 0; i < getChildren().size(); i++) {
			NodePart child = (NodePart) getChildren().get(i);
			// Children are added under the same subgraph s, not nested under this node.
			child.contributeNodesToGraph(graph, s, map);
		}
	}

	/**
	 * Contributes itself and any children to the graph as Edges.
	 * 
	 * @param graph the <code>DirectedGraph</code> being laid out.
	 * @param map a Map of <code>EditPart</code> to graph element
	 */
	public void contributeEdgesToGraph(DirectedGraph graph, Map map) {
		// Only source connections are contributed, so each edge is added once even though it also
		// belongs to its target.
		for (int i = 0; i < getSourceConnections().size(); i++) {
			ConnectionPart part = (ConnectionPart) getSourceConnections().get(i);
			part.contributeToGraph(graph, map);
		}
		for (int i = 0; i < getChildren().size(); i++) {
			NodePart part = (NodePart) children.get(i);
			part.contributeEdgesToGraph(graph, map);
		}
	}

	/**
	 * All the children are repositioned based on the diagram layout infromation
	 * already stored in the corresponding Nodes in the graph. This method is
	 * called automatically on all EditParts for the Nodes contributed to the
	 * graph.
	 * 
	 * @param graph a <code>DirectedGraph</code>
	 * @param map a Map of <code>EditPart</code> to graph element
	 */
	protected void applyChildrenResults(DirectedGraph graph, Map map) {
		for (int i = 0; i < getChildren().size(); i++) {
			NodePart part = (NodePart) getChildren().get(i);
			part.applyGraphResults(graph, map);
		}
	}

	/**
	 * The Figure is resized based on the diagram layout information already
	 * stored in the corresponding Node in the graph. This method is called
	 * automatically on all EditParts for the Nodes contributed to the graph.
	 * 
	 * @param graph the <code>DirectedGraph</code>
	 * @param map a Map of <code>EditPart</code> to graph element
	 */
	protected void applyOwnResults(DirectedGraph graph, Map map) {
		Node node = (Node) map.get(this);
		// Bounds are taken straight from the layout coordinates and the measured size.
		getFigure().setBounds(new Rectangle(node.x, node.y, node.width, node.height));

		// Connections are routed after this node has its bounds.
		for (int i = 0; i < getSourceConnections().size(); i++){
			ConnectionPart part = (ConnectionPart) getSourceConnections().get(i);
			part.applyGraphResults(graph, map);
		}
	}

	/**
	 * The Figure is resized based on the diagram layout information already
	 * stored in the corresponding Node in the graph. Then, the Figure is
	 * repositioned to match what the graph has laid out for it. Finally, the
	 * children are similarly repositioned. This method is called automatically
	 * on all EditParts for the Nodes contributed to the graph.
	 * 
	 * @param graph the <code>DirectedGraph</code>
	 * @param map a Map of <code>EditPart</code> to graph element
	 */
	protected void applyGraphResults(DirectedGraph graph, Map map) {
		// Own bounds are applied before the children are positioned.
		applyOwnResults(graph, map);
		applyChildrenResults(graph, map);
	}

	/**
	 * Initializes figure with node data.
	 * 
	 * @param nodeFigure NodeFigure instance to set data.
	 * @param icon Icon for displaying on the node.
	 * @param label Label for the node.
	 * @param font Font to use for the node's label.
	 * @param isOpened true if the item represented by the node is opened.
	 * @param isActive true if the item represented by the node is active
	 */
	private void initFigureData(NodeFigure nodeFigure, Image icon, String label, Font font, boolean isOpened, boolean isActive) {
		nodeFigure.setIcon(icon);
		nodeFigure.setText(label);
		nodeFigure.setFont(font);
		nodeFigure.setOpened(isOpened);
		nodeFigure.setActive(isActive);
	}
	
	/**
	 * Creates the node figure and initializes its data.
	 * 
	 * @return the created figure.
	 */
	protected IFigure createFigure() {
		NodeFigure nodeFigure = new NodeFigure();
		NodeElement nodeElement = (NodeElement) getNodeElement();
		IItemHandle itemHandle = nodeElement.getItemHandle();
		// The viewer's label provider must implement ILinksViewerLabelProvider, or this cast
		// fails.
		ILinksViewerLabelProvider labelProvider = (ILinksViewerLabelProvider) fLinksViewer.getLabelProvider();

		// Opened and active flags are used only when an item is present; without one the node gets
		// a fixed icon, the element's own label, and false for both flags. The font is still asked
		// for with the null handle.
		if (itemHandle != null) {
			// take icon, text and font from the label provider for the item
			initFigureData(nodeFigure, labelProvider.getImage(itemHandle), labelProvider.getText(itemHandle),
					labelProvider.getFont(itemHandle), fIsOpened, fIsActive);
		} else {
			// No data available from LabelProvider, try using Element instead
			initFigureData(nodeFigure, Activator.getImage("icons/obj16/Requirement.gif"), getNodeElement().getLabel(), //$NON-NLS-1$
					labelProvider.getFont(itemHandle), false, false);
		}
		return nodeFigure;
	}

	/**
     * Install <code>NodeSelectionEditPolicy</code> to control selection display.
     */
    protected void createEditPolicies() {
    	installEditPolicy("Selection Feedback",new NodeSelectionEditPolicy()); //$NON-NLS-1$
    }

	protected List getModelChildren() {
		return ((NodeElement) getModel()).getChildren();
	}

	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
		return getSourceConnectionAnchor();
	}

	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return getSourceConnectionAnchor();
	}

	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
		return getTargetConnectionAnchor();
	}

	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return getTargetConnectionAnchor();
	}

	protected List getModelSourceConnections() {
		return getNodeElement().getSourceConnections();
	}

	protected List getModelTargetConnections() {
		return getNodeElement().getTargetConnections();
	}

	/**
	 * Left empty so that a refresh does not overwrite the state set in createFigure, setOpened and
	 * setActive.
	 */
	protected void refreshVisuals() {
	}

	public void performRequest(Request request) {
		// Only an open request is handled, and only when the viewer has an action provider; other
		// requests are ignored.
		if (request.getType() == RequestConstants.REQ_OPEN) {
			ILinksViewerActionProvider actionProvider = fLinksViewer.getLinksViewerActionProvider();
			if (actionProvider != null) {
				actionProvider.openItem(getNodeElement().getItemHandle());
			}
		}
	}

	/**
	 * Sets whether the item represented by this node has been opened
	 * 
	 * @param value
	 */
	public void setOpened(boolean value) {
		// The flag is kept so that a figure created later starts in the same state.
		fIsOpened = value;

		NodeFigure nodeFigure = (NodeFigure) getFigure();
		if (nodeFigure != null) {
			nodeFigure.setOpened(value);
		}
	}

	/**
	 * gets whether or not this node has been opened
	 */
	public boolean isOpened() {
		return fIsOpened;
	}

	/**
	 * Sets whether the item represented by this node is active
	 * 
	 * @param value
	 */
	public void setActive(boolean value) {
		fIsActive = value;

		NodeFigure nodeFigure = (NodeFigure) getFigure();
		if (nodeFigure != null) {
			nodeFigure.setActive(value);
		}
	}

	/**
	 * gets whether or not this node is active
	 */
	public boolean isActive() {
		return fIsActive;
	}
}
