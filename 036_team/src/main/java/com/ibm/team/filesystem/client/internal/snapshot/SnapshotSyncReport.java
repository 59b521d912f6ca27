/*
 * Pairs an incoming and an outgoing SnapshotSyncReportFragment and answers component questions
 * across them, with FlowType choosing one side or both. The generateSyncReport factory fetches
 * both sides' change sets from the repository in one batch and groups each side by component. The
 * createFrom factory converts a server IChangeHistorySyncReport: it diffs the local and remote
 * component lists, builds per-component fragments for components the two sides share, and records
 * the rest as component additions on one side. Queries only read the fragments, and equality and
 * hashing depend on both of them.
 */
package com.ibm.team.filesystem.client.internal.snapshot;


import com.ibm.team.filesystem.common.internal.util.CollectionUtil;
import com.ibm.team.filesystem.client.internal.era.EraSyncReportFragment;
import com.ibm.team.filesystem.client.internal.namespace.ItemFetcher;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.client.internal.namespace.RepositoryNamespace;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.SetDiff;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class SnapshotSyncReport {

	/**
	 * Neither fragment is null-checked by the query methods, so both must be non-null for them to
	 * work; only equals and hashCode accept null.
	 */
	private SnapshotSyncReportFragment incoming;
	private SnapshotSyncReportFragment outgoing;

	public SnapshotSyncReport(SnapshotSyncReportFragment incoming, SnapshotSyncReportFragment outgoing) {
		this.incoming = incoming;
		this.outgoing = outgoing;
	}
	
	public SnapshotSyncReportFragment getIncoming() {
		return incoming;
	}
	
	public SnapshotSyncReportFragment getOutgoing() {
		return outgoing;
	}
	
	/**
	 * Counts only per-component modifications whose fragment is non-empty, not component additions
	 * or removals. Incoming is read unless flowType is Outgoing and outgoing unless it is
	 * Incoming, so any other FlowType merges both sides, and the set collapses a component that
	 * appears on each side.
	 */
	public Set<ItemId<IComponent>> getModifiedComponents(FlowType flowType){
		HashSet<ItemId<IComponent>> result = NewCollection.hashSet();
		if (flowType != FlowType.Outgoing) {
			for(Iterator<Entry<ItemId<IComponent>, ComponentSyncReportFragment>> iter =
					incoming.getComponentModifications().entrySet().iterator(); iter.hasNext();){
				Entry<ItemId<IComponent>, ComponentSyncReportFragment> next = iter.next();
				if (!next.getValue().isEmpty()) {
					result.add(next.getKey());
				}
			}
		}
		if (flowType != FlowType.Incoming) {
			for(Iterator<Entry<ItemId<IComponent>, ComponentSyncReportFragment>> iter =
					outgoing.getComponentModifications().entrySet().iterator(); iter.hasNext();){
				Entry<ItemId<IComponent>, ComponentSyncReportFragment> next = iter.next();
				if (!next.getValue().isEmpty()) {
					result.add(next.getKey());
				}
			}
		}
		return result;
	}

	/**
	 * Incoming and Outgoing return that fragment's diff unchanged. Any other FlowType views both
	 * sides from the local snapshot, where an incoming removal becomes a local addition and an
	 * incoming addition a local removal. Example: incoming adds C1 and outgoing adds C2, so the
	 * result adds C2 and removes C1.
	 */
	public SetDiff<ItemId<IComponent>> getComponentChanges(FlowType flowType) {
		if (flowType == FlowType.Incoming) {
			return incoming.getComponentChanges();
		} else if (flowType == FlowType.Outgoing) {
			return outgoing.getComponentChanges();
		} else {
			// we are asking from the view of the local snapshot
			Set<ItemId<IComponent>> outgoingAdditions = new HashSet<ItemId<IComponent>>();
			Set<ItemId<IComponent>> outgoingRemovals = new HashSet<ItemId<IComponent>>();
			
			SetDiff<ItemId<IComponent>> incomingChanges = incoming.getComponentChanges();
			SetDiff<ItemId<IComponent>> outgoingChanges = outgoing.getComponentChanges();
			// The incoming diff is inverted before the outgoing diff is merged in as it stands.
			outgoingAdditions.addAll(incomingChanges.getRemovals());
			outgoingRemovals.addAll(incomingChanges.getAdditions());
			
			outgoingAdditions.addAll(outgoingChanges.getAdditions());
			outgoingRemovals.addAll(outgoingChanges.getRemovals());
			
			// Removals are passed first and additions second.
			return SetDiff.create(outgoingRemovals, outgoingAdditions);
		}
	}

	/**
	 * Only Incoming selects the incoming fragment; every other FlowType, including a combined one,
	 * returns outgoing.
	 */
	public SnapshotSyncReportFragment get(FlowType type) {
		if (type == FlowType.Incoming) {
			return getIncoming();
		}
		return getOutgoing();
	}

	/**
	 * A component counts if either fragment added or removed it or holds a non-empty modification
	 * for it.
	 */
	public Set<ItemId<IComponent>> getAffectedComponents() {
		HashSet<ItemId<IComponent>> result = NewCollection.hashSet();
		result.addAll(incoming.getAffectedComponents());
		result.addAll(outgoing.getAffectedComponents());
		return result;
	}

	/**
	 * Fetches the union of both id lists in a single batch and then splits the results back into
	 * the two sides, each grouped by component. Of the 100 progress units, 10 go to the fetch and
	 * the rest are not used here.
	 */
	public static SnapshotSyncReport generateSyncReport(ITeamRepository repo, List<ItemId<IChangeSet>> incomingChangeSets, List<ItemId<IChangeSet>> outgoingChangeSets, IProgressMonitor monitor) throws TeamRepositoryException{
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		List<ItemLocator<IChangeSet>> incomingChangeSetIds = ItemLocator.idsToLocators(RepositoryNamespace.create(repo), incomingChangeSets);
		List<ItemLocator<IChangeSet>> outgoingChangeSetIds = ItemLocator.idsToLocators(RepositoryNamespace.create(repo), outgoingChangeSets);
		
		// A change set listed on both sides is fetched only once, because the union goes into a
		// set.
		Set<ItemLocator<IChangeSet>> changeSetsToFetch = NewCollection.hashSet();
		changeSetsToFetch.addAll(incomingChangeSetIds);
		changeSetsToFetch.addAll(outgoingChangeSetIds);
		
		Map<ItemLocator<IChangeSet>, IChangeSet> changeSets = ItemFetcher.fetchCurrents(changeSetsToFetch, false, progress.newChild(10));
		
		// Each side picks its own change sets out of the shared fetch result, keyed by the
		// locators built from that side's list.
		SnapshotSyncReportFragment incomingReport = SnapshotSyncReportFragment.createFromChangeSets(CollectionUtil.reorderValues(changeSets, incomingChangeSetIds));
		SnapshotSyncReportFragment outgoingReport = SnapshotSyncReportFragment.createFromChangeSets(CollectionUtil.reorderValues(changeSets, outgoingChangeSetIds));
		return new SnapshotSyncReport(incomingReport, outgoingReport);
	}

	/**
	 * Components found in the diff's additions are recorded as incoming component additions and
	 * those in its removals as outgoing component additions. A shared component gets a
	 * per-component fragment on each side. Neither fragment records component removals, and the
	 * basis maps come from the report's remote and local bases.
	 */
	public static SnapshotSyncReport createFrom(IChangeHistorySyncReport syncReport) {
		List<ItemId<IComponent>> localComponents = ItemLists.handlesToIds(syncReport.localComponents());
		List<ItemId<IComponent>> remoteComponents = ItemLists.handlesToIds(syncReport.remoteComponents());
		
		SetDiff<ItemId<IComponent>> componentDiff = SetDiff.computeDiff(localComponents, remoteComponents);
		
		// Remote bases feed the incoming side and local bases feed the outgoing side.
		Map<ItemId<IComponent>, ItemId<IBaseline>> incomingBaselines = getBasisMap(syncReport.remoteBases());
		Map<ItemId<IComponent>, ItemId<IBaseline>> outgoingBaselines = getBasisMap(syncReport.localBases());
		
		Map<ItemId<IComponent>, ComponentSyncReportFragment> incomingReports = NewCollection.hashMap();
		for (ItemId<IComponent> localComponent : localComponents) {
			if (componentDiff.getRemovals().contains(localComponent)) {
				// new from their perspective and therefore their outgoings
				continue;
			}
			// Each incoming fragment holds the differing baselines, the common baseline, the
			// change sets after the basis wrapped in an era fragment, and the full list of
			// incoming change sets.
			IComponentHandle componentHandle = (IComponentHandle) localComponent.toHandle();
			ItemId<IBaseline> commonBaseline = getBaselineHandle(syncReport.commonBaseline(componentHandle));
			List<ItemId<IBaseline>> differentBaselines = ItemLists.handlesToIds(syncReport.incomingBaselines(componentHandle));
			List<ItemId<IChangeSet>> incomingAfterBasis = ItemLists.handlesToIds(syncReport.incomingChangeSetsAfterBasis(componentHandle));
			List<ItemId<IChangeSet>> allIncomingChangeSets = ItemLists.handlesToIds(syncReport.incomingChangeSets(componentHandle));
			incomingReports.put(localComponent, new ComponentSyncReportFragment(differentBaselines, commonBaseline, new EraSyncReportFragment(incomingAfterBasis), allIncomingChangeSets));
		}
		
		Map<ItemId<IComponent>, ComponentSyncReportFragment> outgoingReports = NewCollection.hashMap();
		for (ItemId<IComponent> remoteComponent : remoteComponents) {
			// Mirrors the incoming loop: remote components in the diff's additions are skipped,
			// and the rest use the outgoing baselines and change sets.
			if (componentDiff.getAdditions().contains(remoteComponent)) {
				continue;
			}
			IComponentHandle componentHandle = (IComponentHandle) remoteComponent.toHandle();
			ItemId<IBaseline> commonBaseline = getBaselineHandle(syncReport.commonBaseline(componentHandle));
			List<ItemId<IBaseline>> differentBaselines = ItemLists.handlesToIds(syncReport.outgoingBaselines(componentHandle));
			List<ItemId<IChangeSet>> outgoingChangeSets = ItemLists.handlesToIds(syncReport.outgoingChangeSetsAfterBasis(componentHandle));
			List<ItemId<IChangeSet>> allOutgoingChangeSets = ItemLists.handlesToIds(syncReport.outgoingChangeSets(componentHandle));
			outgoingReports.put(remoteComponent, new ComponentSyncReportFragment(differentBaselines, commonBaseline, new EraSyncReportFragment(outgoingChangeSets), allOutgoingChangeSets));
		}
		
		// Each fragment is given an empty removal set and only its own side's additions.
		return new SnapshotSyncReport(
				new SnapshotSyncReportFragment(SetDiff.create(Collections.EMPTY_SET, componentDiff.getAdditions()), incomingReports, incomingBaselines),
				new SnapshotSyncReportFragment(SetDiff.create(Collections.EMPTY_SET, componentDiff.getRemovals()), outgoingReports, outgoingBaselines));
	}

	/**
	 * A missing common baseline becomes the null item of the baseline type rather than Java null,
	 * so each per-component fragment receives an ItemId.
	 */
	private static ItemId<IBaseline> getBaselineHandle(
			IBaselineHandle commonBaseline) {
		if (commonBaseline == null) {
			return ItemId.getNullItem(IBaseline.ITEM_TYPE);
		} else {
			return ItemId.create(commonBaseline);
		}
	}

	/**
	 * Converts a handle-keyed map into an ItemId-keyed map, one entry per input entry; it is used
	 * for both the remote and the local bases.
	 */
	private static Map<ItemId<IComponent>, ItemId<IBaseline>> getBasisMap(
			Map<IComponentHandle, IBaselineHandle> remoteBases) {
		Map<ItemId<IComponent>, ItemId<IBaseline>> result = NewCollection.hashMap();
		for(Iterator<Entry<IComponentHandle, IBaselineHandle>> iter = remoteBases.entrySet().iterator(); iter.hasNext();){
			Entry<IComponentHandle, IBaselineHandle> nextEntry = iter.next();
			result.put(new ItemId<IComponent>(nextEntry.getKey()), new ItemId<IBaseline>(nextEntry.getValue()));
		}
		return result;
	}

	/**
	 * Combines the same two fields that equals compares, so equal reports hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((incoming == null) ? 0 : incoming.hashCode());
		result = prime * result + ((outgoing == null) ? 0 : outgoing.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		SnapshotSyncReport other = (SnapshotSyncReport) obj;
		if (incoming == null) {
			if (other.incoming != null) {
				return false;
			}
		} else if (!incoming.equals(other.incoming)) {
			return false;
		}
		if (outgoing == null) {
			if (other.outgoing != null) {
				return false;
			}
		} else if (!outgoing.equals(other.outgoing)) {
			return false;
		}
		return true;
	}
	
	
}
