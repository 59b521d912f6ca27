/*
 * Loads one level of a workspace's component hierarchy as wrapper objects, starting here with the
 * root components. fetchResult opens the workspace connection on first use, optionally refreshes
 * it, reads the hierarchy, fetches the complete component items in one batch and turns each node
 * into a wrapper, queuing a components-locked event before it returns. Subclasses reuse that flow
 * by overriding getChildren, getParentWrapper and getCurrentNode. A listener on the connection
 * calls update() when a component hierarchy update arrives. When a compare result is set, nodes
 * are filtered by pruned ids and each wrapper is marked with its move result and fixed edit
 * permissions.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.filesystem.common.internal.util.ComponentHierarchyCompareResult;
import com.ibm.team.filesystem.ui.wrapper.IHierarchicalComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.MissingWorkspaceComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesComponentNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.ComponentHierarchyChangeEvent;
import com.ibm.team.scm.client.internal.LockEvent;
import com.ibm.team.scm.client.internal.WorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentHierarchyNode;
import com.ibm.team.scm.common.IComponentHierarchyResult;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Query for fetching the root components in a work space
 *
 */
public class HierarchicalRootComponentQuery extends RepositoryQuery<IHierarchicalComponentWrapper> {

    private final IWorkspace fWorkspace;

    /**
     * Stays null until fetchResult opens it, unless a subclass assigns it first. Listeners are
     * attached only when fetchResult opens the connection itself, so a query built with the
     * connection already set does not register the hierarchy listener.
     */
    protected IWorkspaceConnection fWsConnection;

    /**
     * When non-null, the query runs in structural-changes mode: shouldIncludeComponent filters
     * nodes and getWrappersToReturn decorates each wrapper.
     */
    protected ComponentHierarchyCompareResult fCompareResult;
    /**
     * Keyed by component item id and read only in structural-changes mode; a component with no
     * entry gets a null structural changes node.
     */
    protected Map<UUID, StructuralChangesComponentNode> fStructuralChangesMap =
            new HashMap<UUID, StructuralChangesComponentNode>();

    /**
     * Create a query for a loading a list of root components in a workspace.
     *
     * @param repo - {@link ITeamRepository} that contains the workspace
     * @param workspace - {@link IWorkspace} being loaded
     * @param runner - {@link IOperationRunner} for running any long operations
     */
    public HierarchicalRootComponentQuery(ITeamRepository repo, IWorkspace workspace, IOperationRunner runner) {
        // Java requires the superclass call first, so the null checks below run only after super
        // has already received the arguments.
        super(repo, runner);

        Assert.isNotNull(repo, "'ITeamRepository repo' cannot be null."); //$NON-NLS-1$
        Assert.isNotNull(workspace, "'IWorkspace workspace' cannot be null."); //$NON-NLS-1$
        Assert.isNotNull(runner, "'IOperationRunner runner' cannot be null."); //$NON-NLS-1$

        fWorkspace = workspace;
    }

    /**
     * Create a query for a loading a list of root components in a workspace.
     *
     * @param repo - {@link ITeamRepository} that contains the workspace
     * @param workspace - {@link IWorkspace} being loaded
     * @param compareResult - Structural changes compare result.
     * @param runner - {@link IOperationRunner} for running any long operations
     */
    public HierarchicalRootComponentQuery(ITeamRepository repo, IWorkspace workspace,
            ComponentHierarchyCompareResult compareResult, IOperationRunner runner) {
        this(repo, workspace, runner);
        // May be null, which leaves the query in plain mode.
        fCompareResult = compareResult;

    }

