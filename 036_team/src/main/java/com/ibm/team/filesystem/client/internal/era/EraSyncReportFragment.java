package com.ibm.team.filesystem.client.internal.era;

import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * A report of the part of the repository that was used to generate a SyncReport
 * 
 */
public class EraSyncReportFragment {

	/**
	 * Defaults are immutable empty collections, so the shared empty report keeps isEmpty() true
	 * and its getters never return null.
	 */
	private List<ItemId<IChangeSet>> changeSets = Collections.emptyList();
	private Map<ItemId<IChangeSet>, StateId<IChangeSet>> activeChangeStates = Collections.emptyMap();
	private Set<ItemId<IChangeSet>> closes = Collections.emptySet();
	/**
	 * Used only to build the shared emptyReport instance.
	 */
	private EraSyncReportFragment() {
		
	}

	/**
	 * A singleton instance of empty report
	 */
	private static EraSyncReportFragment emptyReport = new EraSyncReportFragment();
	
	/**
	 * The change sets that were used to create this report
	 */
	public EraSyncReportFragment(List<ItemId<IChangeSet>> changeSets) {
		super();
		// With no active states or closes, getAfterStates fetches every change set in its current
		// state. The list is stored as given, not copied.
		this.changeSets = changeSets;
		activeChangeStates = Collections.emptyMap();
		closes = Collections.emptySet();
	}	
	
	/**
	 * @param changeSets Flow changesets that were considered in creating this report
	 * @param activeChangeStates Change sets that were traversed as external to determine whether they were flow relations
	 * @param closes The set of change sets that were considered superseded by others in the report fragment 
	 * 				 (Note: not a complete set of superseded changes, only those pertinent to this report)
	 */
	public EraSyncReportFragment(List<ItemId<IChangeSet>> changeSets,
			Map<ItemId<IChangeSet>, StateId<IChangeSet>> activeChangeStates,
			Set<ItemId<IChangeSet>> closes) {
		super();
		// The given collections are stored directly, not copied.
		this.changeSets = changeSets;
		this.activeChangeStates = activeChangeStates;
		this.closes = closes;
	}	

	public List<ItemId<IChangeSet>> getChangeSets() {
		return changeSets;
	}
	
	/**
	 * Returns the change sets that were traversed as external to determine whether they were flow relations
	 */
	public Map<ItemId<IChangeSet>, StateId<IChangeSet>> getActiveChangeStates() {
		return activeChangeStates;
	}
	
	/**
	 * Returns the set of change sets that were considered superseded by others in the report fragment 
	 * (Note: not a complete set of superseded changes, only those pertinent to this report)
	 */
	public Set<ItemId<IChangeSet>> getCloses() {
		return closes;
	}
	
	/**
	 * Uses the same three fields as equals, so equal fragments hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((activeChangeStates == null) ? 0 : activeChangeStates
						.hashCode());
		result = prime * result
				+ ((changeSets == null) ? 0 : changeSets.hashCode());
		result = prime * result + ((closes == null) ? 0 : closes.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EraSyncReportFragment other = (EraSyncReportFragment) obj;
		if (activeChangeStates == null) {
			if (other.activeChangeStates != null)
				return false;
		} else if (!activeChangeStates.equals(other.activeChangeStates))
			return false;
		if (changeSets == null) {
			if (other.changeSets != null)
				return false;
		} else if (!changeSets.equals(other.changeSets))
			return false;
		if (closes == null) {
			if (other.closes != null)
				return false;
		} else if (!closes.equals(other.closes))
			return false;
		return true;
	}

	/**
	 * Return a report with no data
	 */
	public static EraSyncReportFragment emptyReport() {
		return emptyReport;
	}

	/**
	 * True only when all three collections are empty, as for emptyReport().
	 */
	public boolean isEmpty() {
		return (activeChangeStates.isEmpty() && closes.isEmpty() && changeSets.isEmpty());
	}
	
	/**
	 * Change sets with a recorded state are read at that state, the others at their current state.
	 * Progress is split 50/50 between the two fetches. For example, changeSets {A,B,C} and
	 * activeChangeStates {B->s1, D->s2} fetch A and C as current, plus s1 and s2. D is included
	 * even though it is not in changeSets.
	 */
	public Set<StateId<IVersionable>> getAfterStates(ITeamRepository repo, IProgressMonitor monitor) throws TeamRepositoryException {
		final SubMonitor progress = SubMonitor.convert(monitor, 100);

		// Change sets without a recorded active state are fetched in their current state
		Set<ItemId<IChangeSet>> inactiveChangeSets = new HashSet<ItemId<IChangeSet>>();
		inactiveChangeSets.addAll(getChangeSets());
		// Keeps a change set with a recorded state from also being fetched as current.
		inactiveChangeSets.removeAll(getActiveChangeStates().keySet());		
		Map<ItemId<IChangeSet>, IChangeSet> fetched = RepoFetcher.fetchCurrents(repo, inactiveChangeSets, progress.newChild(50));
		Map<StateId<IChangeSet>, IChangeSet> fetchedActive = RepoFetcher.fetchItems(repo, getActiveChangeStates().values(), progress.newChild(50));

		// This local list hides the changeSets field.
		List<IChangeSet> changeSets = new ArrayList<IChangeSet>();
		changeSets.addAll(fetched.values());
		changeSets.addAll(fetchedActive.values());
		// A set, so an after-state produced by several changes is counted once.
		HashSet<StateId<IVersionable>> afterStates = new HashSet<StateId<IVersionable>>();
		for (IChangeSet next : changeSets) {
			for (IChange nextChange : next.changes()) {
				afterStates.add(ChangeSetUtil.getAfterState(nextChange));
			}
		}
		return afterStates;
	}
}
