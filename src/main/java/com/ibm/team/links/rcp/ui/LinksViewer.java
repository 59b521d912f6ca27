package com.ibm.team.links.rcp.ui;

import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.rcp.ui.ILinksViewerContentProvider.LinkType;
import com.ibm.team.links.rcp.ui.internal.Activator;
import com.ibm.team.links.rcp.ui.internal.gef.controller.LinkEditPartFactory;
import com.ibm.team.links.rcp.ui.internal.gef.controller.NodePart;
import com.ibm.team.links.rcp.ui.internal.gef.model.ConnectionElement;
import com.ibm.team.links.rcp.ui.internal.gef.model.DiagramElement;
import com.ibm.team.links.rcp.ui.internal.gef.model.NodeElement;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.progress.UIJob;

/**
 * Provides visualization of the model's links in a graphical view.
 *
 * The input is an array of root item handles. Starting from them, the
 * outgoing links are followed and drawn as a graph in a GEF graphical
 * viewer. When link types are hidden, a filtered copy of the diagram
 * is displayed instead of the complete one.
 */
public class LinksViewer extends StructuredViewer {

    private ScrollingGraphicalViewer fGraphicalViewer;
    private ILinkManager fLinkManager;
    private IReferenceFactory fReferenceFactory;
    private ILinksViewerActionProvider fLinksViewerActionProvider;
    private DiagramElement fDiagramElement;
    private DiagramElement fFilteredDiagramElement;
    /**
     * Shared and returned for every selection request, so this viewer always reports an empty
     * selection.
     */
    private static final List EMPTY_LIST = new ArrayList(0);

    /**
     * Creates the viewer and its graphical control.
     *
     * @param parent The composite that will host this viewer.
     */
    public LinksViewer(Composite parent) {
        fGraphicalViewer = new ScrollingGraphicalViewer();
        fGraphicalViewer.setRootEditPart(new ScalableFreeformRootEditPart());
        fGraphicalViewer.setEditDomain(new EditDomain());
        fGraphicalViewer.setKeyHandler(new GraphicalViewerKeyHandler(fGraphicalViewer));
        fGraphicalViewer.setEditPartFactory(new LinkEditPartFactory(this));

        // The canvas is the viewer's only control; getControl returns it from the graphical
        // viewer.
        Control canvas = fGraphicalViewer.createControl(parent);
        canvas.setBackground(ColorConstants.listBackground);
    }

    /**
     * Creates the node for the given root item and, following the outgoing
     * links, the nodes and connections reachable from it.
     *
     * @param sourceItemHandle The root (top-levelmost) item of the linked items diagram.
     * @param legendLinks The link types to follow.
     * @param diagram The diagram element to be populated with NodeElement instances.
     */
    private void createNodesAndConnections(IItemHandle sourceItemHandle, LegendLinks legendLinks, DiagramElement diagram) {
        /* Create the root node. */
        NodeElement sourceNode = new NodeElement(sourceItemHandle);
        // The root node is added before any links are followed, so that links leaving the root
        // find it as their source node.
        diagram.addChild(sourceNode);
        /* Avoid looping. */
        HashSet<UUID> visitedItems = new HashSet<UUID>();
        ArrayList<NodeElement> sourceNodes = new ArrayList<NodeElement>();

        /* These constitute the first set of items for which we are about to find links. */
        sourceNodes.add(sourceNode);
        // The root is marked visited up front, so a link back to it adds a leaf node but never
        // expands the root again.
        visitedItems.add(sourceItemHandle.getItemId());

        createNodesAndConnections(sourceNodes, legendLinks, diagram, visitedItems);
    }

