/*
 * Refreshes a batch of change set tree nodes from the repository. It fetches the current change
 * sets and reinterprets file-level changes only for nodes whose changes or state moved. It then
 * derives sub-component additions and removals, work item and OSLC links, and source or original
 * source change set nodes. Inputs are stored by computeItemsAndChildren and read by execute, so
 * that setter must be called before the operation runs. Nodes are grouped by connection, and each
 * phase loops over those groups while sharing one progress monitor whose remaining work is
 * re-split between phases. The last three phases can each be turned off by a ComponentSyncModel
 * degraded flag, and results are written straight into the nodes.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.operations;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IFileSystemView;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.client.operations.DilemmaHandler;
import com.ibm.team.filesystem.common.IChangeSetSummary;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.common.internal.util.SubComponentUtil;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.QueryCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.FileChangeFactory;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISubcomponentChange;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ChangeSetNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ChangeSummaryNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.OriginalSourceChangeSetNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.SourceChangeSetNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.SubcomponentChangeNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQueryContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.ItemRepoCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.MutateException;
import com.ibm.team.filesystem.rcp.core.internal.oslc.OslcLinkWrapper;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.ConnectionException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IChangeSetLinkSummary;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Holds its inputs in package-visible fields rather than constructor arguments, so an instance is
 * created with a handler and then primed through computeItemsAndChildren before it executes.
 */
public class ChangeSetOperation extends FileSystemOperation {
    // Inputs
    List elements;

    /**
     * Supplies the shared fetch cache, the update manager and the setAdded notifications used by
     * every phase of execute.
     */
    IQueryContext context;

    /**
     * The dilemma handler is only forwarded to the superclass.
     */
    public ChangeSetOperation(DilemmaHandler continuer) {
        super(continuer);
    }

    /**
     * @param elements - a list of {@link ChangeSetNode}
     * @param context  - the query context
     */
    public void computeItemsAndChildren(List elements, IQueryContext context) {
        // Only stores the references and fetches nothing until execute runs; execute reads
        // elements without a null check, so this must be called first.
        this.elements = elements;
        this.context = context;
    }

