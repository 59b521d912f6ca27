/*
 * Builds file-level change models (ConfigurationChange, FileChange, ChangeDescription) from
 * several sources: local changes in shared resources, remote change summaries, conflict reports
 * and repository change sets. Each builder follows the same two-phase pattern. First it groups its
 * inputs by team repository and collects every StateId it will need into a set. Then it fetches
 * those items with one RepoFetcher call per repository and builds FileStates from the fetched map.
 * The prefetch helpers and the createFileChange/getBeforeState/getAfterState helpers must look up
 * the same state ids, or FileStateFactory receives a null item.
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
import com.ibm.team.filesystem.common.internal.util.CollectionUtil;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.internal.patches.FileStateFactory;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ConfigurationChangeFactory {

    /**
     * Builds one FileChange per local change whose target is a file, comparing the repository
     * before-state with the current local resource; non-file targets are dropped.
     */
    public static ConfigurationChange createChange(Collection<ILocalChange> unorderedLocalChanges,
            IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
        SubMonitor progress = SubMonitor.convert(monitor);
        // Collapsing the input first means each target item yields at most one FileChange and
        // counterparts are already substituted.
        unorderedLocalChanges = normalizeChanges(unorderedLocalChanges);
        List<FileChange> fileChanges = NewCollection.arrayList();

        // Fetching is done per repository because RepoFetcher needs the repository that owns the
        // states; the share's descriptor identifies that repository for each change.
        Map<ITeamRepository, List<ILocalChange>> groupByRepo = NewCollection.hashMap();
        for (ILocalChange next : unorderedLocalChanges) {
            ISharingDescriptor desc = next.getShareable().getShare().getSharingDescriptor();
            ITeamRepository repo = RepositoryUtils.getTeamRepository(desc.getRepositoryUri(), desc.getRepositoryId());
            CollectionUtil.addToMapOfLists(groupByRepo, repo, next);
        }
        boolean componentFound = false;
        ItemId<IComponent> componentId = ItemId.getNullItem(IComponent.ITEM_TYPE);

        Set<StateId<IItem>> toFetch = NewCollection.hashSet();
        // One work unit per repository, each split into 100 ticks that all go to that repository's
        // fetch.
        progress.setWorkRemaining(groupByRepo.size());
        for (ITeamRepository repo : groupByRepo.keySet()) {
            SubMonitor iterationProgress = progress.newChild(1).setWorkRemaining(100);
            List<ILocalChange> localChanges = groupByRepo.get(repo);

            // All before-state ids are gathered before the single fetch so createFileChange can
            // read them from the fetched map without further server calls.
            for (ILocalChange next : localChanges) {
                prefetchCreateFileChange(next, toFetch);
            }

            Map<StateId<IItem>, IItem> fetched = RepoFetcher.fetchItems(repo, toFetch, iterationProgress
                    .newChild(100));
            for (ILocalChange next : localChanges) {
                // Only changes whose target is a file item are turned into FileChanges; folder and
                // other targets are skipped.
                if (next.getTarget() instanceof IFileItemHandle) {
                    ItemId<IComponent> nextComponentId = CoreShareablesUtil.getComponent(next);
                    // The first file change fixes componentId; any later file change from a
                    // different component resets it to the null item, e.g. components X, X, Y
                    // gives X, X, then null.
                    if (!componentFound) {
                        componentId = nextComponentId;
                        componentFound = true;
                    } else if (!componentId.equals(nextComponentId)) {
                        componentId = ItemId.getNullItem(IComponent.ITEM_TYPE);
                    }
                    fileChanges.add(createFileChange(repo, next, fetched));
                }
            }
        }
        return new ConfigurationChange(fileChanges);
    }

    /**
     * Keys by the target's item id, so when two changes share a target the one iterated last wins;
     * the returned values come from a HashMap and carry no input order.
     */
    private static Collection<ILocalChange> normalizeChanges(Collection<ILocalChange> changes) {
        HashMap<UUID, ILocalChange> map = NewCollection.hashMap();
        for (ILocalChange next : changes) {
            next = getFromChange(next);
            map.put(next.getTarget().getItemId(), next);
        }
        return map.values();
    }

    /**
     * For a change of type 8 the counterpart change is used when there is one; otherwise the
     * change itself is returned unchanged.
     */
    private static ILocalChange getFromChange(ILocalChange nextChange) {
        if (nextChange.isType(8)) {
            ILocalChange result = nextChange.getCounterpart();
            if (result == null) {
                return nextChange;
            }
            return result;
        }
        return nextChange;
    }

    /**
     * Builds a FileChange for a remote change summary; when change is null the states come from
     * the summary itself, otherwise from the IChange. fetchedItems must already hold both ids
     * added by the matching prefetchCreateFileChange overload.
     */
    static FileChange createFileChange(ITeamRepository repo, IChangeSummary changeSummary, IChange change,
            Map<StateId<IItem>, IItem> fetchedItems) {
        FileState beforeState = getBeforeState(repo, changeSummary, change, fetchedItems);
        FileState afterState = getAfterState(repo, changeSummary, change, fetchedItems);
        FileChange result = new FileChange(beforeState, afterState, ChangeSummaryUtil.getSiloedItem(changeSummary));
        return result;
    }

    /**
     * Before side comes from the fetched repository item, after side from the local file;
     * getFromChange is applied again so the state id matches the one prefetched.
     */
    @SuppressWarnings("unchecked")
    private static FileChange createFileChange(ITeamRepository repo, ILocalChange next,
            Map<StateId<IItem>, IItem> fetched) throws FileSystemClientException {
        next = getFromChange(next);
        StateId beforeStateId = CoreShareablesUtil.getBeforeState(next);
        // The before-state id was added to the fetch set by prefetchCreateFileChange for this same
        // change, so the lookup relies on that call having run first.
        IItem item = fetched.get(beforeStateId);
        FileState beforeState = FileStateFactory.create(repo, (IVersionable)item);
        FileState afterState;
        // A change of type 4 gets the deleted file state instead of reading the local resource.
        if (next.isType(4)) {
            afterState = FileState.getDeletedState();
        } else {
            IShareable shareable = next.getShareable();
            // The shareable is adapted to an Eclipse IResource so the current on-disk content can
            // be described.
            IResource resource = (IResource)Adapters.getAdapter(shareable, IResource.class);
            try {
                afterState = FileStateFactory.create(resource);
            } catch (CoreException e) {
                // Wraps the Eclipse CoreException so callers only deal with
                // FileSystemClientException.
                throw new FileSystemClientException(StatusUtil.newStatus(ConfigurationChangeFactory.class, e));
            }
        }
        return new FileChange(beforeState, afterState, CoreShareablesUtil.getSiloedItem(next));
    }

    /**
     * Resolves the after state id, then reads it from the already fetched items.
     */
    private static FileState getAfterState(ITeamRepository repo, IChangeSummary changeSummary, IChange change,
            Map<StateId<IItem>, IItem> fetchedItems) {
        StateId afterState = getAfterState(changeSummary, change);
        IVersionable item = (IVersionable)fetchedItems.get(afterState);
        return FileStateFactory.create(repo, item);
    }

    private static FileState getBeforeState(ITeamRepository repo, IChangeSummary changeSummary, IChange change,
            Map<StateId<IItem>, IItem> fetchedItems) {
        StateId beforeState = getBeforeState(changeSummary, change);
        IItem item = fetchedItems.get(beforeState);
        return FileStateFactory.create(repo, (IVersionable)item);
    }

    /**
     * With an IChange, the last entry of its before-state list is used, e.g. before states [A, B]
     * give B; an empty list would throw IndexOutOfBoundsException. Without a change the summary's
     * before state is used.
     */
    @SuppressWarnings("unchecked")
    private static StateId getBeforeState(IChangeSummary changeSummary, IChange appropriateChange) {
        StateId beforeState;
        if (appropriateChange != null) {
            List<StateId<IVersionable>> beforeStates = ChangeSetUtil.getBeforeStates(appropriateChange);
            beforeState = beforeStates.get(beforeStates.size() - 1);
        } else {
            beforeState = ChangeSummaryUtil.getBeforeState(changeSummary);
        }
        return beforeState;
    }

    /**
     * Mirrors getBeforeState: the IChange's after state when a change is given, otherwise the
     * summary's.
     */
    @SuppressWarnings("unchecked")
    private static StateId getAfterState(IChangeSummary changeSummary, IChange appropriateChange) {
        StateId afterState;
        if (appropriateChange != null) {
            afterState = ChangeSetUtil.getAfterState(appropriateChange);
        } else {
            afterState = ChangeSummaryUtil.getAfterState(changeSummary);
        }
        return afterState;
    }

    /**
     * Adds only the before state, since the after side of a local change is read from the
     * workspace, not the repository.
     */
    @SuppressWarnings("unchecked")
    private static void prefetchCreateFileChange(ILocalChange next, Set<StateId<IItem>> toFetch) {
        next = getFromChange(next);

        StateId beforeStateId = CoreShareablesUtil.getBeforeState(next);
        toFetch.add(beforeStateId);
    }

    /**
     * Adds both after and before ids using the same resolution as createFileChange, so the fetched
     * map will contain whatever that method looks up.
     */
    static void prefetchCreateFileChange(IChangeSummary next, IChange changeSet, Set<StateId<IItem>> toFetch) {
        StateId afterStateId = getAfterState(next, changeSet);
        toFetch.add(afterStateId);
        StateId beforeStateId = getBeforeState(next, changeSet);
        toFetch.add(beforeStateId);
    }

    /**
     * Returns each activity's change set, fetching per repository only those not already carried
     * by the activity, or all of them when refresh is true.
     */
    static Map<IRemoteActivity, IChangeSet> getChangeSets(Collection<IRemoteActivity> unsortedActivities, boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {
        Map<IRemoteActivity, IChangeSet> result = NewCollection.hashMap();
        Map<ITeamRepository, List<IRemoteActivity>> byRepository = groupActivitiesByRepository(unsortedActivities);
        for (ITeamRepository nextRepository : byRepository.keySet()) {
            List<IRemoteActivity> activities = byRepository.get(nextRepository);
            Map<ItemId<IChangeSet>, IChangeSet> fetchedChangeSets = NewCollection.hashMap();
            Set<ItemId<IChangeSet>> neededChangeSets = NewCollection.hashSet();
            for (IRemoteActivity next : activities) {
                ItemId<IChangeSet> nextChangeSet = getChangeSet(next);
                // Without refresh, a change set already held by the activity is reused and not
                // fetched again.
                if (!refresh) {
                    IChangeSet changeSet = next.getChangeSet();
                    if (changeSet != null) {
                        fetchedChangeSets.put(ItemId.forItem(changeSet), changeSet);
                        continue;
                    }
                }
                neededChangeSets.add(nextChangeSet);
            }
            // fetchCurrents results are merged over the reused entries; refresh is passed through
            // to it.
            fetchedChangeSets.putAll(RepoFetcher.fetchCurrents(nextRepository, neededChangeSets, refresh, monitor));
            // Every activity gets an entry; if its change set was neither reused nor returned by
            // the fetch, the mapped value is null.
            for (IRemoteActivity next : activities) {
                ItemId<IChangeSet> nextChangeSet = getChangeSet(next);
                result.put(next, fetchedChangeSets.get(nextChangeSet));
            }
        }
        return result;
    }

    /**
     * An activity without a change set handle maps to the null change-set item id rather than
     * null.
     */
    private static ItemId<IChangeSet> getChangeSet(IRemoteActivity remoteActivity) {
        IChangeSetHandle cs = remoteActivity.getChangeSetHandle();
        if (cs == null) {
            return ItemId.getNullItem(IChangeSet.ITEM_TYPE);
        }
        return new ItemId<IChangeSet>(cs);
    }

    /**
     * Groups activities by the team repository of their activity source's model, keeping
     * per-repository encounter order.
     */
    private static Map<ITeamRepository, List<IRemoteActivity>> groupActivitiesByRepository(
            Collection<IRemoteActivity> activities) {
        Map<ITeamRepository, List<IRemoteActivity>> resultMap = NewCollection.hashMap();
        for (IRemoteActivity next : activities) {
            ITeamRepository nextRepository = next.getActivitySource().getModel().teamRepository();
            CollectionUtil.addToMapOfLists(resultMap, nextRepository, next);
        }
        return resultMap;
    }

    /**
     * Builds FileChanges from pending merges, comparing each file's common ancestor state with the
     * proposed contributor state.
     */
    @SuppressWarnings("unchecked")
    public static ConfigurationChange createChangeFromConflicts(
            Collection<IConflictItem> pendingMerges, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        Map<ITeamRepository, List<IConflictItem>> itemsByRepository = NewCollection.hashMap();
        ItemId<IComponent> componentId = ItemId.getNullItem(IComponent.ITEM_TYPE);
        boolean isFirst = true;
        for (IConflictItem next : pendingMerges) {
            // Only conflicts on file items are grouped and later turned into FileChanges.
            if (next.getItem() instanceof IFileItemHandle) {
                IItemConflictReport report = next.getItemConflictReport();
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
        // All 100 ticks go to the loop, one unit per repository, each subdivided into 100 for its
        // fetch.
        SubMonitor loopProgress = progress.newChild(100).setWorkRemaining(itemsByRepository.size());
        for (Map.Entry<ITeamRepository, List<IConflictItem>> next : itemsByRepository.entrySet()) {
            ITeamRepository repo = next.getKey();
            SubMonitor iterationProgress = loopProgress.newChild(1).setWorkRemaining(100);

            // Before side is the common ancestor state and after side the proposed contributor
            // state; the same pair is rebuilt in the next loop to read the fetched map.
            Set<StateId<IItem>> toFetch = NewCollection.hashSet();
            for (IConflictItem nextItem : next.getValue()) {
                IItemConflictReport report = nextItem.getItemConflictReport();
                StateId<IItem> before = new StateId<IItem>(report.getCommonAncestorState());
                StateId<IItem> after = new StateId<IItem>(report.getProposedContributorState());
                toFetch.add(before);
                toFetch.add(after);
            }

            Map<StateId<IItem>, IItem> fetched = RepoFetcher.fetchItems(repo, toFetch, iterationProgress);
            for (IConflictItem nextItem : next.getValue()) {
                IItemConflictReport report = nextItem.getItemConflictReport();
                StateId<IItem> before = new StateId<IItem>(report.getCommonAncestorState());
                StateId<IItem> after = new StateId<IItem>(report.getProposedContributorState());

                IItem beforeItem = fetched.get(before);
                IItem afterItem = fetched.get(after);
                FileState beforeState = FileStateFactory.create(repo, (IVersionable)beforeItem);
                FileState afterState = FileStateFactory.create(repo, (IVersionable)afterItem);

                // The siloed id pairs the conflicting item with the component of the outgoing
                // activity source's model.
                IComponentHandle component = nextItem.getOutgoingActivitySource().getModel().getComponent();

                fileChanges
                        .add(new FileChange(beforeState, afterState, SiloedItemId.create(nextItem.getItem(), component)));
            }
        }

        return new ConfigurationChange(fileChanges);
    }

    /**
     * Fetches the change sets with refresh on, using 10 of 100 ticks, then restores the order of
     * the given handles before describing them.
     */
    public static ChangeDescription getDescriptionForHandles(ITeamRepository repo, List<ItemId<IChangeSet>> changeSetHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        Map<ItemId<IChangeSet>, IChangeSet> fetched = RepoFetcher.fetchCurrents(repo, changeSetHandle, true, progress.newChild(10));
        List<IChangeSet> ordered = CollectionUtil.reorderValues(fetched, changeSetHandle);
        return getDescription(repo, ordered, progress);
    }

    /**
     * Resolves linked work items for all change sets in one call, then merges one
     * ChangeDescription per change set in list order.
     */
    public static ChangeDescription getDescription(ITeamRepository repo, List<IChangeSet> changeSet, IProgressMonitor newChild) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(newChild, 100);
        Map<ItemId<IChangeSet>, List<ItemId<IAuditable>>> workItems = ItemProviderUtil.resolveLinks(new ClientProviderFactory(
                repo), ItemLists.itemsToIds(changeSet), progress.newChild(100));

        ChangeDescription result = new ChangeDescription();

        for (IChangeSet next : changeSet) {
            ItemId<IChangeSet> nextId = ItemId.forItem(next);
            List<ItemId<IAuditable>> wiList = workItems.get(nextId);
            // A change set with no resolved links contributes an empty work item list rather than
            // null.
            if (wiList == null) {
                wiList = Collections.emptyList();
            }
            ChangeDescription nextDescription = new ChangeDescription(next.getComment(), wiList, ChangeSetUtil.getComponent(next), Collections.singleton(nextId), next.getLastChangeDate());
            // merge returns a new combined description, so result must be reassigned on each step.
            result = result.merge(nextDescription);
        }
        return result;
    }

    /**
     * Delegates to FileChangeFactory; the changes come from the returned map's values.
     */
    public static ConfigurationChange createChangeForSummaries(List<IRemoteChangeSummary> summaries,
            boolean shouldRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        Map<IRemoteChangeSummary, FileChange> fileChanges = FileChangeFactory.createFromRemoteSummaries(summaries, shouldRefresh, monitor);
        return new ConfigurationChange(fileChanges.values());
    }

    /**
     * Produces, for every IChange, one FileChange per before state, all sharing the same after
     * state; the one matching the last merge state is a plain change, the others are merges.
     */
    @SuppressWarnings("unchecked")
    public static ConfigurationChange createChange(ITeamRepository repository, List<IChangeSet> changeSetList, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ITeamRepository repo = repository;
        progress.setWorkRemaining(changeSetList.size());
        // Collects every before and after state of every change so a single fetch covers the whole
        // list.
        Set<StateId<IVersionable>> toFetch = new HashSet<StateId<IVersionable>>();
        for (IChangeSet nextChangeSet : changeSetList) {
            List<IChange> nextChanges = nextChangeSet.changes();
            for (IChange next : nextChanges) {
                toFetch.addAll(ChangeSetUtil.getBeforeStates(next));
                toFetch.add(ChangeSetUtil.getAfterState(next));
            }
        }

        ConfigurationChange nextChange = new ConfigurationChange();
        Map<StateId<IVersionable>, IVersionable> fetched = RepoFetcher.fetchItems(repository, toFetch, progress.newChild(50));
        for (IChangeSet nextChangeSet : changeSetList) {
            ItemId<IComponent> component = ChangeSetUtil.getComponent(nextChangeSet);
            List<IChange> nextChanges = nextChangeSet.changes();
            for (IChange next : nextChanges) {
                StateId<IVersionable> beforeState = ChangeSetUtil.getLastMergeState(next);
                StateId<IVersionable> afterState = ChangeSetUtil.getAfterState(next);
                IVersionable afterVersionable = fetched.get(afterState);
                FileState after = FileStateFactory.create(repo, afterVersionable);
                for (StateId<IVersionable> nextBeforeState : ChangeSetUtil.getBeforeStates(next)) {
                    IVersionable beforeVersionable = fetched.get(nextBeforeState);
                    FileState before = FileStateFactory.create(repo, beforeVersionable);
                    // The siloed id uses the item id of the last merge state and the change set's
                    // component.
                    FileChange nextFileChange = new FileChange(before, after, SiloedItemId.create(beforeState
                            .getItemId(), component));
                    // If getLastMergeState returns B for before states A and B, B's FileChange
                    // goes to addChange and A's to addMerge.
                    if (nextBeforeState.equals(beforeState)) {
                        nextChange.addChange(nextFileChange);
                    } else {
                        nextChange.addMerge(nextFileChange);
                    }
                }
            }
        }

        return nextChange;
    }

    /**
     * Same fetch-and-reorder as getDescriptionForHandles, then builds the change model from the
     * ordered change sets.
     */
    public static ConfigurationChange createChangeForHandles(ITeamRepository repo, List<ItemId<IChangeSet>> changeSetHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        Map<ItemId<IChangeSet>, IChangeSet> fetched = RepoFetcher.fetchCurrents(repo, changeSetHandle, true, progress.newChild(10));
        List<IChangeSet> ordered = CollectionUtil.reorderValues(fetched, changeSetHandle);
        return createChange(repo, ordered, progress);
    }

}