    /**
     * Create a query for a loading a list of root components in a workspace.
     *
     * @param repo - {@link ITeamRepository} that contains the workspace
     * @param workspace - {@link IWorkspace} being loaded
     * @param compareResult - Structural changes compare result.
     * @param structuralChangesMap - Structural changes map.
     * @param runner - {@link IOperationRunner} for running any long operations
     */
    public HierarchicalRootComponentQuery(ITeamRepository repo, IWorkspace workspace,
            ComponentHierarchyCompareResult compareResult,
            Map<UUID, StructuralChangesComponentNode> structuralChangesMap, IOperationRunner runner) {
        this(repo, workspace, compareResult, runner);
        // Replaces the empty default map created at field initialisation.
        fStructuralChangesMap = structuralChangesMap;
    }

    /**
     * Does nothing until fetchResult has a connection; it registers for the same event name that
     * the listener checks.
     */
    protected void attachListeners() {
        if (fWsConnection != null) {
            fWsConnection.addGenericListener("com.ibm.team.scm.ComponentHierarchyUpdate", //$NON-NLS-1$
                    fComponentHierarchyListener);
        }
    }

    /**
     * Removal uses the same event name and listener instance as attachListeners so that it undoes
     * that registration.
     */
    protected void detachListeners() {
        if (fWsConnection != null) {
            fWsConnection.removeGenericListener("com.ibm.team.scm.ComponentHierarchyUpdate", //$NON-NLS-1$
                    fComponentHierarchyListener);
        }
    }

    protected IListener fComponentHierarchyListener = new IListener() {
        // A batch may carry several events; at most one update() runs per batch, however many
        // hierarchy updates it holds.
        public void handleEvents(@SuppressWarnings("rawtypes") List events) {
            boolean shouldUpdate = false;
            for (Object o : events) {
                // Events of other types in the same batch are skipped.
                if (!(o instanceof ComponentHierarchyChangeEvent)) {
                    continue;
                }

                ComponentHierarchyChangeEvent event = (ComponentHierarchyChangeEvent)o;
                if (event.getEventType().equals("com.ibm.team.scm.ComponentHierarchyUpdate")) { //$NON-NLS-1$
                    shouldUpdate = true;
                    break;
                }
            }

            if (shouldUpdate) {
                update();
            }
        }
    };

    @Override
    public String getName() {
        return Messages.HierarchicalRootComponentQuery_Name;
    }