    /**
     * Fetch the ChangeSets and their Changes, determine if the ChangeSets are targets of any work items, and
     * find all bi-direction links to determine if we should display them. Fetch new instances of the ChangeSets
     * if required, report those that are no longer available.
     *
     * @param monitor
     * @throws TeamRepositoryException
     * @throws FileSystemException
     */
    @Override
    protected void execute(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {

        // When tracing is off, traceBegin stays 0 and is read again only behind the same flag in
        // the finally block.
        long traceBegin = ModelUtil.TRACE_REFRESH ? ModelUtil.logBegin("ChangeSetNode.computeItemsAndChildren elements size " + elements.size()) : 0; //$NON-NLS-1$

        try {
            // An empty batch returns at once, and the finally block still marks the monitor done.
            if (elements.size() == 0)
                return;
            // File-level change summaries are computed separately by interpretChanges
            List<IChangeSetSummary> fileChangeSets = new ArrayList<>();

            Map<ITeamRepository, List<IChangeSetHandle>> repoToCSList = ComponentSyncUtil.getChangeSetHandles2(elements);
            // The budget is one tick per repository for priming plus three per element. For
            // example, 2 repositories and 5 nodes give 2 + 15 = 17 ticks. The connection loop then
            // spends one tick per connection plus one per reinterpreted node, and later phases
            // call setWorkRemaining to re-split what is left.
            SubMonitor loopMonitor1 = SubMonitor.convert(monitor, Messages.ChangeSetNode_1, repoToCSList.size() + elements.size() * 3);

            // Prime cache of changesets that we obtain the ChangeSets from
            for (Map.Entry<ITeamRepository, List<IChangeSetHandle>> entry : repoToCSList.entrySet()) {
                // The returned lists are discarded here; only filling the shared cache before the
                // per-connection fetches below matters.
                context.getCache().fetchCurrent(entry.getKey(), entry.getValue(), 0, loopMonitor1.newChild(1));
            }

            List<ChangeSetNode> interpretElements = new ArrayList<>();
            // Grouping uses connections rather than repositories because the file system view used
            // for interpretation is obtained per connection.
            Map<IConnection, List<ChangeSetNode>> connectionToCS = getConnectionToCS(elements);
            for (Map.Entry<IConnection, List<ChangeSetNode>> entry : connectionToCS.entrySet()) {
                IConnection currentConnection = entry.getKey();
                ITeamRepository teamRepository = currentConnection.teamRepository();
                IFileSystemView fsv = FileSystemCore.getFileSystemManager(teamRepository).getFileSystemView(currentConnection);

                List<ChangeSetNode> nodes = entry.getValue();
                List<IChangeSetHandle> handles = new ArrayList<>(nodes.size());
                for (ChangeSetNode node : nodes) {
                    handles.add(node.handle);
                }
                // The result is read as aligned with handles: entry i belongs to nodes.get(i) in
                // the loop below.
                List<IChangeSet> currentChangeSets = context.getCache().fetchCurrent(teamRepository, handles, 0, loopMonitor1.newChild(1));
                // With the no-changes degraded flag set, no node is queued for interpretation, so
                // both lists stay empty and the pairing step below does nothing.
                if (ComponentSyncModel.DEGRADED_NOCHANGES) {
                    continue;
                }
                // A null list signals a failed fetch; the cache's last exception becomes the cause
                // and the whole operation stops.
                if (currentChangeSets == null)
                    throw new FileSystemException(Messages.ChangeSetNode_2, context.getCache().lastException());
                List<IChangeSetHandle> changeSets = new ArrayList<>();
                for (int i = 0; i < nodes.size(); i++) {
                    ChangeSetNode elt = nodes.get(i);
                    IChangeSet fetchedChangeSet = currentChangeSets.get(i);
                    // This must be computed before the node's change set is replaced, because it
                    // compares the previously held state id with the freshly fetched one. A node
                    // with no earlier change set never counts as same state.
                    boolean sameState = elt.changeSet != null && elt.changeSet.getStateId().equals(fetchedChangeSet.getStateId());
                    // The fetched change set replaces the node's copy even when the node ends up
                    // hidden or skipped below.
                    elt.changeSet = fetchedChangeSet;
                    int maxChanges = elt.getActivitySource().getModel().getComponentSyncModel().getMaxChangesPerChangeSet();
                    // A negative limit disables the cap. For example, with a limit of 500 a change
                    // set holding 600 changes is hidden. It is not queued, so it is never paired
                    // with a summary later.
                    if (maxChanges >= 0 && elt.changeSet.changes().size() > maxChanges) {
                        // Don't show too many changes
                        elt.changes = null;
                        elt.errorStatus = IRemoteActivity.ErrorType.HIDDEN;
                        elt.changeSummaries = Collections.emptyList();
                        elt.folders = Collections.emptyList();

                        // do not add to fileChangeSets
                        continue;
                    }
                    // Reinterpretation is skipped when the change lists match and the change set
                    // is either closed or has an unchanged state id. For example, an active change
                    // set with identical changes but a new state id is still reinterpreted.
                    if (sameChanges(elt.changes, elt.changeSet.changes()) && (!elt.changeSet.isActive() || sameState)) {
                        continue;
                    }
                    // interpretElements and changeSets grow together, one entry per queued node,
                    // which keeps them aligned with the summaries returned below.
                    interpretElements.add(elt);
                    changeSets.add(elt.handle);
                }
                try {
                    // The ticks equal the number of queued handles; an empty list costs nothing
                    // and makes no server call.
                    fileChangeSets.addAll(interpretChanges(fsv, changeSets, loopMonitor1.newChild(changeSets.size())));
                } catch (ConnectionException e) {
                    // A lost connection or expired login becomes a MutateException carrying the
                    // model mutators of every node under this connection, not only the queued
                    // ones. The remaining connections are not processed.
                    Set<IModelMutator> mutators = entry.getValue().stream() //
                        .map(IMutate::getModelMutator) //
                        .collect(Collectors.toSet());
                    throw new MutateException(mutators, e);
                } catch (NotLoggedInException e) {
                    Set<IModelMutator> mutators = entry.getValue().stream() //
                        .map(IMutate::getModelMutator) //
                        .collect(Collectors.toSet());
                    throw new MutateException(mutators, e);
                }
            }
            // Pairing is positional across all connections: the k-th queued node gets the k-th
            // summary. The counts are equal when every connection's interpretation returned one
            // summary per handle, in order.
            if (interpretElements.size() == fileChangeSets.size()) {
                Iterator<ChangeSetNode> iter = interpretElements.iterator();
                Iterator<IChangeSetSummary> fileIter = fileChangeSets.iterator();
                while (iter.hasNext()) {
                    ChangeSetNode target = iter.next();
                    IChangeSetSummary newFileChangeSet = fileIter.next();

                    // The node's changes are taken from the change set only here, after a
                    // successful interpretation. This is the list that sameChanges compares
                    // against on the next refresh.
                    target.changes = target.changeSet.changes();
                    target.errorStatus = IRemoteActivity.ErrorType.NONE;

                    // Push specific updates from the changes to the ChangeSummaryNode children
                    target.updateFileChanges(newFileChangeSet.changes());
                }
            } else {
                // Any count mismatch marks every queued node in the batch unresolved and logs the
                // two counts. An example is one connection whose interpretation failed and
                // returned an empty list.
                for (ChangeSetNode target : interpretElements) {
                    target.changes = null;
                    target.errorStatus = IRemoteActivity.ErrorType.UNRESOLVED;
                }
                StatusUtil.log(StatusUtil.newStatus(this,
                        NLS.bind(Messages.ChangeSetNode_0,
                                Integer.valueOf(fileChangeSets.size()), Integer.valueOf(interpretElements.size()))));
            }

            // In the sub-component phase, each node's change summaries are searched for the
            // .subcomponent_info file, and the component ids in its initial and final contents are
            // compared.
            if (!ComponentSyncModel.DEGRADED_NOSUBCOMPONENTCHANGES) {
                if (connectionToCS.size() > 0) {
                    // The remaining work is re-split with one share per connection. Inside each
                    // share, every node gets four ticks: summary conversion, before ids, after ids
                    // and the component fetch.
                    loopMonitor1.setWorkRemaining(connectionToCS.size());

                    for (Map.Entry<IConnection, List<ChangeSetNode>> entry : connectionToCS.entrySet()) {

                        IConnection connection = entry.getKey();
                        ITeamRepository repo = connection.teamRepository();
                        List<ChangeSetNode> changeSetNodes = entry.getValue();

                        SubMonitor loopMonitor2 = loopMonitor1.newChild(1).setWorkRemaining(changeSetNodes.size());
                        for (ChangeSetNode changeSetNode : changeSetNodes) {
                            // When no info file is found, result stays empty but is still handed
                            // to the node below.
                            IRemoteChangeSummary remoteChangeSummary = getSubComponentInfoFile(changeSetNode.getChanges());
                            List<ISubcomponentChange> result = new ArrayList<ISubcomponentChange>();

                            SubMonitor loopMonitor3 = loopMonitor2.newChild(1).setWorkRemaining(4);

                            if (remoteChangeSummary != null) {
                                // Converts the info file summary into a FileChange whose initial
                                // and final states are then read for component ids.
                                FileChange subComponentInfoChange = FileChangeFactory.createFromRemoteSummary(remoteChangeSummary, false, loopMonitor3.newChild(1));
                                // Before ids come from the initial state and after ids from the
                                // final state; a missing state yields an empty map.
                                Map<UUID, IComponentHandle> beforeSubCompIds = extractComponentHandles(repo, subComponentInfoChange.getInitial(), loopMonitor3.newChild(1));
                                Map<UUID, IComponentHandle> afterSubCompIds = extractComponentHandles(repo, subComponentInfoChange.getFinal(), loopMonitor3.newChild(1));

                                // These are set differences keyed by item id. For example, before
                                // {A, B} and after {B, C} give added {C} and removed {A}; B is in
                                // both and gets no node.
                                Map<UUID, IComponentHandle> subCompsAdded = new HashMap<UUID, IComponentHandle>(afterSubCompIds);
                                subCompsAdded.keySet().removeAll(beforeSubCompIds.keySet());
                                Map<UUID, IComponentHandle> subCompsRemoved = new HashMap<UUID, IComponentHandle>(beforeSubCompIds);
                                subCompsRemoved.keySet().removeAll(afterSubCompIds.keySet());

                                Map<UUID, IComponent> fetchedComponents = new HashMap<UUID, IComponent>();
                                List<IComponentHandle> handlesToFetch = new ArrayList<IComponentHandle>();
                                handlesToFetch.addAll(subCompsAdded.values());
                                handlesToFetch.addAll(subCompsRemoved.values());

                                try {
                                    // One permission-aware fetch covers both added and removed
                                    // handles. Only retrieved IComponent items enter
                                    // fetchedComponents, so any handle not returned leaves its
                                    // node with a null component.
                                    IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(handlesToFetch, 0, loopMonitor3.newChild(1));

                                    for (Object o : fetchResult.getRetrievedItems()) {
                                        if (o instanceof IComponent) {
                                            IComponent component = (IComponent) o;
                                            fetchedComponents.put(component.getItemId(), component);
                                        }
                                    }
                                } catch (TeamRepositoryException e) {
                                    // A fetch failure is logged but does not stop the phase; the
                                    // nodes are still built, each with a null component.
                                    StatusUtil.log(this, e);
                                }

                                ISubcomponentChange.ChangeType changeType = ISubcomponentChange.ChangeType.Addition;
                                for (Map.Entry<UUID, IComponentHandle> componentEntry : subCompsAdded.entrySet()) {
                                    IComponent component = fetchedComponents.get(componentEntry.getKey());
                                    // Each node keeps the handle, the fetched component (possibly
                                    // null), the change kind and the info file change it came
                                    // from.
                                    result.add(new SubcomponentChangeNode(changeSetNode, componentEntry.getValue(), component, changeType, subComponentInfoChange));
                                }

                                changeType = ISubcomponentChange.ChangeType.Removal;
                                for (Map.Entry<UUID, IComponentHandle> componentEntry : subCompsRemoved.entrySet()) {
                                    IComponent component = fetchedComponents.get(componentEntry.getKey());
                                    result.add(new SubcomponentChangeNode(changeSetNode, componentEntry.getValue(), component, changeType, subComponentInfoChange));
                                }
                            }

                            // Called for every node, including those without an info file, which
                            // then receive an empty list.
                            changeSetNode.updateSubcomponentChanges(result);

                            loopMonitor3.done();
                        } // inner loop
                    }
                }
            } // if not degraded

            // The link phase spends two ticks per connection: one for work item links and one for
            // OSLC links.
            if (!ComponentSyncModel.DEGRADED_NOWORKITEMS) {
                // Resolve the links
                if (connectionToCS.size() > 0) {
                    loopMonitor1.setWorkRemaining(connectionToCS.size() * 2);
                    for (Map.Entry<IConnection, List<ChangeSetNode>> entry : connectionToCS.entrySet()) {
                        IConnection currentConnection = entry.getKey();
                        ITeamRepository teamRepository = currentConnection.teamRepository();
                        List<ChangeSetNode> repoElements = entry.getValue();
                        // This ordering matters. computeLinks replaces a ChangeSetNode's
                        // children[0] with its links, and the source phase below appends to that
                        // list; in the reverse order the source nodes would be dropped.
                        computeLinks(repoElements, teamRepository, context, loopMonitor1.newChild(1));
                        computeCalmLinks(repoElements, teamRepository, context, loopMonitor1.newChild(1));
                    }
                }
            }

            if (!ComponentSyncModel.DEGRADED_NOSOURCES) {
                // Compute source change sets
                if (connectionToCS.size() > 0) {
                    // Each connection gets three ticks: one for building source nodes and one each
                    // for their work item and OSLC links.
                    loopMonitor1.setWorkRemaining(connectionToCS.size() * 3);
                    for (Map.Entry<IConnection, List<ChangeSetNode>> entry : connectionToCS.entrySet()) {

                        IConnection connection = entry.getKey();
                        ITeamRepository repo = connection.teamRepository();
                        List<ChangeSetNode> changeSetNodes = entry.getValue();
                        List<SourceChangeSetNode> allSourceChangeSetNodes = new ArrayList<SourceChangeSetNode>();

                        SubMonitor loopMonitor2 = loopMonitor1.newChild(1).setWorkRemaining(changeSetNodes.size());
                        for (ChangeSetNode changeSetNode : changeSetNodes) {
                            // Each node gets 100 ticks, split 50/50 between the source fetch and
                            // the original source fetch. A skipped fetch leaves its half unused
                            // until done is called.
                            SubMonitor loopMonitor3 = loopMonitor2.newChild(1).setWorkRemaining(100);

                            IChangeSet changeSet = changeSetNode.getChangeSet();
                            if (changeSet != null) {
                                IChangeSetHandle sourceHandle = changeSet.getSourceChangeSet();
                                // A source that is the change set itself is ignored, so a node
                                // never lists itself as its own source.
                                if (sourceHandle != null && !sourceHandle.sameItemId(changeSet)) {
                                    // A null result means the source could not be fetched, and the
                                    // node then gets no source child.
                                    IChangeSet sourceChangeSet = (IChangeSet) context.getCache().fetchCurrent(repo, sourceHandle, loopMonitor3.newChild(50));
                                    if (sourceChangeSet != null) {
                                        // The new node refers back to its change set node and is
                                        // also kept for the batched link work after the loop.
                                        SourceChangeSetNode sourceChangeSetNode = new SourceChangeSetNode(sourceChangeSet, changeSetNode);
                                        allSourceChangeSetNodes.add(sourceChangeSetNode);
                                        changeSetNode.setSourceChangeSet(sourceChangeSetNode);

                                        // Builds a fresh list instead of adding to children[0], so
                                        // a list already handed out is not modified. A null or
                                        // empty slot is treated as having no children.
                                        List newChildren = new ArrayList<>();
                                        if (changeSetNode.children[0] != null && changeSetNode.children[0].size() > 0) {
                                            newChildren.addAll(changeSetNode.children[0]);
                                        }
                                        newChildren.add(sourceChangeSetNode);
                                        changeSetNode.children[0] = newChildren;

                                        // Reports the new node to the query context as added.
                                        context.setAdded(Collections.singletonList(sourceChangeSetNode));
                                    }
                                }

                                IChangeSetHandle originalSourceHandle = changeSet.getOriginalChangeSet();
                                // The original source is skipped when it is the same item as the
                                // source handle.
                                if (originalSourceHandle != null && !originalSourceHandle.sameItemId(sourceHandle)) {
                                    IChangeSet originalSourceChangeSet = (IChangeSet) context.getCache().fetchCurrent(repo, originalSourceHandle, loopMonitor3.newChild(50));
                                    if (originalSourceChangeSet != null) {
                                        // Handled like the source node above: linked to the node,
                                        // appended to a fresh children[0] list and reported as
                                        // added.
                                        OriginalSourceChangeSetNode originalSourceChangeSetNode = new OriginalSourceChangeSetNode(originalSourceChangeSet,
                                                changeSetNode);
                                        allSourceChangeSetNodes.add(originalSourceChangeSetNode);
                                        changeSetNode.setOriginalSourceChangeSet(originalSourceChangeSetNode);

                                        List newChildren = new ArrayList<>();
                                        if (changeSetNode.children[0] != null && changeSetNode.children[0].size() > 0) {
                                            newChildren.addAll(changeSetNode.children[0]);
                                        }
                                        newChildren.add(originalSourceChangeSetNode);
                                        changeSetNode.children[0] = newChildren;

                                        context.setAdded(Collections.singletonList(originalSourceChangeSetNode));
                                    }
                                }
                            }

                            loopMonitor3.done();
                        } // inner loop

                        // Links for all source nodes of this connection are computed in one batch
                        // after the loop. When no source was found, both calls return without
                        // work.
                        computeLinks(allSourceChangeSetNodes, repo, context, loopMonitor1.newChild(1));
                        computeCalmLinks(allSourceChangeSetNodes, repo, context, loopMonitor1.newChild(1));
                    } // outer loop
                    // Completes the shared monitor after the last connection.
                    loopMonitor1.done();
                }
            }
        } finally {
            // Runs on every exit, including the early empty return and a MutateException, so the
            // monitor is always completed.
            monitor.done();
            if (ModelUtil.TRACE_REFRESH) {
                ModelUtil.logEnd("ChangeSetNode.computeItemsAndChildren", traceBegin); //$NON-NLS-1$
            }
        }
    }

    /**
     * Returns the first non-null summary whose resource name is exactly .subcomponent_info, or
     * null when none matches; an empty collection yields null.
     */
    private IRemoteChangeSummary getSubComponentInfoFile(Collection<ChangeSummaryNode> changes) {
        for (ChangeSummaryNode changeSummaryNode : changes) {
            if (changeSummaryNode != null && ".subcomponent_info".equals(changeSummaryNode.getResourceName())) {
                return changeSummaryNode;
            }
        }

        return null;
    }

    /**
     * Reads the component item ids stored in one file state and turns each into a component handle
     * keyed by its UUID. A null repository or state gives an empty map, so every id on the other
     * side of the change then counts as added or removed.
     */
    private Map<UUID, IComponentHandle> extractComponentHandles(ITeamRepository repo, FileState fileState, IProgressMonitor monitor) {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        Map<UUID, IComponentHandle> result = new HashMap<UUID, IComponentHandle>();

        try {
            if (repo != null && fileState != null) {
                // An IOException while reading the state skips the loop entirely; it is logged
                // below and an empty map is returned.
                List<String> subCompIds = SubComponentUtil.extractComponentItemIds(fileState, progress.newChild(100));
                for (String subCompId : subCompIds) {
                    try {
                        // Ids that fail to parse or convert are skipped one at a time. For
                        // example, three ids with one malformed give a two-entry map. Duplicate
                        // ids collapse into one entry because the UUID is the key.
                        UUID uuid = UUID.valueOf(subCompId);
                        result.put(uuid, (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(repo, uuid, null));
                    } catch (Exception e) {
                        // skip ids that cannot be turned into component handles
                    }
                }
            }
        } catch (IOException ioe) {
            StatusUtil.log(this, ioe);
        } finally {
            // Completes the sub-monitor on every path, including the IOException path.
            progress.done();
        }

        return result;
    }

    /**
     * Group the provided changeset nodes by their {@link IConnection}.
     *
     * @param nodes changeset nodes to group
     * @return map from each connection to its changeset nodes
     */
    private static Map<IConnection, List<ChangeSetNode>> getConnectionToCS(List<ChangeSetNode> nodes) {
        // Keys are looked up with the connection's own equals and hashCode in a HashMap, so the
        // order of connections is unspecified. Each list keeps the input order of its nodes.
        Map<IConnection, List<ChangeSetNode>> map = new HashMap<>();
        // Every element must be a ChangeSetNode, because the loop variable is typed that way.
        for (ChangeSetNode node : nodes) {
            IConnection connection = node.teamPlace;

            List<ChangeSetNode> list = map.get(connection);
            if (list == null) {
                list = new ArrayList<>();
                map.put(connection, list);
            }
            list.add(node);
        }
        return map;
    }

    private List interpretChanges(IFileSystemView fsv, List changeSets, IProgressMonitor monitor) throws ConnectionException, NotLoggedInException {

        long traceBegin = ModelUtil.TRACE_REFRESH ? ModelUtil.logBegin("IConfiguration.interpretChanges changeSets size " + changeSets.size()) : 0; //$NON-NLS-1$

        // An empty batch returns the shared empty list without calling the view.
        if (changeSets.isEmpty())
            return Collections.EMPTY_LIST;

        try {
            // Connection and login failures are rethrown so execute can wrap them in a
            // MutateException. Any other repository failure is logged and answered with an empty
            // list, which execute then sees as a count mismatch.
            return fsv.interpretChanges(changeSets, monitor);
        } catch (ConnectionException e) {
            throw e;
        } catch (NotLoggedInException e) {
            throw e;
        } catch (TeamRepositoryException e) {
            // The failure is logged with the connection's name. For a workspace connection, a
            // second status lists the names of the workspace's components.
            StatusUtil.log(StatusUtil.newStatus(this, Messages.ChangeSetNode_7 + fsv.connection().getName(), e));
            // Log the workspace's components to help diagnose the failure
            if (fsv.connection() instanceof IWorkspaceConnection) {
                IWorkspaceConnection w = (IWorkspaceConnection) fsv.connection();
                try {
                    List<IComponent> components = w.teamRepository().itemManager().fetchCompleteItems(w.getComponents(), 0, monitor);
                    MultiStatus ms = new MultiStatus("com.ibm.team.scm.client", 0,
                            Messages.ChangeSetNode_9 + w.getName(), null);
                    for (IComponent component : components) {
                        ms.add(StatusUtil.newStatus(this, component.getName()));
                    }
                    StatusUtil.log(ms);
                } catch (TeamRepositoryException e1) {
                    // If the components cannot be fetched, a status naming the connection is
                    // logged instead, and the method still returns an empty list.
                    StatusUtil
                            .log(StatusUtil.newStatus(this, Messages.ChangeSetNode_10 + fsv.connection().getName(), e));
                }
            }

            return Collections.EMPTY_LIST;
        } finally {
            if (ModelUtil.TRACE_REFRESH) {
                ModelUtil.logEnd("IConfiguration.interpretChanges", traceBegin); //$NON-NLS-1$
            }
        }
    }

    /**
     * Compute the repository work items links for repository change sets.
     *
     * @param elements the elements to compute links for
     * @param repo the repository
     * @param context the context
     * @param monitor the monitor for the computation
     */
    private void computeLinks(List elements, ITeamRepository repo, IQueryContext context, IProgressMonitor monitor) {
        // An empty list does nothing. Of the 100 ticks, 30 go to summaries, 30 to the batch link
        // fetch and 30 to priming targets; the rest is re-split one tick per element.
        if (elements.size() > 0) {
            SubMonitor progress = SubMonitor.convert(monitor, 100);
            try {
                ItemRepoCache itemCache = new ItemRepoCache(repo);
                List<IChangeSetHandle> changeSetsToSearch = ComponentSyncUtil.getChangeSetHandles(elements);
                Map<UUID, IChangeSetLinkSummary> linkSummariesByChangeSet = new HashMap<UUID, IChangeSetLinkSummary>();

                QueryCache queryCache = null;
                // The query cache comes only from the first element's model, so all elements are
                // expected to share one model. When the first element is neither node type, the
                // workspace manager is queried directly.
                if (elements.get(0) instanceof ChangeSetNode) {
                    ChangeSetNode changeSetNode = (ChangeSetNode) elements.get(0);
                    queryCache = ((ComponentSyncModel) changeSetNode.getActivitySource().getModel().getComponentSyncModel()).cache;
                } else if (elements.get(0) instanceof SourceChangeSetNode) {
                    SourceChangeSetNode sourceChangeSetNode = (SourceChangeSetNode) elements.get(0);
                    queryCache = ((ComponentSyncModel) sourceChangeSetNode.getRemoteActivity().getActivitySource().getModel().getComponentSyncModel()).cache;
                }

                IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
                List<IChangeSetLinkSummary> linkSummaries = queryCache != null
                        ? queryCache.getChangeSetLinkSummary(
                                wm,
                                changeSetsToSearch,
                                progress.newChild(30))
                        : wm.getChangeSetLinkSummary(
                                changeSetsToSearch,
                                progress.newChild(30));
                List<ILinkHandle> linkHandles = new ArrayList<ILinkHandle>();
                for (IChangeSetLinkSummary changeSetLinkSummary : linkSummaries) {
                    // Summaries are indexed by change set item id so each element can find its own
                    // below; if two summaries share an id, the last one wins.
                    linkSummariesByChangeSet.put(changeSetLinkSummary.getChangeSet().getItemId(), changeSetLinkSummary);
                    linkHandles.addAll(changeSetLinkSummary.getLinks());
                }

                List<IAuditableHandle> targetRefHandles = new ArrayList<IAuditableHandle>();
                List<ILink> allLinks = Collections.emptyList();
                try {
                    // Fetches the links of all change sets in one call. On failure the list stays
                    // empty, the error is logged and no targets are primed, but the per-element
                    // loop still runs.
                    allLinks = itemCache.fetchCompleteItems(linkHandles, 0, progress.newChild(30));
                } catch (TeamRepositoryException e) {
                    FileSystemResourcesPlugin.log(new FileSystemException(Messages.ChangeSetNode_3, e));
                }

                for (ILink link : allLinks) {
                    // Only links of the work item change set type whose target resolves to an
                    // auditable handle are collected. Null entries in the fetch result are
                    // skipped.
                    if (link != null && link.getLinkTypeId().equals("com.ibm.team.filesystem.workitems.change_set")) {
                        Object targetRef = link.getTargetRef().resolve();
                        if (targetRef instanceof IAuditableHandle) {
                            targetRefHandles.add((IAuditableHandle) targetRef);
                        }
                    }
                }
                // Prime the cache with the targetRef item handles.
                context.getCache().fetchCurrent(repo, targetRefHandles, 0, progress.newChild(30));
                // The priming result is discarded; only the cache's last exception is checked and
                // logged, so a failure here does not stop the link updates.
                Exception e = context.getCache().lastException();
                if (e != null) {
                    FileSystemResourcesPlugin.log(new FileSystemException(Messages.ChangeSetNode_4, e));
                }

                progress.setWorkRemaining(elements.size());
                for (Object object : elements) {
                    IChangeSetHandle changeSetHandle = null;
                    if (object instanceof ChangeSetNode) {
                        ChangeSetNode changeSetNode = (ChangeSetNode) object;
                        changeSetHandle = changeSetNode.getChangeSetHandle();
                    } else if (object instanceof SourceChangeSetNode) {
                        SourceChangeSetNode sourceChangeSet = (SourceChangeSetNode) object;
                        changeSetHandle = sourceChangeSet.getChangeSet();
                    }

                    // Elements with no handle, or with no summary entry, are left unchanged.
                    if (changeSetHandle != null) {
                        IChangeSetLinkSummary linkSummary = linkSummariesByChangeSet.get(changeSetHandle.getItemId());
                        if (linkSummary != null) {
                            // Refetches this change set's links through the same itemCache that
                            // served the batch fetch above. A failure here goes to the outer catch
                            // and ends updates for the remaining elements.
                            List<ILink> links = itemCache.fetchCompleteItems(linkSummary.getLinks(), 0, progress.newChild(1));

                            List<ILink> workItemLinks = filterLinks(links, "com.ibm.team.filesystem.workitems.change_set");
                            List newChildren = new ArrayList<>();

                            // sort by modification date
                            if (!workItemLinks.isEmpty()) {
                                // Orders links oldest first by modification date, with undated
                                // links last.
                                workItemLinks.sort(Comparator.comparing(ILink::getModified,
                                        Comparator.nullsLast(Comparator.naturalOrder())));
                            }

                            if (object instanceof ChangeSetNode) {
                                ChangeSetNode changeSetNode = (ChangeSetNode) object;
                                changeSetNode.updateLinks(workItemLinks, context);
                                newChildren.addAll(changeSetNode.links);
                                // children[0] is replaced by the links alone, so any earlier
                                // children in that slot are dropped. This is why execute appends
                                // source nodes only after this runs.
                                changeSetNode.children[0] = newChildren;
                            } else if (object instanceof SourceChangeSetNode) {
                                SourceChangeSetNode sourceChangeSet = (SourceChangeSetNode) object;
                                sourceChangeSet.updateWorkItemLinks(workItemLinks, context);
                                newChildren.addAll(sourceChangeSet.getWorkItems());
                                // A source node's children become exactly its work items.
                                sourceChangeSet.setChildren(newChildren);
                            }
                        }
                    }
                }
            } catch (TeamRepositoryException e) {
                FileSystemResourcesPlugin.log(new FileSystemException(Messages.ChangeSetNode_4, e));
            }
        }
    }

    /**
     * Keeps links whose type id matches exactly, in input order. It returns a new list, so sorting
     * the result leaves the input untouched.
     */
    static List<ILink> filterLinks(List<ILink> links, String linkTypeId) {
        List<ILink> result = new ArrayList<ILink>();
        for (ILink link : links) {
            if (link.getLinkTypeId().equals(linkTypeId)) {
                result.add(link);
            }
        }
        return result;
    }


    /**
     * Compute the repository OSLC links for repository change sets.
     *
     * @param elements the nodes we need to know the calm links for
     * @param repo the repository
     * @param context the query context
     * @param monitor the progress monitor
     */
    private void computeCalmLinks(List elements, ITeamRepository repo, IQueryContext context, IProgressMonitor monitor) {
        // An empty list does nothing. All 100 ticks go to the single wrapper fetch, so the
        // per-element updates report no progress.
        if (elements.size() > 0) {
            long traceBegin = ModelUtil.TRACE_REFRESH
                    ? ModelUtil.logBegin(getClass().getSimpleName() + ".computeCalmLinks(): # elements: " + elements.size())
                    : 0;
            SubMonitor progress = SubMonitor.convert(monitor, 100);
            try {
                List<IChangeSetHandle> changeSetsToSearch = ComponentSyncUtil.getChangeSetHandles(elements);
                Set<OslcLinkWrapper> newWrappers = OslcLinkWrapper.fetchScmCalmLinkWrappers(repo, changeSetsToSearch, progress.newChild(100));
                // Wrappers are grouped by the item id of their source change set, which is matched
                // against each element's change set id below.
                Map<UUID, List<OslcLinkWrapper>> map = OslcLinkWrapper.sortBySourceItemId(newWrappers);

                for (Object object : elements) {
                    IChangeSetHandle changeSetHandle = null;
                    if (object instanceof ChangeSetNode) {
                        changeSetHandle = ((ChangeSetNode) object).getChangeSetHandle();
                    }
                    if (object instanceof SourceChangeSetNode) {
                        changeSetHandle = ((SourceChangeSetNode) object).getChangeSet();
                    }

                    if (changeSetHandle != null) {
                        List<OslcLinkWrapper> calmLinks = map.get(changeSetHandle.getItemId());
                        // An element with no OSLC links still receives an empty list rather than
                        // being skipped.
                        if (calmLinks == null) {
                            calmLinks = Collections.emptyList();
                        }

                        for (OslcLinkWrapper wrapper : calmLinks) {
                            // Each wrapper's parent is set to the node it is listed under before
                            // the node receives the list.
                            wrapper.setParent(object);
                        }

                        if (object instanceof ChangeSetNode) {
                            ChangeSetNode changeSetNode = (ChangeSetNode) object;
                            changeSetNode.updateCalmLinks(calmLinks);
                        }

                        if (object instanceof SourceChangeSetNode) {
                            SourceChangeSetNode changeSetNode = (SourceChangeSetNode) object;
                            changeSetNode.setCalmLinks(calmLinks);
                        }
                    }
                }

                // Refresh the OSLC link targets per repository
                Map<ITeamRepository, Set<OslcLinkWrapper>> repo2wrappers = OslcLinkWrapper.sortByBestRepository(newWrappers);
                // Sends one refresh request per repository, covering the wrappers grouped under
                // it.
                for (Map.Entry<ITeamRepository, Set<OslcLinkWrapper>> entry : repo2wrappers.entrySet()) {
                    context.getUpdateManager().update("REFRESH_OSLC_LINK_TARGETS_BY_REPO_OPERATION", entry.getValue(), entry.getKey());
                }
            } catch (TeamRepositoryException e) {
                // Any repository failure is logged, and elements not yet updated keep their
                // earlier links.
                FileSystemResourcesPlugin.log(new FileSystemException(Messages.ChangeSetNode_4, e));
            } finally {
                if (ModelUtil.TRACE_REFRESH) {
                    ModelUtil.logEnd("computeCalmLinks() returns", traceBegin);
                }
            }
        }
    }

    /**
     * Compares two change lists as unordered collections. Null and empty are treated alike: null
     * against [] and [] against null both give true, while null against a non-empty list gives
     * false.
     */
    static boolean sameChanges(List changes, List otherChanges) {
        if (changes == null) {
            if (otherChanges != null && !otherChanges.isEmpty()) {
                return false;
            }
            return true;
        }
        if (otherChanges == null) {
            return changes.isEmpty();
        }
        // Lists of different size differ. Otherwise each change in the first list needs some match
        // in the second, and matches are not used up: [a, a] against [a, b] gives true, while [a,
        // b] against [a, a] gives false.
        if (changes.size() != otherChanges.size()) {
            return false;
        }
        // The nested scan makes the cost grow with the product of the two list sizes.
        for (Iterator iChanges = changes.iterator(); iChanges.hasNext();) {
            IChange change = (IChange) iChanges.next();
            if (!hasChange(change, otherChanges)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Linear search that stops at the first change judged the same by isSame.
     */
    static boolean hasChange(IChange change, List changes) {
        for (Iterator iChanges = changes.iterator(); iChanges.hasNext();) {
            IChange other = (IChange) iChanges.next();
            if (isSame(change, other)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two changes are the same when they touch the same item, have the same before and after state
     * ids, are of the same kind, and have the same merge states in any order. A missing state
     * matches only another missing state.
     */
    static boolean isSame(IChange change, IChange other) {
        if (!change.item().sameItemId(other.item())) {
            return false;
        }

        if (change.beforeState() == null) {
            if (other.beforeState() != null) {
                return false;
            }
        } else {
            if (!change.beforeState().sameStateId(other.beforeState())) {
                return false;
            }
        }

        if (change.afterState() == null) {
            if (other.afterState() != null) {
                return false;
            }
        } else {
            if (!change.afterState().sameStateId(other.afterState())) {
                return false;
            }
        }

        if (change.kind() != other.kind()) {
            return false;
        }

        if (!isSame(change.mergeStates(), other.mergeStates())) {
            return false;
        }

        return true;
    }

    /**
     * Order-insensitive comparison of item handles by item id, where null matches only null.
     * Matches are not used up, as in sameChanges. For example, [x, y] against [y, x] gives true,
     * and lists of different sizes give false at once.
     */
    static boolean isSame(List<IItemHandle> source, List<IItemHandle> other) {

        if (source.size() != other.size()) {
            return false;
        }

        for (Iterator iterator = source.iterator(); iterator.hasNext();) {

            IItemHandle item = (IItemHandle) iterator.next();
            boolean same = false;

            for (Iterator iterator2 = other.iterator(); iterator2.hasNext();) {
                IItemHandle otherItem = (IItemHandle) iterator2.next();

                if (item == null) {
                    if (otherItem == null) {
                        same = true;
                        break;
                    }
                } else {
                    if (item.sameItemId(otherItem)) {
                        same = true;
                        break;
                    }
                }
            }

            if (!same)
                return false;
        }
        return true;
    }
}
