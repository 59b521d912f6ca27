/*
 * Turns a set of flow entries into queued diagram updates for flow nodes and their collaborations.
 * createAndExecute enqueues a repository operation that takes entries from the subclass's
 * getHandles, lets filterAndGetNames pick the connections and owner names, and then has
 * initConnections record UpdateArgs through the inherited add. Those UpdateArgs cover each node's
 * incoming collaborations, counts, name, owner and description. A second pass links the nodes
 * through their flow tables, and then addRemoveFlowNodes and execute run. The diagram field must
 * be set first, because most methods read it. Static helpers group entries by repository, resolve
 * workspace connections and fetch owner names.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.commands;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.FlowVisUtil;
import com.ibm.team.internal.filesystem.ui.views.flowvis.dialogs.MultiRepoConnectionQuery;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Collaboration;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowNode;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisDiagram;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisNode;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowNodeHandle;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.FlowEntry;
import com.ibm.team.scm.common.internal.RemoteDescriptor;
import com.ibm.team.scm.common.internal.ScmFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * A command to update (one or more) {@link FlowNode}s.
 * 
 */
public abstract class FlowNodesCommand extends FlowVisCommand {

    /**
     * Set through setDiagram before createAndExecute is called, since getUtil, initConnections and
     * the flow lookups all dereference it.
     */
    private FlowVisDiagram diagram;

    /**
     * Subclass supplies the flow entries to show. It is called inside the queued operation with
     * the first of its two progress units.
     */
    @SuppressWarnings("nls")
    protected abstract List<? extends IFlowEntry> getHandles(IProgressMonitor monitor)
            throws TeamRepositoryException, OperationFailedException;

    /**
     * The same string names the queued job and is set as the monitor's task name.
     */
    @SuppressWarnings("nls")
    protected abstract String getTaskName();

    public void setDiagram(FlowVisDiagram diagram) {
        this.diagram = diagram;
    }

    protected FlowVisDiagram getDiagram() {
        return this.diagram;
    }

    @SuppressWarnings("nls")
    @Override
    protected void createAndExecute() {
        // The work is enqueued on the diagram's operation runner rather than run inline, so the
        // repository fetches happen inside a RepositoryOperation against the diagram's repository.
        IOperationRunner runner = getUtil().getOperationRunner();
        final String taskName = getTaskName();
        runner.enqueue(taskName, new RepositoryOperation(getUtil().getRepository()) {
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
                    throws TeamRepositoryException, FileSystemException, OperationFailedException {
                // Two units: one for getHandles and one for createUpdateArg.
                SubMonitor sub = SubMonitor.convert(monitor, taskName, 2);
                monitor.setTaskName(taskName);
                // getHandles must finish first, because its entries are the only input to
                // createUpdateArg and, through it, to filterAndGetNames.
                boolean ok = FlowNodesCommand.this.createUpdateArg(FlowNodesCommand.this.getHandles(sub.newChild(1)),
                        sub.newChild(1));
                // A false result means filterAndGetNames returned null; on that path no UpdateArgs
                // were added, and execute is skipped.
                if (ok) {
                    FlowNodesCommand.this.execute();
                }
            }
        });
    }

    protected FlowVisUtil getUtil() {
        return diagram.getUtil();
    }

    /**
     * Defaults to false; subclasses may override it.
     */
    protected boolean queryStreamsFirst() {
        return false;
    }

    @SuppressWarnings("nls")
    protected List<IFlowEntry> getFlowEntries(ITeamRepository repo, List<IWorkspace> workspaces) {
        // Builds one synthetic flow entry per workspace, in input order, each targeting that
        // workspace. An empty list gives an empty result.
        List<IFlowEntry> flowNodes = new ArrayList<IFlowEntry>();
        for (IWorkspace workspace : workspaces) {
            FlowEntry entry = ScmFactory.eINSTANCE.createFlowEntry();
            entry.setTargetWorkspace(workspace);
            // remote descriptor points at the given repository
            RemoteDescriptor desc = ScmFactory.eINSTANCE.createRemoteDescriptor();
            // Both the URI and the id come from the same repo, so every entry from one call
            // describes the same repository.
            desc.setRepoURI(repo.getRepositoryURI());
            desc.setRepoRoot(repo.getId());
            entry.setRemoteDescriptor(desc);
            flowNodes.add(entry);
        }
        return flowNodes;
    }