    /**
     * Creates a node for the target of each link found from the given source nodes,
     * connects it to the newest node of the link's source, and recurses on the
     * targets that have not been visited before.
     *
     * @param sourceNodes Each of the items in this collection will be used to
     *            search for links from.
     * @param legendLinks The link types to follow.
     * @param diagram The diagram element.
     * @param visitedItems The items already expanded, to avoid endless recursion.
     */
    private void createNodesAndConnections(Collection<NodeElement> sourceNodes, LegendLinks legendLinks, DiagramElement diagram, HashSet<UUID> visitedItems) {
        // The walk goes level by level: one link query for all nodes of a level, then the newly
        // reached targets form the next level.
        ArrayList<NodeElement> nextLevelNodes = new ArrayList<NodeElement>();

        ILinkCollection linkCollection = getLinks(sourceNodes, legendLinks);

        /* Walk the fetched links, grouped by link type. */
        for (LinkType linkType : legendLinks.getLinkTypes()) {
            Collection<ILink> links = linkCollection.getLinksById(linkType.getIdentifier());

            /* Step through each ILink instance found for this relationship-type (linkType)... */
            for (ILink link : links) {
                IItemHandle targetItemHandle = (IItemHandle)link.getTargetRef().resolve();
                IItemHandle sourceItemHandle = (IItemHandle)link.getSourceRef().resolve();

                // Every link source is one of sourceNodes, which were all added to the diagram
                // before this query, so a node exists for it here.
                NodeElement sourceNode = diagram.getNewestNodeElement(sourceItemHandle.getItemId());

                // A new node is made for every link, even to an item already seen, so an item can
                // appear several times. For A→B, A→C, B→C the item C gets two nodes, and only the
                // first is expanded.
                NodeElement targetNode = new NodeElement(targetItemHandle);
                diagram.addChild(targetNode);
                new ConnectionElement(sourceNode, targetNode, linkType);

                UUID targetUuid = targetItemHandle.getItemId();
                // Only the first node created for an item is expanded; later nodes of the same
                // item stay leaves, which ends the walk on cycles.
                if (!visitedItems.contains(targetUuid)) {
                    visitedItems.add(targetUuid);
                    nextLevelNodes.add(targetNode);
                }
            }
        }

        /* Recurse into the newly reached items. */
        if (nextLevelNodes.size() > 0) {
            // The recursion depth equals the number of levels, and it stops once a level reaches
            // no new items.
            createNodesAndConnections(nextLevelNodes, legendLinks, diagram, visitedItems);
        }
    }

    /**
     * Copies the subtree below sourceNode into the filtered diagram. Connections of
     * hidden link types are left out; visible descendants below them are attached
     * to a copy of their source that hangs under the filtered root node.
     *
     * @param sourceNode The node of the complete diagram whose children are copied.
     * @param filteredSourceNode The copy that visible children are attached to.
     * @param filteredRootNode The root node in the filtered tree.
     * @param legendLinks The link types and their current visibility.
     * @param diagram The filtered diagram.
     */
    private void createFilteredNodesAndConnections(NodeElement sourceNode, NodeElement filteredSourceNode, NodeElement filteredRootNode, LegendLinks legendLinks,
                                                   DiagramElement diagram) {
        /*
         * Iterate through all outgoing connections of the sourceNode to find the
         * target nodes and their associated connections.
         */
        for (ConnectionElement childConnElement : sourceNode.getSourceConnections()) {
            LinkType linkType = childConnElement.getLinkType();
            // The visibility is taken from the current legend by identifier, not from the
            // connection, whose LinkType comes from the link types current when the complete
            // diagram was built.
            LinkType updatedLinkType = legendLinks.getLinkType(linkType.getIdentifier());
            NodeElement childNodeElement = childConnElement.getTarget();

            /* Only connections of visible link types are copied. */
            if (updatedLinkType.isVisible()) {
                NodeElement filteredChildNodeElement = createFilteredNodeElement(childNodeElement);
                NodeElement filteredParentNodeElement;
                
                // The handles match only when the connection into sourceNode was copied. After a
                // hidden connection, filteredSourceNode is still the copy of an earlier ancestor,
                // and the visible child needs its own parent copy.
                if (filteredSourceNode.getItemHandle().equals(sourceNode.getItemHandle())) {
                    /* The copy of the source node already exists. */
                    filteredParentNodeElement = filteredSourceNode;
                } else {
                    // Reuse the copy of this item already hanging under the root, so several
                    // hidden paths to one item share one parent node.
                    filteredParentNodeElement = getPreviouslyCreatedRootChild(sourceNode.getItemHandle(), filteredRootNode, diagram);
                    if (filteredParentNodeElement == null) {
                        filteredParentNodeElement = createFilteredNodeElement(sourceNode);
                        diagram.addChild(filteredParentNodeElement);
                        // A null link type marks the connection from the root to a parent copy
                        // that stands in for hidden links. Example: R -hidden-> X -visible-> Y
                        // becomes R -null-> X' -> Y'.
                        new ConnectionElement(filteredRootNode, filteredParentNodeElement, null);
                    }
                }
                diagram.addChild(filteredChildNodeElement);
                new ConnectionElement(filteredParentNodeElement, filteredChildNodeElement, updatedLinkType);

                /* Recursively create the subtree of nodes and connections. */
                createFilteredNodesAndConnections(childNodeElement, filteredChildNodeElement, filteredRootNode, legendLinks, diagram);
            } else {
                /*
                 * The child is hidden, but its descendants may still be visible.
                 */
                createFilteredNodesAndConnections(childNodeElement, filteredSourceNode, filteredRootNode, legendLinks, diagram);
            }
        }
    }

