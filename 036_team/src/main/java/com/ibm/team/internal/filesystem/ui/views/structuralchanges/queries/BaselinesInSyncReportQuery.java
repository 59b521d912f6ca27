/*
 * Builds one baseline node for each consecutive pair of baselines in a component sync report,
 * closing the range with the report's common ancestor. The single fetch pass splits its progress
 * across four remote steps: baseline fetch, namespace computation, net change computation and
 * component fetch. The computed namespace and the net change's change-set ids are handed unchanged
 * to every node it creates. The listener hooks are empty, so results only change when the query is
 * fetched again.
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
	/**
	 * When null, components are fetched from the query's own repository instead.
	 */
	private ITeamRepository remote;

	/**
	 * itemRepo serves baselines and the net change; progressRepo is kept only for fetching the
	 * baselines' components.
	 */
	public BaselinesInSyncReportQuery(ITeamRepository itemRepo, ITeamRepository progressRepo, ComponentSyncReportFragment report, FlowType type,
			IRemoteFunction<ItemNamespace> namespace, IOperationRunner runner) {
		super(itemRepo, runner);
		this.report = report;
		this.type = type;
		this.namespace = namespace;
		this.remote = progressRepo;
	}

	@Override
	protected void attachListeners() {

	}

	@Override
	protected void detachListeners() {

	}

	@Override
	protected List<StructuralChangesBaselineNode> fetchResult(boolean incremental, IProgressMonitor monitor) throws TeamRepositoryException {
		// The 100 ticks are split 35/10/20/35 among the four newChild calls below.
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		List<ItemId<IBaseline>> baselines = NewCollection.arrayList();
		baselines.addAll(report.getBaselines());
		// Checked before the ancestor is added, so a report with no baselines yields no nodes
		// rather than one lone ancestor.
		if (baselines.isEmpty()) {
			return Collections.emptyList();
		}
		// add on the next oldest sibling which would be the start of this range
		baselines.add(report.commonAncestor());

		// Reordering restores the order of the id list, which the pairing loop relies on; entries
		// the fetch did not return are expected as nulls.
		List<IBaseline> fetched = CollectionUtil.reorderValues(RepoFetcher.fetchCurrents(getRepository(), baselines, progress.newChild(35)), baselines);
		Set<ItemId<IComponent>> components = NewCollection.hashSet();
		for (IBaseline next : fetched) {
			if (next == null)
				continue;
			components.add(ItemUtil.getComponent(next));
		}
		ItemNamespace namespaceId = namespace.compute(progress.newChild(10));

		EraSyncReportFragment netChange = report.computeNetChange(getRepository(), progress.newChild(20));
		Set<ItemId<IChangeSet>> allChangeSets = NewCollection.hashSet();
		allChangeSets.addAll(netChange.getChangeSets());

		// The component set removes duplicates, so baselines of the same component share one
		// fetch.
		Map<ItemId<IComponent>, IComponent> fetchedComponents = RepoFetcher.fetchCurrents(remote == null ? getRepository() : remote, components, progress.newChild(35));

		List<StructuralChangesBaselineNode> result = NewCollection.arrayList();
		// Each node pairs a baseline with the next non-null entry in the list. For example, [B3,
		// B2, B1, A] gives (B3,B2), (B2,B1) and (B1,A) with orders 0, 1 and 2. A null entry is
		// skipped, so its neighbours pair directly, and the last entry is never a node's first
		// baseline.
		int order = 0;
		IBaseline current = null;
		for (IBaseline previous : fetched) {
			if (previous == null) {
				continue;
			}
			if (current != null) {
				BaselineWrapper wrapper = new BaselineWrapper(getRepository(), current, fetchedComponents.get(ItemUtil.getComponent(current)));
				StructuralChangesBaselineNode nextNode = new StructuralChangesBaselineNode(order++, wrapper,
						ItemId.forItem(current), ItemId.forItem(previous), type, allChangeSets, namespaceId);
				result.add(nextNode);
			}
			current = previous;
		}
		return result;
	}

	public String getName() {
		return Messages.BaselinesInSyncReportQuery_queryName;
	}

}