    protected boolean createUpdateArg(Collection<? extends IFlowEntry> flowNodes, IProgressMonitor monitor)
            throws TeamRepositoryException, OperationFailedException {
        // Splits progress evenly between filtering and building the updates.
        SubMonitor sub = SubMonitor.convert(monitor, 2);
        Map<IWorkspaceConnection, String> connections = filterAndGetNames(flowNodes, sub.newChild(1));
        // Null is the cancel signal from filterAndGetNames. Returning before initConnections keeps
        // the command empty.
        if (connections == null) {
            return false;
        }
        // The map of nodes keyed by UUID is handed straight to the subclass, which decides how
        // they enter the diagram.
        Map<UUID, FlowNode> added = initConnections(connections, sub.newChild(1));
        addRemoveFlowNodes(added);
        return true;
    }

    /**
     * @return the connections to show mapped to their owner names, or null to cancel
     */
    protected abstract Map<IWorkspaceConnection, String> filterAndGetNames(
            Collection<? extends IFlowEntry> flowEntries, IProgressMonitor monitor) throws TeamRepositoryException;

    @SuppressWarnings("nls")
    private Map<UUID, FlowNode> initConnections(Map<IWorkspaceConnection, String> connections, IProgressMonitor monitor)
            throws OperationFailedException, TeamRepositoryException {
        // Four units per connection are reserved up front. The loop below takes three of them: the
        // repository query, the diagram scan and the component count. Example: 3 connections give
        // 12 units, and the total is re-budgeted after the loop.
        SubMonitor sub = SubMonitor.convert(monitor, connections.size() * 4);
        Map<UUID, FlowNode> added = new HashMap<UUID, FlowNode>();
        // An empty map or a cancelled monitor returns an empty map, so addRemoveFlowNodes receives
        // nothing.
        if (connections.size() > 0 && !sub.isCanceled()) {
            // Initialize all the flow nodes
            Set<FlowNode> allRemoteIncoming = new HashSet<FlowNode>();
            for (Map.Entry<IWorkspaceConnection, String> entry : connections.entrySet()) {
                IWorkspaceConnection connection = entry.getKey();
                // Subclass maps the connection to the FlowNode that all the updates below target.
                FlowNode flowNode = getFlowNode(connection);
                // Initialize the remote incoming count as we process the flow entries
                List<IWorkspace> remoteIncomingCollaborations = getRemoteIncomingCollaborations(
                        diagram.getUtil().getRepository(), connection.getResolvedWorkspace(), sub.newChild(1));
                // Adds diagram nodes, matched by UUID or by their flow tables, that point at this
                // node.
                Set<FlowNode> remoteIncomingFlowNodes = getRemoteIncomingFlowNodesFromDiagram(flowNode,
                        remoteIncomingCollaborations, sub.newChild(1));
                allRemoteIncoming.addAll(remoteIncomingFlowNodes);
                // Counts distinct UUIDs across both sources. Example: 2 queried workspaces and 3
                // diagram nodes, one sharing a UUID with a workspace, give 4.
                int remoteIncomingCount = getRemoteIncomingCount(remoteIncomingCollaborations, remoteIncomingFlowNodes);
                List<Collaboration> toRemove = new ArrayList<Collaboration>();
                Set<FlowNode> oldRemoteIncomingFlowNodes = new HashSet<FlowNode>();
                // remove old incoming connections in diagram that should no longer exist (i.e. not in filters)
                for (Collaboration collaboration : flowNode.getRemoteIncomingCollaborations()) {
                    FlowNode source = collaboration.getSource();
                    oldRemoteIncomingFlowNodes.add(source); // keep track for added
                    if (!remoteIncomingFlowNodes.contains(source)) {
                        // remove old outgoing connection of source that should no longer exist
                        toRemove.add(collaboration);
                        // Old and new values are the same addRemove call with its arguments
                        // swapped, so the UpdateArg holds both directions of the change.
                        add(new UpdateArg(source, FlowVisNode.PropertyId.OUTGOING_CONNECTION,
                                addRemove(collaboration, null), addRemove(null, collaboration)));
                    }
                }
                // add incoming connection in diagram that should exist (i.e. in filters)
                Set<Collaboration> toAdd = new HashSet<Collaboration>();
                for (FlowNode source : remoteIncomingFlowNodes) {
                    // only add if doesn't yet exist
                    if (!oldRemoteIncomingFlowNodes.contains(source)) {
                        Collaboration collaboration = new Collaboration(source, flowNode);
                        // add outgoing connection if doesn't yet exist
                        add(new UpdateArg(source, FlowVisNode.PropertyId.OUTGOING_CONNECTION,
                                addRemove(null, collaboration), addRemove(collaboration, null)));
                        toAdd.add(collaboration);
                    }
                }
                // At most one INCOMING_CONNECTION update per node, and only when something was
                // added or removed.
                if (toAdd.size() > 0 || toRemove.size() > 0) {
                    add(new UpdateArg(flowNode, FlowVisNode.PropertyId.INCOMING_CONNECTION, addRemove(toRemove, toAdd),
                            addRemove(toAdd, toRemove)));
                }
                // computeComponentCount takes the third progress unit reserved for this
                // connection.
                add(new UpdateArg(flowNode, FlowNode.PropertyId.COMPONENT_COUNT,
                        flowNode.computeComponentCount(sub.newChild(1))));
                add(new UpdateArg(flowNode, FlowNode.PropertyId.REMOTE_INCOMING_COUNT, remoteIncomingCount));
                add(new UpdateArg(flowNode, FlowNode.PropertyId.NAME, connection.getName()));
                add(new UpdateArg(flowNode, FlowNode.PropertyId.OWNER, entry.getValue()));
                add(new UpdateArg(flowNode, FlowNode.PropertyId.DESCRIPTION, connection.getDescription()));

                // One Date is shared, so the name, owner and description timestamps are identical.
                Date now = new Date();
                add(new UpdateArg(flowNode, FlowNode.PropertyId.NAME_DATE, now));
                add(new UpdateArg(flowNode, FlowNode.PropertyId.OWNER_DATE, now));
                add(new UpdateArg(flowNode, FlowNode.PropertyId.DESCRIPTION_DATE, now));

                // Keyed by UUID. Two connections that map to nodes with the same UUID leave one
                // entry.
                added.put(flowNode.getUUID(), flowNode);
            }
            // Keep only the remote incoming flow nodes that are not being added
            allRemoteIncoming.removeAll(added.values());
            // Connect up all the flow nodes
            sub.setWorkRemaining(added.size() * 2 + allRemoteIncoming.size());
            for (FlowNode flowNode : added.values()) {
                // Cancelling stops the linking. The map is still returned in full, so
                // addRemoveFlowNodes runs for every node even if linking stopped part way.
                if (sub.isCanceled()) {
                    break;
                }
                // Reads the node's flow table, reconciles its outgoing collaborations and sets its
                // flow properties, resolving targets against both the diagram and added.
                createUpdateArgs(flowNode, added, sub.newChild(1));
                if (added.values().contains(flowNode)) {
                    // Subclass hook for further per-node updates, with its own progress unit.
                    createUpdateArgs(flowNode, sub.newChild(1));
                }
            }
            sub.setWorkRemaining(allRemoteIncoming.size());
            // Each remote source fetches its own flow table, so its flow properties can resolve to
            // nodes that are only present in added.
            for (FlowNode incoming : allRemoteIncoming) {
                createFlowUpdateArgs(incoming, added, getFlowTable(incoming, sub.newChild(1)));
            }
        }
        return added;
    }