    /**
     * Locates the child element of the root node of the filtered tree and
     * returns it if it exists for an element that corresponds to the item handle
     * or null.
     *
     * @param itemHandle
     * @param filteredRootNode The root node in the filtered tree.
     * @param diagram
     * @return a node element corresponding to the item handle or null.
     */
    private NodeElement getPreviouslyCreatedRootChild(IItemHandle itemHandle, NodeElement filteredRootNode, DiagramElement diagram) {
        NodeElement previouslyCreatedRootChild = null;
        UUID rootUuid = filteredRootNode.getItemHandle().getItemId();
        // Null when no node exists for the item in the filtered diagram yet.
        ArrayList<NodeElement> nodeElements = diagram.getNodeElements(itemHandle.getItemId());

        if (nodeElements != null) {
            for (NodeElement nodeElement : nodeElements) {
                for (ConnectionElement sourceConnElement : nodeElement.getTargetConnections()) {
                    NodeElement sourceNodeElement = sourceConnElement.getSource();
                    // Matching is by item id of the source, not by node identity, so any node of
                    // the root's item counts as the root.
                    if (sourceNodeElement.getItemHandle().getItemId().equals(rootUuid)) {
                        previouslyCreatedRootChild = nodeElement;
                        break;
                    }
                }

                if (previouslyCreatedRootChild != null) {
                    // The first match wins.
                    break;
                }
            }
        }
        return previouslyCreatedRootChild;
    }

    /**
     * Returns the complete diagram with a node for all source item handles and
     * the items reachable from them through links of the legend's link types.
     *
     * @param sourceItemHandles The item handles of all root items to display items for.
     * @param legendLinks The relationship types and their visibility statuses.
     * @return A DiagramElement instance with a NodeElement tree for the sourceItemHandles.
     */
    private DiagramElement createDiagram(IItemHandle[] sourceItemHandles, LegendLinks legendLinks) {
        DiagramElement diagram = new DiagramElement();

        // All roots go into one diagram, each walk with its own visited set, so items reachable
        // from several roots appear once per root.
        for (IItemHandle sourceItemHandle : sourceItemHandles) {
            createNodesAndConnections(sourceItemHandle, legendLinks, diagram);
        }
        return diagram;
    }