    @Override
    public List<IHierarchicalComponentWrapper> fetchResult(boolean shouldRefresh, IProgressMonitor monitor)
            throws TeamRepositoryException {
        ITeamRepository repo = getRepository();

        // The 100 work units are split as 25 for opening the connection, 25 for the refresh and 50
        // for the item fetch. setWorkRemaining keeps that split when a step is skipped: with the
        // connection already open, setWorkRemaining(75) absorbs the unused 25.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        try {
            if (fWsConnection == null) {
                try {
                    // Opened once and cached in the field; later calls reuse it.
                    fWsConnection = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(fWorkspace,
                            progress.newChild(25));
                    attachListeners();
                } catch (LicenseNotGrantedException e) {
                    // The field stays null here, so the next call tries to open the connection
                    // again.
                    return Collections.emptyList();
                }
            }
            progress.setWorkRemaining(75);

            if (shouldRefresh) {
                fWsConnection.refresh(progress.newChild(25));
            }
            progress.setWorkRemaining(50);

            // A deleted workspace gives an empty list rather than an error.
            if (WorkspaceUtil.isDeleted(fWsConnection)) {
                return Collections.emptyList();
            }
            try {
                IComponentHierarchyResult hierarchy = fWsConnection.getComponentHierarchy(null);

                // Returns the roots in this class; subclasses return a deeper level of the same
                // hierarchy.
                Collection<IComponentHierarchyNode> children = getChildren(hierarchy);

                List<IComponentHandle> toFetch = new ArrayList<IComponentHandle>(children.size());
                for (IComponentHierarchyNode child : children) {
                    toFetch.add(child.getComponentHandle());
                }

                // Only retrieved objects that are IComponent go into the map. Any node whose
                // handle has no entry later becomes a MissingWorkspaceComponentWrapper with no
                // component.
                IFetchResult fetchedResult = fWsConnection.teamRepository().itemManager()
                        .fetchCompleteItemsPermissionAware(toFetch, 0, progress.newChild(50));
                Map<UUID, IComponent> fetchedComponents = NewCollection.hashMap(toFetch.size());
                Collection<?> fetchedItems = fetchedResult.getRetrievedItems();
                for (Object o : fetchedItems) {
                    if (o instanceof IComponent) {
                        IComponent c = (IComponent)o;
                        fetchedComponents.put(c.getItemId(), c);
                    }
                }

                // Holds the ids the workspace actually contains. A hierarchy node whose fetched
                // component is not in this set becomes a missing wrapper that keeps the fetched
                // item.
                Set<UUID> componentsInWorkspace = new HashSet<UUID>();
                for (Object o : fWsConnection.getComponents()) {
                    if (o instanceof IComponentHandle) {
                        IComponentHandle component = (IComponentHandle)o;
                        componentsInWorkspace.add(component.getItemId());
                    }
                }

                List<IHierarchicalComponentWrapper> wrappersToReturn = getWrappersToReturn(children,
                        componentsInWorkspace, fetchedComponents);

                // At the top level one LockEvent carries the ids of every returned wrapper. The
                // event is queued on the last wrapper's connection, and makeWrapper gives every
                // wrapper fWsConnection. If the list is empty, no event is queued.
                if (getParentWrapper() == null) {
                    //toplevel components have no parent
                    //so we only need to lock the components of this level
                    HashSet<UUID> components = new HashSet<UUID>();
                    IHierarchicalComponentWrapper lastWrapper = null;
                    for (IHierarchicalComponentWrapper wrapper : wrappersToReturn) {
                        components.add(wrapper.getComponentHandle().getItemId());
                        lastWrapper = wrapper;
                    }

                    if (lastWrapper != null) {
                        WorkspaceConnection connection = (WorkspaceConnection)lastWrapper.getWorkspaceConnection();
                        connection.queueEvent(new LockEvent(connection,
                                "com.ibm.team.scm.LockEvent.ComponentsLocked", components)); //$NON-NLS-1$
                    }

                    return wrappersToReturn;
                }
                // Below the top level, only the parent component's id is sent in the lock event.
                Set<UUID> component = Collections.singleton(getParentWrapper().getComponentHandle().getItemId());

                WorkspaceConnection connection = (WorkspaceConnection)getParentWrapper().getWorkspaceConnection();
                connection.queueEvent(new LockEvent(connection,
                        "com.ibm.team.scm.LockEvent.ComponentsLocked", component)); //$NON-NLS-1$

                return wrappersToReturn;
            } catch (Exception e) {
                StatusUtil.log(this, e);
                return Collections.emptyList();
            }
        } catch (ItemNotFoundException e) {
            return Collections.emptyList();
        } finally {
            // Runs on every return path, including the early empty results.
            progress.done();
        }
    }

    protected Collection<IComponentHierarchyNode> getChildren(IComponentHierarchyResult hierarchy) {
        return hierarchy.getRoots();
    }

    protected WorkspaceComponentWrapper getCurrentNode() {
        return null;
    }

    /**
     * Wrappers come out in node order, and excluded nodes are skipped. In structural-changes mode
     * each wrapper gets its move result, forced edit flags and structural changes node.
     */
    protected List<IHierarchicalComponentWrapper> getWrappersToReturn(
            Collection<IComponentHierarchyNode> nodesToWrap, Set<UUID> componentsInWorkspace,
            Map<UUID, IComponent> fetchedComponents) {
        List<IHierarchicalComponentWrapper> wrappersToReturn = NewCollection.arrayList(nodesToWrap.size());
        for (IComponentHierarchyNode node : nodesToWrap) {

            if (shouldIncludeComponent(node)) {

                IComponent fetchedComponent = fetchedComponents.get(node.getComponentHandle().getItemId());
                IHierarchicalComponentWrapper workspaceComponentWrapper = makeWrapper(node, fWsConnection,
                        componentsInWorkspace, fetchedComponent, getParentWrapper());

                if (fCompareResult != null) {
                    // At the top level getCurrentNode is null, so the move is looked up with a
                    // null parent, meaning the root position.
                    IComponentHandle parent = getCurrentNode() != null ? getCurrentNode().getComponentHandle() : null;
                    IComponentHandle child = workspaceComponentWrapper.getComponentHandle();
                    ComponentHierarchyCompareResult.MovedComponentResult moveResult = fCompareResult
                            .getMoveResult(parent, child);
                    workspaceComponentWrapper.setMoveResult(moveResult);
                    // In structural-changes mode, adding subcomponents and removing as a
                    // subcomponent are forced off and removing the component is forced on,
                    // whatever the wrapper would compute.
                    workspaceComponentWrapper.setForcedCanAddSubcomponentsValue(false);
                    workspaceComponentWrapper.setForcedCanRemoveAsSubcomponentValue(false);
                    workspaceComponentWrapper.setForcedCanRemoveComponentValue(true);
                    workspaceComponentWrapper
                    .setStructuralChangesComponentNode(fStructuralChangesMap.get(child.getItemId()));
                }
                wrappersToReturn.add(workspaceComponentWrapper);
            }
        }
        return wrappersToReturn;
    }

    private boolean shouldIncludeComponent(IComponentHierarchyNode node) {
        //nodes are included only if fCompareResult is null
        //or if the collection of getPrunedComponentIds is null or contains the id

        if (fCompareResult == null) {
            return true;
        }
        if (fCompareResult.getPrunedComponentIds() == null) {
            return true;
        }
        // Example: with pruned ids {A, C}, nodes for A and C are kept and B is dropped. An empty
        // set drops every node, unlike a null set, which keeps them all.
        return fCompareResult.getPrunedComponentIds().contains(node.getComponentHandle().getItemId());

    }

    /**
     * A null result marks the top level. fetchResult then locks all returned ids, and makeWrapper
     * gets no parent.
     */
    protected IHierarchicalComponentWrapper getParentWrapper() {
        return null;
    }

    /**
     * Three cases decide the wrapper: no fetched item, fetched but not in the workspace, or
     * fetched and present. Only the last gives a real WorkspaceComponentWrapper.
     */
    protected static IHierarchicalComponentWrapper makeWrapper(IComponentHierarchyNode componentHierarchyNode,
            IWorkspaceConnection workspaceConnection, Set<UUID> componentsInWorkspace, IComponent fetchedComponent,
            IHierarchicalComponentWrapper parent) {
        IComponentHandle componentHandle = componentHierarchyNode.getComponentHandle();

        final IHierarchicalComponentWrapper workspaceComponentWrapper;

        if (fetchedComponent == null) {
            // No item was retrieved for this handle, so the missing wrapper holds only the handle.
            workspaceComponentWrapper = new MissingWorkspaceComponentWrapper(workspaceConnection, componentHandle,
                    null);
        } else if (!componentsInWorkspace.contains(fetchedComponent.getItemId())) {
            // The component exists but is not in the workspace's component list, so the fetched
            // item is kept on the missing wrapper.
            workspaceComponentWrapper = new MissingWorkspaceComponentWrapper(workspaceConnection, componentHandle,
                    fetchedComponent);
        } else {
            workspaceComponentWrapper = WorkspaceComponentWrapper.newWrapper(workspaceConnection, fetchedComponent);
        }

        // Links the wrapper to its hierarchy node and parent. A sub query built from this wrapper
        // later reads this data through getHierarchyData.
        workspaceComponentWrapper.createHierarchyData(componentHierarchyNode, parent);
        return workspaceComponentWrapper;
    }
}