    @SuppressWarnings("nls")
    private int getRemoteIncomingCount(List<IWorkspace> remoteIncomingCollaborations,
            Set<FlowNode> remoteIncomingFlowNodes) {
        // Unions workspace item ids and node UUIDs, so a workspace already in the diagram is
        // counted once.
        Set<UUID> uuids = new HashSet<UUID>();
        for (IWorkspace workspace : remoteIncomingCollaborations) {
            uuids.add(workspace.getItemId());
        }
        for (FlowNode flowNode : remoteIncomingFlowNodes) {
            uuids.add(flowNode.getUUID());
        }
        return uuids.size();
    }

    private Set<FlowNode> getRemoteIncomingFlowNodesFromDiagram(FlowNode target,
            List<IWorkspace> remoteIncomingCollaborations, IProgressMonitor monitor) {
        // A node counts as a source when its UUID matches a queried workspace, or when it belongs
        // to another repository and its flow table lists target among its accept sources or
        // deliver targets.
        List<FlowNode> flowNodes = diagram.getFlowNodes();
        SubMonitor progress = SubMonitor.convert(monitor, flowNodes.size());
        Set<UUID> remoteIncomingUUIDs = new HashSet<UUID>();
        for (IWorkspace workspace : remoteIncomingCollaborations) {
            remoteIncomingUUIDs.add(workspace.getItemId());
        }
        Set<FlowNode> remoteIncomingFlowNodes = new HashSet<FlowNode>();
        for (FlowNode flowNode : flowNodes) {
            // Each node gets one unit, which the flow-table fetch uses only when it is needed. The
            // done call below uses the unit either way.
            SubMonitor conditionalProgress = progress.newChild(1).setWorkRemaining(1);
            boolean isSource = false;
            if (remoteIncomingUUIDs.contains(flowNode.getUUID())) {
                isSource = true;
            } else {
                try {
                    // Nodes from the diagram's own repository are matched only through the UUID
                    // set built from the repository query.
                    if (!flowNode.getTeamRepository().equals(getUtil().getRepository())) {// only remote
                        IFlowTable flowTable = getFlowTable(flowNode, conditionalProgress.newChild(1));
                        for (Object o : flowTable.acceptSources()) {
                            if (!(o instanceof IFlowEntry)) {
                                continue;
                            }
                            IFlowEntry entry = (IFlowEntry) o;
                            if (entry.getFlowNode().getItemId().equals(target.getUUID())) {
                                isSource = true;
                                // This break leaves only the accept-sources loop. Deliver targets
                                // are still scanned afterwards.
                                break;
                            }
                        }
                        for (Object o : flowTable.deliverTargets()) {
                            if (!(o instanceof IFlowEntry)) {
                                continue;
                            }
                            IFlowEntry entry = (IFlowEntry) o;
                            if (entry.getFlowNode().getItemId().equals(target.getUUID())) {
                                isSource = true;
                                break;
                            }
                        }
                    }
                } catch (TeamRepositoryException e) {
                    // A failed fetch for one node is logged and that node is treated as not a
                    // source, so the scan continues over the rest.
                    StatusUtil.log(this, e);
                    // continue
                }
            }
            if (isSource) {
                remoteIncomingFlowNodes.add(flowNode);
            }
            conditionalProgress.done();
        }
        return remoteIncomingFlowNodes;
    }