    /**
     * Builds a copy of the complete diagram that leaves out the connections of
     * hidden link types, starting from each root node of the input items.
     *
     * @param legendLinks Each of the link-types, and how they're filtered at this current time.
     * @return The filtered diagram.
     */
    private DiagramElement createFilteredDiagram(LegendLinks legendLinks) {
        DiagramElement diagram = new DiagramElement();
        /* Root items and their NodeElement's that have been created. */
        for (IItemHandle rootItemHandle : (IItemHandle[])getInput()) {
            // Roots are looked up in the complete diagram; the input must be the same
            // IItemHandle[] the complete diagram was built from.
            ArrayList<NodeElement> nodeElements = fDiagramElement.getNodeElements(rootItemHandle.getItemId());
            for (NodeElement nodeElement : nodeElements) {
                /* Root nodes will have no target connections. */
                if (nodeElement.getTargetConnections().size() == 0) {
                    NodeElement copyRootNode = createFilteredNodeElement(nodeElement);
                    diagram.addChild(copyRootNode);
                    /* Copy the subtree below the root node. */
                    createFilteredNodesAndConnections(nodeElement, copyRootNode, copyRootNode, legendLinks, diagram);
                }
            }
        }
        return diagram;
    }

    /**
     * Creates a new model element for the item of the given node.
     *
     * @param nodeElement The node to copy.
     * @return A new NodeElement for the same item handle.
     */
    private NodeElement createFilteredNodeElement(NodeElement nodeElement) {
        IItemHandle itemHandle = nodeElement.getItemHandle();
        // Only the item handle is copied; connections are added by the caller.
        return new NodeElement(itemHandle);
    }

    /**
     * Finds the outgoing links of the given source nodes for all link types
     * of the legend.
     *
     * @param sources The source nodes to get links for.
     * @param linkTypes The link types to search for.
     * @return The links found, or null if the query failed.
     */
    private ILinkCollection getLinks(Collection<NodeElement> sources, LegendLinks linkTypes) {
        ILinkCollection links = null;
        // One reference per source node. Within one level no item repeats, since only first visits
        // are queued.
        IReference[] references = new IReference[sources.size()];
        /* These will be the from-items to the resulting ILinkCollection. */
        int index = 0;
        for (NodeElement source : sources) {
            references[index++] = fReferenceFactory.createReferenceToItem(source.getItemHandle());
        }

        try {
            ILinkQueryPage page = fLinkManager.findLinksBySource(linkTypes.getLinkIdentifiers(), references, null);
            // Gathers the links of all remaining pages into one collection.
            links = page.getAllLinksFromHereOn();
        } catch (TeamRepositoryException trex) {
            // On failure the error is logged and null is returned to the caller.
            Activator.getDefault().log("Unable to retrieve links for " + sources.size() + " source item(s)", trex);
        }

        return links;
    }

    /**
     * Sets the content provider of this links viewer.
     *
     * @param provider The content-provider (in this case, ILinksViewerContentProvider)
     *             for this links-viewer.
     */
    public void setContentProvider(ILinksViewerContentProvider provider) {
        super.setContentProvider(provider);
    }

    /**
     * Sets the provider that opens and closes the items shown in the diagram.
     *
     * @param actionProvider The interface for acting on (see interface documentation)
     */
    public void setLinksViewerActionProvider(ILinksViewerActionProvider actionProvider) {
        fLinksViewerActionProvider = actionProvider;
    }

    /**
     * Returns the action provider of this viewer.
     *
     * @return An implementation of ILinksViewerActionProvider reflecting the behavior
     *         the client puts into the method implementations.
     */
    public ILinksViewerActionProvider getLinksViewerActionProvider() {
        return fLinksViewerActionProvider;
    }

    private DiagramElement getCurrentlyDisplayedDiagram() {
        // The filtered diagram takes precedence whenever it exists.
        if (fFilteredDiagramElement != null) {
            return fFilteredDiagramElement;
        } else {
            return fDiagramElement;
        }
    }

