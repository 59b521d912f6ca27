/*
 * Builds one tree node per baseline in a component sync report, pairing each baseline with the one
 * after it in the report's list so that the node can later show the change sets between the two.
 * fetchResult adds the report's common ancestor to the end of the list and fetches all the
 * baselines in that order. It then fetches their components and computes both the namespace and
 * the report's net change. Finally it walks the list in pairs. Every node shares the same
 * net-change set and namespace. The listener hooks are empty, so the result changes only when the
 * query is fetched again.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries;

import com.ibm.team.filesystem.client.internal.era.EraSyncReportFragment;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.ComponentSyncReportFragment;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesBaselineNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IRemoteFunction;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class BaselinesInSyncReportQuery extends RepositoryQuery<StructuralChangesBaselineNode> {
    
    private ComponentSyncReportFragment report;
    private FlowType type;
    private IRemoteFunction<ItemNamespace> namespace;
    private ITeamRepository remote;
    
    public BaselinesInSyncReportQuery(ITeamRepository repository, ITeamRepository remote, ComponentSyncReportFragment report, FlowType type, IRemoteFunction<ItemNamespace> namespace, IOperationRunner runner) {
        super(repository, runner);
        this.report = report;
        this.type = type;
        this.namespace = namespace;
        this.remote = remote;
    }

    @Override
    protected void attachListeners() {
    }

    @Override
    protected void detachListeners() {
    }

    @Override
    protected List<StructuralChangesBaselineNode> fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        // Progress is split 35/10/20/35 between the baseline fetch, the namespace, the net change
        // and the component fetch.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        List<ItemId<IBaseline>> baselines = NewCollection.arrayList();
        baselines.addAll(report.getBaselines());
        // With no baselines there is nothing to pair, so the common ancestor is not fetched
        // either.
        if(baselines.isEmpty()) {
            return Collections.emptyList();
        }
        // The ancestor goes last so that the final report baseline has a predecessor, and the
        // ancestor itself is never a current baseline. For [B1, B2] the list becomes [B1, B2, A],
        // which yields nodes B1→B2 (order 0) and B2→A (order 1).
        baselines.add(report.commonAncestor());
        // reorderValues puts the fetched baselines back in the order of the id list, and the
        // pairing loop below depends on that order.
        List<IBaseline> fetched = CollectionUtil.reorderValues(RepoFetcher.fetchCurrents(getRepository(), baselines, progress.newChild(35)), baselines);
        Set<ItemId<IComponent>> components = NewCollection.hashSet();
        for (IBaseline next : fetched) {
            // Null entries are skipped, so only baselines that were fetched contribute a
            // component.
            if(next == null) continue;
            components.add(ItemUtil.getComponent(next));
        }
        ItemNamespace namespaceId = namespace.compute(progress.newChild(10));
        
        EraSyncReportFragment netChange = report.computeNetChange(getRepository(), progress.newChild(20));
        Set<ItemId<IChangeSet>> allChangeSets = NewCollection.hashSet();
        allChangeSets.addAll(netChange.getChangeSets());
        // Components are read from the remote repository when one is given, and otherwise from
        // this query's repository. Baselines and the net change always use this query's
        // repository.
        Map<ItemId<IComponent>, IComponent> fetchedComponents = RepoFetcher.fetchCurrents(remote == null ? getRepository() : remote, components, progress.newChild(35));
        List<StructuralChangesBaselineNode> result = NewCollection.arrayList();
        
        // current trails the loop by one entry. A node is made only once current is set, so the
        // first entry never produces a node on its own pass.
        IBaseline current = null;
        int order = 0;
        for (IBaseline previous : fetched) {
            if(current != null) {
                BaselineWrapper wrapper = new BaselineWrapper(getRepository(), current, fetchedComponents.get(ItemUtil.getComponent(current)));
                StructuralChangesBaselineNode nextNode = new StructuralChangesBaselineNode(
                        order++,
                        wrapper,
                        ItemId.forItem(current), 
                        ItemId.forItem(previous), 
                        type, 
                        allChangeSets, 
                        namespaceId);
                result.add(nextNode);
            }
            current = previous;
        }
        return result;
    }

    @Override
    public String getName() {
        return Messages.BaselinesInSyncReportQuery_queryName; 
    }

}