    protected abstract FlowNode getFlowNode(IWorkspaceConnection connection);

    protected abstract void addRemoveFlowNodes(Map<UUID, FlowNode> flowNodes);

    protected abstract void createUpdateArgs(FlowNode flowNode, IProgressMonitor monitor)
            throws TeamRepositoryException;

    /**
     * @return the streams that flow to or from this targetWorkspaceHandle
     */
    @SuppressWarnings("nls")
    protected static List<IWorkspace> getRemoteIncomingCollaborations(ITeamRepository repo,
            IWorkspaceHandle targetWorkspaceHandle, IProgressMonitor monitor) throws OperationFailedException,
            TeamRepositoryException {
        // Two searches are run and each result is fetched permission-aware. Retrieved IWorkspace
        // items are concatenated, accept results first, and other items are skipped.
        SubMonitor sub = SubMonitor.convert(monitor, 2);
        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);
        // query for accept relationship (remote workspace to this targetWorkspaceHandle)
        IWorkspaceSearchCriteria acceptCriteria = IWorkspaceSearchCriteria.FACTORY.newInstance()
                .setFlowFilter(targetWorkspaceHandle, 1)
                .setKind(3);
        // A limit of Integer.MAX_VALUE keeps the search from truncating its results.
        List<IWorkspaceHandle> acceptHandles = workspaceManager.findWorkspaces(acceptCriteria, Integer.MAX_VALUE,
                sub.newChild(1));
        IFetchResult acceptFetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(acceptHandles,
                0, sub.newChild(1));