    /**
     * Given a {@code IItemHandle}, the method obtains the {@code NodePart}s of the
     * currently displayed diagram that correspond to the item handle.
     *
     * @param itemHandle The item handle to look up {@code NodePart}s at.
     * @return The node parts found; never null.
     */
    private ArrayList<NodePart> getNodeParts(IItemHandle itemHandle) {
        ArrayList<NodePart> nodeParts = new ArrayList<NodePart>();

        // The edit part registry maps model elements to their edit parts. Nodes of a diagram not
        // set as contents have no entry and are skipped.
        Map map = fGraphicalViewer.getEditPartRegistry();
        ArrayList<NodeElement> nodeElements = getCurrentlyDisplayedDiagram().getNodeElements(itemHandle.getItemId());

        if (nodeElements != null) {
            for (NodeElement nodeElement : nodeElements) {
                NodePart nodePart = (NodePart)(map.get(nodeElement));
                if (nodePart != null) {
                    nodeParts.add(nodePart);
                }
            }
        }
        return nodeParts;
    }

    /**
     * Calls {@code setOpened(boolean)} on every {@code NodePart} of the given item.
     *
     * @param itemHandle
     * @param isOpened
     */
    public void setItemOpened(IItemHandle itemHandle, boolean isOpened) {
        ArrayList<NodePart> nodeParts = getNodeParts(itemHandle);

        if (nodeParts != null) {
            for (NodePart nodePart : nodeParts) {
                nodePart.setOpened(isOpened);
            }
        }
    }

    /**
     * Calls {@code setActive(boolean)} on every {@code NodePart} of the given item.
     *
     * @param itemHandle
     * @param isActive
     */
    public void setItemActive(IItemHandle itemHandle, boolean isActive) {
        ArrayList<NodePart> nodeParts = getNodeParts(itemHandle);

        if (nodeParts != null) {
            for (NodePart nodePart : nodeParts) {
                // Every part of the item is changed, so all parts of one item share the same
                // active and opened state.
                nodePart.setActive(isActive);
            }
        }
    }

    @Override
    protected Widget doFindInputItem(Object element) {
        return null;
    }

    @Override
    protected Widget doFindItem(Object element) {
        return null;
    }

    @Override
    protected void doUpdateItem(Widget item, Object element, boolean fullMap) {
    }

    @Override
    protected List getSelectionFromWidget() {
        return EMPTY_LIST;
    }

    /*
     * Redraws the displayed diagram in the UI thread, keeping the active and
     * opened state of its items.
     */
    @Override
    protected void internalRefresh(Object input) {
        // A null input leaves the displayed contents unchanged.
        if (input != null) {
            // The drawing runs later in the UI thread, so callers from other threads may trigger
            // it; it reads the diagram fields when it runs, not when scheduled.
            new UIJob("Drawing links view") {

                public IStatus runInUIThread(IProgressMonitor monitor) {
                    ArrayList<IItemHandle> activeItemHandles = new ArrayList<IItemHandle>();
                    ArrayList<IItemHandle> openItemHandles = new ArrayList<IItemHandle>();
                    // The states are read before setContents, because replacing the contents
                    // discards the current node parts and their state.
                    findActiveOrOpenItemHandles(activeItemHandles, openItemHandles);

                    if (fFilteredDiagramElement != null) {
                        fGraphicalViewer.setContents(fFilteredDiagramElement);
                    } else {
                        fGraphicalViewer.setContents(fDiagramElement);
                    }

                    // New node parts are created for the new contents, so the saved states are
                    // reapplied by item handle.
                    for (IItemHandle activeItemHandle : activeItemHandles) {
                        ArrayList<NodePart> nodeParts = getNodeParts(activeItemHandle);

                        for (NodePart nodePart : nodeParts) {
                            nodePart.setActive(true);
                        }
                    }

                    for (IItemHandle openItemHandle : openItemHandles) {
                        ArrayList<NodePart> nodeParts = getNodeParts(openItemHandle);

                        for (NodePart nodePart : nodeParts) {
                            nodePart.setOpened(true);
                        }
                    }
                    return Status.OK_STATUS;
                }
            }.schedule();
        }
    }

