/*
 * Holds one direction of a sync: a SetDiff of added and removed components, a per-component
 * ComponentSyncReportFragment map, and a component-to-baseline basis map. Fragments come from the
 * public constructor, from raw change sets grouped by component, from a single component, or as
 * one shared empty instance. isEmpty, hasModifications and getAffectedComponents all judge a
 * component by whether its per-component fragment is empty. The getters hand back the stored
 * collections themselves, so callers see the same maps the factories built.
 */
package com.ibm.team.filesystem.client.internal.snapshot;

import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.common.internal.util.CollectionUtil;
import com.ibm.team.filesystem.client.internal.era.EraSyncReportFragment;
import com.ibm.team.repository.rcp.ui.internal.viewers.SetDiff;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SnapshotSyncReportFragment {

	private SetDiff<ItemId<IComponent>> componentChanges;
	private Map<ItemId<IComponent> , ComponentSyncReportFragment> syncReports;
	private Map<ItemId<IComponent>, ItemId<IBaseline>> basis;
	
	/**
	 * A single shared instance built once by the private constructor; its maps are immutable empty
	 * maps.
	 */
	private static SnapshotSyncReportFragment emptyReport;
	static{
		emptyReport = new SnapshotSyncReportFragment();
	}
	
	private SnapshotSyncReportFragment(){
		componentChanges = SetDiff.emptyDiff();
		syncReports = Collections.emptyMap();
		basis = Collections.emptyMap();
	}
	
	public SnapshotSyncReportFragment(SetDiff<ItemId<IComponent>> componentChanges, Map<ItemId<IComponent>, ComponentSyncReportFragment> syncReports, Map<ItemId<IComponent>, ItemId<IBaseline>> basis) {
		this.componentChanges = componentChanges;
		this.syncReports = syncReports;
		this.basis = basis;
	}

	/**
	 * Groups the change sets by the component each belongs to. Each component then gets a fragment
	 * with no baselines, the null-item common baseline, and its change set ids used both as the
	 * era fragment and as the full list. Example: two change sets in component A and one in B
	 * yield two entries, holding two ids and one id. The component diff is empty, and so is the
	 * basis, since no baselines are known here.
	 */
	public static SnapshotSyncReportFragment createFromChangeSets(List<IChangeSet> changeSets) {
		Map<ItemId<IComponent>, List<IChangeSet>> incomingChangeSetsByComponent = NewCollection.hashMap();
		for(Iterator<IChangeSet> iter = changeSets.iterator(); iter.hasNext();){
			IChangeSet changeSet = iter.next();
			CollectionUtil.addToMapOfLists(incomingChangeSetsByComponent, ChangeSetUtil.getComponent(changeSet), changeSet);
		}
		
		Map<ItemId<IComponent>, ComponentSyncReportFragment> incomingReportsByComponent = NewCollection.hashMap();
		for(Iterator<Entry<ItemId<IComponent>, List<IChangeSet>>> iter = incomingChangeSetsByComponent.entrySet().iterator(); iter.hasNext();){
			Entry<ItemId<IComponent>, List<IChangeSet>> next = iter.next();
			List<ItemId<IBaseline>> baselines = Collections.emptyList();
			List<ItemId<IChangeSet>> nextChangeSets = ItemLists.handlesToIds(next.getValue());
			incomingReportsByComponent.put(next.getKey(), new ComponentSyncReportFragment(baselines, ItemId.getNullItem(IBaseline.ITEM_TYPE), new EraSyncReportFragment(nextChangeSets), nextChangeSets));
		}
		SetDiff<ItemId<IComponent>> diff = SetDiff.emptyDiff();
		SnapshotSyncReportFragment incomingReport = new SnapshotSyncReportFragment(diff, incomingReportsByComponent , Collections.EMPTY_MAP);
		return incomingReport;
	}

	/**
	 * The given component is the only key in both the report map and the basis map, and both maps
	 * are immutable singletons.
	 */
	public static SnapshotSyncReportFragment singleComponentReport(
			ItemId<IComponent> component, ItemId<IBaseline> basis,
			ComponentSyncReportFragment syncReport) {
			
		SetDiff<ItemId<IComponent>> diff = SetDiff.emptyDiff();
		return new SnapshotSyncReportFragment(diff, Collections.singletonMap(component, syncReport), Collections.singletonMap(component, basis));
	}

	public static SnapshotSyncReportFragment emptyReport() {
		return emptyReport;
	}
	
	
	public SetDiff<ItemId<IComponent>> getComponentChanges(){
		return componentChanges;
	}
	
	/**
	 * Returns the stored map itself, not a copy.
	 */
	public Map<ItemId<IComponent>, ComponentSyncReportFragment> getComponentModifications(){
		return syncReports;
	}
	
	public Map<ItemId<IComponent>, ItemId<IBaseline>> getBasis(){
		return basis;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((basis == null) ? 0 : basis.hashCode());
		result = prime * result + ((componentChanges == null) ? 0 : componentChanges.hashCode());
		result = prime * result + ((syncReports == null) ? 0 : syncReports.hashCode());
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
		SnapshotSyncReportFragment other = (SnapshotSyncReportFragment) obj;
		if (basis == null) {
			if (other.basis != null) {
				return false;
			}
		} else if (!basis.equals(other.basis)) {
			return false;
		}
		if (componentChanges == null) {
			if (other.componentChanges != null) {
				return false;
			}
		} else if (!componentChanges.equals(other.componentChanges)) {
			return false;
		}
		if (syncReports == null) {
			if (other.syncReports != null) {
				return false;
			}
		} else if (!syncReports.equals(other.syncReports)) {
			return false;
		}
		return true;
	}

	/**
	 * Added and removed components always count. A component in the report map counts only if its
	 * fragment is non-null and non-empty, so null values are skipped.
	 */
	public Collection<ItemId<IComponent>> getAffectedComponents() {
		Set<ItemId<IComponent>> result = NewCollection.hashSet();
		result.addAll(componentChanges.getAdditions());
		result.addAll(componentChanges.getRemovals());
		
		for(Iterator<ItemId<IComponent>> idIter = syncReports.keySet().iterator(); idIter.hasNext();){
			ItemId<IComponent> next = idIter.next();
			ComponentSyncReportFragment nextFragment = syncReports.get(next);
			if (nextFragment != null && !nextFragment.isEmpty()) {
				result.add(next);
			}
		}
		
		return result;
	}

	/**
	 * True only when no component has a non-empty fragment and the component diff is empty as
	 * well.
	 */
	public boolean isEmpty() {
		if (!hasModifications() && getComponentChanges().isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Scans every fragment without stopping at the first non-empty one; the result is true if any
	 * fragment is non-empty.
	 */
	public boolean hasModifications() {
		boolean found = false;
		for(Iterator<ComponentSyncReportFragment> iter = syncReports.values().iterator(); iter.hasNext();){
			if (!iter.next().isEmpty()) {
				found = true;
			}
		}
		return found;
	}
}