        // query for deliver relationship (this targetWorkspaceHandle to remote workspace)
        IWorkspaceSearchCriteria deliverCriteria = IWorkspaceSearchCriteria.FACTORY.newInstance()
                .setFlowFilter(targetWorkspaceHandle, 2)
                .setKind(3);
        List<IWorkspaceHandle> deliverHandles = workspaceManager.findWorkspaces(deliverCriteria, Integer.MAX_VALUE,
                sub.newChild(1));
        IFetchResult deliverFetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(deliverHandles,
                0, sub.newChild(1));

        // A workspace found by both searches appears twice. getRemoteIncomingCount and the UUID
        // set in the diagram scan collapse such duplicates.
        List<IWorkspace> allRemoteIncomingCollaborations = new ArrayList<IWorkspace>(acceptFetchResult
                .getRetrievedItems().size()
                + deliverFetchResult.getRetrievedItems().size());
        for (Object o : acceptFetchResult.getRetrievedItems()) {
            if (o instanceof IWorkspace) {
                allRemoteIncomingCollaborations.add((IWorkspace) o);
            }
        }
        for (Object o : deliverFetchResult.getRetrievedItems()) {
            if (o instanceof IWorkspace) {
                allRemoteIncomingCollaborations.add((IWorkspace) o);
            }
        }
        return allRemoteIncomingCollaborations;
    }

    public static Map<ITeamRepository, List<IWorkspaceHandle>> groupByRepository(
            Collection<IFlowEntry> flowEntries, ITeamRepository defaultRepo) {
        // A repository's list is created before the handle type is checked, so a repository can
        // map to an empty list.
        Map<ITeamRepository, List<IWorkspaceHandle>> groupByRepo = new HashMap<ITeamRepository, List<IWorkspaceHandle>>();
        for (IFlowEntry entry : flowEntries) {
            ITeamRepository repo = getTeamRepository(entry, defaultRepo);
            List<IWorkspaceHandle> list = groupByRepo.get(repo);
            if (list == null) {
                list = new ArrayList<IWorkspaceHandle>();
                groupByRepo.put(repo, list);
            }
            IFlowNodeHandle flowNodeHandle = entry.getFlowNode();
            // Only workspace handles are grouped. Any other flow-node handle is logged by its
            // toString form and dropped.
            if (flowNodeHandle instanceof IWorkspaceHandle) {
                IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) flowNodeHandle;
                list.add(workspaceHandle);
            } else {
                // TODO NLS
                StatusUtil.log(MultiRepoConnectionQuery.class, flowNodeHandle.toString());
            }
        }
        return groupByRepo;
    }

    /**
     * Resolution order: the remote URI together with the UUID, then the URI alone, then the flow
     * node's origin if it is a repository, then defaultRepo. Example: an entry with a URI but no
     * UUID is looked up by the URI alone, and a null lookup falls through to the origin.
     */
    public static ITeamRepository getTeamRepository(IFlowEntry entry, ITeamRepository defaultRepo) {
        ITeamRepository repo = null;
        if (repo == null) {
            String remoteRepositoryURI = entry.getRemoteRepositoryURI();
            UUID remoteRepositoryUUID = entry.getRemoteRepositoryIdentifier();
            if (remoteRepositoryURI != null) {
                if (remoteRepositoryUUID != null) {
                    try {
                        // The lookup exception is swallowed, so resolution falls through to the
                        // origin and then to the default.
                        repo = RepositoryUtils.getTeamRepository(remoteRepositoryUUID, remoteRepositoryURI,
                                0);
                    } catch (TeamRepositoryException e) {
                        // ignore
                    }
                } else {
                    repo = RepositoryUtils.getTeamRepository(remoteRepositoryURI);
                }
            }
        }
        if (repo == null) {
            Object origin = entry.getFlowNode().getOrigin();
            if (origin instanceof ITeamRepository) {
                repo = (ITeamRepository) origin;
            }
        }
        if (repo == null) {
            // remote descriptor and origin are null so must default
            repo = defaultRepo;
        }
        return repo;
    }

    /**
     * Fetches the {@link IWorkspaceConnection} for each {@link IFlowEntry}, one batch per repository.
     * Entries whose connection cannot be found are logged and skipped.
     */
    public static List<IWorkspaceConnection> getWorkspaceConnections(ITeamRepository repo,
            List<IFlowEntry> flowEntries, IProgressMonitor monitor) throws TeamRepositoryException {
        // Makes one batch fetch per resolved repository. Connections that are missing, or
        // repositories whose fetch fails, are logged, so the result can be shorter than
        // flowEntries and follows the map's iteration order.
        SubMonitor sub = SubMonitor.convert(monitor, flowEntries.size());
        List<IWorkspaceConnection> connections = new ArrayList<IWorkspaceConnection>();
        Map<ITeamRepository, List<IWorkspaceHandle>> entries = groupByRepository(flowEntries, repo);
        for (ITeamRepository repository : entries.keySet()) {
            IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);
            List<IWorkspaceHandle> workspaces = entries.get(repository);
            try {
                List<? extends IWorkspaceConnection> fetched = workspaceManager
                        .getWorkspaceConnections(workspaces, sub.newChild(entries.values().size()));
                for (int i = 0; i < fetched.size(); i++) {
                    IWorkspaceConnection connection = fetched.get(i);
                    // The fetched list is read by index against workspaces, so a null slot is
                    // reported with the handle at the same position.
                    if (connection == null) {
                        ItemNotFoundException e = new ItemNotFoundException(workspaces.get(i));
                        StatusUtil.log(FlowNodesCommand.class, e);
                    } else {
                        connections.add(connection);
                    }
                }
            } catch (TeamRepositoryException e) {
                // continue iteration
                StatusUtil.log(FlowNodesCommand.class, e);
            }
        }

        return connections;
    }

    public static Map<IWorkspaceConnection, String> getOwnerNames(Collection<IWorkspaceConnection> workspaces,
            IProgressMonitor monitor) throws TeamRepositoryException {
        // partition by repository
        HashMap<ITeamRepository, List<IWorkspaceConnection>> wsByRepo = new HashMap<ITeamRepository, List<IWorkspaceConnection>>();
        for (IWorkspaceConnection ws : workspaces) {
            List<IWorkspaceConnection> conns = wsByRepo.get(ws.teamRepository());
            if (conns == null) {
                conns = new ArrayList<IWorkspaceConnection>();
                wsByRepo.put(ws.teamRepository(), conns);
            }
            conns.add(ws);
        }

        Map<IWorkspaceConnection, String> result = new HashMap<IWorkspaceConnection, String>();
        for (ITeamRepository r : wsByRepo.keySet()) {
            List<IWorkspaceConnection> conns = wsByRepo.get(r);
            List<IAuditableHandle> ownerHandles = new ArrayList<IAuditableHandle>();
            for (IWorkspaceConnection workspace : conns) {
                // Handles are added in the same order as conns, which the index pairing below
                // depends on.
                ownerHandles.add(workspace.getOwner());
            }
            // The same monitor is passed to each repository's fetch without being split.
            List<IAuditable> owners = r.itemManager().fetchCompleteItems(ownerHandles, 0, monitor);
            int i = 0;
            for (IWorkspaceConnection workspace : conns) {
                // Pairs each connection with the owner at the same index of the fetched list.
                IAuditable owner = owners.get(i++);
                result.put(workspace, getName(owner));
            }
        }

        return result;
    }

    /**
     * Returns the contributor or process-area name. Any other value, null included, yields the
     * Messages.FlowNodesCommand_0 text.
     */
    public static String getName(IAuditable owner) {
        if (owner instanceof IContributor) {
            IContributor contributor = (IContributor) owner;
            return contributor.getName();
        } else if (owner instanceof IProcessArea) {
            IProcessArea processArea = (IProcessArea) owner;
            return processArea.getName();
        }
        return Messages.FlowNodesCommand_0;
    }

    // Update connections for this flow node because this flow node was added
    private void createUpdateArgs(FlowNode flowNode, Map<UUID, FlowNode> adding, IProgressMonitor monitor)
            throws TeamRepositoryException, OperationFailedException {
        // The flow table is fetched once and used for both the collaboration updates and the flow
        // updates.
        IFlowTable flowTable = getFlowTable(flowNode, monitor);

        List acceptSources = flowTable.acceptSources();
        List deliverTargets = flowTable.deliverTargets();

        // Keyed by flow-node item id, so a node that is both an accept source and a deliver target
        // counts once. Example: accept {A, B} and deliver {B, C} give 3.
        Map<UUID, IFlowEntry> allFlowTargets = new HashMap<UUID, IFlowEntry>();
        for (Object o : acceptSources) {
            if (!(o instanceof IFlowEntry)) {
                continue;
            }
            IFlowEntry entry = (IFlowEntry) o;
            allFlowTargets.put(entry.getFlowNode().getItemId(), entry);
        }
        for (Object o : deliverTargets) {
            if (!(o instanceof IFlowEntry)) {
                continue;
            }
            IFlowEntry entry = (IFlowEntry) o;
            allFlowTargets.put(entry.getFlowNode().getItemId(), entry);
        }

        // The old value is the count the node currently holds, and the new value is the distinct
        // count from the flow table.
        add(new UpdateArg(flowNode, FlowNode.PropertyId.FLOW_TARGETS_COUNT,
                Integer.valueOf(flowNode.getFlowTargetsCount()),
                Integer.valueOf(allFlowTargets.size())));

       createCollaborationUpdateArgs(flowNode, adding, allFlowTargets.keySet());

       createFlowUpdateArgs(flowNode, adding, flowTable);
    }

    private IFlowTable getFlowTable(FlowNode flowNode, IProgressMonitor monitor) throws TeamRepositoryException {
        IWorkspaceConnection workspaceConnection = flowNode.getWorkspaceConnection(monitor);
        IFlowTable flowTable = workspaceConnection.getFlowTable();
        return flowTable;
    }

    /**
     * @param flowTargetUUIDs - all the (accept and deliver) flow targets of the flow node
     */
    private void createCollaborationUpdateArgs(FlowNode flowNode, Map<UUID, FlowNode> adding,
            Set<UUID> flowTargetUUIDs) throws OperationFailedException, TeamRepositoryException {
        // remove old outgoing connections in diagram that should no longer exist (i.e. not in filters)
        List<Collaboration> toRemove = new ArrayList<Collaboration>();
        // An outgoing collaboration is kept when its target is being added, even if the flow table
        // no longer lists it. Otherwise it is removed unless the table still has the target.
        for (Collaboration collaboration : flowNode.getFlowTargetCollaborations()) {
            FlowNode target = collaboration.getTarget();
            if (!adding.containsKey(target.getUUID()) && !flowTargetUUIDs.contains(target.getUUID())) {
                // remove old incoming connection of target that should no longer exist
                Collection[] oldValue = addRemove(collaboration, null);
                Collection[] newValue = addRemove(null, collaboration);
                // The target's incoming side is updated per collaboration, while the node's
                // outgoing side is batched below.
                add(new UpdateArg(target, FlowVisNode.PropertyId.INCOMING_CONNECTION, oldValue, newValue));
                toRemove.add(collaboration);
            }
        }
        // remove the outgoing connections that were removed
        if (toRemove.size() > 0) {
            // One OUTGOING_CONNECTION update covers every removed collaboration of this node.
            add(new UpdateArg(flowNode, FlowVisNode.PropertyId.OUTGOING_CONNECTION, addRemove(toRemove, null), addRemove(null,
                            toRemove)));
        }
        // add outgoing connection in diagram that should exist (i.e. in filters)
        for (UUID uuid : flowTargetUUIDs) {
            boolean addingTarget = false;
            // The diagram is checked first and then the adding map. addingTarget marks a target
            // that is not yet in the diagram, and a target found in neither is skipped.
            FlowNode targetFlowNode = diagram.getFlowNode(uuid);
            if (targetFlowNode == null) {
                targetFlowNode = adding.get(uuid);
                addingTarget = true;
            }
            if (targetFlowNode != null) { // may not be in filter
                if (!flowNode.hasOutgoingFlowVisConnection(targetFlowNode)) { // only add if doesn't yet exist
                    updateAddTargetCollaboration(flowNode, targetFlowNode, addingTarget);
                }
            }
        }

        // Stamped even when no collaboration changed.
        add(new UpdateArg(flowNode, FlowNode.PropertyId.COLLABORATION_DATE, new Date()));
    }

    private void createFlowUpdateArgs(FlowNode flowNode, Map<UUID, FlowNode> adding, IFlowTable flowTable) {
        // One timestamp is shared by all four flow-date properties.
        Date now = new Date();

        // Each flow property is resolved to a diagram or adding node by addFlowUpdateArg before
        // its date is stamped.
        addFlowUpdateArg(flowNode, adding, FlowNode.PropertyId.DEFAULT_INCOMING_FLOW, flowTable.getDefaultAcceptFlow());
        add(new UpdateArg(flowNode, FlowNode.PropertyId.DEFAULT_INCOMING_FLOW_DATE, now));

        addFlowUpdateArg(flowNode, adding, FlowNode.PropertyId.DEFAULT_OUTGOING_FLOW, flowTable.getDefaultDeliverFlow());
        add(new UpdateArg(flowNode, FlowNode.PropertyId.DEFAULT_OUTGOING_FLOW_DATE, now));

        addFlowUpdateArg(flowNode, adding, FlowNode.PropertyId.CURRENT_INCOMING_FLOW, flowTable.getCurrentAcceptFlow());
        add(new UpdateArg(flowNode, FlowNode.PropertyId.CURRENT_INCOMING_FLOW_DATE, now));

        addFlowUpdateArg(flowNode, adding, FlowNode.PropertyId.CURRENT_OUTGOING_FLOW, flowTable.getCurrentDeliverFlow());
        add(new UpdateArg(flowNode, FlowNode.PropertyId.CURRENT_OUTGOING_FLOW_DATE, now));
    }
    
    protected void updateAddTargetCollaboration(FlowNode flowNode, FlowNode targetFlowNode, boolean addingTarget)
            throws OperationFailedException, TeamRepositoryException {
        // add new connection between flow node and target that doesn't yet
        //  exist (i.e. previously not in filters and now in filters)
        Collaboration collaboration = new Collaboration(flowNode, targetFlowNode);
        Collection[] oldValue = addRemove(null, collaboration);
        Collection[] newValue = addRemove(collaboration, null);
        add(new UpdateArg(targetFlowNode, FlowVisNode.PropertyId.INCOMING_CONNECTION, oldValue, newValue));
        add(new UpdateArg(flowNode, FlowVisNode.PropertyId.OUTGOING_CONNECTION, oldValue, newValue));

        // The remote count grows only for a target already in the diagram whose source comes from
        // another repository. Example: a count of 2 gives an update from 2 to 3.
        if (!addingTarget && !flowNode.getTeamRepository().equals(getUtil().getRepository())) { // only if not adding and only remote
            int incomingCount = targetFlowNode.getRemoteIncomingCount();
            add(new UpdateArg(targetFlowNode, FlowNode.PropertyId.REMOTE_INCOMING_COUNT, incomingCount,
                    incomingCount + 1));
        }     
    }

    /**
     * Resolves the flow entry's node against the diagram and then the adding map. A null entry, or
     * a node found in neither, sets the property to null.
     */
    private void addFlowUpdateArg(FlowNode flowNode, Map<UUID, FlowNode> adding, FlowNode.PropertyId id, IFlowEntry newFlowEntry) {
        final FlowNode newFlow;
        if (newFlowEntry == null) {
            newFlow = null;
        } else {
            UUID uuid = newFlowEntry.getFlowNode().getItemId();
            FlowNode flow = diagram.getFlowNode(uuid);
            if (flow == null) {
                flow = adding.get(uuid);
            }
            newFlow = flow;
        }
        add(new UpdateArg(flowNode, id, newFlow));
    }

}
