/*
 * Models one workspace or stream box in a flow diagram. It holds the box's location, its
 * components, its outgoing deliver relationships and its incoming ones. After changes it notifies
 * Observers, and that notification is re-posted to the UI thread when needed. The constructor
 * registers the node with its FlowDiagram. A repository connection is opened lazily by
 * getWorkspaceConnection, which also subscribes to component events so handleEvents can reload
 * components. Relationships load in two stages. loadCollaborationsWithLoadedNodes links to nodes
 * already in the diagram and records the rest as pending handles. loadOutgoingCollaborations and
 * loadIncomingCollaborations then fetch those handles and add them to the diagram, while
 * addCollaboration and addIncomingCollaboration drop matched handles from the pending maps.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.model;

import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

public abstract class AbstractFlowNode extends Observable implements IListener {
    
    // Original IWorkspace for this wrapper.
    private IWorkspace workspace;

    // Persistent IWorkspaceConnection for this wrapper, only 
    // initialized when needed.
    private IWorkspaceConnection workspaceConnection;

    // The handles for collabs nodes for this flow node.  May or 
    // may not match to the collaborations collection.
    private Map<UUID, IWorkspaceHandle> outgoingCollabHandlesToLoad;

    // The workspace objects to translate into flow nodes which 
    // have a deliver on this flow node.
    private Map<UUID, IWorkspaceHandle> incomingCollabHandlesToLoad;
    /**
     * Set once loadCollaborationsWithLoadedNodes finishes. Until then, the pending maps may be
     * null and allCollaborationsLoaded reports false for nodes that have a workspace.
     */
    private boolean collaborationLoadAttemptMade;

    // Unadulturated name from construction
    private String name;
    
    // Name of container encapsulating the given workspace.
    private String owner;    
    
    /**
     * Relationships where this node is the source; hasCollaboration searches only this list.
     */
    private List<Collaboration> collaborations = new ArrayList<Collaboration>();
    /**
     * Relationships where this node is the target; each one is also held in the source node's
     * collaborations list.
     */
    private List<Collaboration> incomingCollaborations = new ArrayList<Collaboration>();
    
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private Collaboration defaultCollaboration;
    
    // Components of the workspace
    private List<Component> components = new ArrayList<Component>();
    
    /** The diagram this flow node is a part of */
    private FlowDiagram diagram;
    
    /**
     * Changed in place by setLocation and handed out only as a copy, so callers cannot move the
     * node without observers being notified.
     */
    private Point location;
    
    /**
     * Set to true by ColorSelectionEditPolicy while the node's figure is dragged.
     */
    private boolean prefersLocation;
    
    private boolean showComponents;
    
    // True if we have made a call to load components from the server.
    private boolean componentsLoaded;
    
    /**
     * With a null workspace there is nothing to fetch, so components count as already loaded. The
     * diagram registration comes last, after every field of this class is set.
     */
    public AbstractFlowNode(FlowDiagram diagram, IWorkspace workspace, String name, String owner) {
        super();
        Assert.isNotNull(diagram);
        this.diagram = diagram;
        this.location = new Point(0, 0);
        this.prefersLocation = false;
        this.showComponents = false;
        this.name = name;
        this.owner = owner;
        if (workspace == null) {
            componentsLoaded = true;
        } else {
            setWorkspace(workspace);
            componentsLoaded = false;       // haven't loaded yet (will have an empty list of them)
        }
        diagram.addFlowNode(this);
        
    }

    /**
     * Copies the sibling's diagram and location; the location is applied after the diagram has
     * registered the node, so observers get one notification for it.
     */
    public AbstractFlowNode(AbstractFlowNode siblingStream, IWorkspace workspace, String name, String owner) {
        this(siblingStream.getDiagram(), workspace, name, owner);
        setLocation(siblingStream.getLocation());
    }

    public List<Collaboration> getIncomingCollaborations() {
        return incomingCollaborations;
    }

    /**
     * Drops the source's id from the pending incoming map, lowering
     * getIncomingCollabsMissingCount. Before the first load attempt the map is null and this step
     * is skipped.
     */
    public void addIncomingCollaboration(Collaboration collaboration) {
        incomingCollaborations.add(collaboration);
        IWorkspace sourceWorkspace = collaboration.getSource().getWorkspace();
        if (sourceWorkspace != null && incomingCollabHandlesToLoad != null) {
            incomingCollabHandlesToLoad.remove(sourceWorkspace.getItemId());
        }
        setChanged();
        notifyObservers();
    }

    protected void addCollaboration(Collaboration collaboration) {
        // A duplicate target is only logged as a warning; the collaboration is still added.
        if (hasCollaboration(collaboration.getTarget())) {
            StatusUtil.log(this, IStatus.WARNING, NLS.bind("Adding duplicate collaboration from {0} to {1}", getName(), collaboration.getTarget().getName()));
        }
        collaborations.add(collaboration);
        IWorkspace targetWorkspace = collaboration.getTarget().getWorkspace();
        if (targetWorkspace != null && outgoingCollabHandlesToLoad != null) {
            outgoingCollabHandlesToLoad.remove(targetWorkspace.getItemId());
        }
        setChanged();
        notifyObservers();
    }
    
    public List<Collaboration> getCollaborations() {
        return collaborations;
    }

    public Collaboration getDefaultCollaboration() {
        return defaultCollaboration;
    }

    public void setDefaultCollaboration(Collaboration defaultCollaboration) {
        this.defaultCollaboration = defaultCollaboration;
    }

    protected void addComponent(Component component) {
        components.add(component);
        setChanged();
        notifyObservers();
    }
    
    public List<Component> getComponents() {
        return components;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Updates the stored point in place and notifies; setLocation(Point) delegates here.
     */
    public void setLocation(int x, int y) {
        this.location.setLocation(x, y);
        setChanged();
        notifyObservers();
    }

    public void setLocation(Point location) {
        this.setLocation(location.x, location.y);
    }

    public Point getLocation() {
        return new Point(location.x, location.y);
    }

    public int getX() {
        return location.x;
    }

    public int getY() {
        return location.y;
    }

    public boolean doesPreferLocation() {
        return prefersLocation;
    }

    public void setPrefersLocation(boolean prefersLocation) {
        this.prefersLocation = prefersLocation;
    }

    public boolean isShowingComponents() {
        return showComponents;
    }

    /**
     * Notifies and returns true only when the flag actually changes, so repeated calls with the
     * same value are silent.
     */
    public boolean setShowComponents(boolean visible) {
        if (showComponents != visible) {
            showComponents = visible;
            setChanged();
            notifyObservers();
            return true;
        } else {
            return false;
        }
    }

    public FlowDiagram getDiagram() {
        return diagram;
    }

    /**
     * Each relationship is removed from the other node's list, not from this node's, so iterating
     * this node's lists is not disturbed. This node's own lists are left unchanged.
     */
    public void disconnect() {
        for (Iterator<Collaboration> it = collaborations.iterator(); it.hasNext(); ) {
            Collaboration collab = it.next();
            collab.getTarget().removeIncomingCollaboration(collab);
        }
        for (Iterator<Collaboration> it = incomingCollaborations.iterator(); it.hasNext(); ) {
            Collaboration collab = it.next();
            collab.getSource().removeCollaboration(collab);
        }
        if (workspaceConnection != null) {
            // Drops the listener added in getWorkspaceConnection; clearing the field makes the
            // next getWorkspaceConnection call reconnect and register again.
            workspaceConnection.removeGenericListener("components", this);
            workspaceConnection = null;
        }
    }

    /**
     * When the collaboration was present, the target's workspace goes back into the pending
     * outgoing map, creating the map if needed. This raises the missing count and lets
     * loadOutgoingCollaborations fetch it again.
     */
    protected void removeCollaboration(Collaboration collab) {
        if (collaborations.remove(collab)) {
            IWorkspace w = collab.getTarget().getWorkspace();
            if (w != null) {
                if (outgoingCollabHandlesToLoad == null) {
                    outgoingCollabHandlesToLoad = new HashMap<UUID, IWorkspaceHandle>();
                }
                outgoingCollabHandlesToLoad.put(w.getItemId(), w);
            }
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Mirrors removeCollaboration for the incoming side, re-queuing the source's workspace handle.
     */
    protected void removeIncomingCollaboration(Collaboration collab) {
        if (incomingCollaborations.remove(collab)) {
            IWorkspace w = collab.getSource().getWorkspace();
            if (w != null) {
                if (incomingCollabHandlesToLoad == null) {
                    incomingCollabHandlesToLoad = new HashMap<UUID, IWorkspaceHandle>();
                }
                incomingCollabHandlesToLoad.put(w.getItemId(), w);
            }
            setChanged();
            notifyObservers();
        }
    }

    public void removeComponent(Component component) {
        if (components.remove(component)) {
            setChanged();
            notifyObservers();
        }
    }
    
    public String getOwner() {
        return owner;
    }

    public IWorkspace getWorkspace() {
        return workspace;
    }

    private void setWorkspace(IWorkspace workspace) {
        // The workspace may be set only once, and only before any connection exists.
        Assert.isTrue(this.workspace == null && workspaceConnection == null);
        this.workspace = workspace;
    }
    
    /**
     * Opens the connection on first use and registers for component events once per connection;
     * later calls reuse it and ignore the monitor.
     */
    public IWorkspaceConnection getWorkspaceConnection(IProgressMonitor progress) throws TeamRepositoryException {
        if (workspaceConnection == null) {
            workspaceConnection = diagram.getWorkspaceManager().getWorkspaceConnection(workspace, progress);
            workspaceConnection.addGenericListener("components", this);
        }
        return workspaceConnection;
    }

    /**
     * Components are reloaded only once they have been loaded before. A repository failure is
     * printed, and observers are notified either way.
     */
    public void handleEvents(List events) {
        if (componentsLoaded) {
            try {
                loadComponents(null);
            } catch (TeamRepositoryException e) {
                e.printStackTrace();
            }
            setChanged();
            notifyObservers();
        }
    }

    /**
     * The list is cleared and refilled through the Component objects created with this node as
     * owner, then sorted; componentsLoaded is set only if the fetch succeeds.
     */
    public void loadComponents(IProgressMonitor progressMonitor) throws TeamRepositoryException {
        ITeamRepository repo = diagram.getRepository();
        List<IComponent> newComponents = repo.itemManager().fetchCompleteItems(getWorkspaceConnection(progressMonitor).getComponents(), 0, progressMonitor);
        components.clear();
        for (Iterator<IComponent> it = newComponents.iterator(); it.hasNext(); ) {
            IComponent component = it.next();
            new Component(this, component);
        }
        sortComponents();
        componentsLoaded = true;
    }

    /**
     * Null entries sort first, then by name ignoring case, for example "beta" and "Alpha" give
     * Alpha, beta.
     */
    private void sortComponents() {
        Collections.sort(components, new Comparator<Component>() {
            public int compare(Component o1, Component o2) {
                if (o1 == null && o2 == null) {
                    return 0;
                }
                if (o1 == null) {
                    return -1;
                }
                if (o2 == null) {
                    return 1;
                }
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
    }

    public boolean areComponentsLoaded() {
        return componentsLoaded;
    }

    public boolean hasComponents() {
        if (components.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * For example, with a workspace, a finished load attempt and one pending outgoing handle, this
     * returns false. A node without a workspace always returns true. Both maps are assigned before
     * the flag is set, so they are non-null when read here.
     */
    public boolean allCollaborationsLoaded() {
        if (workspace != null) {
            if (!collaborationLoadAttemptMade || outgoingCollabHandlesToLoad.size() != 0 || incomingCollabHandlesToLoad.size() != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Loads the deliver relationships of this workspace in both directions. Collaborations are created with flow nodes
     * already in the diagram; the other related workspaces are recorded to be loaded later.
     * 
     * @param monitor
     * @throws TeamRepositoryException
     */
    public void loadCollaborationsWithLoadedNodes(IProgressMonitor monitor) throws TeamRepositoryException {
        // Two units: one for opening the connection and one for the incoming-relationship query.
        SubMonitor progress = SubMonitor.convert(monitor, 2);

        IWorkspaceConnection connection = getWorkspaceConnection(progress.newChild(1));
        // Fresh maps on each call, so handles recorded by an earlier call are discarded and
        // recomputed.
        outgoingCollabHandlesToLoad = new HashMap<UUID, IWorkspaceHandle>();
        incomingCollabHandlesToLoad = new HashMap<UUID, IWorkspaceHandle>();

        // Outgoing deliver collaborations.
        List<IFlowEntry> deliverTargets = connection.getFlowTable().deliverTargets();
        for (Iterator<IFlowEntry> it = deliverTargets.iterator(); it.hasNext(); ) {
            IFlowEntry entry = it.next();
            // Flow-table entries whose flow node is not a workspace handle are skipped.
            if (!(entry.getFlowNode() instanceof IWorkspaceHandle)) continue;
            IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) entry.getFlowNode();
            AbstractFlowNode flowNode = diagram.getFlowNode(workspaceHandle.getItemId());
            if (flowNode != null) {
                // Only add the collaboration if it doesn't exist yet.
                if (!hasCollaboration(flowNode)) {
                    new Collaboration(this, flowNode);
                }
            } else {
                // Keep track of orphaned workspaces we have to load.
                outgoingCollabHandlesToLoad.put(workspaceHandle.getItemId(), workspaceHandle);
            }
        }

        // incoming deliver collaborations
        List<IWorkspace> deliverSources = diagram.getWorkspaceManager().findWorkspaceDeliverRelationships(workspace, null, progress.newChild(1));
        for (Iterator<IWorkspace> it = deliverSources.iterator(); it.hasNext(); ) {
            IWorkspace deliverSource = it.next();
            AbstractFlowNode flowNode = diagram.getFlowNode(deliverSource.getItemId());
            if (flowNode != null) {
                // Incoming relationships are checked on the source node, because they are stored
                // as that node's outgoing collaborations.
                if (!flowNode.hasCollaboration(this)) {
                    new Collaboration(flowNode, this);
                }
            } else {
                // Keep track of orphaned workspaces we have to load.
                incomingCollabHandlesToLoad.put(deliverSource.getItemId(), deliverSource);
            }
        }
        // If either query throws, this line is not reached: the flag stays false while the maps
        // may be partly filled.
        collaborationLoadAttemptMade = true;
        
        setChanged();
        notifyObservers();
    }

    /**
     * Adds to the diagram the not yet loaded targets of this node's deliver relationships, filtered by whether
     * workspaces and streams are included.
     * 
     * @param includeWorkspaces
     * @param includeStreams
     * @param monitor
     * @throws TeamRepositoryException
     */
    public void loadOutgoingCollaborations(boolean includeWorkspaces, boolean includeStreams, IProgressMonitor monitor) throws TeamRepositoryException {
        // Three units: one for a possible first load and two for fetching. When the first load
        // already happened, its unit is left unused.
        SubMonitor progress = SubMonitor.convert(monitor, 3);
        if (!collaborationLoadAttemptMade) {
            loadCollaborationsWithLoadedNodes(progress.newChild(1));
        }
        // The pending handles are copied, so any later change to the map does not alter the list
        // being loaded.
        loadCollaborations(new ArrayList<IWorkspaceHandle>(outgoingCollabHandlesToLoad.values()), includeWorkspaces, includeStreams, progress.newChild(2));
    }

    /**
     * Adds to the diagram the not yet loaded sources delivering to this node, filtered by whether workspaces and
     * streams are included.
     * 
     * @param includeWorkspaces
     * @param includeStreams
     * @param monitor
     * @throws TeamRepositoryException
     */
    public void loadIncomingCollaborations(boolean includeWorkspaces, boolean includeStreams, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 3);
        if (!collaborationLoadAttemptMade) {
            loadCollaborationsWithLoadedNodes(progress.newChild(1));
        }
        loadCollaborations(new ArrayList<IWorkspaceHandle>(incomingCollabHandlesToLoad.values()), includeWorkspaces, includeStreams, progress.newChild(2));
    }

    private void loadCollaborations(List<IWorkspaceHandle> collabHandles, boolean includeWorkspaces, boolean includeStreams, IProgressMonitor monitor)
            throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 2);
        // One unit fetches the complete items and one adds the nodes to the diagram.
        List<IWorkspace> collabs = new ArrayList<IWorkspace>(getDiagram().getRepository().itemManager().fetchCompleteItems(collabHandles,
                0, progress.newChild(1)));

        // Having retrieved complete workspaces, we need to remove the filter choices and/or
        // dangling relationships which aren't allowed.
        for (Iterator<IWorkspace> it = collabs.iterator(); it.hasNext(); ) {
            // This local shadows the workspace field for the rest of the loop.
            IWorkspace workspace = it.next();
            
            if (workspace == null) {
                // This is a dangling relationship, remove
                it.remove();
            } else if (workspace.isStream()) {
                // This is a valid stream be possibly invalid per includeStreams.
                if (!includeStreams) {
                    it.remove();
                }
            } else {
                // This is a workspace and possibly invalid per includeWorkspaces.
                if (!includeWorkspaces) {
                    it.remove();
                }
            }
        }
        // Filtered-out items are not removed from the pending maps, so the missing counts still
        // include them.
        getDiagram().addFlowNodes(collabs, progress.newChild(1));
    }

    /**
     * Returns 0 before the first load attempt, when the map is still null.
     */
    public int getIncomingCollabsMissingCount() {
        if (incomingCollabHandlesToLoad != null) {
            return incomingCollabHandlesToLoad.size();
        } else {
            return 0;
        }
    }

    public int getOutgoingCollabsMissingCount() {
        if (outgoingCollabHandlesToLoad != null) {
            return outgoingCollabHandlesToLoad.size();
        } else {
            return 0;
        }
    }

    /**
     * Tries to do asynchronous notification if we are not on the UI thread.
     */
    public void notifyObservers() {
        // Off the UI thread, the call re-posts itself to the diagram's display. Observable clears
        // its changed flag when notifying, so several changes made before the posted runs execute
        // produce a single notification.
        if (Display.getCurrent() == null) {
            // Not on UI thread.
            diagram.getDisplay().asyncExec(new Runnable() {

                public void run() {
                    AbstractFlowNode.this.notifyObservers();
                }

            });
        } else {
            super.notifyObservers();
        }
    }
    
    public AbstractPlaceWrapper getWrapper() {
        return AbstractPlaceWrapper.newWrapper(getWorkspace());
    }

    /**
     * Matches by equals on each outgoing collaboration's target, one by one.
     */
    public boolean hasCollaboration(AbstractFlowNode target) {
        for (Iterator<Collaboration> it = getCollaborations().iterator(); it.hasNext();) {
            Collaboration collab = (Collaboration) it.next();
            if (target.equals(collab.getTarget())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks Stream or Workspace by isStream and names the node after the workspace.
     */
    public static AbstractFlowNode newFlowNode(FlowDiagram diagram, IWorkspace workspace, String ownerName) {
        if (workspace.isStream()) {
            return new Stream(diagram, workspace, workspace.getName(), ownerName);
        } else {
            return new Workspace(diagram, workspace, workspace.getName(), ownerName);
        }
    }
    
    /**
     * Same choice, but the new node shares the given node's diagram and starts at its location.
     */
    public static AbstractFlowNode newFlowNode(AbstractFlowNode flowNode, IWorkspace workspace, String ownerName) {
        if (workspace.isStream()) {
            return new Stream(flowNode, workspace, workspace.getName(), ownerName);
        } else {
            return new Workspace(flowNode, workspace, workspace.getName(), ownerName);
        }
    }

    /**
     * Returns null when no connection has been opened or the component query fails; this never
     * opens a connection.
     */
    public Integer getComponentCount() {
        if (workspaceConnection != null) {
            try {
                return workspaceConnection.getComponents().size();
            } catch (TeamRepositoryException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public void remove() {
        getDiagram().removeFlowNodes(Collections.singletonList(this));
    }

    /**
     * Sources are gathered first so the diagram removes them in one call, without the incoming
     * list being walked during removal.
     */
    public void removeIncoming() {
        List<AbstractFlowNode> toRemove = new ArrayList<AbstractFlowNode>();
        for (Iterator<Collaboration> it = getIncomingCollaborations().iterator(); it.hasNext();) {
            Collaboration collaboration = it.next();
            toRemove.add(collaboration.getSource());
        }
        getDiagram().removeFlowNodes(toRemove);
    }

    /**
     * Targets are gathered first and removed in one call, mirroring removeIncoming.
     */
    public void removeOutgoing() {
        List<AbstractFlowNode> toRemove = new ArrayList<AbstractFlowNode>();
        for (Iterator<Collaboration> it = getCollaborations().iterator(); it.hasNext();) {
            Collaboration collaboration = it.next();
            toRemove.add(collaboration.getTarget());
        }
        getDiagram().removeFlowNodes(toRemove);
    }

}
