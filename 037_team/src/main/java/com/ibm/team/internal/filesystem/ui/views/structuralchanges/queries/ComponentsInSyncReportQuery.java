/*
 * Builds the component nodes of a snapshot sync report for one flow direction, with one node per
 * modified, added or removed component in each repository. fetchResult first fetches components
 * for each repository named in the report. It then loads the snapshot's per-component contexts to
 * get a namespace wrapper for each component. Last, it passes each repository's fetched components
 * to createWrappers once for each change type. Components without a usable namespace wrapper get a
 * plain ComponentWrapper. Every node gets the same local and remote repository, sync report, path
 * resolver and snapshot id.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries;

import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.client.internal.snapshot.ISnapshot;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReport;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.adapters.WrapperUtil;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesComponentNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.collection.SetDiff;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ComponentsInSyncReportQuery extends RepositoryQuery<StructuralChangesComponentNode> {

    private SnapshotSyncReport syncReport;
    private FlowType flowType;
    private IPathResolver pathResolver;
    private SnapshotId context;
    private ITeamRepository remote;

    public ComponentsInSyncReportQuery(ITeamRepository repo, ITeamRepository remote, SnapshotSyncReport syncReport, FlowType flowType, IPathResolver pathResolver, SnapshotId context, IOperationRunner runner) {
        super(repo, runner);
        this.syncReport = syncReport;
        this.flowType = flowType;
        this.pathResolver = pathResolver;
        this.context = context;
        this.remote = remote;
    }

    @Override
    protected void attachListeners() {
    }

    @Override
    protected void detachListeners() {
    }

    @Override
    protected List<StructuralChangesComponentNode> fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        List<StructuralChangesComponentNode> result = NewCollection.arrayList();
        
        // Modified components form one set for the whole report, while additions and removals are
        // given per repository.
        Set<ItemId<IComponent>> modifiedComponents = syncReport.getModifiedComponents(flowType);
        Map<ITeamRepository, SetDiff<ItemId<IComponent>>> changesPerRepo = syncReport.getComponentChangesPerRepo(flowType);
        
        Map<ITeamRepository, Map<ItemId<IComponent>, IComponent>> fetchedPerRepo = new HashMap<ITeamRepository, Map<ItemId<IComponent>,IComponent>>();
        List<ItemId<IComponent>> fetchedComponents = NewCollection.arrayList();
        // A null key stands for this query's repository for fetching, but it stays null as the key
        // of fetchedPerRepo.
        for (ITeamRepository repo : changesPerRepo.keySet()) {
            ITeamRepository itemRepository = repo;
            if(repo == null) itemRepository = getRepository();
            Set<ItemId<IComponent>> toFetch = new HashSet<ItemId<IComponent>>();
            SetDiff<ItemId<IComponent>> setDiff = changesPerRepo.get(repo);
            // Modified components already fetched for an earlier repository, in keySet order, are
            // not fetched again. The repository's own additions and removals are always fetched,
            // because they are added after the removal step.
            toFetch.addAll(modifiedComponents);
            toFetch.removeAll(fetchedComponents);
            toFetch.addAll(setDiff.getAdditions());
            toFetch.addAll(setDiff.getRemovals());
            Map<ItemId<IComponent>, IComponent> fetched= RepoFetcher.fetchCurrents(itemRepository, toFetch, progress.newChild(25));
            // fetchedComponents collects the ids fetched from every repository so far, which is
            // what the removal step above relies on.
            fetchedComponents.addAll(fetched.keySet());
            fetchedPerRepo.put(repo, fetched);
        }
        
        ISnapshot snapshot = context.getSnapshot(progress.newChild(25));
        snapshot.getNamespaces(progress.newChild(25));
        // Only components that have a context in the snapshot can get a namespace wrapper.
        Map<ItemId<IComponent>, IItemContext> contexts = snapshot.getContexts(progress.newChild(25));
        Map<ItemId<IComponent>, ItemNamespace> namespacesByComponent = new HashMap<ItemId<IComponent>, ItemNamespace>();
        for (ItemId<IComponent> next : contexts.keySet()) {
            namespacesByComponent.put(next, contexts.get(next).getNamespace());
        }
        // Wrappers are looked up by namespace, so components that share a namespace share the same
        // wrapper object.
        Map<ItemNamespace, Object> namespaceWrappers = WrapperUtil.createWrapperFromNamespace(namespacesByComponent.values(), progress.newChild(25));
        Map<ItemId<IComponent>, Object> wrappers = new HashMap<ItemId<IComponent>, Object>();
        for (ItemId<IComponent> next : contexts.keySet()) {
            ItemNamespace ns = namespacesByComponent.get(next);
            Object wrapper = namespaceWrappers.get(ns);
            // String results are not stored, so those components fall back to a ComponentWrapper
            // in createWrappers.
            if(!(wrapper instanceof String)) {
                wrappers.put(next, wrapper);
            }
        }
        
        // Nodes are grouped per repository in the map's iteration order. Within a repository they
        // come as modifications, then additions, then removals.
        for (ITeamRepository repo : fetchedPerRepo.keySet()) {
            Map<ItemId<IComponent>, IComponent> fetched = fetchedPerRepo.get(repo);
            SetDiff<ItemId<IComponent>> changes = changesPerRepo.get(repo);
            
            // The full modified set is passed for each repository, but createWrappers skips ids
            // missing from that repository's fetched map. A modified component therefore gets a
            // Modify node only where it was fetched. One that is also listed as added or removed
            // there gets two nodes.
            createWrappers(result, repo, modifiedComponents, fetched, StructuralChangesComponentNode.ChangeType.Modify, wrappers);
            createWrappers(result, repo, changes.getAdditions(), fetched, StructuralChangesComponentNode.ChangeType.Addition, wrappers);
            createWrappers(result, repo, changes.getRemovals(), fetched, StructuralChangesComponentNode.ChangeType.Removal, wrappers);
        }
        
        return result;
    }

    /**
     * Adds a node for each id in the given set that was fetched for this repository. The set
     * parameter holds the ids for whichever change type is passed.
     */
    private void createWrappers(List<StructuralChangesComponentNode> result, ITeamRepository repo, Set<ItemId<IComponent>> modifiedComponents, Map<ItemId<IComponent>, IComponent> fetched, StructuralChangesComponentNode.ChangeType changeType, Map<ItemId<IComponent>, Object> wrappers) {
        for (ItemId<IComponent> nextHandle : modifiedComponents) {
            IComponent component = fetched.get(nextHandle);
            if(component == null) continue;
            Object wrapper = wrappers.get(nextHandle);
            if(wrapper == null) {
                // Plain wrappers use the node's repository, or this query's repository for the
                // null key. The node itself always gets this query's repository as its local one.
                wrapper = new ComponentWrapper(repo == null ? getRepository() : repo, component);
            }
            result.add(new StructuralChangesComponentNode(wrapper, getRepository(), remote, component, flowType, syncReport, pathResolver, changeType, context));
        }
    }

    @Override
    public String getName() {
        return Messages.ComponentsInSyncReportQuery_queryName;
    }
    
    /**
     * Returns the remote repository exactly as it was given to the constructor.
     */
    public ITeamRepository getRemoteRepository() {
        return this.remote;
    }

}