    /**
     * Scrolls to the topmost node that shows the given item.
     *
     * @param element
     */
    @Override
    public void reveal(Object element) {
        IItemHandle itemToReveal = (IItemHandle)element;
        EditPart topmostNodePart = null;
        // The node with the smallest y is revealed; with no node for the item, nothing is
        // scrolled.
        int lowestY = Integer.MAX_VALUE;

        ArrayList<NodePart> nodeParts = getNodeParts(itemToReveal);

        for (NodePart nodePart : nodeParts) {
            int y = nodePart.getFigure().getClientArea().y;
            if (y < lowestY) {
                lowestY = y;
                topmostNodePart = nodePart;
            }
        }

        if (topmostNodePart != null) {
            fGraphicalViewer.reveal(topmostNodePart);
        }
    }

    @Override
    protected void setSelectionToWidget(List items, boolean reveal) {
    }

    @Override
    public Control getControl() {
        return fGraphicalViewer.getControl();
    }

    /**
     * Rebuilds the complete diagram for the given root items, and the filtered
     * diagram if at least one link type is hidden, then lets the content
     * provider resolve all items of the diagram.
     */
    private void refreshDiagram(IItemHandle[] itemHandles) {
        if (itemHandles != null) {
            // The input needs at least one handle; the repository of the first handle serves the
            // link queries for all items.
            ITeamRepository repo = (ITeamRepository)itemHandles[0].getOrigin();
            fLinkManager = (ILinkManager)repo.getClientLibrary(ILinkManager.class);
            fReferenceFactory = fLinkManager.referenceFactory();

            ILinksViewerContentProvider contentProvider = (ILinksViewerContentProvider)getContentProvider();
            LegendLinks legendLinks = new LegendLinks(contentProvider.getLinkTypes());

            fDiagramElement = createDiagram(itemHandles, legendLinks);

            // The filtered diagram is built from the complete one, so the complete diagram has to
            // be created first.
            if (legendLinks.containsAtLeastOneFilteredLinkType()) {
                fFilteredDiagramElement = createFilteredDiagram(legendLinks);
            }

            // The complete diagram holds every item, because the filtered diagram only copies its
            // nodes; resolving it covers both.
            contentProvider.resolve(fDiagramElement.getAllUniqueNodeElementItemHandles());

        }
    }

    /**
     * Returns the item handle at the given coordinates.
     *
     * @param x
     * @param y
     * @return The item handle at the given coordinates.
     */
    public IItemHandle getItemHandleAt(int x, int y) {
        IItemHandle itemHandle = null;

        EditPart editPart = fGraphicalViewer.findObjectAt(new Point(x, y));

        /* Only nodes map to an item handle. */
        if (editPart != null && editPart instanceof NodePart) {
            NodePart nodePart = (NodePart)editPart;

            if (nodePart != null) {
                NodeElement nodeElement = (NodeElement)nodePart.getModel();

                itemHandle = nodeElement.getItemHandle();
            }
        }
        return itemHandle;
    }

    /*
     * Both refresh variants rebuild the diagram from the given IItemHandle[]
     * input before refreshing.
     */
    @Override
    public void refresh(Object element, boolean updateLabels) {
        // The element must be the IItemHandle[] input; null skips the rebuild but still refreshes.
        refreshDiagram((IItemHandle[])element);
        super.refresh(element, updateLabels);
    }

    @Override
    public void refresh(Object element) {
        refreshDiagram((IItemHandle[])element);
        super.refresh(element);
    }

