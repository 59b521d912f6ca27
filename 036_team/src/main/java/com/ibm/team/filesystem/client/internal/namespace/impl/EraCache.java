/*
 * Caches, per era of a change-set history, the delivery lists, the change sets behind them, their
 * display descriptions, the folder structure they touch and the results of arbitrary remote
 * functions. Callers address entries by an absolute index counted back from the newest delivery,
 * and the index walk steps into earlier eras through getPreviousEra when it runs past the current
 * one. Description lookups prefetch a window of up to 64 change sets and fetch their link
 * summaries in one batch, so neighbouring indexes are served from the cache. Every cache map is
 * read and written only while holding changeSetMutex, and Java monitors are reentrant, so locked
 * methods can call one another.
 */
package com.ibm.team.filesystem.client.internal.namespace.impl;

import com.ibm.team.internal.filesystem.ui.configuration.ParentComputer;

import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.common.internal.util.CollectionUtil;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.filesystem.client.internal.era.DeliveryInfo;
import com.ibm.team.filesystem.client.internal.era.EraDescriptor;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.filesystem.client.internal.namespace.RepositoryNamespace;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.queries.MruCache;
import com.ibm.team.internal.filesystem.ui.views.history.HistoryViewUtil;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.IRemoteFunction;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.dto.IChangeSetLinkSummary;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.StateId;
import com.ibm.team.scm.common.links.ChangeSetLocationFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class EraCache {

	/**
	 * Display data for one change set: the description text, the work item type computed by
	 * HistoryViewUtil (0 for placeholder records) and whether the change set is no longer active.
	 */
	public static final class DescriptionRecord {
		public String description;

		public int workItemType;

		public boolean isComplete;

		public DescriptionRecord(String desc, int type, boolean complete) {
			this.description = desc;
			this.workItemType = type;
			this.isComplete = complete;
		}
	}

	/**
	 * Single lock guarding all of the caches below; several methods keep it held across repository
	 * round trips, so concurrent callers wait for each other.
	 */
	private Object changeSetMutex = new Object();

	/**
	 * Raw-typed map from EraDescriptor to its List of DeliveryInfo, filled by fetchDeliveries.
	 */
	private MruCache mapEraOntoDeliveryList = new MruCache();

	/**
	 * Current change sets keyed by repository locator, filled in prefetch windows by
	 * fetchChangeSetFromList.
	 */
	private MruCache<ItemLocator<IChangeSet>, IChangeSet> mapHandlesOntoChangeSets = new MruCache<ItemLocator<IChangeSet>, IChangeSet>();

	private MruCache mapChangeSetStatesOntoChangeSets = new MruCache();

	/**
	 * Full change-set list of each era as built by fetchChangeSets, which is also the input of
	 * fetchParentComputer.
	 */
	private MruCache<EraDescriptor, List<IChangeSet>> mapErasOntoChangeSetList = new MruCache<EraDescriptor, List<IChangeSet>>();

	private MruCache<EraDescriptor, ParentComputer> configurationCache = new MruCache<EraDescriptor, ParentComputer>();

	/**
	 * Results of compute, keyed by the function object itself, so hits depend on that type's
	 * equals and hashCode; null results are stored as well.
	 */
	private MruCache<IRemoteFunction, Object> cachedRemoteFunctions = new MruCache<IRemoteFunction, Object>();

	/**
	 * Description records keyed by change-set item id; the only map that flush clears.
	 */
	private MruCache<ItemId<IChangeSet>, DescriptionRecord> mapChangeSetStatesOntoDescriptions = new MruCache<ItemId<IChangeSet>, DescriptionRecord>();

	private static EraCache cache;

	/**
	 * Window size used both for description prefetching and for fetching current change sets
	 * around a requested index.
	 */
	private static final int PREFETCH_SIZE = 64;

	/**
	 * Creates the shared instance on the first call and returns the stored one afterwards.
	 */
	public static EraCache getDefault() {
		if (null == cache) {
			cache = new EraCache();
		}

		return cache;
	}

	public void enableFlushes(boolean b) {
	}

	/**
	 * Builds parent, child and name maps for every item changed in the era, caching the result per
	 * descriptor. The lock is released during the remote work, so two callers may build the same
	 * era at once and the later put replaces the earlier one.
	 */
	public ParentComputer fetchParentComputer(EraDescriptor descriptor, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repo = descriptor.getRepository();
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		synchronized (changeSetMutex) {
			ParentComputer parents = configurationCache.get(descriptor);
			if (null != parents)
				return parents;
		}

		// Half the progress goes to loading the era's change sets and half to fetching the
		// versionable states.
		List<IChangeSet> changeSets = fetchChangeSets(descriptor, progress.newChild(50));

		Map<ItemId<IVersionable>, StateId<IVersionable>> changedVersionables = NewCollection.hashMap();
		for (IChangeSet next : changeSets) {
			List<IChange> changes = next.changes();
			for (IChange nextChange : changes) {
				StateId<IVersionable> stateId = ChangeSetUtil.getAfterState(nextChange);
				// Keyed by item id, so when several changes touch one item, the after-state seen
				// last in list order replaces earlier ones.
				changedVersionables.put(stateId.getItemId(), stateId);
			}
		}
		Map<StateId<IVersionable>, IVersionable> fetchedVersionables = RepoFetcher.fetchItems(repo, changedVersionables.values(), progress.newChild(50));
		Map<ItemId<IVersionable>, ItemId<IFolder>> mapItemsOntoParents = NewCollection.hashMap();
		Map<ItemId<IFolder>, List<ItemId<IVersionable>>> mapParentsOntoChildren = NewCollection.hashMap();
		Map<ItemId<IVersionable>, String> mapItemsOntoNames = NewCollection.hashMap();
		for (Entry<StateId<IVersionable>, IVersionable> next : fetchedVersionables.entrySet()) {
			IVersionable versionable = next.getValue();
			ItemId<IFolder> parent = ItemUtil.getParent(versionable);
			ItemId<IVersionable> child = ItemId.forItem(versionable);
			String name = versionable.getName();
			mapItemsOntoParents.put(child, parent);
			mapItemsOntoNames.put(child, name);
			// Groups each child under its parent folder id, giving the reverse of
			// mapItemsOntoParents.
			CollectionUtil.addToMapOfLists(mapParentsOntoChildren, parent, child);
		}

		ParentComputer result = new ParentComputer(mapItemsOntoParents, mapParentsOntoChildren, mapItemsOntoNames);
		synchronized (changeSetMutex) {
			configurationCache.put(descriptor, result);
		}
		return result;
	}

	public IChangeSet fetchChangeSet(EraDescriptor descriptor, int index, boolean sharedItem, IProgressMonitor monitor) throws TeamRepositoryException {
		return fetchChangeSet(descriptor, index, PREFETCH_SIZE, sharedItem, monitor);
	}

	/**
	 * Returns the description record for the change set at index, consulting the description cache
	 * first and otherwise loading descriptions for a whole window starting at index.
	 */
	private DescriptionRecord fetchDescriptionRecord(EraDescriptor descriptor, int index, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 20);

		IChangeSet changeSet = fetchChangeSet(descriptor, index, false, progress.newChild(15));
		// An index past the oldest era yields a complete placeholder record with the EraCache_0
		// message and type 0; it is not cached.
		if (null == changeSet)
			return new DescriptionRecord(Messages.EraCache_0, 0, true);
		ItemId<IChangeSet> state = ItemId.create(changeSet);
		synchronized (changeSetMutex) {
			DescriptionRecord description = mapChangeSetStatesOntoDescriptions.get(state);
			if (null != description)
				return description;
		}

		ITeamRepository repo = descriptor.getRepository();
		Map<ItemId, IChangeSet> changeSets = NewCollection.hashMap();
		// Collects up to PREFETCH_SIZE change sets from index onward, stopping at the first index
		// with no change set. Each call hits the change-set caches after the first window fetch.
		for (int current = index; current < index + PREFETCH_SIZE; ++current) {
			// Resetting the remaining work to 20 before each newChild(1) gives every iteration a
			// twentieth of what is left, so the bar keeps moving however many iterations run.
			progress.setWorkRemaining(20);
			IChangeSet next = fetchChangeSet(descriptor, current, false, progress.newChild(1));
			if (null == next)
				break;
			changeSets.put(new ItemId(next), next);
		}

		progress.setWorkRemaining(100);
		Map<ItemId<IChangeSet>, DescriptionRecord> descriptions = EraCache.fetchDescriptions(repo, changeSets.values(), progress.newChild(100));
		DescriptionRecord result = descriptions.get(state);
		synchronized (changeSetMutex) {
			// Stores the whole window, so later requests for neighbouring indexes return at the
			// cache check above without another server call.
			mapChangeSetStatesOntoDescriptions.putAll(descriptions);
		}

		// If the batch had no summary for the requested change set, an empty complete record is
		// returned and nothing is cached for it.
		return null == result ? new DescriptionRecord("", 0, true) : result;
	}

	/**
	 * Builds a description record for each change set from its link summary, using one
	 * getChangeSetLinkSummary call for the whole collection.
	 */
	public static Map<ItemId<IChangeSet>, DescriptionRecord> fetchDescriptions(ITeamRepository repo, Collection<IChangeSet> changeSets, IProgressMonitor monitor)
			throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// An empty input returns an empty map without contacting the server.
		if (changeSets.isEmpty())
			return Collections.emptyMap();

		IWorkspaceManager manager = SCMPlatform.getWorkspaceManager(repo);
		List<IChangeSetLinkSummary> summaries = manager.getChangeSetLinkSummary(changeSets, progress.newChild(90));

		Map<ItemId<IChangeSet>, DescriptionRecord> result = NewCollection.hashMap();

		// Lets each summary find its change set by item id, since summaries carry only a
		// change-set reference.
		Map<ItemId<IChangeSet>, IChangeSet> mapIdsOntoChangeSets = NewCollection.hashMap();
		for (IChangeSet next : changeSets) {
			mapIdsOntoChangeSets.put(ItemId.forItem(next), next);
		}

		progress.setWorkRemaining(summaries.size());
		for (IChangeSetLinkSummary next : summaries) {
			String linkComment = next.getSummary();
			int workItemType = HistoryViewUtil.computeWorkItemType(next);

			ItemId<IChangeSet> nextId = ItemId.create(next.getChangeSet());
			IChangeSet cs = mapIdsOntoChangeSets.get(nextId);
			String comment = cs.getComment();

			// A non-empty link summary replaces an empty comment, or is combined with the comment
			// through the EraCache_2 pattern. Example: summary "Task 12" and comment "fix\nbug "
			// give the pattern filled with "Task 12" and "fix bug". Without a link summary the
			// full context label of the change set is used instead of the comment.
			if (!linkComment.equals("")) {
				if (comment.equals("")) {
					comment = linkComment;
				} else {
					comment = NLS.bind(Messages.EraCache_2, linkComment, ChangeSetLocationFactory.replaceLineEnding(comment.trim(), " ")); //$NON-NLS-1$
				}
			} else {
				comment = ChangeSetLocationFactory.getFullContextLabel(cs);
			}
			// A record counts as complete when its change set is not active.
			DescriptionRecord nextRec = new DescriptionRecord(comment, workItemType, !cs.isActive());
			result.put(nextId, nextRec);
		}
		return result;
	}

	public String fetchChangeSetDescription(EraDescriptor descriptor, int index, IProgressMonitor monitor) throws TeamRepositoryException {
		DescriptionRecord result = fetchDescriptionRecord(descriptor, index, monitor);
		return result.description;
	}

	/**
	 * Returns the change set at the given index, counted back from the newest delivery and continuing
	 * into previous eras when the index runs past the current one. Returns null if there is none.
	 */
	public IChangeSet fetchChangeSet(EraDescriptor era, int absoluteIndex, int prefetchSize, boolean sharedItem, IProgressMonitor monitor) throws TeamRepositoryException {
		int relativeIndex = absoluteIndex;
		EraDescriptor descriptor = era;

		// The lock is held for the whole walk and fetch; the nested fetchDeliveries calls lock it
		// again, which is allowed because the monitor is reentrant.
		synchronized (changeSetMutex) {
			SubMonitor progress = SubMonitor.convert(monitor, 100);

			List<DeliveryInfo> changeSetList;
			for (changeSetList = fetchDeliveries(descriptor, progress.newChild(20)); relativeIndex >= changeSetList.size(); changeSetList = fetchDeliveries(descriptor, progress
					.newChild(10))) {
				relativeIndex -= changeSetList.size();
				progress.setWorkRemaining(100);

				descriptor = descriptor.getPreviousEra(progress.newChild(10));
				if (null == descriptor)
					return null;
			}

			progress.setWorkRemaining(100);
			int fetchIdx = changeSetList.size() - 1 - relativeIndex;
			if (fetchIdx < 0)
				return null;
			List<ItemId<IChangeSet>> changeSets = DeliveryInfo.getChangeSetList(changeSetList);
			// For non-shared items, a change set that is still active in this era is read at its
			// recorded state instead of its current state.
			if (!sharedItem) {
				// TODO: find the particular wc that contains this delivery and get it's active states
				Map<ItemId<IChangeSet>, StateId<IChangeSet>> activeStates = descriptor.getActiveChangeSetStates();
				ItemId<IChangeSet> handle = changeSets.get(fetchIdx);
				if (activeStates.containsKey(handle))
					return fetchChangeSetFromState(descriptor.getRepository(), activeStates, handle, progress.newChild(100));
			}

			// Passes relativeIndex rather than fetchIdx, because fetchChangeSetFromList converts
			// the index itself against the change-set list.
			return fetchChangeSetFromList(descriptor.getRepository(), changeSets, relativeIndex, prefetchSize, progress.newChild(100));
		}
	}

	/**
	 * Loads every change set of the era, with active ones at their recorded state and the rest at
	 * their current state made immutable, and caches the list per era.
	 */
	public List<IChangeSet> fetchChangeSets(EraDescriptor descriptor, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		synchronized (changeSetMutex) {
			List<IChangeSet> result = mapErasOntoChangeSetList.get(descriptor);
			if (null != result)
				return result;
		}

		Map<ItemId<IChangeSet>, StateId<IChangeSet>> activeStates = descriptor.getActiveChangeSetStates();
		ITeamRepository repo = descriptor.getRepository();
		IItemManager mgr = repo.itemManager();

		List<DeliveryInfo> deliveries = fetchDeliveries(descriptor, progress.newChild(40));
		List<ItemId<IChangeSet>> changeSetIds = DeliveryInfo.getChangeSetList(deliveries);

		Map<ItemId<IChangeSet>, IChangeSet> fetched = NewCollection.hashMap();
		Set<ItemId<IChangeSet>> inactiveToFetch = NewCollection.hashSet();
		Set<StateId<IChangeSet>> activeToFetch = NewCollection.hashSet();

		// Sorts each id into one of three groups: active with a cached state, active still to
		// fetch by state, and inactive to fetch as current.
		synchronized (changeSetMutex) {
			for (ItemId<IChangeSet> nextChangeSet : changeSetIds) {
				StateId<IChangeSet> nextChangeSetState = activeStates.get(nextChangeSet);
				if (null != nextChangeSetState) {
					IChangeSet fixedState = (IChangeSet) mapChangeSetStatesOntoChangeSets.get(nextChangeSetState);
					if (null != fixedState)
						fetched.put(nextChangeSet, fixedState);
					else
						activeToFetch.add(nextChangeSetState);
				} else {
					inactiveToFetch.add(nextChangeSet);
				}
			}
		}

		Map<ItemId<IChangeSet>, IChangeSet> inactiveChangeSets = RepoFetcher.fetchCurrents(repo, inactiveToFetch, progress.newChild(40));
		for (Entry<ItemId<IChangeSet>, IChangeSet> next : inactiveChangeSets.entrySet()) {
			// Inactive change sets are stored as immutable states, so later changes to the current
			// copy do not alter the cached list.
			fetched.put(next.getKey(), (IChangeSet) mgr.getImmutableState(next.getValue()));
		}

		Map<StateId<IChangeSet>, IChangeSet> activeChangeSets = RepoFetcher.fetchItems(repo, activeToFetch, progress.newChild(20));

		synchronized (changeSetMutex) {
			for (Entry<StateId<IChangeSet>, IChangeSet> next : activeChangeSets.entrySet()) {
				ItemId<IChangeSet> nextId = next.getKey().getItemId();
				fetched.put(nextId, next.getValue());
				mapChangeSetStatesOntoChangeSets.put(nextId, next.getValue());
			}
			// Builds the result from fetched using changeSetIds as the order, so it follows the
			// delivery order and not the hash-map order.
			List<IChangeSet> result = CollectionUtil.reorderValues(fetched, changeSetIds);
			mapErasOntoChangeSetList.put(descriptor, result);
			return result;
		}
	}

	/**
	 * Returns the era's delivery list, asking the descriptor only on a cache miss; the list is put
	 * back into the cache on every call, hits included.
	 */
	public List<DeliveryInfo> fetchDeliveries(EraDescriptor descriptor, IProgressMonitor monitor) throws TeamRepositoryException {
		synchronized (changeSetMutex) {
			SubMonitor progress = SubMonitor.convert(monitor, 100);
			List<DeliveryInfo> changeSetList = (List) mapEraOntoDeliveryList.get(descriptor);
			if (changeSetList == null) {
				changeSetList = descriptor.getDeliveries(progress.newChild(100));
			}

			mapEraOntoDeliveryList.put(descriptor, changeSetList);
			return changeSetList;
		}
	}

	/**
	 * Must be called with changeSetMutex held, as fetchChangeSet does, since it reads and writes
	 * the state cache without locking.
	 */
	private IChangeSet fetchChangeSetFromState(ITeamRepository repository, Map<ItemId<IChangeSet>, StateId<IChangeSet>> activeStates, ItemId<IChangeSet> handle, IProgressMonitor monitor)
			throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IChangeSet changeSet = (IChangeSet) mapChangeSetStatesOntoChangeSets.get(handle);
		if (null != changeSet)
			return changeSet;

		List<StateId<IChangeSet>> itemStatesToFetch = NewCollection.arrayList();

		// fetch all active states at once so later lookups hit the cache
		itemStatesToFetch.addAll(activeStates.values());
		Map<StateId<IChangeSet>, IChangeSet> changeSets = RepoFetcher.fetchItems(repository, itemStatesToFetch, progress.newChild(100));
		mapChangeSetStatesOntoChangeSets.putAll(changeSets);

		// Picks the requested change set out of the batch by the state recorded for its handle.
		StateId<IChangeSet> desiredState = activeStates.get(handle);
		return changeSets.get(desiredState);
	}

	/**
	 * Entries of changeSetList run oldest first, so index 0 maps to the last element.
	 */
	public IChangeSet fetchChangeSetFromList(ITeamRepository repo, List<ItemId<IChangeSet>> changeSetList, int index, int prefetchSize, IProgressMonitor monitor)
			throws TeamRepositoryException {
		synchronized (changeSetMutex) {
			SubMonitor progress = SubMonitor.convert(monitor, 100);
			int fetchIdx = changeSetList.size() - 1 - index;
			if (fetchIdx < 0) {
				return null;
			}

			// try to fetch the 'prefetchSize' number of changesets before and including this one
			int startIdx = Math.max(0, fetchIdx - prefetchSize);

			ItemId<IChangeSet> handle = changeSetList.get(fetchIdx);
			RepositoryNamespace namespace = RepositoryNamespace.create(repo);
			ItemLocator locator = ItemLocator.create(repo, handle);
			IChangeSet changeSet = mapHandlesOntoChangeSets.get(locator);
			if (null != changeSet) {
				Assert.isTrue(Repositories.isSharedItem(repo, changeSet));
				return changeSet;
			}

			// A subList view covering startIdx up to and including fetchIdx.
			List<ItemId<IChangeSet>> itemIdsToFetch = changeSetList.subList(startIdx, fetchIdx + 1);
			Map<ItemId<IChangeSet>, IChangeSet> changeSets = RepoFetcher.fetchCurrents(repo, itemIdsToFetch, progress.newChild(100));

			for (ItemId<IChangeSet> next : changeSets.keySet()) {
				IChangeSet nextChangeSet = changeSets.get(next);
				// Missing change sets come back as null and are cached as null under their
				// locator, alongside the fetched ones.
				Assert.isTrue(nextChangeSet == null || Repositories.isSharedItem(repo, nextChangeSet));
				mapHandlesOntoChangeSets.put(ItemLocator.create(namespace, next), nextChangeSet);
			}

			IChangeSet result = changeSets.get(handle);
			return result;
		}
	}

	/**
	 * Only descriptions are discarded; deliveries, change sets, parent computers and function
	 * results stay cached.
	 */
	public void flush() {
		synchronized (changeSetMutex) {
			mapChangeSetStatesOntoDescriptions.clear();
		}
	}

	public int fetchWorkItemType(EraDescriptor descriptor, int index, IProgressMonitor monitor) throws TeamRepositoryException {
		DescriptionRecord result = fetchDescriptionRecord(descriptor, index, monitor);
		return result.workItemType;
	}

	/**
	 * Uses the same era walk as fetchChangeSet but returns the DeliveryInfo itself, or null when
	 * the index runs past the oldest era.
	 */
	public DeliveryInfo fetchDelivery(EraDescriptor eraDescriptor, int index, IProgressMonitor monitor) throws TeamRepositoryException {
		int relativeIndex = index;
		EraDescriptor descriptor = eraDescriptor;

		synchronized (changeSetMutex) {
			SubMonitor progress = SubMonitor.convert(monitor, 100);

			List<DeliveryInfo> changeSetList;
			for (changeSetList = fetchDeliveries(descriptor, progress.newChild(20)); relativeIndex >= changeSetList.size(); changeSetList = fetchDeliveries(descriptor, progress
					.newChild(10))) {
				relativeIndex -= changeSetList.size();
				progress.setWorkRemaining(100);

				descriptor = descriptor.getPreviousEra(progress.newChild(10));
				if (null == descriptor)
					return null;
			}

			progress.setWorkRemaining(100);
			// Counts back from the end of the list, so relativeIndex 0 is the newest delivery of
			// that era.
			int fetchIdx = changeSetList.size() - 1 - relativeIndex;
			if (fetchIdx < 0)
				return null;

			DeliveryInfo result = changeSetList.get(fetchIdx);
			return result;
		}
	}

	/**
	 * With refresh false a cached non-null value is returned; otherwise the function runs outside
	 * the lock and its result, even null, replaces the cached entry. A stored null therefore leads
	 * to recomputation on every call.
	 */
	public <T> T compute(IRemoteFunction<T> rootComputer, boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {
		T result;

		if (!refresh) {
			result = getCachedValue(rootComputer);
			if (null != result)
				return result;
		}

		result = rootComputer.compute(monitor);
		addToCache(rootComputer, result);
		return result;

	}

	/**
	 * A stored null and a missing key both yield null, so callers cannot tell them apart.
	 */
	public <T> T getCachedValue(IRemoteFunction<T> rootComputer) {
		{
			synchronized (changeSetMutex) {
				T result = (T) cachedRemoteFunctions.get(rootComputer);
				if (null != result || cachedRemoteFunctions.containsKey(rootComputer)) {
					return result;
				}
				return null;
			}
		}
	}

	/**
	 * Stores the value under the function object, replacing any earlier result for an equal key.
	 */
	public <T> void addToCache(IRemoteFunction<T> function, T result) {
		synchronized (changeSetMutex) {
			cachedRemoteFunctions.put(function, result);
		}
	}
}
