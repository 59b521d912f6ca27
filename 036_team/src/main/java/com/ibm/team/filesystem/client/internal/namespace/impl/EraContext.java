/*
 * Exposes an EraDescriptor as a non-live item context. Component, children, root,
 * affected-change-set and path queries go to the descriptor or to an EraSnapshot built over it,
 * while the connection and history accessors return null. getStates resolves item states by
 * scanning the era's change sets in index order through EraCache. It remembers each result per
 * item UUID in a cache kept across calls and guarded by its own lock.
 */
package com.ibm.team.filesystem.client.internal.namespace.impl;

import com.ibm.team.internal.filesystem.ui.configuration.EraSnapshot;

import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.ui.configuration.AbstractContext;
import com.ibm.team.filesystem.client.internal.era.DeliveryInfo;
import com.ibm.team.filesystem.client.internal.era.EraDescriptor;
import com.ibm.team.filesystem.client.internal.namespace.IConfigurationWrapper;
import com.ibm.team.filesystem.client.internal.namespace.IContextHistory;
import com.ibm.team.filesystem.client.internal.namespace.EraNamespace;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class EraContext extends AbstractContext {
	
	/**
	 * Maps item UUID to the state UUID that getStates found for it. Entries are only ever added
	 * here, and all access synchronizes on the map itself.
	 */
	private HashMap<UUID, UUID> cachedStates = NewCollection.hashMap();
	private IConfigurationWrapper snapshot;
	private String name;
	private EraDescriptor era;
	
	public EraContext(EraDescriptor era, String name) {
		super(EraNamespace.create(era));
		// The snapshot is built before name and era are assigned. EraSnapshot rejects live
		// contexts, so isLive must keep returning false or this constructor throws.
		snapshot = new EraSnapshot(this, era);
		this.name = name;
		this.era = era;
	}
	
	public ItemId<IComponent> getComponent() {
		return era.getComponent();
	}

	public IConnection getConnection() {
		// Null here makes LiveChangeHistoryCache.fetchRecent treat this context as having no
		// workspace connection and take its era-based branch.
		return null;
	}
	
	/**
	 * Ignores the monitor and returns the era given to the constructor.
	 */
	public EraDescriptor getChangeSets(IProgressMonitor monitor) throws TeamRepositoryException {
		return era;
	}
	
	private EraDescriptor getEra() {
		return era;
	}

	public IConfigurationWrapper getVersionableTree() {
		return snapshot;
	}

	/**
	 * Only items found in the cache or touched by some change set of the era appear in the result;
	 * the rest are left out. Example: with A cached and B not, only B is searched. If change set 0
	 * touches C and change set 1 touches B, the loop stops after index 1 with B's after state.
	 */
	public <T extends IItem> Map<ItemId<T>, StateId<T>> getStates(Collection<ItemId<T>> itemIds, boolean shouldRefresh, IProgressMonitor monitor) throws TeamRepositoryException {		
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		EraDescriptor descriptor = getEra();
		HashSet<ItemId<T>> neededStates = NewCollection.hashSet();
		Map<ItemId<T>, StateId<T>> foundStates = NewCollection.hashMap();
		synchronized (cachedStates) {
		for (ItemId<T> next : itemIds) {
			UUID cachedState = cachedStates.get(next.getItemUUID());
			if (cachedState == null) {
				neededStates.add(next);
			} else {
				foundStates.put(next, new StateId<T>(next, cachedState));
			}
		}
		}
		// Remembered so the cache is written back only when a search was needed.
		boolean allCached = neededStates.isEmpty();
		int changeSetCounter = 0;
		while (!neededStates.isEmpty()) {
			// The number of change sets is unknown, so resetting the remaining work to 5 and
			// giving each fetch 1 advances progress by a fifth of what is left per change set.
			progress.setWorkRemaining(5);
			IChangeSet nextChangeSet = EraCache.getDefault().fetchChangeSet(descriptor, changeSetCounter, false, progress.newChild(1));
			// A null change set ends the scan; any items still needed stay unresolved and are
			// missing from the result.
			if (nextChangeSet == null) {
				break;
			}
			for (Object next : nextChangeSet.changes()) {
				IChange nextChange = (IChange) next;
				StateId afterState = ChangeSetUtil.getAfterState(nextChange);
				ItemId nextItem = afterState.getItemId();
				// Only the lowest-index change set that touches an item supplies its state.
				// Removing the item from neededStates makes later change sets ignore it.
				if (neededStates.contains(nextItem)) {
					neededStates.remove(nextItem);
					foundStates.put(nextItem, afterState);
				}
			}
			changeSetCounter++;
		}
		if (!allCached) {
		synchronized (cachedStates) {
		// Writes back every found state, including those just read from the cache, which rewrites
		// the same values.
		for (StateId<T> next : foundStates.values()) {
			cachedStates.put(next.getItemUUID(), next.getStateUUID());
		}
		}
		}
		return foundStates;
	}


	public void refresh(IProgressMonitor monitor) throws TeamRepositoryException {
		super.refresh(monitor);
	}

	public boolean isLive() {
		return false;
	}

	public String getName() {
		return name;
	}

	public List<DeliveryInfo> findChangeSetsAffecting(ItemId<?> item, int maxResults, IProgressMonitor monitor) throws TeamRepositoryException {
		return era.findChangeSetsAffecting(item, maxResults, monitor);
	}

	public IContextHistory getHistory() {
		return null;
	}

	public Collection<ItemId<IChangeSet>> changeSetsInHistory(Collection<ItemId<IChangeSet>> singleton, IProgressMonitor monitor) throws TeamRepositoryException {
		// Always throws, so this context cannot answer history containment checks.
		throw new TeamRepositoryException("Unsupported operation. Unable to compute whether change sets are contained in an IChangeHistory.");
	}

	public Map<ItemId<IVersionable>, VersionablePath> resolve(Collection<ItemId<IVersionable>> versionables, IProgressMonitor monitor) throws TeamRepositoryException {
		return era.resolve(versionables, monitor);
	}

}