    /**
     * Rebuilds the filtered diagram after the link types of the content
     * provider have changed, and redraws the diagram.
     */
    public void linkTypesHaveChanged() {
        // Only the filtered diagram is rebuilt; the complete diagram keeps the link types followed
        // at the last refresh, so a newly added link type needs a refresh to be followed.
        ILinksViewerContentProvider contentProvider = (ILinksViewerContentProvider)getContentProvider();
        LegendLinks linkTypes = new LegendLinks(contentProvider.getLinkTypes());

        if (linkTypes.containsAtLeastOneFilteredLinkType()) {
            fFilteredDiagramElement = createFilteredDiagram(linkTypes);
        } else {
            // With no hidden link type the complete diagram is shown again.
            fFilteredDiagramElement = null;
        }
        internalRefresh(getInput());
    }

    /**
     * Rebuilds and redraws the diagram for the new input.
     */
    @Override
    protected void inputChanged(Object input, Object oldInput) {
        // The diagram is rebuilt before the redraw is scheduled, so the job finds the new diagram.
        refreshDiagram((IItemHandle[])input);
        internalRefresh(input);
        super.inputChanged(input, oldInput);
    }

    /*
     * Any update redraws the whole diagram.
     */
    @Override
    public void update(Object element, String[] properties) {
        // Any update redraws the whole diagram, whatever elements or properties are given.
        internalRefresh(getInput());
        super.update(element, properties);
    }

    @Override
    public void update(Object[] elements, String[] properties) {
        internalRefresh(getInput());
        super.update(elements, properties);
    }

    private void findActiveOrOpenItemHandles(ArrayList<IItemHandle> activeItemHandles, ArrayList<IItemHandle> openItemHandles) {
        DiagramElement currentlyDisplayedDiagram = getCurrentlyDisplayedDiagram();
        IItemHandle[] allUniqueNodeElementItemHandles = currentlyDisplayedDiagram.getAllUniqueNodeElementItemHandles();

        for (IItemHandle itemHandle : allUniqueNodeElementItemHandles) {
            /* Only the first node part of an item is checked. */
            ArrayList<NodePart> nodeParts = getNodeParts(itemHandle);

            if (!nodeParts.isEmpty()) {
                NodePart firstNodePart = nodeParts.get(0);

                // The first part stands for all parts of the item, since setItemActive and
                // setItemOpened change all of them.
                if (firstNodePart.isActive()) {
                    activeItemHandles.add(itemHandle);
                }

                if (firstNodePart.isOpened()) {
                    openItemHandles.add(itemHandle);
                }
            }
        }
    }

    /**
     * The link types of the legend, filtered and unfiltered, with a lookup
     * by identifier.
     */
    private class LegendLinks {

        private HashMap<String, LinkType> fLinkTypeMap;
        private LinkType[] fLinkTypes;

        public LegendLinks(LinkType[] linkTypes) {
            fLinkTypes = linkTypes;
            fLinkTypeMap = new HashMap<String, LinkType>();

            for (LinkType linkType : linkTypes) {
                // With duplicate identifiers the later link type wins in lookups, while
                // getLinkTypes still returns both.
                fLinkTypeMap.put(linkType.getIdentifier(), linkType);
            }
        }

        public LinkType getLinkType(String linkIdentifier) {
            return fLinkTypeMap.get(linkIdentifier);
        }

        public String[] getLinkIdentifiers() {
            // The identifiers are unique, in no defined order.
            Set keys = fLinkTypeMap.keySet();
            return (String[])keys.toArray(new String[keys.size()]);
        }

        public LinkType[] getLinkTypes() {
            return fLinkTypes;
        }

        private boolean containsAtLeastOneFilteredLinkType() {
            boolean containsAtLeastOneFilteredLinkType = false;

            for (LinkType linkType : fLinkTypeMap.values()) {
                if (!linkType.isVisible()) {
                    containsAtLeastOneFilteredLinkType = true;
                    break;
                }
            }
            return containsAtLeastOneFilteredLinkType;
        }
    }
}
