/*
 * Builds ConfigurationChange objects, which are lists of before/after file states, from local
 * changes, merge conflicts or remote change summaries, and builds ChangeDescriptions from change
 * sets. Each entry point groups its inputs by team repository and collects the state ids it will
 * need. It then fetches those ids in one batch per repository through RepoFetcher and turns each
 * fetched item into a FileState with FileStateFactory. Each prefetch method must add every state
 * id that the matching createFileChange later reads, because those reads go only to the fetched
 * map. The description methods resolve links to work items for each change set and merge the
 * per-change-set descriptions in the caller's order.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.changemodel.ChangeDescription;
import com.ibm.team.filesystem.common.changemodel.ConfigurationChange;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.common.internal.util.ChangeSummaryUtil;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.internal.patches.FileStateFactory;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.internal.ClientProviderFactory;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;
import com.ibm.team.scm.common.internal.util.ItemProviderUtil;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.SiloedItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ConfigurationChangeFactory {
	/**
	 * Builds one FileChange for each local change whose target is a file item, after
	 * normalizeChanges has swapped in counterparts and removed duplicates. Half the progress goes
	 * to reading each shareable's sharing descriptor so the changes can be grouped by repository.
	 * The other half is split evenly across repositories, and each repository spends half its
	 * share on the batch fetch of before states and half on building the file changes. Changes
	 * whose target is not a file item are still prefetched but produce no FileChange.
	 */
	public static ConfigurationChange createChange(Collection<ILocalChange> unorderedLocalChanges,
			IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		unorderedLocalChanges = normalizeChanges(unorderedLocalChanges);
		List<FileChange> fileChanges = NewCollection.arrayList();
		Map<ITeamRepository, List<ILocalChange>> groupByRepo = NewCollection.hashMap();
        // The work count uses the deduplicated size, since normalizeChanges can return fewer
        // changes than were passed in.
        SubMonitor subProgress = progress.newChild(50).setWorkRemaining(unorderedLocalChanges.size());
		for (ILocalChange next : unorderedLocalChanges) {
			// Each change takes one tick while its share is looked up; the descriptor's URI and id
			// select the ITeamRepository used as the grouping key.
			ISharingDescriptor desc = next.getShareable().getShare(subProgress.newChild(1)).getSharingDescriptor();
			ITeamRepository repo = RepositoryUtils.getTeamRepository(desc.getRepositoryUri(), desc.getRepositoryId());
			CollectionUtil.addToMapOfLists(groupByRepo, repo, next);
		}
		boolean componentFound = false;
		ItemId<IComponent> componentId = ItemId.getNullItem(IComponent.ITEM_TYPE);
		Set<StateId<IItem>> toFetch = NewCollection.hashSet();
		progress.setWorkRemaining(groupByRepo.size());
		for (ITeamRepository repo : groupByRepo.keySet()) {
			SubMonitor iterationProgress = progress.newChild(1).setWorkRemaining(100);
			List<ILocalChange> localChanges = groupByRepo.get(repo);
			for (ILocalChange next : localChanges) {
				// Gathers the before state of every change in the group so this repository needs
				// only one fetch; createFileChange then reads its before item from the returned
				// map.
				prefetchCreateFileChange(next, toFetch);
			}
			Map<StateId<IItem>, IItem> fetched = RepoFetcher.fetchItems(repo, toFetch, iterationProgress.newChild(50));
			// The second half of this repository's share is spread as one tick per change.
			iterationProgress.setWorkRemaining(localChanges.size());
			for (ILocalChange next : localChanges) {
				if (next.getTarget() instanceof IFileItemHandle) {
					ItemId<IComponent> nextComponentId = CoreShareablesUtil.getComponent(next);
					if (!componentFound) {
						componentId = nextComponentId;
						componentFound = true;
					} else if (!componentId.equals(nextComponentId)) {
						componentId = ItemId.getNullItem(IComponent.ITEM_TYPE);
					}

					fileChanges.add(createFileChange(repo, next, fetched, iterationProgress.newChild(1)));
				}
			}
		}

		// File changes come out grouped by repository, and within a group in the iteration order
		// of the normalized collection, which is a hash map's values rather than the input order.
		return new ConfigurationChange(fileChanges);
	}

	/**
	 * Keys each change by its target's item id after getFromChange has been applied, so two inputs
	 * on the same item leave only the one met last. For example, three changes, two of them on the
	 * same item, yield two entries. The returned collection is the map's values view, in hash
	 * order.
	 */
	private static Collection<ILocalChange> normalizeChanges(Collection<ILocalChange> changes) {
		HashMap<UUID,ILocalChange> map = NewCollection.hashMap();
		for (ILocalChange next : changes) {
			next = getFromChange(next);
			map.put(next.getTarget().getItemId(), next);
		}
		return map.values();
	}

	private static ILocalChange getFromChange(ILocalChange nextChange) {
		//For a change of type 8, use its counterpart (if any) as the from change
		if(nextChange.isType(8)) {
			ILocalChange result = nextChange.getCounterpart();
			// A missing counterpart falls back to the change itself, so a non-null input never
			// yields null here.
			if(result == null) {
				return nextChange;
			}else {
				return result;
			}
		}
		return nextChange;
	}

	/**
	 * Looks up both states in fetchedItems, so the map must already hold the ids that
	 * prefetchCreateFileChange added for the same summary and change. Otherwise the lookup gives
	 * null and FileStateFactory receives null.
	 */
	static FileChange createFileChange(ITeamRepository repo, IChangeSummary changeSummary, IChange change,
			Map<StateId<IItem>, IItem> fetchedItems) {
		FileState beforeState = getBeforeState(repo, changeSummary, change, fetchedItems);
		FileState afterState = getAfterState(repo, changeSummary, change, fetchedItems);
		
		final FileChange result = new FileChange(beforeState, afterState, ChangeSummaryUtil.getSiloedItem(changeSummary));
		return result;
	}
	private static FileChange createFileChange(ITeamRepository repo, ILocalChange next,
			Map<StateId<IItem>, IItem> fetched, IProgressMonitor monitor) throws FileSystemClientException {
		// getFromChange is applied again so the before state read here is the same one the private
		// prefetchCreateFileChange put into the fetch set.
		next = getFromChange(next);
		final StateId beforeStateId = CoreShareablesUtil.getBeforeState(next);
		final IItem item = fetched.get(beforeStateId);
		final FileState beforeState = FileStateFactory.create(repo, (IVersionable)item);
		FileState afterState;
		// The after state is taken from the shareable through FileStateFactory, except when
		// isType(4) holds, where it is the fixed deleted state.
		if (next.isType(4)) {
			afterState = FileState.getDeletedState();
		} else {
			final IShareable shareable = next.getShareable();
			try {
				afterState = FileStateFactory.create(shareable, monitor);
			} catch (CoreException e) {
				// CoreException from building the state is wrapped so this method throws only
				// FileSystemClientException.
				throw new FileSystemClientException(StatusUtil.newStatus(ConfigurationChangeFactory.class, e));
			}
		}
		return new FileChange(beforeState, afterState, CoreShareablesUtil.getSiloedItem(next));
	}
	
	private static FileState getAfterState(ITeamRepository repo, IChangeSummary changeSummary, IChange change,
			Map<StateId<IItem>, IItem> fetchedItems) {
		StateId afterState = getAfterState(changeSummary, change);
		IVersionable item = (IVersionable) fetchedItems.get(afterState);
		return FileStateFactory.create(repo, item);
	}
	private static FileState getBeforeState(ITeamRepository repo, IChangeSummary changeSummary, IChange change, Map<StateId<IItem>, IItem> fetchedItems) {
		StateId beforeState = getBeforeState(changeSummary, change);
		IItem item = fetchedItems.get(beforeState);
		return FileStateFactory.create(repo, (IVersionable) item);
	}
	/**
	 * When a change is supplied, the last entry of its before-state list is used, so that list
	 * must not be empty; for example, states [s1, s2] give s2. Without a change, the summary's own
	 * before state is used.
	 */
	private static StateId getBeforeState(IChangeSummary changeSummary, IChange appropriateChange) {
		final StateId beforeState;
		if (appropriateChange != null) {
			final List<StateId<IVersionable>> beforeStates = ChangeSetUtil.getBeforeStates(appropriateChange);
			beforeState = beforeStates.get(beforeStates.size() - 1);
		} else {
			beforeState = ChangeSummaryUtil.getBeforeState(changeSummary);
		}
		return beforeState;
	}

	/**
	 * Same precedence as getBeforeState: the change's after state takes priority, and the
	 * summary's after state is used only when there is no change.
	 */
	private static StateId getAfterState(IChangeSummary changeSummary, IChange appropriateChange) {
		final StateId afterState;
		if (appropriateChange != null) {
			afterState = ChangeSetUtil.getAfterState(appropriateChange);
		} else {
			afterState = ChangeSummaryUtil.getAfterState(changeSummary);
		}
		return afterState;
	}
	/**
	 * Must add exactly the before state that the private createFileChange looks up, so it applies
	 * getFromChange the same way.
	 */
	private static void prefetchCreateFileChange(ILocalChange next, Set<StateId<IItem>> toFetch) {
		next = getFromChange(next);
		toFetch.add(CoreShareablesUtil.getBeforeState(next));
	}
	
	/**
	 * Adds both ids the summary-based createFileChange will read. changeSet may be null, in which
	 * case both states come from the summary.
	 */
	static void prefetchCreateFileChange(IChangeSummary next, IChange changeSet, Set<StateId<IItem>> toFetch) {

		toFetch.add(getAfterState(next, changeSet));
		toFetch.add(getBeforeState(next, changeSet));
	}
	/**
	 * Maps each activity to its change set, working one repository at a time. Without refresh, a
	 * change set the activity already holds is reused and only the others are fetched; with
	 * refresh, every change set goes through fetchCurrents. The same monitor is handed to each
	 * repository's fetch. An activity whose id is missing from the combined map is mapped to null.
	 */
	static Map<IRemoteActivity, IChangeSet> getChangeSets(Collection<IRemoteActivity> unsortedActivities, boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {
		final Map<IRemoteActivity, IChangeSet> result = NewCollection.hashMap();

		final Map<ITeamRepository, List<IRemoteActivity>> byRepository = groupActivitiesByRepository(unsortedActivities);

		for (ITeamRepository nextRepository : byRepository.keySet()) {
			final List<IRemoteActivity> activities = byRepository.get(nextRepository);
			final Map<ItemId<IChangeSet>, IChangeSet> fetchedChangeSets = NewCollection.hashMap();
			final Set<ItemId<IChangeSet>> neededChangeSets = NewCollection.hashSet();

			for (IRemoteActivity next : activities) {
				final ItemId<IChangeSet> nextChangeSet = getChangeSet(next);
				if (!refresh) {
					final IChangeSet changeSet = next.getChangeSet();
					if (changeSet != null) {
						fetchedChangeSets.put(ItemId.forItem(changeSet), changeSet);
						continue;
					}
				}

				neededChangeSets.add(nextChangeSet);
			}

			fetchedChangeSets.putAll(RepoFetcher.fetchCurrents(nextRepository, neededChangeSets, refresh, monitor));
			// Second pass over the same activities so reused and newly fetched change sets reach
			// the result in the same way, keyed by the activity's id.
			for (IRemoteActivity next : activities) {
				final ItemId<IChangeSet> nextChangeSet = getChangeSet(next);

				result.put(next, fetchedChangeSets.get(nextChangeSet));
			}
			
		}
		

		return result;
	}

	/**
	 * An activity without a change set handle maps to the null item id instead of null, so it can
	 * still be used as a set element and a map key.
	 */
	private static ItemId<IChangeSet> getChangeSet(IRemoteActivity remoteActivity) {
		IChangeSetHandle cs = remoteActivity.getChangeSetHandle();
		if (cs == null) {
			return ItemId.getNullItem(IChangeSet.ITEM_TYPE);
		}
		return new ItemId<IChangeSet>(cs);
	}

	private static Map<ITeamRepository, List<IRemoteActivity>> groupActivitiesByRepository(Collection<IRemoteActivity> activities) {
		final Map<ITeamRepository, List<IRemoteActivity>> resultMap = NewCollection.hashMap();

		for (IRemoteActivity next : activities) {
			// The grouping key is the repository of the activity source's model.
			final ITeamRepository nextRepository = next.getActivitySource().getModel().teamRepository();
			CollectionUtil.addToMapOfLists(resultMap, nextRepository, next);
		}

		return resultMap;
	}

	/**
	 * Builds a file change for each conflict item on a file item, using the common ancestor state
	 * as the before state and the proposed contributor state as the after state. Items are grouped
	 * by the repository of their outgoing activity source, and both states of every item in a
	 * group are fetched in one batch. Each FileChange is tied to the item siloed in the outgoing
	 * model's component. All progress goes to the loop, one equal share per repository.
	 */
	public static ConfigurationChange createChangeFromConflicts(Collection<IConflictItem> pendingMerges, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Map<ITeamRepository, List<IConflictItem>> itemsByRepository = NewCollection.hashMap();
		ItemId<IComponent> componentId = ItemId.getNullItem(IComponent.ITEM_TYPE);
		boolean isFirst = true;
		for (IConflictItem next : pendingMerges) {
			if (next.getItem() instanceof IFileItemHandle) {
				final IItemConflictReport report = next.getItemConflictReport();
				ItemId<IComponent> nextComponent = new ItemId<IComponent>(report.getComponent());
				if (isFirst) {
					componentId = nextComponent;
					isFirst = false;
				} else if (!componentId.equals(nextComponent)) {
					nextComponent = ItemId.getNullItem(IComponent.ITEM_TYPE);
				}
				
				CollectionUtil.addToMapOfLists(itemsByRepository, next.getOutgoingActivitySource().getModel().teamRepository(), next);
			}
		}
		

		List<FileChange> fileChanges = NewCollection.arrayList();
		SubMonitor loopProgress = progress.newChild(100).setWorkRemaining(itemsByRepository.size());
		for (Map.Entry<ITeamRepository, List<IConflictItem>> next : itemsByRepository.entrySet()) {
			final ITeamRepository repo = next.getKey();
			SubMonitor iterationProgress = loopProgress.newChild(1).setWorkRemaining(100);
			Set<StateId<IItem>> toFetch = NewCollection.hashSet();
			for (IConflictItem nextItem : next.getValue()) {
				final IItemConflictReport report = nextItem.getItemConflictReport();
				StateId<IItem> before = new StateId<IItem>(report.getCommonAncestorState());
				StateId<IItem> after = new StateId<IItem>(report.getProposedContributorState());
				toFetch.add(before);
				toFetch.add(after);
			}
			Map<StateId<IItem>, IItem> fetched = RepoFetcher.fetchItems(repo, toFetch, iterationProgress);
			for (IConflictItem nextItem : next.getValue()) {
				final IItemConflictReport report = nextItem.getItemConflictReport();
				StateId<IItem> before = new StateId<IItem>(report.getCommonAncestorState());
				StateId<IItem> after = new StateId<IItem>(report.getProposedContributorState());
				final IItem beforeItem = fetched.get(before);
				final IItem afterItem = fetched.get(after);
				FileState beforeState = FileStateFactory.create(repo, (IVersionable) beforeItem);
				FileState afterState = FileStateFactory.create(repo, (IVersionable) afterItem);
				final IComponentHandle component = nextItem.getOutgoingActivitySource().getModel().getComponent();
				fileChanges.add(new FileChange(beforeState, afterState, SiloedItemId.create(nextItem.getItem(), component)));
			}
			
		}
		
		return new ConfigurationChange(fileChanges);
	}

	/**
	 * Spends a tenth of the progress fetching the change sets with refresh set to true, reorders
	 * them to match the given handles, and then merges their descriptions in that order using the
	 * remaining progress.
	 */
	public static ChangeDescription getDescriptionForHandles(ITeamRepository repo, List<ItemId<IChangeSet>> changeSetHandle, IProgressMonitor monitor)
			throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		final Map<ItemId<IChangeSet>, IChangeSet> fetched = RepoFetcher.fetchCurrents(repo, changeSetHandle, true, progress.newChild(10));
		final List<IChangeSet> ordered = CollectionUtil.reorderValues(fetched, changeSetHandle);
		return getDescription(repo, ordered, progress);
	}
	
	/**
	 * Resolves work-item links for all change sets in one call, then builds one description per
	 * change set from its comment, component, id, last change date and author. A change set with
	 * no entry in the link map gets an empty work-item list instead of null.
	 */
	public static Map<ItemId<IChangeSet>, ChangeDescription> getDescriptions(ITeamRepository repo, Collection<IChangeSet> changeSet, IProgressMonitor newChild)
			throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(newChild, 100);
	    Map<ItemId<IChangeSet>,List<ItemId<IAuditable>>> workItems = ItemProviderUtil.resolveLinks(new ClientProviderFactory(repo), ItemLists.itemsToIds(changeSet), progress.newChild(100));
		Map<ItemId<IChangeSet>, ChangeDescription> result = new HashMap<ItemId<IChangeSet>, ChangeDescription>();
		for (IChangeSet next : changeSet) {
			final ItemId<IChangeSet> nextId = ItemId.forItem(next);
			List<ItemId<IAuditable>> wiList = workItems.get(nextId);
			if (wiList == null) {
				wiList = Collections.emptyList();
			}
			final ChangeDescription nextDescription = new ChangeDescription(next.getComment(), wiList, ChangeSetUtil.getComponent(next), Collections
					.singleton(nextId), next.getLastChangeDate(), Collections.singleton(ChangeSetUtil.getAuthor(next)));
			result.put(nextId, nextDescription);
		}
		return result;
	}
	/**
	 * getDescriptions returns a hash map, so the descriptions are put back in the order of the
	 * changeSet list before merging.
	 */
	public static ChangeDescription getDescription(ITeamRepository repo, List<IChangeSet> changeSet, IProgressMonitor newChild) throws TeamRepositoryException {
		final Map<ItemId<IChangeSet>, ChangeDescription> descriptions = getDescriptions(repo, changeSet, newChild);
		final List<ChangeDescription> orderedDescriptions = CollectionUtil.reorderValues(descriptions, ItemLists.handlesToIds(changeSet));
		return ChangeDescription.merge(orderedDescriptions);
	}

	/**
	 * Delegates to FileChangeFactory and keeps only the map's values, dropping the summary keys.
	 */
	public static ConfigurationChange createChangeForSummaries(List<IRemoteChangeSummary> summaries, boolean shouldRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
		
		Map<IRemoteChangeSummary,FileChange> fileChanges = FileChangeFactory.createFromRemoteSummaries(summaries,shouldRefresh,monitor);
		
		return new ConfigurationChange(fileChanges.values());
	}
}
